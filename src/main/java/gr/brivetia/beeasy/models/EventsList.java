package gr.brivetia.beeasy.models;

/**
 * One appointment of the events list. start and end are date-times such as
 * "2019-05-20T09:30:00", contact is the contact's name, and callid is null unless the event is
 * linked to a call.
 *
 * The natural order is by start time. Date-times of that shape compare as text in time order, so
 * start is compared as a string; events without a start sort last.
 */
public class EventsList implements Comparable<EventsList> {
    private String id;
    private String title;
    private String start;
    private String end;
    private String backgroundColor;
    private String callid;
    private String contact;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getCallid() {
        return callid;
    }

    public String getContact() {
        return contact;
    }

    @Override
    public int compareTo(EventsList other) {
        if (start == null) {
            return other.start == null ? 0 : 1;
        }
        if (other.start == null) {
            return -1;
        }
        return start.compareTo(other.start);
    }
}
