// Stand-in for the object-storage SDK's credential scope: an action on a bucket, region and key
// prefix.
package com.tencent.qcloud.core.auth;

public class STSCredentialScope {
    public final String action;
    public final String bucket;
    public final String region;
    public final String prefix;

    public STSCredentialScope(String action, String bucket, String region, String prefix) {
        this.action = action;
        this.bucket = bucket;
        this.region = region;
        this.prefix = prefix;
    }
}
