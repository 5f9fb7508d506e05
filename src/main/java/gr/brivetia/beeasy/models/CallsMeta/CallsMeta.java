package gr.brivetia.beeasy.models.CallsMeta;

import java.util.ArrayList;

/**
 * Lookup lists for calls: the call types and the users a call can be assigned to.
 */
public class CallsMeta {
    private ArrayList<CallTypes> callTypes;
    private ArrayList<User> users;

    public ArrayList<CallTypes> getCallTypes() {
        return callTypes;
    }

    public ArrayList<User> getUsers() {
        return users;
    }
}
