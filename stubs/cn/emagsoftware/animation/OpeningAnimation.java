/*
 * Stand-in for the China Mobile SDK's opening animation: instead of the animation, the player
 * picks sound on (left) or off (right), and the callback hears the choice.
 */
package cn.emagsoftware.animation;

import android.content.Context;

import cn.emagsoftware.api.GameInterface;

public class OpeningAnimation extends ChoiceView {
	private GameInterface.AnimationCompleteCallback mCallback;

	public OpeningAnimation(Context context, GameInterface.AnimationCompleteCallback callback) {
		super(context, "Sound on", 0xFF1B5E20, "Sound off", 0xFF7F0000);
		mCallback = callback;
	}

	@Override
	void onChoice(boolean left) {
		mCallback.onAnimationCompleted(left);
	}

	@Override
	public void destroySplash() {
		super.destroySplash();
		mCallback = null;
	}
}
