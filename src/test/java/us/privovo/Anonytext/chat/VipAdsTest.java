/*
 * Covers how VIP status obtained through the billing fakes changes the chat: price label, menu
 * entry, banner and interstitial ads, background, and the extra views on received videos. Billing
 * is steered only through BillingHelper's test hooks. The static vipEnabled and priceLabel are
 * reset before and after every test so no state carries over. Results from the purchase screen are
 * handed back to the chat by hand.
 */
package us.privovo.Anonytext.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import us.privovo.Anonytext.AppFlow;
import us.privovo.Anonytext.R;
import us.privovo.Anonytext.billing.util.BillingHelper;
import us.privovo.Anonytext.billing.util.IabResult;
import us.privovo.Anonytext.billing.util.Inventory;
import us.privovo.Anonytext.billing.util.Purchase;

@RunWith(RobolectricTestRunner.class)
public class VipAdsTest {
	static final String VIP = "us.privovo.iap.vip";

	/**
	 * Running both before and after each test makes the statics start at known values. "99 cents"
	 * is the label that must survive when billing answers fail.
	 */
	@Before
	@After
	public void reset() {
		ChatActivity.vipEnabled = false;
		ChatActivity.priceLabel = "99 cents";
		BillingHelper.resetForTest();
	}

	/**
	 * Waits until loadingBar is gone, then returns the controller rather than the activity, so a
	 * test can destroy the screen.
	 */
	static ActivityController<ChatActivity> open(String device) throws Exception {
		AppFlow.startServers();
		AppFlow.setDeviceId(device);
		var controller = Robolectric.buildActivity(ChatActivity.class).setup();
		AppFlow.waitFor(() -> controller.get().loadingBar.getVisibility() == View.GONE);
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void broadcast(ChatActivity chat, Intent intent) {
		chat.sendBroadcast(intent);
		idle();
	}

	static int ad(ChatActivity chat) {
		return chat.findViewById(R.id.adView).getVisibility();
	}

	/**
	 * Simulates a received video and returns the number of views in its message row. The tests
	 * expect 1 before VIP and 3 after; in VideoClipTest the child at index 2 starts a video reply.
	 */
	static int receivedVideoViews(ChatActivity chat) {
		broadcast(chat, new Intent("us.privovo.chat_video_received").putExtra("video_file_name", "/clip.mp4"));
		return ((ViewGroup) chat.messagesLayout.getChildAt(chat.messagesLayout.getChildCount() - 1)).getChildCount();
	}

	/**
	 * Fills a throwaway PopupMenu's Menu through onCreateOptionsMenu, so the VIP item's visibility
	 * can be read without showing any menu.
	 */
	static boolean vipItemShown(ChatActivity chat) {
		Menu menu = new PopupMenu(chat, chat.chatScrollView).getMenu();
		chat.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.menuVip).isVisible();
	}

	/**
	 * The VIP item must start VIPPurchaseActivity with request code 9000 and show the price loaded
	 * from billing. Pressing purchase must finish that screen. Whether VIP is granted depends only
	 * on BillingHelper: the first call in vipPurchaseFromTheMenu comes before grantForTest and
	 * leaves the user non-VIP.
	 */
	static void buyThroughMenu(ChatActivity chat) {
		shadowOf(chat).clickMenuItem(R.id.menuVip);
		var request = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(9000, request.requestCode);
		VIPPurchaseActivity vip = Robolectric.buildActivity(VIPPurchaseActivity.class, request.intent).setup().get();
		assertTrue(((TextView) vip.findViewById(R.id.vip_information)).getText().toString().contains("1,99 EUR"));
		vip.findViewById(R.id.purchaseVIPButton).performClick();
		assertTrue(vip.isFinishing());
		shadowOf(chat).receiveResult(request.intent, shadowOf(vip).getResultCode(), shadowOf(vip).getResultIntent());
		idle();
	}

