/*
 * Shows the game's exit screen. onCreate initializes GameInterface with one BillingInfo entry,
 * then makes a GameExitView the content, and the activity finishes whether the player confirms or
 * cancels. onDestroy calls destroySplash on the view once and drops the reference.
 */
package com.solsatra.android.GAND.GloftN2HP.gamebillingdemo;

import android.app.Activity;
import android.os.Bundle;

import cn.emagsoftware.animation.GameExitView;
import cn.emagsoftware.api.GameInterface;
import cn.emagsoftware.gamebilling.BillingInfo;

public class CMExitActivity extends Activity {
	
	private GameExitView exitView = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs on every creation of the activity, including recreation after a configuration
		// change.
		GameInterface.initializeApp(this, "", "", "", "0000", new BillingInfo[]{
				new BillingInfo("", "", 
						"", 2000),
		});
		/**********************************************************************
		 * 游戏退出时有动画播放时设置true，否则，false。
		 * GameExitCallback为退出动画播放回调接口
		 *********************************************************************/
		exitView = new GameExitView(this, new GameInterface.GameExitCallback() {
			
			@Override
			public void onConfirmExit() {
				System.out.println("onConfirmExit()");
				finish();
			}
			
			@Override
			public void onCancelExit() {
				System.out.println("onCancelExit()");
				// Both callbacks finish the activity, so confirm and cancel differ only in the
				// printed line.
				finish();
			}
		}, true);
		setContentView(exitView);
	}

	public void onDestroy() {
		super.onDestroy();
		// The null check plus clearing keeps destroySplash to one call per view.
		if (exitView != null) {
			exitView.destroySplash();
			exitView = null;
			System.out.println("destroySplash----------------onDestroy");
		}
	}
}
