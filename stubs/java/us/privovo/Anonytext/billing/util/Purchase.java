// Stand-in for the in-app billing helper's purchase record.
package us.privovo.Anonytext.billing.util;

public final class Purchase {

    private final String sku;

    /**
     * Keeps only the sku, without the order id, token and signature that a store purchase carries.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
