/*
 * Launches the app from its launcher entry through the splash screen to the chat screen, ignoring
 * each screen passed on the way. It then checks that the image loader was set up and that the chat
 * view shows a line once loading ends.
 */
package us.privovo.Anonytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.privovo.Anonytext.chat.ChatActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesChatThroughSplash() throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId("start-device");
		ChatActivity chat = AppFlow.launch(activity -> { });
		assertTrue(ImageLoader.getInstance().isInited());
		View loading = chat.findViewById(R.id.loadingProgressBar);
		AppFlow.waitFor(() -> loading.getVisibility() == View.GONE);
		assertTrue(((android.widget.LinearLayout) chat.findViewById(R.id.chatMessagesView)).getChildCount() > 0);
	}
}
