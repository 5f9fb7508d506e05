package gr.brivetia.beeasy.models.CallsMeta;

/**
 * A user of the account, e.g. a possible operator of a call. The id is numeric and the title is
 * the full name ("first last").
 */
public class User {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title, which is what spinners built on plain ArrayAdapters show.
     */
    @Override
    public String toString() {
        return title;
    }
}
