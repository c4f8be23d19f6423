// Stand-in for the AndroidX advertising-id info.
package androidx.ads.identifier;

/**
 * Unlike the AndroidX class, this stub has no limit-ad-tracking flag.
 */
public class AdvertisingIdInfo {
    private final String id;
    private final String providerPackageName;

    AdvertisingIdInfo(String id, String providerPackageName) {
        this.id = id;
        this.providerPackageName = providerPackageName;
    }

    public String getId() {
        return id;
    }

    public String getProviderPackageName() {
        return providerPackageName;
    }
}
