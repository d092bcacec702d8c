/*
 * Splash screen that shows its layout and starts a SplashDelayThread, with a handler built around
 * a SplashHandler for this activity. Key presses are consumed while it is shown.
 */
package us.privovo.Anonytext;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class SplashActivity extends Activity {

    LinearLayout backgroundLayout;

    Handler handler = new Handler(new SplashHandler(this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);

        Thread splashDelayThread = new SplashDelayThread(this);
        splashDelayThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Returning true for every key, Back included, keeps the splash from being dismissed early.
       return(true);
    }
}
