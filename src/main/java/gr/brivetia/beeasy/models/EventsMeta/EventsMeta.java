package gr.brivetia.beeasy.models.EventsMeta;

import java.util.ArrayList;

/**
 * Lookup lists for events: the event (call) types.
 */
public class EventsMeta {
    private ArrayList<EventsCallTypes> eventCallTypes;

    public ArrayList<EventsCallTypes> getEventCallTypes() {
        return eventCallTypes;
    }
}
