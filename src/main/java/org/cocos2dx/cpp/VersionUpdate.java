/*
 * Offers an update prompt for the game activity. init stores the activity and the download folder,
 * getInstance then returns one shared instance, and check shows a dialog. Choosing update starts
 * UpdateService with the app name and the folder. Either choice is reported back to the activity.
 */
package org.cocos2dx.cpp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lg.dapeimingxing.R;

public class VersionUpdate {
	private static final  String TAG = "VersionUpdate";
	private static VersionUpdate mInstance;
	private static AppActivity mContext;
	private static boolean mHasInit = false;
	private static String mDownloadDir = "";

	/**
	 * Returns null until init has been given a non-null activity and a non-empty path.
	 */
	public static VersionUpdate getInstance() {
		if (!mHasInit) return null;

		if (mInstance == null) {
			mInstance = new VersionUpdate();
		}
		return mInstance;
	}
	
	public static void release() {
		if (mInstance != null) mInstance.destroy();
		mInstance = null;
		mContext = null;
	}

	/**
	 * A null activity or an empty path leaves mHasInit unchanged.
	 */
	public static void init(AppActivity context, String path) {
		mContext = context;
		mDownloadDir = path;
		if ((mContext != null) && !"".equals(mDownloadDir)) {
			mHasInit = true;
		}
	}
	
	private void destroy() {
		
	}

	/**
	 * The dialog is built on the given context, but both buttons report to the activity stored by
	 * init.
	 */
	public void check(Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		String app_name = context.getString(R.string.app_name);
		alert.setTitle(app_name + "升级");
		alert.setMessage("发现" + app_name + "新版本，请立即更新。");
		alert.setPositiveButton("更新", new AlertOKEvent());
		alert.setNegativeButton("取消", new AlertCancelEvent());
		alert.create().show();
	}


	private class AlertCancelEvent implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mContext.OnPlayerCancelUpdate();
		}
	}

	private class AlertOKEvent implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			Intent updateIntent = new Intent(mContext, UpdateService.class);
			updateIntent.putExtra("app_name", mContext.getResources().getString(R.string.app_name));
			updateIntent.putExtra("dowloadDir", mDownloadDir);
			mContext.startService(updateIntent);
			mContext.OnPlayerClickUpdate();
		}
	}

}
