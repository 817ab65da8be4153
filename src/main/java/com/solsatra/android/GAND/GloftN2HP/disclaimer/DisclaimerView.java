/*
 * Shows the disclaimer on a black screen and turns touches into the activity's start or quit. init
 * must run before the first draw: it loads the two button bitmaps, places OK in the bottom-left
 * and quit in the bottom-right corner, and picks texts by locale. onTouchEvent records the last
 * touch point and whether the finger was lifted, then asks for a redraw. onDraw highlights the
 * button under the touch and, after a release, acts on the button hit. drawImage and drawString
 * place items by anchor bits, and drawPage wraps the long text into lines.
 */
package com.solsatra.android.GAND.GloftN2HP.disclaimer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftN2HP.R;

import java.util.Locale;

/*
 * The main view of the disclaimer part: draws the disclaimer text with an OK
 * and a quit button and reacts to touches on them.
 */
public class DisclaimerView extends View
{
	String mTextOK ;
	
	String mTextCancel ;
	
	String mTextTitle ;
	
	String mTextDisclaimer ;
	
	Bitmap mButtonF  ;							//button when it's focused
	
	Bitmap mButtonNF ;							//button when it's not focused
	
	GLRect mButtonOK ;							//button ok's rect
	
	GLRect mButtonCancel ; 						// button cancel
	
	Context mContext ;
	
	/**
	 * -1 means no touch; it lies outside both button rects because both start at x >= 0.
	 */
	private int mTouchX ;
	
	private int mTouchY ;
	
	/**
	 * Moves leave this unchanged; onDraw clears the coordinates after acting but leaves this at 1,
	 * so later redraws with -1 coordinates hit no button.
	 */
	private int mReleased ;						// is touch release(1) or not(0) 
	
	private int mWidth ;						// screen's width
	
	private int mHeight ;						// screen's height
	
	//define anchor's states constants 
	public static final int  HCENTER    	= 1;

	public static final int   VCENTER    	= 2;

	public static final int  LEFT       	= 4;

	public static final int  RIGHT      	= 8;

	public static final int  TOP        	= 16;

	public static final int  BOTTOM     	= 32;

	public static final int  BASELINE   	= 64;
	
	public static final int SOLID = 0x0 ;
	
	public static final int DOTTED = 0x1 ;
	
