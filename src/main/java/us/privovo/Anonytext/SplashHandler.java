/*
 * On any message, fades the activity's background layout from opaque to transparent over 500 ms
 * and keeps it hidden afterwards. The end of the fade finishes the activity through
 * SplashAnimationListener.
 */
package us.privovo.Anonytext;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class SplashHandler implements Handler.Callback
{
	final SplashActivity activity;
	
	SplashHandler(SplashActivity c) {
		activity = c;
	}

	public boolean handleMessage(Message m)
	{
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setFillAfter(true);
		anim.setAnimationListener(new SplashAnimationListener(this));
		activity.backgroundLayout.startAnimation(anim);

		return false;
	}
}
