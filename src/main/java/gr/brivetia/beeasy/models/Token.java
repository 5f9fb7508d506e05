package gr.brivetia.beeasy.models;

/**
 * Token set returned by the login, refresh and logout calls.
 */
public class Token {
    private String accessToken;
    /**
     * Stored as received under "expiration_time"; no conversion to an absolute time happens here.
     */
    private long expiresIn;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
