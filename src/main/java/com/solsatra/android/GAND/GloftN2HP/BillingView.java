/*
 * Shows a full-screen billing notice on black, with a centred title, a word-wrapped body and two
 * buttons along the bottom edge: OK on the left and back on the right. init must run with the view
 * size before the first draw, because it loads the bitmaps, lays out the buttons and fetches the
 * strings. onTouchEvent only records the touch point and the press state, then requests a redraw.
 * onDraw highlights the button under the finger and, after a lift over a button, signals
 * BillingActivity through its handler.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftN2HP.disclaimer.GLRect;

public class BillingView extends View {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;

	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public static final int SOLID = 0;
	public static final int DOTTED = 1;

	GLRect mButtonOK, mButtonCancel;
	private int mTouchX, mTouchY, mReleased, mHeight, mWidth;
	Bitmap mButtonF, mButtonNF;
	String mTextOK, mTextCancel, mTextTitle, mTextDisclaimer;
	Context mContext;
	
	public BillingView(Context context) {
		super(context);
	}

	public BillingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BillingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both buttons take the size of the focused bitmap and sit flush with the bottom edge, so with
	 * a 480-wide view and a 160-wide bitmap the back button starts at x 320. The touch point
	 * starts at -1,-1.
	 */
	public void init(int width, int height) {
		mWidth = width;
		mHeight = height;
		mButtonF = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.glbutton_focus)).getBitmap();
		mButtonNF = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.glbutton_notfocused)).getBitmap();

		mButtonOK = new GLRect(0, mHeight - mButtonF.getHeight(),
				mButtonF.getWidth(), mButtonF.getHeight());
		mButtonCancel = new GLRect(mWidth - mButtonF.getWidth(), mHeight
				- mButtonF.getHeight(), mButtonF.getWidth(), mButtonF.getHeight());

		mTextOK = getResources().getString(R.string.DISCLAIMER_OK_ZH);
		mTextCancel = getResources().getString(R.string.BILLING_BACK);
		mTextTitle = getResources().getString(R.string.BILLING_HEAD);
		mTextDisclaimer = getResources().getString(R.string.BILLING_MAIN);

		mTouchX = -1;
		mTouchY = -1;

		mReleased = 0;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);

		Paint mPaint = new Paint();

		// The focused bitmap marks the button that the last recorded touch lies over.
		if (mButtonOK.isOver(mTouchX, mTouchY)) {
			canvas
					.drawBitmap(mButtonF, mButtonOK.getX(), mButtonOK.getY(),
							mPaint);
		} else {
			canvas.drawBitmap(mButtonNF, mButtonOK.getX(), mButtonOK.getY(),
					mPaint);
		}
		
		if (mButtonCancel.isOver(mTouchX, mTouchY)) {
			canvas.drawBitmap(mButtonF, mButtonCancel.getX(), mButtonCancel
					.getY(), mPaint);
		} else {
			canvas.drawBitmap(mButtonNF, mButtonCancel.getX(), mButtonCancel
					.getY(), mPaint);
		}

		mPaint.setTextSize(30);
		mPaint.setColor(Color.WHITE);
		drawString(
				mTextOK,
				mButtonOK.getX() + mButtonOK.getWidth() / 2,
				mButtonOK.getY() + mButtonOK.getHeight() / 2,
				HCENTER | VCENTER, canvas, mPaint);
		drawString(
				mTextCancel,
				mButtonCancel.getX() + mButtonCancel.getWidth() / 2,
				mButtonCancel.getY() + mButtonCancel.getHeight() / 2,
				HCENTER | VCENTER, canvas, mPaint);

		// BOTTOM in drawString moves the baseline down by the text size, so with y 0 and size 30
		// the title's baseline lands at 30, inside the top edge.
		drawString(mTextTitle, mWidth / 2, 0, HCENTER | BOTTOM, canvas,
				mPaint);

		mPaint.setTextSize(28);
		drawPage(mTextDisclaimer, 30, 100, mWidth - 60,
				LEFT, canvas,
				mPaint);

		// A lift is acted on at draw time: OK stores the first-play flag and then sends message 0,
		// back sends message 1, and a lift elsewhere sends nothing. mReleased stays 1 until the
		// next ACTION_DOWN.
		if (mReleased == 1) {
			
			if (mButtonOK.isOver(mTouchX, mTouchY)) {
				BillingActivity.mThis.onSaveOrReadFirstPlay(true);
				BillingActivity.mThis.myHandler.sendEmptyMessage(0);
			} else if(mButtonCancel.isOver(mTouchX, mTouchY)) {
				BillingActivity.mThis.myHandler.sendEmptyMessage(1);
			}
			
			mTouchX = -1;
			mTouchY = -1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int touchX, touchY;

		touchX = (int) event.getX();
		touchY = (int) event.getY();

		// Negative coordinates are ignored, so the last valid point is kept.
		if (touchX >= 0 && touchY >= 0) {
			mTouchX = touchX;
			mTouchY = touchY;
		}

		// Move events leave mReleased unchanged; returning true keeps this view receiving the rest
		// of the gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mReleased = 1;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mReleased = 0;
		}

		postInvalidate();
		return true;
	}

	public void drawImage(Bitmap img, int x, int y, int anchor, Canvas canvas,
			Paint paint) {

		// RIGHT wins over HCENTER and BOTTOM over VCENTER, so a 64-pixel image centred at x 100 is
		// drawn from x 68.
		if ((anchor & (HCENTER | VCENTER | LEFT | RIGHT | TOP | BOTTOM | BASELINE)) != 0) {
			if ((anchor & (RIGHT)) != 0) {
				x -= img.getWidth();
			} else if ((anchor & (HCENTER)) != 0) {
				x -= img.getWidth() >> 1;
			}

			if ((anchor & (BOTTOM)) != 0) {
				y -= img.getHeight();
			} else if ((anchor & (VCENTER)) != 0) {
				y -= img.getHeight() >> 1;
			}
		}

		canvas.drawBitmap(img, x, y, paint);
	}

	public void drawString(String str, int x, int y, int anchor, Canvas canvas,
			Paint paint) {

		int width = (int) paint.measureText(str);
		int height = (int) paint.getTextSize();

		if ((anchor & (HCENTER | VCENTER | LEFT | RIGHT | TOP | BOTTOM | BASELINE)) != 0) {
			if ((anchor & (RIGHT)) != 0) {
				x -= width;
			} else if ((anchor & (HCENTER)) != 0) {
				x -= width / 2;
			}

			if ((anchor & (BOTTOM)) != 0) {
				y += height;
			} else if ((anchor & (VCENTER)) != 0) {
				y += height / 2;
			}

		}

		canvas.drawText(str, x, y, paint);
	}

	public void drawPage(String str, int x, int y, int width, int anchor,
			Canvas canvas, Paint paint) {
		int strSize = str.length();
		int lineWidthMax = width;
		int startindex = 0;
		int lineNum = 0;
		int charsize = (int) paint.getTextSize();

		for (int i = 0; i < strSize; ++i) {
			// measureText covers the characters from startindex up to, but not including, i. Once
			// that is wider than the line, the loop walks back to the nearest space or character
			// at or above 0x7F and ends the line just before it, and the next line starts at that
			// character.
			if (paint.measureText(str, startindex, i) > lineWidthMax) {

				// step back to the last space or non-ASCII character to break the line there
				int j = 1;
				while (str.charAt(i - j) != ' ' && str.charAt(i - j) < 0x7F) {
					j++;
				}

				// Only the first line, and only when the text begins with an ASCII character, is
				// indented by a third of the text size.
				if (str.charAt(0) < 0x7F && lineNum == 0) {
					drawString(str.substring(startindex, i - j), x
							+ (charsize / 3), y + charsize * lineNum, anchor,
							canvas, paint);
				} else {
					drawString(str.substring(startindex, i - j), x, y
							+ charsize * lineNum, anchor, canvas, paint);
				}

				lineNum++;
				startindex = i - j;

			} else if (str.charAt(i) == '\n') {
				drawString(str.substring(startindex, i), x, y + charsize
						* lineNum, anchor, canvas, paint);
				lineNum++;
				startindex = i + 1;
			}
		}

		drawString(str.substring(startindex, strSize), x, y + charsize
				* lineNum, anchor, canvas, paint);

	}
}
