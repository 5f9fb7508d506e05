/*
 * Holds a call's assigned client. Only id has a setter, so code can build a client reference by id
 * alone, while names come only from mapped input.
 */
package gr.brivetia.beeasy.models.CallsDetails;

/**
 * The client a call is assigned to.
 */
public class Client {
    private String id;
    private String firstName;
    private String lastName;

    public Client() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
