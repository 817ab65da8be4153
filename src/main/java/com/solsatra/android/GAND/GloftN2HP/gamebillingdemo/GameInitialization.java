/*
 * Initializes GameInterface with one BillingInfo entry and plays an OpeningAnimation as the
 * activity's content. When the animation reports completion, it sets GLGame's sound state from the
 * callback flag. It then starts the GLGame activity and finishes itself.
 */
package com.solsatra.android.GAND.GloftN2HP.gamebillingdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.emagsoftware.animation.OpeningAnimation;
import cn.emagsoftware.api.GameInterface;
import cn.emagsoftware.gamebilling.BillingInfo;

import com.solsatra.android.GAND.GloftN2HP.GLGame;

public class GameInitialization extends Activity {
	
	private OpeningAnimation mOpeningAnimation;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameInterface.initializeApp(this, "", "Sample Studio", "", "0000", new BillingInfo[]{
				new BillingInfo("", "", 
						"", 2000),
		});
		/**********************************************************************
		 * AnimationCompleteCallback为开场动画播放完成后回调接口，各游戏需要完成其中方法用以完成
		 * 后继游戏画面加载逻辑
		 *********************************************************************/
		mOpeningAnimation = new OpeningAnimation(this, new GameInterface.AnimationCompleteCallback() {
			@Override
			public void onAnimationCompleted(boolean showMusicButton) {	
				// Sound state is 1 when the music button is shown and 0 otherwise.
				if(showMusicButton){//根据回调参数设置声音状态
					GLGame.makeSoundsState(1);
				}else{
					GLGame.makeSoundsState(0);
				}
				//开场动画播放完成后，进入游戏主界面。
				Intent intent = new Intent(GameInitialization.this, GLGame.class);
				startActivity(intent);
				// Finishing removes this activity from the back stack, so pressing Back from
				// GLGame does not replay the animation.
				finish();
			}
		});
		setContentView(mOpeningAnimation);
	}
	
	public void onDestroy() {
		super.onDestroy();
		// mOpeningAnimation is assigned in onCreate, so it is set here whenever onCreate got past
		// its construction.
		mOpeningAnimation.destroySplash();
	}
}
