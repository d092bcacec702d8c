// Stand-in for the in-app billing helper's product details.
package us.privovo.Anonytext.billing.util;

public final class SkuDetails {

    private final String price;

    /**
     * Keeps only a price, without the title, description and type that store details carry.
     */
    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
