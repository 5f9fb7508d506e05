package gr.brivetia.beeasy.models.CallsList;

import java.util.ArrayList;

/**
 * One page of the calls list. length is the number of calls in data, as a numeric string.
 */
public class CallsList {
    private ArrayList<CallBrief> data;
    private String length;

    /**
     * Returns the stored list itself, so pages appended by the caller change this object.
     */
    public ArrayList<CallBrief> getData() {
        return data;
    }

    public void setData(ArrayList<CallBrief> data) {
        this.data = data;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
