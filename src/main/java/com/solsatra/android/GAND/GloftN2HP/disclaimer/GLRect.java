/*
 * Holds a button's position and size and hit-tests touch points against it.
 */
package com.solsatra.android.GAND.GloftN2HP.disclaimer;

/*
 * A simple rectangle used for the disclaimer buttons.
 */
public class GLRect {
	
	private int ox , oy , ow , oh ;			// rect's property
	
	public GLRect(int x , int y , int w , int h)
	{
		ox = x ;
		oy = y ;
		ow = w ;
		oh = h ;		
	}
	
	/*
	 * Tests whether (x , y) is in the rect.
	 */
	public boolean isOver(int x , int y)
	{
		boolean dest = false ;
		
		// The right edge counts as inside and the bottom edge does not; for (0,400,200,80), x=200
		// hits and y=480 misses.
		if( x >= ox && x <= (ox + ow) && y >= oy && y < (oy + oh) )
		dest = true ;
		
		return dest ;
	}
	
	public int getX()
	{
		return ox ;
	}
	
	public int getY()
	{
		return oy ;
	}
	
	public int getWidth()
	{
		return ow ;
	}
	
	public int getHeight()
	{
		return oh ;
	}

}
