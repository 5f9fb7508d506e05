/*
 * Mutable holder for the details of a single call: identifiers and text fields as strings, plus a
 * call type, the operator, contact and client objects, and lists of events and custom fields.
 * Nothing is defaulted, so any field stays null until it is set. Getters and setters hand over the
 * stored references directly, so changing a returned list changes this object's state.
 */
package gr.brivetia.beeasy.models.CallsDetails;

import gr.brivetia.beeasy.models.CallsMeta.CallTypes;

import java.util.ArrayList;

public class CallsDetails {

    private String id;
    private String responded;
    private String message;
    private String responder;
    private String timestamp;
    private String callNumber;
    /**
     * The type comes from the CallsMeta package rather than this one.
     */
    private CallTypes callType;
    /**
     * Declared as ArrayList rather than List, so callers of setEvents must pass that concrete
     * type.
     */
    private ArrayList<CallsEvents> events;
    private CallsOperator operator;
    private CallsContact contact;
    private Client client;
    private ArrayList<CallsCustomFields> customFields;
    /**
     * lastsms and lastemail are plain strings with no parsing.
     */
    private String lastsms;
    private String lastemail;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getResponder() {
        return responder;
    }

    public void setResponder(String responder) {
        this.responder = responder;
    }

    public String getResponded() {
        return responded;
    }

    public void setResponded(String responded) {
        this.responded = responded;
    }

    public CallTypes getCallType() {
        return callType;
    }

    public void setCallType(CallTypes callType) {
        this.callType = callType;
    }

    public CallsContact getContact() {
        return contact;
    }

    public void setContact(CallsContact contact) {
        this.contact = contact;
    }

    /**
     * Returns the same list instance that is stored, not a copy, and may return null.
     */
    public ArrayList<CallsEvents> getEvents() {
        return events;
    }

    public void setEvents(ArrayList<CallsEvents> events) {
        this.events = events;
    }

    public CallsOperator getOperator() {
        return operator;
    }

    public void setOperator(CallsOperator operator) {
        this.operator = operator;
    }

    public ArrayList<CallsCustomFields> getCustomFields() {
        return customFields;
    }

    public String getLastemail() {
        return lastemail;
    }

    public void setLastemail(String lastemail) {
        this.lastemail = lastemail;
    }

    public String getLastsms() {
        return lastsms;
    }

    public void setLastsms(String lastsms) {
        this.lastsms = lastsms;
    }

    /**
     * Stores the given list reference as is, with no copy or null check.
     */
    public void setCustomFields(ArrayList<CallsCustomFields> customFields) {
        this.customFields = customFields;
    }

}
