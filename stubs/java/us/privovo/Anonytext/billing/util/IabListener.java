// Stand-in for the in-app billing helper's setup listener.
package us.privovo.Anonytext.billing.util;

public interface IabListener {
    void onIabPurchaseFinished(IabResult result);
}
