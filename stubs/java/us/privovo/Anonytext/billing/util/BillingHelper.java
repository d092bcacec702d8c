// Stand-in for the in-app billing helper: setup succeeds, nothing is owned and every purchase ends unpaid, unless a test has called grantForTest; answers arrive on the main thread.
package us.privovo.Anonytext.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingHelper {

    /** Response code of a purchase that was not paid (the user cancelled). */
    static final int RESULT_USER_CANCELED = 1;

    private static final Set<String> paid = new HashSet<String>();
    private static final Map<String, String> prices = new HashMap<String, String>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both arguments are ignored, so no store connection is made and no purchase signature is ever
     * checked against the key.
     */
    public BillingHelper(Context context, String publicKey) {
    }

    /** Test hook: the store counts sku as paid, so its purchase flow succeeds and the inventory owns it. */
    public static synchronized void grantForTest(String sku) {
        paid.add(sku);
    }

    /** Test hook: the store knows sku's details, with this price. */
    public static synchronized void addSkuDetailsForTest(String sku, String price) {
        prices.put(sku, price);
    }

    /** Test hook: back to a store where nothing is paid and no details are known. */
    public static synchronized void resetForTest() {
        paid.clear();
        prices.clear();
    }

    public void startSetup(final IabListener listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final InventoryListener listener) {
        final Inventory inventory;
        synchronized (BillingHelper.class) {
            Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
            if (querySkuDetails) {
                for (Map.Entry<String, String> price : prices.entrySet()) {
                    details.put(price.getKey(), new SkuDetails(price.getValue()));
                }
            }
            inventory = new Inventory(new HashSet<String>(paid), details);
        }
        mainHandler.post(new Runnable() {
            public void run() {
                listener.onInventoryQueried(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final PurchaseListener listener) {
        final boolean isPaid;
        synchronized (BillingHelper.class) {
            isPaid = paid.contains(sku);
        }
        // No purchase screen is started, unlike the real helper. The outcome is posted at once,
        // and an sku not granted by a test comes back as a user cancel with a null purchase.
        mainHandler.post(new Runnable() {
            public void run() {
                if (isPaid) {
                    listener.onPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku));
                } else {
                    listener.onPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User cancelled: not paid"), null);
                }
            }
        });
    }

    /** No store activity is ever started, so no result is ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
