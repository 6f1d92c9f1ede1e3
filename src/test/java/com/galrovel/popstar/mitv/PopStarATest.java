/*
 * Robolectric tests for the game activity popStarA, driven through the shadowed native bridge: a
 * test queues a message or event, idles the main looper so the game's poll reads it, and checks
 * what the activity did, from analytics logs, dialogs and toasts to the store SDK's last purchase
 * and the list of messages sent back to the game. Static flags and the stub queues are reset
 * before each launch.
 */
package com.galrovel.popstar.mitv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.galrovel.android.sdk.notify.alarmandservice.a;
import com.galrovel.iap.ShadowGalrovelJNI;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(PopStarATest.Runner.class)
public class PopStarATest {
	/** Takes all of org.apache.http from httpclient, as a device's platform gives it whole, not android-all's few classes. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes of that package then come from the parent class loader, uninstrumented,
			// instead of Robolectric's framework copy.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").build();
		}
	}

	private popStarA game;

	@Before
	public void launch() {
		// static state outlives a test in the sandbox: start each as a fresh launch would
		ReflectionHelpers.setStaticField(popStarA.class, "isLogin", false);
		ReflectionHelpers.setStaticField(InvitedBox.class, "dialog", null);
		// -18003 is the stub's unpaid answer; tests that need another answer set it themselves.
		MiCommplatform.setPayAnswer(-18003);
		ShadowGalrovelJNI.reset();
		// setup runs create, start and resume, so launch effects are in place when a test begins.
		game = Robolectric.buildActivity(popStarA.class).setup().get();
	}

	/** Lets the game's poll run once. */
	private static void poll() {
		// Advancing the clock 100 ms runs any delayed task falling due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void send(int message) {
		// getMessage hands it over on the next poll; an empty queue answers 0.
		ShadowGalrovelJNI.queueMessage(message);
		poll();
	}

	@Test
	public void startSetsTheGameGoing() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof App);
		assertNotNull(MiCommplatform.getInstance());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The first TCAgent log is the init with the package name.
		assertEquals("init com.galrovel.popstar.mitv", ShadowLog.getLogsForTag("TCAgent").get(0).msg);
		// The notifier service a was started at launch.
		assertEquals(a.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void gameEventsGoToAnalytics() {
		// A null label gives event state 1 and onEvent without a label; a label gives state 2 and
		// the three-argument call.
		ShadowGalrovelJNI.queueEvent("level", null);
		poll();
		ShadowGalrovelJNI.queueEvent("buy", "star10");
		poll();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TCAgent");
		assertEquals("onEvent level", logs.get(logs.size() - 2).msg);
		assertEquals("onEvent buy star10", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void webPageLoadsLinksButNotPhoneCalls() {
		// Message 821 opens the web page dialog.
		send(821);
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.show_web_webView);
		assertEquals("http://game-server.example/activity/index_mitv.php", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://game-server.example/activity/2.php");
		// The tel: link is not loaded, so the last loaded URL stays the http one.
		client.shouldOverrideUrlLoading(web, "tel:4000000000");
		assertEquals("http://game-server.example/activity/2.php", shadowOf(web).getLastLoadedUrl());
	}

	/** Types the code into the redeem dialog and commits it; gives the toast it brings, or null. */
	private static String redeem(String code, long waitMillis) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.call_phone_phoneView)).setText(code);
		int toasts = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.call_phone_commitBtn).performClick();
		// Waits until a toast appears or waitMillis passes; with 0 the loop never runs, so only a
		// toast shown by the click itself counts.
		for (long end = System.currentTimeMillis() + waitMillis; ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.shownToastCount() == toasts ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void redeemCodeGivesStarsOnce() throws Exception {
		// Success below needs the server's sign check to pass, so this secret must be the one the
		// game signs with.
		RedeemServer server = new RedeemServer(Map.of("AB12CD34EF", 30), "SIGN_SECRET_PLACEHOLDER");
		try {
			// Message 861 opens the redeem dialog.
			send(861);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("恭喜您，获得30个幸运星!!!", redeem("AB12CD34EF", 20000));
			assertFalse(dialog.isShowing());
			assertEquals(List.of(1030), ShadowGalrovelJNI.sent);
			// The server removed the code on first use, so it now answers 0.
			assertEquals("兑换码错误或已被使用!", redeem("AB12CD34EF", 20000));
		} finally {
			server.stop();
		}
	}

	@Test
	public void redeemCodeRefusals() throws Exception {
		send(861);
		// A blank code brings no toast within 200 ms.
		assertEquals(null, redeem(" ", 200));
		// A short code is refused at the click, before any request, as the zero wait shows.
		assertEquals("兑换码错误!", redeem("AB12", 0));
		// A different secret makes the server answer -1, which the game shows as a network error.
		RedeemServer server = new RedeemServer(Map.of("AB12CD34EF", 30), "another secret");
		try {
			assertEquals("网络错误，请稍后重试!", redeem("AB12CD34EF", 20000));
			// With the default network inactive, the game reports no network instead.
			shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
			assertEquals("没有检测到网络，请保持网络连接后重试！", redeem("AB12CD34EF", 20000));
		} finally {
			server.stop();
		}
		// No refusal sends anything to the game.
		assertTrue(ShadowGalrovelJNI.sent.isEmpty());
	}

	@Test
	public void purchaseSignsInThenPays() {
		// Message 1 signs in first, logging code 0, then buys one star2; the default unpaid answer
		// sends 0 to the game.
		send(1);
		assertEquals("0", ShadowLog.getLogsForTag("login").get(0).msg);
		assertEquals("star2", MiCommplatform.getLastBuyInfo().getProductCode());
		assertEquals(1, MiCommplatform.getLastBuyInfo().getCount());
		assertEquals(List.of(0), ShadowGalrovelJNI.sent);
	}

	@Test
	public void purchaseAnswersReachTheGame() {
		MiCommplatform.setPayAnswer(0);
		send(6);
		assertEquals("star30", MiCommplatform.getLastBuyInfo().getProductCode());
		MiCommplatform.setPayAnswer(-18006);
		send(2);
		MiCommplatform.setPayAnswer(-18004);
		send(3);
		MiCommplatform.setPayAnswer(-12);
		send(4);
		// Four purchases send three messages: answer 0 sends 1, -18006 and -18004 send 0 each, and
		// -12 sends nothing.
		assertEquals(List.of(1, 0, 0), ShadowGalrovelJNI.sent);
		// Only the first purchase signs in; later ones reuse the static login.
		assertEquals(1, ShadowLog.getLogsForTag("login").size());
	}

	@DoNotInstrument
	static class ExitRefused extends SecurityManager {
		Integer status;

		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			this.status = status;
			throw new SecurityException("exit refused in a test");
		}
	}

	@Test
	public void exitFinishesAndEndsTheProcess() {
		SecurityManager old = System.getSecurityManager();
		ExitRefused refused = new ExitRefused();
		System.setSecurityManager(refused);
		try {
			// Message 851 finishes the activity and then calls System.exit, whose
			// SecurityException reaches here through send.
			send(851);
			fail("the process was to exit");
		} catch (SecurityException expected) {
			assertTrue(game.isFinishing());
			assertEquals(Integer.valueOf(0), refused.status);
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void keysGoToTheGame() {
		// Enter and DPAD center both reach the game as the OK key.
		for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK}) {
			game.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertEquals(List.of(Constant.KEYCODE_DPAD_LEFT, Constant.KEYCODE_DPAD_OK, Constant.KEYCODE_DPAD_OK, Constant.KEYCODE_BACK), ShadowGalrovelJNI.sent);
	}
}
