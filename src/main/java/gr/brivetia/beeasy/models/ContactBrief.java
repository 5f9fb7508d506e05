package gr.brivetia.beeasy.models;

/**
 * One entry of the full contacts list: the contact's id and its display title. The natural order
 * is by title, so sorted lists read alphabetically; contacts without a title sort last.
 */
public class ContactBrief implements Comparable<ContactBrief> {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int compareTo(ContactBrief other) {
        if (title == null) {
            return other.title == null ? 0 : 1;
        }
        if (other.title == null) {
            return -1;
        }
        return title.compareTo(other.title);
    }
}
