// Stand-in for the in-app billing helper's purchase listener.
package us.privovo.Anonytext.billing.util;

public interface PurchaseListener {
    void onPurchaseFinished(IabResult result, Purchase purchase);
}
