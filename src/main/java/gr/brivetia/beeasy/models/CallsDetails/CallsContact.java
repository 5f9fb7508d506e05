/*
 * Holds a call's contact as read from JSON. There are no setters, so values come only from
 * field-level mapping such as Gson's, and phones or emails stay null when absent from the input.
 */
package gr.brivetia.beeasy.models.CallsDetails;

import java.util.ArrayList;

/**
 * The contact of a call, with all its phones and emails.
 */
public class CallsContact {
    private String id;
    private String firstName;
    private String lastName;
    /**
     * This is null, not empty, when the input has no phones, so check it before iterating.
     */
    private ArrayList<String> phones;
    private ArrayList<String> emails;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public ArrayList<String> getPhones() {
        return phones;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }
}
