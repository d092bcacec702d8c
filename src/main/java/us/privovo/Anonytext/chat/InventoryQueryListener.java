/*
 * Handles a billing inventory query. On success it sets VIP status from whether the VIP product is
 * owned and stores that product's price in a static label.
 */
package us.privovo.Anonytext.chat;

import android.util.Log;

import us.privovo.Anonytext.billing.util.IabResult;
import us.privovo.Anonytext.billing.util.Inventory;
import us.privovo.Anonytext.billing.util.InventoryListener;

class InventoryQueryListener implements InventoryListener {
	
	final ChatActivity activity;
	
	InventoryQueryListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void onInventoryQueried(IabResult result, Inventory inventory) {
		// A failure is only logged, so VIP state and price stay unchanged.
		if (result.isFailure()) {
			Log.d("Failure to query IAB Service", result.toString());
		} else {
			activity.setVipEnabled(inventory.hasPurchase("us.privovo.iap.vip"));
			if (activity.isVip()) {
				activity.showVipBackground();
			}
			// The price is read only when details came back; otherwise priceLabel keeps its old
			// value.
			if (inventory.hasDetails("us.privovo.iap.vip")) {
				ChatActivity.priceLabel = inventory.getSkuDetails("us.privovo.iap.vip").getPrice();
			}
		}
	}
	
}
