/*
 * Shows a WebView that loads Config.payUrl, with a progress dialog until the page finishes or a
 * timeout fires. Page script calls back through the "ybpay" bridge: success records
 * Config.payResult and closes, and retry reloads the URL. A Timer set on the first page start
 * checks the loading progress. If the page has stalled, the handler shows a failure alert, and its
 * button leaves the screen the same way Back does.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;
import java.util.TimerTask;

public class PayView extends Activity {
	/**
	 * Delay in milliseconds before the first stall check. 20000 gives the first page 20 s to reach
	 * full progress.
	 */
	private long timeout = 20000;
	private Timer timer;
	private ProgressDialog pd;
	private WebView webView;
	/**
	 * Only the first page start sets the timer, so later loads, including those from retry, get no
	 * timeout check.
	 */
	private boolean mFirstLoad = true;

	/**
	 * Every message closes the progress dialog. A message with what 0 comes from a finished page;
	 * one with what 1 comes from the timeout and also shows the alert.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 1) {
				showAlert();
			}
			switch (msg.what) {
			case 0:

				break;
			default:
				break;
			}
		};

	};

	protected void showAlert() {
		new AlertDialog.Builder(PayView.this).setTitle("失败")
				.setMessage("网络延时或中断").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				}).show();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				stopTime();
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			};


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				Log.d("testTimeout", "onPageStarted...........");

				super.onPageStarted(view, url, favicon);

				if (mFirstLoad) {
					mFirstLoad = false;

					timer = new Timer();

					final TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								public void run() {
									// A null timer means stopTime already ran, for example because
									// the page finished first, so the check is skipped.
									if (webView.getProgress() < 100 && timer != null) {
										Log.d("testTimeout", "timeout...........");
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
										stopTime();
									}
								}
							});
						}
					};
					// The first run comes after timeout ms, then every 100 ms until stopTime
					// cancels the timer.
					timer.schedule(tt, timeout, 100);
				}

			}
		});

		webView.getSettings().setJavaScriptEnabled(true);// 允许执行js扩展验证
		webView.addJavascriptInterface(this, "ybpay");// 添加js交互
		setContentView(webView);
		pd = ProgressDialog.show(this, "交易", "正在请求数据...");
		webView.loadUrl(Config.payUrl);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@JavascriptInterface
	public void success() {
		Log.e("PayView", "finish....");
		Config.payResult = Config.PAY_SUCESS;
		stopTime();
		finish();
	}

	/**
	 * Bridge calls arrive off the UI thread, and the WebView must be driven from that thread,
	 * hence runOnUiThread.
	 */
	@JavascriptInterface
	public void retry() {
		Log.e("PayView", "retry....");
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(Config.payUrl);
			}
		});
	}

	/**
	 * Repeat calls do nothing once timer is null, and setting it to null also makes a queued check
	 * skip.
	 */
	private void stopTime() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public void onBackPressed() {
		Log.e("PayView", "onBackPressed....");
		setResult(RESULT_OK);
		stopTime();
		finish();
	}
}
