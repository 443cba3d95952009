/* Part of the in-app billing stand-in (see IabHelper): the purchases the store holds as owned. */
package android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
