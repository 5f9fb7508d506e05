/*
 * Carries contact details both ways: mapped from the details response, edited through setters,
 * then sent back. There is no getId, so code can set the id but never read it. customFields has no
 * setter, so code can change that list only through the reference getCustomFields returns.
 */
package gr.brivetia.beeasy.models;

import gr.brivetia.beeasy.models.ContactsList.ContactsCustomFields;

import java.util.ArrayList;

/**
 * Details of a single contact, as loaded by the contact details call and sent back by the update
 * call. A new contact is sent with id "0".
 */
public class Contact {
    private String id;
    private String firstName;
    private String lastName;
    private String mobile;
    private ArrayList<String> phones;
    private ArrayList<String> emails;
    private ArrayList<ContactsCustomFields> customFields;

    /**
     * Lets a caller build a contact field by field; any field left unset, lists included, stays
     * null.
     */
    public Contact() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the stored list itself, so a caller's additions or removals change this contact.
     */
    public ArrayList<String> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<String> phones) {
        this.phones = phones;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<String> emails) {
        this.emails = emails;
    }

    public ArrayList<ContactsCustomFields> getCustomFields() {
        return customFields;
    }
}
