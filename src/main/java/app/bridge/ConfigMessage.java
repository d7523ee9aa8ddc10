package app.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configuration of a service Dart asks for: its region, and whether it gets scope-limited
 * credentials (ScopedCredentialProvider) instead of session credentials
 * (MainThreadCredentialProvider). Crosses the codec as [region, scopeLimited].
 */
public final class ConfigMessage {
    private final String region;
    private final Boolean scopeLimited;

    public ConfigMessage(String region, Boolean scopeLimited) {
        this.region = region;
        this.scopeLimited = scopeLimited;
    }

    public static ConfigMessage fromList(ArrayList list) {
        return new ConfigMessage((String) list.get(0), (Boolean) list.get(1));
    }

    public List<Object> toList() {
        return Arrays.asList(region, scopeLimited);
    }

    public String getRegion() {
        return region;
    }

    public Boolean getScopeLimited() {
        return scopeLimited;
    }
}
