package gr.brivetia.beeasy.models;

/**
 * Credentials sent as the body of the login call.
 */
public class LoginEntity {
    private String email;
    private String password;

    public LoginEntity(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
