/*
 * Holds a user's profile details as strings. The seven-argument constructor and every setter
 * replace null with an empty string, but the no-argument constructor leaves every field null, so
 * an instance built that way can return null from any getter until that field is set.
 */
package gr.brivetia.beeasy.models;

public class Profile {
    private String username;
    private String firstName;
    private String lastName;
    private String registrationDate;
    private String email;
    private String phoneNumber;
    private String imageUrl;

    /**
     * Gson, used by the Retrofit converter in ProfileManager, calls this constructor and then sets
     * fields directly by reflection rather than through setters, so fields absent from a decoded
     * reply stay null.
     */
    public Profile() {
    }

    /**
     * Arguments follow field order; for example passing null as email makes getEmail() return an
     * empty string.
     */
    public Profile(String username, String firstName, String lastName, String registrationDate, String email, String phoneNumber, String imageUrl) {
        this.username = username == null ? "" : username;
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;
        this.registrationDate = registrationDate == null ? "" : registrationDate;
        this.email = email == null ? "" : email;
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName == null ? "" : firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName == null ? "" : lastName;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate == null ? "" : registrationDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Same null-to-empty rule as the other setters.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }
}
