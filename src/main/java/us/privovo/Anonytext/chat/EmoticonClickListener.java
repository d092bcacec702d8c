/*
 * Click handler for one emoticon view. It returns RESULT_OK with emoticon as the "mediatype" and
 * the view's tag as the "emoticon" extra, then closes.
 */
package us.privovo.Anonytext.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import us.privovo.Anonytext.chat.emoticon.Emoticon;

class EmoticonClickListener implements View.OnClickListener {
	
	final MediaChoiceActivity activity;
	
	EmoticonClickListener(MediaChoiceActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		Intent resultIntent = new Intent().putExtra("mediatype", MediaType.emoticon);
		// Each clicked view must carry an Emoticon tag, or the cast fails.
		resultIntent.putExtra("emoticon", (Emoticon) v.getTag());
		activity.setResult(Activity.RESULT_OK, resultIntent);
		activity.finish();
	}
	
}
