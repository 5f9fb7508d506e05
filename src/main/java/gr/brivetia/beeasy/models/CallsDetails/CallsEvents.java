package gr.brivetia.beeasy.models.CallsDetails;

/**
 * An event linked to a call. The app reads nothing from it, so no fields are mapped.
 */
public class CallsEvents {
}
