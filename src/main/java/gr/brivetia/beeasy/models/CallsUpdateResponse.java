/*
 * Three private string fields, with no constructor or accessors declared.
 */
package gr.brivetia.beeasy.models;

public class CallsUpdateResponse {

    private String code;
    private String message;
    private String details;
}
