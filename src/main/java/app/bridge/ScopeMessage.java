package app.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One credential scope sent to Dart: action, region, bucket and key prefix. Crosses the codec as
 * [action, region, bucket, prefix].
 */
public final class ScopeMessage {
    private final String action;
    private final String region;
    private final String bucket;
    private final String prefix;

    public ScopeMessage(String action, String region, String bucket, String prefix) {
        this.action = action;
        this.region = region;
        this.bucket = bucket;
        this.prefix = prefix;
    }

    public static ScopeMessage fromList(ArrayList list) {
        return new ScopeMessage((String) list.get(0), (String) list.get(1), (String) list.get(2), (String) list.get(3));
    }

    public List<Object> toList() {
        return Arrays.asList(action, region, bucket, prefix);
    }
}
