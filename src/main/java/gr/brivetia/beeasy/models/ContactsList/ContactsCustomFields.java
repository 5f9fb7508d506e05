package gr.brivetia.beeasy.models.ContactsList;

/**
 * A custom field of a contact: its label and its value as text.
 */
public class ContactsCustomFields {
    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
