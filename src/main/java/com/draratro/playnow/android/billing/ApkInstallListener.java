/*
 * Dialog click handler that installs a downloaded APK. It passes mode 777 and the file path to
 * ServiceFinder.chmod, then opens the package archive with ACTION_VIEW; which button was pressed
 * is not checked.
 */
package com.draratro.playnow.android.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ApkInstallListener implements android.content.DialogInterface.OnClickListener {
	private ServiceFinder owner;

	private final String apkPath;

	private final Context context;

	ApkInstallListener(ServiceFinder owner, String downloadedApk,
			Context context) {
		this.owner = owner;
		apkPath = downloadedApk;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ServiceFinder.chmod("777", apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the context may be an application context rather than an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkPath),
						"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
