/*
 * Stand-in for the China Mobile game SDK's entry point (the SDK itself is not available here):
 * only the members that the game calls. initializeApp keeps what the game tells it.
 */
package cn.emagsoftware.api;

import android.app.Activity;

import cn.emagsoftware.gamebilling.BillingInfo;

public class GameInterface {
	static Activity sActivity;
	static String sGameName;
	static String sCompany;
	static String sServicePhone;
	static String sChannel;
	static BillingInfo[] sBillingInfos;

	public static void initializeApp(Activity activity, String gameName, String company,
			String servicePhone, String channel, BillingInfo[] billingInfos) {
		sActivity = activity;
		sGameName = gameName;
		sCompany = company;
		sServicePhone = servicePhone;
		sChannel = channel;
		sBillingInfos = billingInfos;
	}

	public interface AnimationCompleteCallback {
		void onAnimationCompleted(boolean showMusicButton);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}
}
