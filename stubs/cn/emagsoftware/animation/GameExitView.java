/*
 * Stand-in for the China Mobile SDK's exit screen: the player confirms the exit (left) or cancels
 * it (right), and the callback hears which.
 */
package cn.emagsoftware.animation;

import android.content.Context;

import cn.emagsoftware.api.GameInterface;

public class GameExitView extends ChoiceView {
	private GameInterface.GameExitCallback mCallback;
	final boolean mAnimated;

	public GameExitView(Context context, GameInterface.GameExitCallback callback, boolean animated) {
		super(context, "Exit", 0xFF7F0000, "Cancel", 0xFF0D47A1);
		mCallback = callback;
		mAnimated = animated;
	}

	@Override
	void onChoice(boolean left) {
		if (left)
			mCallback.onConfirmExit();
		else
			mCallback.onCancelExit();
	}

	@Override
	public void destroySplash() {
		super.destroySplash();
		mCallback = null;
	}
}
