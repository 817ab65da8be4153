/*
 * Keeps one glMediaPlayerPool per resource id, each built with four streams, and routes play and
 * stop requests to it by id. A pool must be added before use; play and stop for an id without a
 * pool do nothing. free disposes every pool and empties the map.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.content.Context;

import java.util.HashMap;

public class GLMediaPlayerManagerPool
{
	private final int MaxStreams = 4;
	private final Context mContext;
	private final HashMap<Integer, glMediaPlayerPool> mPools = new HashMap<Integer, glMediaPlayerPool>();

	public GLMediaPlayerManagerPool(Context context)
	{
		mContext = context;
	}

	public void add(int resID)
	{
		final glMediaPlayerPool pool = new glMediaPlayerPool(mContext,resID, MaxStreams);
		// Adding the same id again replaces its earlier map entry.
		mPools.put(resID, pool);
	}

	public glMediaPlayerPool get(int resID)
	{
		return mPools.get( resID );
	}
	
	public void PlaySound (int Sound, float Volume)
	{
		glMediaPlayerPool sSound = get(Sound);
		if (sSound != null)
			sSound.play(Volume);
	}
	
	public void StopAllSounds()
	{
		for(glMediaPlayerPool pool : mPools.values())
		{
			pool.stop();
		}
	}
	
	public void StopSound (int Sound)
	{
		final glMediaPlayerPool sSound = get(Sound);
		if (sSound != null)
			sSound.stop();
	}

	public void free()
	{
		for(glMediaPlayerPool pool : mPools.values())
		{
			pool.dispose();                
		}
		mPools.clear();	                
		System.gc();
	}
}
