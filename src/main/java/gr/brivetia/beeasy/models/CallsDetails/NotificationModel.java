package gr.brivetia.beeasy.models.CallsDetails;

import java.util.ArrayList;

/**
 * A notification to send about a call. recipients holds user ids, otherRecipients free-typed
 * emails or phone numbers, and type is 1 for email, 2 for SMS.
 */
public class NotificationModel {
    private ArrayList<String> otherRecipients;
    private ArrayList<Integer> recipients;
    private String message;
    private int type;

    public NotificationModel() {
    }

    public void setOtherRecipients(ArrayList<String> otherRecipients) {
        this.otherRecipients = otherRecipients;
    }

    public void setRecipients(ArrayList<Integer> recipients) {
        this.recipients = recipients;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(int type) {
        this.type = type;
    }
}
