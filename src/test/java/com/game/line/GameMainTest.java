/*
 * Robolectric tests that launch GameMain and check it through its views, preferences, started
 * intents and toasts. setConfig writes the online-config preferences the app reads through
 * MobclickAgent, and setOperator sets the SIM operator that the pay tests depend on; both run
 * before the call they affect. respond binds a loopback UDP socket on port 123 and answers one
 * SNTP request from a thread, which the caller then joins. Purchase is a shared singleton, so any
 * paid flag a test sets must be cleared afterwards.
 */
package com.game.line;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.play.ads.MyLinearLayout;
import com.play.util.SharePresferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.zl.properties.SntpClient;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameMainTest {
	private static final long NET_TIME = 1577934245000L; // 2020-01-02 03:04:05 UTC

	private static GameMain launch() {
		return Robolectric.buildActivity(GameMain.class).setup().get();
	}

	private static ViewGroup content(GameMain game) {
		return game.findViewById(android.R.id.content);
	}

	private static void setConfig(String key, String value) {
		// commit() writes synchronously, so the value is in place before the next launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences(MobclickAgent.CONFIG, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	private static void setOperator(String operator) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
	}

	private static Object actionCode(GameMain game) {
		// The value is read through getAll() because its type varies: a failed order leaves a
		// String, a success leaves DIALOG_PAY_15, and a single typed getter could not read both.
		return game.getSharedPreferences(SharePresferencesUtils.FILE_NAME, Context.MODE_PRIVATE).getAll().get("action_code");
	}

	@Test
	public void launchShowsGameViewAndBannerAndDismissesProgress() throws Exception {
		GameMain game = launch();
		ViewGroup content = content(game);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		View banner = content.getChildAt(1);
		assertTrue(banner instanceof MyLinearLayout);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		// Banner height is 50 dp converted to pixels and truncated; at density 1.5 that is 75.
		assertEquals((int) (50 * game.getResources().getDisplayMetrics().density), params.height);
		assertTrue((params.gravity & android.view.Gravity.BOTTOM) != 0);
		// 0.88 is the expected alpha when no b_alpha config is set.
		assertEquals(0.88f, banner.getAlpha(), 0.001f);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertFalse(dialog.isShowing());
		assertSame(game, GameMain.rtnActivity());
		assertTrue(game.getAssets().open("share.jpg").read() >= 0);
	}

	@Test
	public void bannerAlphaFollowsConfigAndIsLeftOutInLandscape() {
		setConfig("b_alpha", "0.5");
		assertEquals(0.5f, content(launch()).getChildAt(1).getAlpha(), 0.001f);
		// After switching to landscape, a fresh launch adds only the game view and no banner.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(1, content(launch()).getChildCount());
	}

	@Test
	public void networkTimeIsStoredAndReturned() throws Exception {
		Thread responder = respond(1);
		GameMain game = launch();
		responder.join();
		long stored = 0;
		// The stored time can appear after launch returns, so the test polls up to 50 times at 100
		// ms (about 5 s) until the value is non-zero.
		for (int i = 0; i < 50 && stored == 0; i++) {
			Thread.sleep(100);
			stored = game.getSharedPreferences("ranks", Context.MODE_PRIVATE).getLong("current_net_time", 0);
		}
		// The reply carries whole seconds, and the client adds half the measured round trip, hence
		// the 1000 ms margin.
		assertEquals(NET_TIME, stored, 1000);
		assertEquals(stored, game.getTime());
	}

	@Test
	public void withoutNetworkTimeGetTimeIsDeviceTimeLessTwelveHours() {
		// The 2000 ms margin covers the launch time between the two clock reads.
		long expected = ShadowSystem.currentTimeMillis() - 12 * 60 * 60 * 1000;
		assertEquals(expected, launch().getTime(), 2000);
	}

	@Test
	public void sntpRejectsReplyWithoutStratum() throws Exception {
		Thread responder = respond(0);
		// Stratum 0 is below the range of 1 to 15 that the client accepts, so requestTime must
		// return false.
		assertFalse(new SntpClient().requestTime("pool.ntp.org", 5000));
		responder.join();
	}

	// answers one SNTP request on 127.0.0.1:123 with NET_TIME and the given stratum
	private static Thread respond(int stratum) throws Exception {
		// The socket is bound before the thread starts, so a request sent right after respond
		// returns is queued, not lost. The 10 s timeout ends receive if no request comes, so join
		// cannot wait forever.
		DatagramSocket server = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(10000);
		Thread responder = new Thread(() -> answer(server, stratum));
		responder.start();
		return responder;
	}

	private static void answer(DatagramSocket server, int stratum) {
		// try-with-resources closes the socket, freeing port 123 for the next test that binds it.
		try (server) {
			DatagramPacket request = new DatagramPacket(new byte[48], 48);
			server.receive(request);
			byte[] reply = new byte[48];
			reply[0] = 0x1C; // version 3, server mode
			reply[1] = (byte) stratum;
			// Seconds since 1900: 1577934245 + 2208988800 = 3786923045, which exceeds
			// Integer.MAX_VALUE, so the int is negative. putInt still writes the same 32 bits, and
			// the client reads them as unsigned.
			int seconds = (int) (NET_TIME / 1000 + 2208988800L);
			// The receive and transmit stamps are equal with zero fraction, so the server adds no
			// hold time and all the client's elapsed time counts as round trip.
			ByteBuffer.wrap(reply).putInt(32, seconds).putInt(40, seconds);
			server.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void payFollowsSimAndBilling() {
		GameMain game = launch();
		// With operator 46001 the payment is refused before any order: a toast is shown and no
		// action_code is stored.
		setOperator("46001");
		game.callPay(GameMain.DIALOG_PAY_15);
		assertEquals("只支持移动号码!", ShadowToast.getTextOfLatestToast());
		assertNull(actionCode(game));

		setOperator("46000");
		// 46000 is accepted, but the order fails while unpaid; the pay code string is still
		// stored.
		game.callPay(GameMain.DIALOG_PAY_15);
		assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("30000858054604", actionCode(game));

		// Purchase is a singleton, so paid is reset in finally; otherwise later tests would see
		// every order succeed.
		Purchase.getInstance().setPaid(true);
		try {
			game.callPay(GameMain.DIALOG_PAY_15);
		} finally {
			Purchase.getInstance().setPaid(false);
		}
		assertEquals("恭喜,成功获取钻石!", ShadowToast.getTextOfLatestToast());
		assertEquals(GameMain.DIALOG_PAY_15, actionCode(game));
	}

	@Test
	public void operatorSetsPayCodeAndMM() {
		GameMain game = launch();
		// Parallel arrays, one row per operator: 46001 expects pay code 6 without MM, null expects
		// 1 with MM, and 310260 expects 1 without MM. The operator serves as the assertion
		// message.
		String[] operators = { null, "46000", "46007", "46001", "46003", "310260" };
		int[] payCodes = { 1, 5, 1, 6, 7, 1 };
		boolean[] mm = { true, true, true, false, false, false };
		for (int i = 0; i < operators.length; i++) {
			setOperator(operators[i]);
			assertEquals(operators[i], payCodes[i], game.getPayCode());
			assertEquals(operators[i], mm[i], game.isMM());
		}
	}

	@Test
	public void shareAfterWinOrLossSendsTextAndPicture() throws Exception {
		setConfig("app_url", "http://localhost/game");
		GameMain game = launch();
		String name = game.getString(com.hj.game.popjewels.mms.R.string.app_name);
		int[][] cases = { { GameMain.ACTION_SHARE_SUCCESS, com.play.sdk.R.string.str_share_success_title, com.play.sdk.R.string.str_share_success },
				{ GameMain.ACTION_SHARE_FAIL, com.play.sdk.R.string.str_share_fail_title, com.play.sdk.R.string.str_share_fail } };
		for (int[] c : cases) {
			game.jniCall(c[0]);
			// The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, so it is unwrapped
			// before the checks.
			Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(game.getString(c[1]), send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(game.getString(c[2], name, "http://localhost/game"), send.getStringExtra(Intent.EXTRA_TEXT));
			Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("content", stream.getScheme());
			// The picture is sent as a content URI with read permission granted, and its bytes
			// must match the share.jpg asset.
			assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			try (InputStream in = game.getContentResolver().openInputStream(stream)) {
				assertArrayEquals(game.getAssets().open("share.jpg").readAllBytes(), in.readAllBytes());
			}
		}
	}

	@Test
	public void jniCallRatesExitsAndIgnoresUnknownActions() {
		GameMain game = launch();
		// An unknown action code starts nothing and leaves the activity running.
		game.jniCall(9999);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(game.isFinishing());
		game.jniCall(GameMain.ACTION_RATE);
		assertEquals("market://details?id=com.hj.game.popjewels.mms",
				shadowOf(game).getNextStartedActivity().getDataString());
		game.jniCall(GameMain.ACTION_EXIT);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backKeyFinishesAndEndsTheProcess() {
		GameMain game = launch();
		// Back returns false, and the activity must both finish and have killed its own process.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
