/*
 * Part of the China Mobile SDK stand-in: a plain view split into two labelled halves, left and
 * right, each a solid colour. Lifting a finger over a half reports that choice once.
 */
package cn.emagsoftware.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

abstract class ChoiceView extends View {
	private final String[] mLabels;
	private final int[] mColors;
	private boolean mChosen = false;

	ChoiceView(Context context, String left, int leftColor, String right, int rightColor) {
		super(context);
		mLabels = new String[] { left, right };
		mColors = new int[] { leftColor, rightColor };
	}

	/** Called once, with true for the left half and false for the right one. */
	abstract void onChoice(boolean left);

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);
		int half = getWidth() / 2;
		for (int i = 0; i < 2; i++) {
			paint.setColor(mColors[i]);
			canvas.drawRect(i * half, 0, (i + 1) * half, getHeight(), paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(mLabels[i], i * half + half / 2, getHeight() / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !mChosen) {
			mChosen = true;
			onChoice(event.getX() < getWidth() / 2);
		}
		return true;
	}

	/** Releases the callback; the view reports nothing after this. */
	public void destroySplash() {
		mChosen = true;
	}
}
