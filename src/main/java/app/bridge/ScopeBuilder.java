package app.bridge;

/**
 * Collects the parts of one scope and builds the ScopeMessage sent to Dart.
 */
final class ScopeBuilder {
    private String action;
    private String region;
    private String bucket;
    private String prefix;

    ScopeBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    ScopeBuilder setRegion(String region) {
        this.region = region;
        return this;
    }

    ScopeBuilder setBucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    ScopeBuilder setPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    ScopeMessage build() {
        return new ScopeMessage(action, region, bucket, prefix);
    }
}
