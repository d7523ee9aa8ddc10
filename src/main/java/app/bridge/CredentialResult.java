package app.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Credentials Dart hands the plugin. Start time may be null; the times are seconds. Crosses the
 * codec as the list [secretId, secretKey, token, startTime, expiredTime].
 */
public final class CredentialResult {
    private final String secretId;
    private final String secretKey;
    private final String token;
    private final Long startTime;
    private final Long expiredTime;

    public CredentialResult(String secretId, String secretKey, String token, Long startTime, Long expiredTime) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
    }

    /** The times may come as Integer or Long. */
    public static CredentialResult fromList(ArrayList list) {
        return new CredentialResult((String) list.get(0), (String) list.get(1), (String) list.get(2), toLong(list.get(3)), toLong(list.get(4)));
    }

    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    public List<Object> toList() {
        return Arrays.asList(secretId, secretKey, token, startTime, expiredTime);
    }

    public String getSecretId() {
        return secretId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getExpiredTime() {
        return expiredTime;
    }
}
