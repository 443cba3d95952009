/* Part of the in-app billing stand-in (see IabHelper): one purchase of a product. */
package android.trivialdrivesample.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ", " + developerPayload + ")";
    }
}
