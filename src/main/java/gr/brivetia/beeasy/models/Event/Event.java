package gr.brivetia.beeasy.models.Event;

import gr.brivetia.beeasy.models.Contact;
import gr.brivetia.beeasy.models.EventsMeta.EventsCallTypes;

/**
 * Details of a single appointment, as loaded by the event details call and sent back whole by the
 * update call. id is kept so an edited event goes back with its own id; a new one has none.
 *
 * Dates are "yyyy-MM-dd'T'HH:mm" when sent (the server may answer with seconds). notificationType
 * is "0" (none), "1" (email) or "2" (SMS); confirmed is "true" or "false"; callid is the linked
 * call, if any.
 */
public class Event {
    private String id;
    private Integer callid;
    private String title;
    private String start;
    private String end;
    private EventsCallTypes eventCallType;
    private String notificationType;
    private String notificationDate;
    private String confirmed;
    private String confirmedNote;
    private Contact contact;

    public Event() {
    }

    public void setCallid(Integer callid) {
        this.callid = callid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public EventsCallTypes getEventCallType() {
        return eventCallType;
    }

    public void setEventCallType(EventsCallTypes eventCallType) {
        this.eventCallType = eventCallType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }

    public String getConfirmedNote() {
        return confirmedNote;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
