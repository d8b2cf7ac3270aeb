/*
 * Static pay and checkUpdate store a URL in Config, reset its result to -1 meaning no answer yet,
 * and open PayView or run the update check; the OnPlayer methods write the player's update choice
 * back.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AppActivity extends Activity {
	/**
	 * Set in onCreate; the static calls use it, so they must not run before an activity exists.
	 */
	private static AppActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		VersionUpdate.init(this, getExternalFilesDir(null).getPath());
	}

	@Override
	protected void onDestroy() {
		VersionUpdate.release();
		super.onDestroy();
	}

	public static void pay(String url) {
		Config.payUrl = url;
		Config.payResult = -1;
		activity.startActivity(new Intent(activity, PayView.class));
	}

	// the game calls this from its own thread
	public static void checkUpdate(String url) {
		Config.updateUrl = url;
		Config.updateResult = -1;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				VersionUpdate.getInstance().check(activity);
			}
		});
	}

	public void OnPlayerClickUpdate() {
		Config.updateResult = Config.UPDATE_OK;
	}

	public void OnPlayerCancelUpdate() {
		Config.updateResult = Config.UPDATE_CANCEL;
	}
}
