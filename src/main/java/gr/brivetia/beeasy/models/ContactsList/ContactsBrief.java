package gr.brivetia.beeasy.models.ContactsList;

/**
 * One row of the contacts list. Unlike Contact, phones and emails are single comma-separated
 * strings, e.g. "111,222".
 */
public class ContactsBrief {
    private String id;
    private String fullname;
    private String phones;
    private String emails;

    public String getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPhones() {
        return phones;
    }

    public String getEmails() {
        return emails;
    }
}
