/*
 * Shows the billing notice once, before the game. onResume builds a BillingView sized to the
 * display, or goes straight on to GLGame when the notice was accepted in an earlier run. The view
 * reaches back through the static mThis: OK saves the flag and sends 0, which opens GLGame and
 * finishes; back sends 1, which finishes. Nothing is bought here.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class BillingActivity extends Activity {
	static public BillingActivity mThis;

	BillingView bView;

	boolean isAccepted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(flag, flag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mThis = this;
		isAccepted = onSaveOrReadFirstPlay(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAccepted) {
			myHandler.sendEmptyMessage(0);
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (bView == null) {
			bView = new BillingView(this);
			setContentView(bView);
		}
		bView.init(dm.widthPixels, dm.heightPixels);
	}

	/*
	 * Saves that the notice was accepted (isSave == true) or reads that back (isSave == false).
	 */
	boolean onSaveOrReadFirstPlay(boolean isSave) {
		SharedPreferences settings = getSharedPreferences("billing", MODE_PRIVATE);
		if (isSave)
			return settings.edit().putBoolean("isAccepted", true).commit();
		return settings.getBoolean("isAccepted", false);
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				startActivity(new Intent(BillingActivity.this, GLGame.class));
			finish();
		}
	};
}
