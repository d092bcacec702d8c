/*
 * Handles a finished purchase. A failure is only logged, and a successful VIP purchase turns VIP
 * on and shows the VIP background.
 */
package us.privovo.Anonytext.chat;

import android.util.Log;

import us.privovo.Anonytext.billing.util.IabResult;
import us.privovo.Anonytext.billing.util.Purchase;
import us.privovo.Anonytext.billing.util.PurchaseListener;

class PurchaseFinishedListener implements PurchaseListener {
	
	final ChatActivity activity;
	
	PurchaseFinishedListener(ChatActivity activity) {
		this.activity = activity;
	}
	
	public void onPurchaseFinished(IabResult result, Purchase purchase) {
		if (result.isFailure()) {
			Log.d("Error purchasing:", result.toString());
		} else if (purchase.getSku().equals("us.privovo.iap.vip")) {
			activity.setVipEnabled(true);
			activity.showVipBackground();
		}
	}
	
}
