package gr.brivetia.beeasy.models.EventsMeta;

/**
 * An event type: its id, the title shown in the spinner and its colour. When an event is saved,
 * only the id is filled in.
 */
public class EventsCallTypes {
    private String id;
    private String title;
    private String color;

    public EventsCallTypes() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
