/*
 * Handles startActivity requests from the remote service by launching the named activity from the
 * Alipay object's activity, with the caller's process id added to the extras.
 */
package com.draratro.playnow.android.billing;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * A callback handler for remote-service intents.
 */
final class RemoteServiceCallback extends IRemoteServiceCallback.Stub
{
	private Alipay alipay;

	RemoteServiceCallback(Alipay alipay)
	{
		this.alipay = alipay;
	}

	@Override
	public final void startActivity(final String packageName, final String className,
	        final int iCallingPid, Bundle bundle)
	{
	    BillingLog.log("calling MyRemoteServiceCallback.startActivity() ");
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		if (bundle == null)
		{
			bundle = new Bundle();
		}

		try
		{
			// A failure while filling the extras is logged, and the activity is still started.
			bundle.putInt("CallingPid", iCallingPid);
			intent.putExtras(bundle);
		}
		catch (Exception e)
		{
		    BillingLog.logException(e);
		}

		intent.setClassName(packageName, className);
		alipay.activity.startActivity(intent);
		 BillingLog.log("called MyRemoteServiceCallback.startActivity() ");
	}
}
