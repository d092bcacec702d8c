/*
 * Base activity that opens an analytics session in onStart and closes it in onStop, and skips both
 * in debuggable builds.
 */
package us.privovo.Anonytext;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.flurry.android.FlurryAgent;

public class FlurrySessionActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();

        // The same flag test is repeated in onStop, so the start and end calls stay paired.
        boolean isDebuggable = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

        if (!isDebuggable) {
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        boolean isDebuggable = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

        if (!isDebuggable) {
            FlurryAgent.onEndSession(this);
        }
    }
}
