// Stand-in for the in-app billing helper's inventory: the purchases owned and the product details known.
package us.privovo.Anonytext.billing.util;

import java.util.Map;
import java.util.Set;

public final class Inventory {

    private final Set<String> owned;
    private final Map<String, SkuDetails> details;

    Inventory(Set<String> owned, Map<String, SkuDetails> details) {
        this.owned = owned;
        this.details = details;
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }
}