	/**
	 * No constructor sets up buttons or texts; init must be called before the view is drawn.
	 */
	public DisclaimerView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
	}
	
	public DisclaimerView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
	}

	public DisclaimerView(Context context)
	{
		super(context);		
	}

	/*
	 * Sets up the buttons and the texts for the given screen size.
	 * width  : screen's width
	 * height : screen's height
	 */
	public void init(int width , int height)
	{
		mWidth = width ;
		mHeight = height ;
		
		mButtonF = ((BitmapDrawable)getResources().getDrawable(R.drawable.glbutton_focus)).getBitmap() ;
		mButtonNF = ((BitmapDrawable)getResources().getDrawable(R.drawable.glbutton_notfocused)).getBitmap() ;
		
		// Both rects take the focused bitmap's size; e.g. 800x480 screen and a 200x80 bitmap give
		// OK (0,400,200,80) and quit (600,400,200,80).
		mButtonOK = new GLRect( 0, mHeight - mButtonF.getHeight() , mButtonF.getWidth() , mButtonF.getHeight() ) ;
		mButtonCancel = new GLRect( mWidth - mButtonF.getWidth() , mHeight - mButtonF.getHeight() , mButtonF.getWidth() , mButtonF.getHeight() ) ;
		
		// Chinese locales get the ZH strings; every other locale gets the ES strings.
		if(Locale.getDefault().getLanguage().equals("zh"))
		{
			mTextOK = getResources().getString(R.string.DISCLAIMER_OK_ZH) ;
			mTextCancel = getResources().getString(R.string.DISCLAIMER_QUIT_ZH) ;
			mTextTitle = getResources().getString(R.string.DISCLAIMER_HEAD_ZH) ;
			mTextDisclaimer = getResources().getString(R.string.DISCLAIMER_MAIN_ZH) ;
		}
		else if(Locale.getDefault().getLanguage().equals("es"))
		{
			mTextOK = getResources().getString(R.string.DISCLAIMER_OK_ES) ;
			mTextCancel = getResources().getString(R.string.DISCLAIMER_QUIT_ES) ;
			mTextTitle = getResources().getString(R.string.DISCLAIMER_HEAD_ES) ;
			mTextDisclaimer = getResources().getString(R.string.DISCLAIMER_MAIN_ES) ;
		}
		else
		{
			mTextOK = getResources().getString(R.string.DISCLAIMER_OK_ES) ;
			mTextCancel = getResources().getString(R.string.DISCLAIMER_QUIT_ES) ;
			mTextTitle = getResources().getString(R.string.DISCLAIMER_HEAD_ES) ;
			mTextDisclaimer = getResources().getString(R.string.DISCLAIMER_MAIN_ES) ;
		}
		
		// Clears any earlier touch, so no button shows focused right after init.
		mTouchX = mTouchY = -1 ;
		
		mReleased = 0 ;
}
	/*
	 * Draws the disclaimer view and handles a released touch on the buttons.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas) ;
		
		canvas.drawColor(Color.BLACK) ;
		
		Paint mPaint = new Paint() ;
		
		// Focus follows the current touch point, even while the finger is still down.
		if( mButtonOK.isOver(mTouchX, mTouchY) )
		{
			drawImage(mButtonF, mButtonOK.getX(), mButtonOK.getY(), LEFT | TOP, canvas, mPaint) ;
		}
		else
		{
			drawImage(mButtonNF, mButtonOK.getX(), mButtonOK.getY(), LEFT | TOP, canvas, mPaint) ;
		}
		
		if( mButtonCancel.isOver(mTouchX, mTouchY) )
		{
			drawImage(mButtonF, mButtonCancel.getX(), mButtonCancel.getY(), LEFT | TOP, canvas, mPaint) ;
		}
		else
		{
			drawImage(mButtonNF, mButtonCancel.getX(), mButtonCancel.getY(), LEFT | TOP, canvas, mPaint) ;
		}
		
		mPaint.setTextSize(30) ;
		mPaint.setColor(Color.WHITE ) ;
		
		// Anchored at the button's centre; e.g. OK (0,400,200,80) gives (100,440), and VCENTER
		// puts the baseline at 455 for size 30.
		drawString(mTextOK , mButtonOK.getX() + mButtonOK.getWidth() / 2 , mButtonOK.getY() + mButtonOK.getHeight()/2 , HCENTER | VCENTER , canvas , mPaint) ;
		drawString(mTextCancel , mButtonCancel.getX() + mButtonCancel.getWidth() / 2 , mButtonCancel.getY() + mButtonCancel.getHeight() / 2 , HCENTER | VCENTER , canvas , mPaint) ;

		// BOTTOM makes drawString add the text size to y, so the title's baseline sits at y=30.
		drawString(mTextTitle , mWidth/2 , 0 , BOTTOM | HCENTER , canvas , mPaint) ;
		
		mPaint.setTextSize(28) ;
		
		// The text block starts at (30,100) and is mWidth-60 wide, leaving 30 px on each side.
		drawPage(mTextDisclaimer , 30 , 100 , mWidth-60 , LEFT , canvas , mPaint) ;
		
		if( mReleased == 1 )
		{
			if( mButtonOK.isOver(mTouchX, mTouchY) )
			{
				// The flag is saved before the message is posted, so the next launch skips the
				// disclaimer.
				DisclaimerActivity.mThis.onSaveOrReadFirstPlay(true) ; 
				DisclaimerActivity.mThis.myHandler.sendEmptyMessage(
						DisclaimerActivity.STATE_STARTGAME) ;
			}
			else if( mButtonCancel.isOver(mTouchX, mTouchY) )
			{
				DisclaimerActivity.mThis.myHandler.sendEmptyMessage(
						DisclaimerActivity.STATE_FINISHGAME) ;
			}
			
			// Clearing the point stops the next redraw from firing the same button again.
			mTouchX = mTouchY = -1 ;
		}
	}
	
	/*
	 * Saves the screen's touch info and redraws the view.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Negative coordinates, from a drag past the top or left edge, keep the previous point.
		int x = (int)ev.getX() ;
		int y = (int)ev.getY() ;
		
		if(x >= 0 && y >= 0) {
			mTouchX = x ;
			mTouchY = y ;
		}
		
		if(ev.getAction() == MotionEvent.ACTION_UP)
		{
			mReleased = 1 ;	
		}
		else if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			mReleased = 0 ;
		}
		
		// The button action runs in the onDraw this schedules. Returning true keeps the rest of
		// the gesture coming to this view.
		postInvalidate() ;
	
		return true ;
	}
	/*
	 * Draws a bitmap at (x, y) placed according to the anchor.
	 */
	public void drawImage(Bitmap img, int x, int y, int anchor,Canvas canvas,Paint paint ) 
	{
		// RIGHT or HCENTER shift left by the full or half width, and BOTTOM or VCENTER shift up by
		// the full or half height; e.g. a 100-wide image with HCENTER at x=50 is drawn from x=0.
		int xx = x, yy = y;
		if( (anchor & (HCENTER |RIGHT |VCENTER |BOTTOM))!= 0)
		{
		
			if( (anchor & RIGHT)!= 0 )
			{
		        xx -= img.getWidth();   // right
			}
			else if( (anchor & HCENTER)!= 0 )
			{
		        xx -= (img.getWidth()>>1);   // hcenter
			}
		    if((anchor & BOTTOM)!= 0 )
		    {
		        yy -= img.getHeight();   // bottom
		    }
		    else if( (anchor & VCENTER)!= 0 )
		    {
		        yy -= (img.getHeight()>>1);   // vcenter
		    }
		}

	    canvas.drawBitmap(img, xx,yy,paint) ;// top, left
	}
	/*
	 * Draws a string at (xDest, yDest) placed according to the anchor.
	 */
	public void drawString(String str, int xDest, int yDest, int anchor, Canvas canvas, Paint paint)
	{
		int l = (int)paint.measureText(str) ;
		// The text size stands in for the line height, since drawText places the baseline at y.
		int h = (int)paint.getTextSize() ;

		
		int xx = xDest,yy = yDest;
		
		if( (anchor & (HCENTER |RIGHT |VCENTER |BOTTOM))!= 0)
		{
		    if((anchor & RIGHT)!= 0)
		    {
		        xx -= l;   // right
		    }
		    else if((anchor & HCENTER)!= 0)
		    {
		        xx -= l / 2;   // hcenter
		    }
		    if((anchor & BOTTOM)!= 0)
		    {
		        // Unlike drawImage, these move the baseline down: BOTTOM by the full text size and
		        // VCENTER by half, so y acts as the top or middle of the text.
		        yy += h;    // bottom
		    }
		    else if((anchor & VCENTER)!= 0)
		    {
		        yy += h / 2;    // vcenter
		    }
		}
	    
	    canvas.drawText(str,xx,yy,paint) ;
	}
	/*
	 * Draws a long text, wrapping it into lines no wider than w.
	 */
	public void drawPage(String text, int xDest, int yDest, int w, int anchor, Canvas canvas, Paint paint)
	{
		int strSize = text.length() ;
		int N = 0 ; // line number
		int start = 0 ;
		int charsize = (int)paint.getTextSize() ;
		for( int i = 0 ; i < strSize ; ++i )
		{
			// The measured width of text[start,i) has passed w.
			if(paint.measureText(text, start, i) > w)	// 如果现在长度超出规定范围
			{
				int j=1 ;
				// Steps back from i to the nearest space, but stops at any char >= 0x7f, so
				// non-ASCII text can break between any two chars; the line ends just before the
				// stop char.
				for(  ; text.charAt(i-j) != ' ' && text.charAt(i-j)<0x7f ; ++j ) ;	// 找到一个有效分隔点(空格)
				// Only the first line gets an indent of a third of the text size, and only if the
				// text starts with ASCII; e.g. size 28 gives 9 px.
				if( (text.charAt(0) < 0x7f) && (N == 0) )
				{
					drawString(text.substring(start,i-j), xDest+charsize/3, yDest + charsize*N, anchor, canvas, paint) ;
				}
				else drawString((text.substring(start,i-j)), xDest, yDest + charsize*N, anchor, canvas, paint) ;		// 画出他并且换成下一行
				++N ;
				// The next line starts at the break char itself, so a space at the break starts
				// that line. Each line is the text size lower: line N sits at yDest + size*N.
				start = i-j ;				// 改变起始位置
			}
			else if(text.charAt(i) == '\n')		//如果存在换行符
			{
				// A newline ends the current line, and start skips the newline itself.
				drawString((text.substring(start,i)), xDest, yDest + charsize*N, anchor, canvas, paint) ;
				++N ;
				start = i+1 ;
			}
		}
		// The rest after the last break is always drawn, even when it is empty.
		drawString((text.substring(start,strSize)), xDest, yDest + charsize*N, anchor, canvas, paint) ;
	}
};
