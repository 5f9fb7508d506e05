package gr.brivetia.beeasy.models.CallsMeta;

/**
 * A call type: its id and the title shown in the spinners.
 */
public class CallTypes {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
