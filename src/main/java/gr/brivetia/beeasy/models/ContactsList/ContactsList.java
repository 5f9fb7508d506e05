package gr.brivetia.beeasy.models.ContactsList;

import java.util.ArrayList;

/**
 * One page of the contacts list. length is the number of contacts in data, as a numeric string.
 */
public class ContactsList {
    private ArrayList<ContactsBrief> data;
    private String length;

    /**
     * Returns the stored list itself, so pages appended by the caller change this object.
     */
    public ArrayList<ContactsBrief> getData() {
        return data;
    }

    public void setData(ArrayList<ContactsBrief> data) {
        this.data = data;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
