/*
 * Under Robolectric, PackageMonitor's register and unregister do nothing. isInAndroidSdk = false
 * lets this shadow name a hidden class by its class name.
 */
package us.privovo.Anonytext;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: Robolectric's package manager can't watch packages for ShareActionProvider. */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
	@Implementation
	protected void register(Context context, UserHandle user, Handler handler) {
	}

	@Implementation
	protected void unregister() {
	}
}
