/*
 * Plain data holder for an account's descriptive and registration details, all kept as strings.
 * The constructor and every setter turn a null argument into an empty string, so any value set
 * through these members is never null. Callers can therefore test for an absent value with
 * isEmpty() rather than a null check.
 */
package gr.brivetia.beeasy.models;

public class Account {

    private String title;
    private String imageUrl;
    private String description;
    private String profession;
    private String address;
    private String contactInfo;
    private String drivingInstructions;
    private String afm;
    private String doy;
    private String creationDate;

    /**
     * Arguments are taken in field order, and null for any of them stores an empty string; for
     * example new Account(null, ...) makes getTitle() return an empty string rather than null.
     */
    public Account(String title, String imageUrl, String description, String profession,
                   String address, String contactInfo, String drivingInstructions,
                   String afm, String doy, String creationDate) {
        this.title = title == null ? "" : title;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
        this.description = description == null ? "" : description;
        this.profession = profession == null ? "" : profession;
        this.address = address == null ? "" : address;
        this.contactInfo = contactInfo == null ? "" : contactInfo;
        this.drivingInstructions = drivingInstructions == null ? "" : drivingInstructions;
        this.afm = afm == null ? "" : afm;
        this.doy = doy == null ? "" : doy;
        this.creationDate = creationDate == null ? "" : creationDate;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Setters keep the same null-to-empty rule as the constructor, so a value cleared with null
     * reads back as an empty string.
     */
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession == null ? "" : profession;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo == null ? "" : contactInfo;
    }

    public String getDrivingInstructions() {
        return drivingInstructions;
    }

    public void setDrivingInstructions(String drivingInstructions) {
        this.drivingInstructions = drivingInstructions == null ? "" : drivingInstructions;
    }

    public String getAfm() {
        return afm;
    }

    /**
     * afm and doy follow the same rule, and their contents are not checked or formatted.
     */
    public void setAfm(String afm) {
        this.afm = afm == null ? "" : afm;
    }

    public String getDoy() {
        return doy;
    }

    public void setDoy(String doy) {
        this.doy = doy == null ? "" : doy;
    }

    public String getCreationDate() {
        return creationDate;
    }

    /**
     * creationDate is stored as given, with no date parsing or validation.
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate == null ? "" : creationDate;
    }
}
