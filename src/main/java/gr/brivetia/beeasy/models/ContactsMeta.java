package gr.brivetia.beeasy.models;

/**
 * Result of the contacts meta call. The app only waits for it to arrive and reads nothing from
 * it, so no fields are mapped.
 */
public class ContactsMeta {
}
