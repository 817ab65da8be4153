/*
 * Owns one SoundPool and one GLSfx per sound ID in static fields, so every GLSfxGroup shares them,
 * and the most recently constructed group sets the sizes and mGroup. Per-ID calls index mSfx
 * directly and forward to the matching GLSfx, so an ID must lie between 0 and mMaxSources - 1, and
 * init must have run. suspend and restore tear down and rebuild the pool and reload this group's
 * sounds.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.media.AudioManager;
import android.media.SoundPool;

class GLSfxGroup
{	
	static int mGroup;
	static int mMaxSources;
	static int mMaxInstances;
	static int mMaxStreams;
  
	boolean mSuspendSound[]; 
	
	static GLSfx [] mSfx; 
	
	static SoundPool mSoundPool = null;

	public GLSfxGroup(int group, int maxSources, int maxInstances, int maxStreams) 
	{	
		mMaxSources = maxSources;
		mMaxInstances = maxInstances;
		mMaxStreams = maxStreams;		
		mGroup = group;
		
		// Unlike the other fields, this belongs to each instance; it records which sounds were
		// loaded at the last suspend.
		mSuspendSound = new boolean [maxSources];		
		
		destroy();
		init();
	} 

	public static void destroy()
	{ 
		if (mSfx != null)
		{
			for (int i = 0; i < mMaxSources; ++i) 
			{
				mSfx [i] = null;
			} 
			mSfx = null;
		}
		if (mSoundPool != null)
		{
			mSoundPool.release();
			mSoundPool = null;
		}
	}
	public static void init()
	{
		// The pool allows up to mMaxStreams simultaneous streams on the music stream type, and
		// every GLSfx receives this same pool.
		mSoundPool = new SoundPool(mMaxStreams, AudioManager.STREAM_MUSIC, 0);

		mSfx = new GLSfx [mMaxSources];

		for (int i = 0; i < mMaxSources; ++i)
		{
			mSfx[i] = new GLSfx(i, mSoundPool, mMaxInstances);
		}
	}
	public static void reinit()
	{
		destroy();
		init(); 
		// The counters are reset after init because destroy drops the GLSfx objects without
		// unloading them.
		GLSfx.mStaticsLongSFX = 0;
		GLSfx.mStaticsShortSFX = 0;
		
		for (int i = 0; i < mMaxSources; ++i)
		{
			if (SoundInfo.mAlwaysLoaded[i] && GLMediaPlayer.mAudioType[i] == mGroup)
				mSfx[i].load();
		}
	}
	

	public void suspend()
	{
		// The groups share one pool: once an earlier group's suspend has released it, there is
		// nothing left to unload.
		if (mSfx == null)
			return;
		for (int i = 0; i < mMaxSources; ++i)
		{
			if (GLMediaPlayer.mAudioType[i] == mGroup)
			{
				
				// Recorded before unloading, since unload makes isLoaded return false.
				mSuspendSound[i] = mSfx[i].isLoaded();
				mSfx[i].unload();
			}
			else 
				mSuspendSound[i] = false;				
		}
		

		// Releases the shared pool for every group, not only this one.
		destroy();
	}
	public void restore()
	{
		init(); 
		//load previously present sounds
		for (int i = 0; i < mMaxSources && GLMediaPlayer.m_bIsRecovering; ++i)
		{
			if ((mSuspendSound[i] || SoundInfo.mAlwaysLoaded[i])  && GLMediaPlayer.mAudioType[i] == mGroup)
			{
					
				mSfx[i].load(); 
			}
		}
	}
	
	public void load (int soundID) { mSfx[soundID].load(); }
	public void loadAsync (int soundID) { mSfx[soundID].loadAsync(); }
	public void unload (int soundID) { mSfx[soundID].unload(); }
	public boolean isLoaded(int soundID){ return mSfx[soundID].isLoaded(); }
	public int getEmitterReady(int soundID) { return mSfx[soundID].getEmitterReady(); }

	public int play (int soundID, float vol, boolean looped) { return mSfx[soundID].play(vol, looped); }
	public void pause (int soundID) { mSfx[soundID].pause(); }
	public void pause (int soundID, int iEmitter) { mSfx[soundID].pause(iEmitter); }
	public void stop (int soundID) { mSfx[soundID].stop(); }
	public void stop (int soundID, int iEmitter) { mSfx[soundID].stop(iEmitter); }
	public void setVolume (int soundID, int iEmitter, float vol) {mSfx[soundID].setVolume(iEmitter, vol); }
	public void setVolume (int soundID, float vol) {mSfx[soundID].setVolume(vol); }
	public void resume(int soundID, int iEmitter){   mSfx[soundID].resume(iEmitter);  }
	public void resume(int soundID){ mSfx[soundID].resume( ); }

	public boolean isPlaying(int soundID) {return mSfx[soundID].isPlaying(); }
	public boolean isPlaying (int soundID, int iEmitterID){return mSfx[soundID].isPlaying(iEmitterID); }
 
}
