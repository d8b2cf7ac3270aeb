/*
 * Downloads Config.updateUrl on the worker thread into the file app_name.apk inside dowloadDir,
 * both taken from intent extras, then opens it as an APK install; a failed download is only logged
 * and opens nothing.
 */
package org.cocos2dx.cpp;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UpdateService extends IntentService {

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File apk = new File(intent.getStringExtra("dowloadDir"), intent.getStringExtra("app_name") + ".apk");
		try (InputStream in = new URL(Config.updateUrl).openStream(); OutputStream out = new FileOutputStream(apk)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			Log.e("UpdateService", "download failed", e);
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the activity is started from a service, which has no task of its own.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
