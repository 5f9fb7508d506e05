package gr.brivetia.beeasy.models;

import java.util.ArrayList;

/**
 * A call row: contact, message, timestamp ("date" + "T" + "time"), number, whether it was
 * responded ("true"/"false"), and its notes. The calls list's CallBrief is this same row.
 * callNumber may carry text after the number, separated by a space.
 */
public class Phonecall {
    private String id;
    private String contact;
    private String message;
    private String timestamp;
    private String callNumber;
    private String responded;
    private ArrayList<Note> notes = new ArrayList<>();

    /**
     * Gson uses this no-argument constructor, so a call read back from JSON starts with an empty
     * notes list when the JSON has none.
     */
    public Phonecall() {
    }

    /**
     * Only id, timestamp, callNumber, contact, message and responded are kept. responder,
     * callType, email, extra and flag have no field in a call row and are dropped.
     */
    public Phonecall(String id, String timestamp, String callNumber, String contact, String responder,
                     String callType, String message, String email, String extra,
                     String responded, String flag) {
        this.id = id;
        this.contact = contact;
        this.message = message;
        this.timestamp = timestamp;
        this.callNumber = callNumber;
        this.responded = responded;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContact() {
        return contact;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getResponded() {
        return responded;
    }

    /**
     * Appends to the list that getNotes returns.
     */
    public void addNote(Note note) {
        notes.add(note);
    }

    /**
     * Returns the stored list itself, so notes added later show up in it.
     */
    public ArrayList<Note> getNotes() {
        return notes;
    }
}