	@Test
	public void vipPurchaseFromTheMenu() throws Exception {
		BillingHelper.addSkuDetailsForTest(VIP, "1,99 EUR");
		ChatActivity chat = open("vip-buyer").get();
		// The sku price "1,99 EUR" must replace the static label some time after the chat opens.
		AppFlow.waitFor(() -> ChatActivity.priceLabel.equals("1,99 EUR"));
		assertFalse(ChatActivity.vipEnabled);
		assertTrue(vipItemShown(chat));
		assertEquals(1, receivedVideoViews(chat));
		buyThroughMenu(chat);
		assertFalse(ChatActivity.vipEnabled);
		assertEquals(View.VISIBLE, ad(chat));
		// Buying only turns VIP on once the product is granted. Then the banner hides, the
		// background becomes vip_background, the menu item disappears and received video rows grow
		// from 1 to 3 views.
		BillingHelper.grantForTest(VIP);
		buyThroughMenu(chat);
		assertTrue(ChatActivity.vipEnabled);
		assertEquals(View.GONE, ad(chat));
		assertEquals(R.drawable.vip_background, shadowOf(chat.chatScrollView.getBackground()).getCreatedFromResId());
		assertFalse(vipItemShown(chat));
		assertEquals(3, receivedVideoViews(chat));
	}

	@Test
	public void failedBillingAnswersChangeNothing() throws Exception {
		ChatActivity chat = open("vip-failures").get();
		IabResult[] failed = new IabResult[1];
		Purchase[] bought = new Purchase[1];
		Inventory[] owned = new Inventory[1];
		// failed[0] is the result of a purchase launched before any grant or sku details existed.
		// The later purchase and inventory are obtained after granting.
		chat.billingClient.launchPurchaseFlow(chat, VIP, 1, (result, purchase) -> failed[0] = result);
		BillingHelper.grantForTest(VIP);
		BillingHelper.addSkuDetailsForTest(VIP, "5 USD");
		chat.billingClient.launchPurchaseFlow(chat, VIP, 1, (result, purchase) -> bought[0] = purchase);
		chat.billingClient.queryInventoryAsync(true, null, (result, inventory) -> owned[0] = inventory);
		// Idling lets the billing callbacks run, so the arrays are filled before the listeners are
		// called.
		idle();
		// The failed result is paired with the post-grant inventory and purchase; a failed result
		// must win, leaving VIP off, the label unchanged and the banner shown.
		chat.inventoryListener.onInventoryQueried(failed[0], owned[0]);
		chat.purchaseListener.onPurchaseFinished(failed[0], bought[0]);
		assertFalse(ChatActivity.vipEnabled);
		assertEquals("99 cents", ChatActivity.priceLabel);
		assertEquals(View.VISIBLE, ad(chat));
	}

	/**
	 * Runs two chats on one screen, each started by a chat_start broadcast naming a partner and
	 * ended through stopChattingButton and the confirm dialog. Interstitials are counted as
	 * "InterstitialAd" log lines. The check at the top of each pass means none may appear before
	 * the second chat starts. For a non-VIP user the result of 1 therefore comes only after the
	 * second chat ends.
	 */
	static int interstitialsOverTwoChats(ChatActivity chat) {
		Intent start = new Intent("us.privovo.chat_start").putExtra("data", "{\"participants\":[{\"device_id\":\"ads-partner\",\"username\":\"\",\"gender\":\"\"}]}");
		int before = ShadowLog.getLogsForTag("InterstitialAd").size();
		for (int chats = 0; chats < 2; chats++) {
			assertEquals(before, ShadowLog.getLogsForTag("InterstitialAd").size());
			broadcast(chat, start);
			chat.findViewById(R.id.stopChattingButton).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		return ShadowLog.getLogsForTag("InterstitialAd").size() - before;
	}

	@Test
	public void bannerAndInterstitialForNonVipOnly() throws Exception {
		AppFlow.startServers();
		AppFlow.chatServer.setInterstitialAdCount(null);
		var plain = open("ads-plain");
		assertEquals(View.VISIBLE, ad(plain.get()));
		// The first AdView log line must be the banner load.
		assertEquals("banner load", ShadowLog.getLogsForTag("AdView").get(0).msg);
		assertEquals(1, interstitialsOverTwoChats(plain.get()));
		// The first screen is destroyed before the VIP one opens, so only one chat adds log lines
		// while the VIP count is taken.
		plain.destroy();
		BillingHelper.grantForTest(VIP);
		ChatActivity vip = open("ads-vip").get();
		AppFlow.waitFor(() -> ad(vip) == View.GONE);
		assertEquals(0, interstitialsOverTwoChats(vip));
	}
}
