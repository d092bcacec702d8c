/*
 * Done button of the VIP purchase screen. It always returns RESULT_OK and closes, with no check of
 * whether anything was bought.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.view.View;

class VipPurchaseDoneListener implements View.OnClickListener {

	final VIPPurchaseActivity activity;
	
	VipPurchaseDoneListener(VIPPurchaseActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
}
