package gr.brivetia.beeasy.models.CallsDetails;

import gr.brivetia.beeasy.models.CallsMeta.User;

import java.util.ArrayList;

/**
 * What the send-notification screen needs for one call: the users to pick an operator from and
 * the default message text.
 */
public class NotificationsMeta {
    private ArrayList<User> users;
    private String emailMessage;

    public ArrayList<User> getUsers() {
        return users;
    }

    public String getEmailMessage() {
        return emailMessage;
    }
}
