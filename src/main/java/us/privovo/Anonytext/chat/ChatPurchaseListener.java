/*
 * Receives the outcome of an in-app purchase. On success it has the activity query purchases
 * again; otherwise it only logs the result under a debug tag.
 */
package us.privovo.Anonytext.chat;

import android.util.Log;

import us.privovo.Anonytext.billing.util.IabListener;
import us.privovo.Anonytext.billing.util.IabResult;

class ChatPurchaseListener implements IabListener {
	ChatPurchaseListener(ChatActivity activity){
		this.activity = activity;
	}
	
	final ChatActivity activity;

	@Override
	public void onIabPurchaseFinished(IabResult result) {
		// check if successful
        if (result.isSuccess()){
            activity.queryPurchases();
        }else{
            Log.d("IAB Error:", result.toString());
        }
	}
}
