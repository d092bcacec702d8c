/*
 * When the fade animation ends, sets RESULT_OK and finishes the activity held by the given
 * SplashHandler. Start and repeat events are ignored.
 */
package us.privovo.Anonytext;

import android.app.Activity;
import android.view.animation.Animation;

class SplashAnimationListener implements Animation.AnimationListener
{
	final SplashHandler splashHandler;
	
	SplashAnimationListener(SplashHandler splashHandler) {
		this.splashHandler = splashHandler;
	}
	
	public void onAnimationEnd(Animation animation)
	{
		splashHandler.activity.setResult(Activity.RESULT_OK);
		splashHandler.activity.finish();
	}

	public void onAnimationRepeat(Animation animation) {}

	public void onAnimationStart(Animation animation) {}
}
