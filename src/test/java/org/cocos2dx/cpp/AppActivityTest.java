/*
 * Robolectric tests of AppActivity's static entry points: the update prompt is answered through
 * its dialog buttons, the started UpdateService is run by hand against a file URL, and the payment
 * screen is checked for loading, retry, timeout and success through private fields and its
 * JavaScript bridge.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private static final String URL = "http://127.0.0.1/pay";
	private ActivityController<AppActivity> app;

	@Before
	public void start() {
		app = Robolectric.buildActivity(AppActivity.class).setup();
	}

	@After
	public void stop() {
		app.destroy();
	}

	/**
	 * The test thread is the main thread, so runOnUiThread runs the check at once and the dialog
	 * is already shown; idling the looper then runs whatever the click posted.
	 */
	private AlertDialog prompt(String url, int button) {
		AppActivity.checkUpdate(url);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("搭配明星升级", shadowOf(alert).getTitle());
		assertEquals("发现搭配明星新版本，请立即更新。", shadowOf(alert).getMessage());
		alert.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return alert;
	}

	/**
	 * Robolectric only records started services, so the recorded intent is handed to
	 * onHandleIntent directly; the returned intent is null when no installer was started.
	 */
	private Intent update(String url) {
		prompt(url, AlertDialog.BUTTON_POSITIVE);
		Intent service = shadowOf(app.get()).getNextStartedService();
		Robolectric.buildIntentService(UpdateService.class, service).create().get().onHandleIntent(service);
		return shadowOf(app.get()).getNextStartedActivity();
	}

	@Test
	public void updateDownloadsAndOpensTheInstaller() throws Exception {
		File source = File.createTempFile("new", ".apk");
		// 9000 bytes, more than one 4096-byte read, so the copy loop runs several times.
		Files.write(source.toPath(), "apk".repeat(3000).getBytes());
		Intent install = update(source.toURI().toString());
		assertEquals(Config.UPDATE_OK, Config.updateResult);
		File apk = new File(app.get().getExternalFilesDir(null), "搭配明星.apk");
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
	}

	@Test
	public void failedDownloadOpensNothingAndCancelIsHandedOn() {
		// A missing file makes openStream fail, so no installer intent is recorded.
		assertNull(update("file:/nonexistent/new.apk"));
		assertFalse(prompt(URL, AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertEquals(Config.UPDATE_CANCEL, Config.updateResult);
	}

	@Test
	public void payRetriesTimesOutAndSucceeds() throws Exception {
		// Preset to a value other than -1 so the next assertion shows that pay resets it.
		Config.payResult = Config.PAY_SUCESS;
		AppActivity.pay(URL);
		PayView pay = Robolectric.buildActivity(PayView.class, shadowOf(app.get()).getNextStartedActivity()).setup().get();
		WebView web = (WebView) field("webView").get(pay);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(-1, Config.payResult);
		// The object registered under ybpay is a PayView; blanking the page first shows that retry
		// reloads the payment URL.
		PayView bridge = (PayView) shadowOf(web).getJavascriptInterface("ybpay");
		web.loadUrl("about:blank");
		bridge.retry();
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());

		// A short timeout makes the timeout dialog appear quickly; the loop polls up to 200 times,
		// about two seconds, until a newer dialog replaces the progress one.
		field("timeout").set(pay, 10L);
		Dialog progress = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == progress; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("失败", shadowOf(alert).getTitle());
		assertEquals("网络延时或中断", shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(pay.isFinishing());
		// -1 is Activity.RESULT_OK.
		assertEquals(-1, shadowOf(pay).getResultCode());

		bridge.success();
		assertEquals(Config.PAY_SUCESS, Config.payResult);
	}

	private static Field field(String name) throws Exception {
		Field f = PayView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
