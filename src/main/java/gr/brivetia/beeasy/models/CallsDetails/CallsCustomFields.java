package gr.brivetia.beeasy.models.CallsDetails;

/**
 * A custom field of a call. dataType is a numeric string; for type "5" the value is the string
 * "true" or "false".
 */
public class CallsCustomFields {
    private String label;
    private String dataType;
    private String value;

    public String getLabel() {
        return label;
    }

    public String getDataType() {
        return dataType;
    }

    public String getValue() {
        return value;
    }
}
