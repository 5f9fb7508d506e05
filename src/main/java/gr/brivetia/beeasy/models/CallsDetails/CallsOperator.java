/*
 * Holds the read-only id and name of a call's operator, filled only by field-level mapping such as
 * Gson's.
 */
package gr.brivetia.beeasy.models.CallsDetails;

/**
 * The operator of a call.
 */
public class CallsOperator {
    private String id;
    private String firstName;
    private String lastName;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
