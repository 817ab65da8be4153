/*
 * Plays one sound effect, chosen by mSoundID, in one of two ways fixed in the constructor from
 * SoundInfo: short sounds go through the shared SoundPool, and long sounds go through their own
 * GLMusic players. Per-emitter arrays hold each instance's state, loop flag, volume, start time
 * and playback handle, using the state codes listed in the constructor. play picks an emitter,
 * loads the sound on demand, either at once or on a new thread, and may drop a quick repeat of a
 * skippable sound. For short sounds, isPlaying is estimated from the start time and the SoundInfo
 * duration.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.media.SoundPool;

class GLSfx
{
	GLMusic mPlayer[];

	SoundPool mSoundPool;

	int mMaxInstances;
	int mShortIDx;
	
	int mSoundID; // Sound track id!
	
	/**
	 * Holds -1 while unloaded, the SoundPool sample ID for short sounds, or the constant
	 * SP_LONG_SFX for long sounds; isLoaded tests only for -1.
	 */
	int mSourceID; // Loaded sound track "handle"
	

	int mEmitter[]; // Track emitter "handle"
	long mStartTime [];
	long mLastPlayTime;
	int miState[];
	int mLoop[];
	float mVolume []; // Track volume
	int mType;
	
	/**
	 * Count loads of each kind across all instances; GLSfxGroup.reinit resets both to 0.
	 */
	static int mStaticsLongSFX = 0;
	static int mStaticsShortSFX = 0;
	
	static final int SP_SHORT_SFX = 0;
	static final int SP_LONG_SFX = 1;
	
	
	public GLSfx(int soundID, SoundPool pool, int maxInstances)
	{
		mSoundPool = pool;
		mShortIDx = 0;
		// mMaxInstances is fixed at 1, so every per-emitter array below has one slot whatever
		// maxInstances is passed in.
		mMaxInstances = 1;		
		mSoundID = soundID;		
	
		mEmitter = new int [mMaxInstances];
		mStartTime = new long [mMaxInstances];
		miState = new int [mMaxInstances];
		mLoop = new int [mMaxInstances]; 
		mVolume = new float [mMaxInstances];
		//1 = UNLOADED, 4 = LOADED, 8 = PLAYING, 16 = STOPPED, 32 = PAUSED
		for (int i = mMaxInstances-1; i >= 0; --i)
		{
			mEmitter[i] = -1;
			mStartTime[i] = 0;
			miState[i] = 1;
			mLoop[i] = 0;
			mVolume[i] = 1.0f;
		}
		
		int miSize = SoundInfo.mSize[mSoundID];
		int miDuration = SoundInfo.mDuration[mSoundID];
		
		// A sound is long if its size exceeds 100 * 1024, its duration exceeds 3000, or it is
		// forced. For example, size 150000 gives SP_LONG_SFX, while size 50000 with duration 1200
		// and no force gives SP_SHORT_SFX.
		if (miSize > 100 * 1024 || miDuration > 3000 || SoundInfo.mForceLongSFX[mSoundID])
			mType = SP_LONG_SFX;
		else mType = SP_SHORT_SFX;
		mSourceID = -1;		
	}
	
	public synchronized void load() 
	{ 
		// Does nothing if already loaded. A short sound loads into the shared pool with priority
		// 1; for a long sound, each emitter gets its own GLMusic.
		if (mSourceID == -1) 
		{
			if (mType == SP_SHORT_SFX)
			{
				if (mSourceID == -1) //important! as we have only 1 instance in case of SP_SHORT_SFX
				{ 
					mSourceID = mSoundPool.load(SoundInfo.mSoundFile[mSoundID], 1); 
					mStaticsShortSFX++;
				}
			}
			else
			{ 
				mPlayer = new GLMusic[mMaxInstances];
				mStaticsLongSFX++;
				for (int i = mMaxInstances-1; i >= 0; --i)
				{
					mPlayer[i] = new GLMusic(mSoundID);
					mPlayer[i].load();
				}
				mSourceID = SP_LONG_SFX;
			}	
			for (int i = mMaxInstances-1; i >= 0; --i)
			{
				miState[i] = 4;
			}
		}
	}

	public synchronized void loadAsync()
	{
		// Unlike load, this tests the state of emitter 0 rather than mSourceID, and long players
		// are started with loadAsync; the state is set to 4 as soon as those calls are issued.
		if (miState[0] == 1)
		{
			if (mType == SP_SHORT_SFX)
			{
				if (mSourceID == -1) //important! as we have only 1 instance in case of SP_SHORT_SFX
				{ 						
					mSourceID = mSoundPool.load(SoundInfo.mSoundFile[mSoundID], 1);	
					mStaticsShortSFX++;
				}
			}
			else
			{ 
				mPlayer = new GLMusic[mMaxInstances];	
				mStaticsLongSFX++;
				for (int i = mMaxInstances-1; i >= 0; --i)
				{
					mPlayer[i] = new GLMusic(mSoundID);
					mPlayer[i].loadAsync();
				}
				mSourceID = SP_LONG_SFX;
			}	
	
			for (int i = mMaxInstances-1; i >= 0; --i)
				miState[i] = 4;
		}
	}

	public void unload() 
	{ 
		if (mType == SP_LONG_SFX)
		{
			if (mPlayer != null)
			{
				for (int i = mMaxInstances-1; i >= 0; --i)
				{
					mPlayer[i].unload();
					mPlayer[i] = null;
				}
				mPlayer = null;
				mStaticsLongSFX--;
			}
		}
		else 
		{ 
			mSoundPool.unload(mSourceID);
			mStaticsShortSFX--;
		}

		mSourceID = -1;

		for (int i = mMaxInstances-1; i >= 0; --i)
		{
			miState[i] = 1;
			mLoop[i] = 0;
		}
	}
	
	public boolean isLoaded(){ return (mSourceID != -1); }
	
	public int getEmitterReady()
	{
		int iRet = -1;

		if (mType == SP_SHORT_SFX) 
		{
			// With one slot, (0 + 1) % 1 leaves mShortIDx at 0, so short sounds always use emitter
			// 0.
			mShortIDx++; 
			mShortIDx %= mMaxInstances;
			iRet = mShortIDx;
		}
		else
		{
			if (mPlayer != null)
			{
				//searching from back to front (most recent to oldest instance)
				for (int i = mMaxInstances-1; i >= 0; --i)
				{
					// For long sounds, returns the first player whose getEmitterReady is 0, or -1
					// if every player is busy or mPlayer is null.
					if (mPlayer[i].getEmitterReady() == 0)
					{
						iRet = i;
						break;
					}
				}
			} 
		} 
 
		return iRet; 
	}
	
	void play(int iEmitterID)
	{
		// A skippable, non-looping sound is dropped if it last started less than 500 ago on the
		// GLMediaPlayer clock. For example, a last play at 1000 and a current time of 1300 gives
		// 300, so nothing plays.
		if (!SoundInfo.mCanSkip[mSoundID] || mLoop[iEmitterID] != 0 || GLMediaPlayer.mCurrentTime - mLastPlayTime >= 500)
		{
			if (mType == SP_SHORT_SFX) 
			{
				if (mSourceID == -1) load();
				miState[iEmitterID] = 8;
								
				// mLoop is passed as the SoundPool loop count, where -1 repeats forever and 0
				// plays once. The returned stream ID is kept in mEmitter for later pause, stop,
				// volume and rate calls.
				mEmitter[iEmitterID] = mSoundPool.play(mSourceID, mVolume[iEmitterID], mVolume[iEmitterID], SoundInfo.mPriority[mSoundID], mLoop[iEmitterID], 1.0f);				
				mStartTime[iEmitterID] = GLMediaPlayer.mCurrentTime;
				
				mLastPlayTime = mStartTime[iEmitterID];
			}
			else
			{ 
				miState[iEmitterID] = 8;

				// Long sounds turn a stored -1 into looping and use the emitter index itself as
				// the handle.
				mPlayer[iEmitterID].play(mVolume[iEmitterID], mLoop[iEmitterID] == -1);

				mEmitter[iEmitterID] = iEmitterID;

				mStartTime[iEmitterID] = GLMediaPlayer.mCurrentTime;
				mLastPlayTime = mStartTime[iEmitterID];
			}
		} 
	}
	
	public int play (float fVol, boolean bIsLooping)
	{
		int iEmitterID = getEmitterReady();

		if (iEmitterID > -1)
		{
			if (iEmitterID == -1) iEmitterID = 0;			

			mVolume[iEmitterID] = fVol;
			mLoop[iEmitterID] = bIsLooping ? -1 : 0;


			// Any state other than unloaded plays at once; an unloaded short sound loads and plays
			// on a new thread instead.
			if (miState[0] != 1)
				play(iEmitterID);
			else
			{
				if (mType == SP_SHORT_SFX) 
				{
					playAsync(iEmitterID);
				}			
				else if (mPlayer != null)
				{							
					mPlayer[iEmitterID].playAsync(fVol, bIsLooping);
					mLastPlayTime = mStartTime[iEmitterID] = GLMediaPlayer.mCurrentTime;
				} 
			}
		}
		return iEmitterID;
	}
	void playAsync(final int iEmitterID)
	{
		if (miState[iEmitterID] != 8)
		{	
			(new Thread(new Runnable() {
				
				@Override
				public void run() 
				{								
					load();
					play(iEmitterID);
				}
			})).start();
			miState[iEmitterID] = 8; //playing state for detection as playAsync may be asynchronious and call again playAsync before really started playing
		}
	}
	 
	public void pause() 
	{ 			
		if (mType == SP_SHORT_SFX)
		{
			for (int i = mMaxInstances-1; i >= 0; --i)
			{
				mSoundPool.pause(mEmitter[i]); 
				miState[i] = 32;
			}
		}
		else
		{
			if (mPlayer != null)
			{
				for (int i = mMaxInstances-1; i >= 0; --i)
				{
					mPlayer[i].pause();
					miState[i] = 32;
				}
			}
		} 
	}

	public void pause(int iEmitter) 
	{ 		
		if (mType == SP_SHORT_SFX)
		{
			mSoundPool.pause(mEmitter[iEmitter]);
		}
		else
		{
			if (mPlayer != null) mPlayer[iEmitter].pause();
		} 
		miState[iEmitter] = 32;
	}

	public void stop()	 
	{  
		if (mType == SP_SHORT_SFX)
		{
			for (int i = mMaxInstances-1; i >= 0; --i)
			{
				mSoundPool.stop(mEmitter[i]); 
				miState[i] = 16;
				mLoop[i] = 0;
				mStartTime[i] = 0;
			}
		}
		else
		{
			if (mPlayer != null)
			{
				for (int i = mMaxInstances-1; i >= 0; --i)
				{
					mPlayer[i].stop();
					miState[i] = 16;	
					mLoop[i] = 0;
					mStartTime[i] = 0;
				}
			}
		} 
	}

	public void stop (int iEmitter)
	{   
		if (mType == SP_SHORT_SFX)
		{
			mSoundPool.stop(mEmitter[iEmitter]);
		}
		else{ if (mPlayer != null) mPlayer[iEmitter].stop(); } 
		miState[iEmitter] = 16;
		mLoop[iEmitter] = 0;
		mStartTime[iEmitter] = 0;
	}

	public void setVolume (int iEmitter, float fVol)  
	{
		if (mType == SP_SHORT_SFX) mSoundPool.setVolume(mEmitter[iEmitter], fVol, fVol);
		else{ if (mPlayer != null) mPlayer[iEmitter].setVolume(fVol); }
		mVolume[iEmitter] = fVol;
	}
	
	 

	public void setVolume(float volume) {
			if (mType == SP_SHORT_SFX) 
			{
				for (int i = mMaxInstances-1; i >= 0; --i)
				{
					mSoundPool.setVolume(mEmitter[i], volume, volume);
					mVolume[i] = volume;
				}
			}
			else
			{
				if (mPlayer != null)
				{
					for (int i = mMaxInstances-1; i >= 0; --i)
					{
						mPlayer[i].setVolume(volume);
						mVolume[i] = volume;
					}
				}
			}
	} 
	public void suspend() {		} 

	public void resume()  {	   } 
 
	public void resume(int iEmitter) {
		
		if (mType == SP_SHORT_SFX)
		{
			mSoundPool.resume(mEmitter[iEmitter]);
		}
		else
		{
			if (mPlayer != null) mPlayer[iEmitter].resume(); 
		}  
		miState[iEmitter] = 8;
	}
	
	public boolean isPlaying(){
		
		if (mType != SP_LONG_SFX)
		{
			for (int i = mMaxInstances-1; i >= 0; --i)
			{
				if (miState[i] == 8)
				{
					// A short sound counts as playing if it loops or is still within its SoundInfo
					// duration of the start time. For example, started at 2000 with duration 800,
					// this is true at 2700 and false at 2800.
					if (mLoop[i] != 0 || GLMediaPlayer.mCurrentTime - mStartTime[i] < SoundInfo.mDuration[mSoundID])
					return true;
				}
			}
		}
		else if (mPlayer != null)
		{
			for (int i = mMaxInstances-1; i >= 0; --i)
			{
				if (mPlayer[i].isPlaying())
					return true;
			}
		}
		return false;
	} 
	
	public boolean isPlaying (int iEmitterID)
	{
		if (mType == SP_LONG_SFX)	return mPlayer != null && mPlayer[iEmitterID].isPlaying();
		else
		{
			if (miState[iEmitterID] == 8)
			{
				if (mLoop[iEmitterID] != 0 || GLMediaPlayer.mCurrentTime - mStartTime[iEmitterID] < SoundInfo.mDuration[mSoundID])
				{   
					return true;
				}
			}

			return false;
		} 

	}
	
	/**
	 * Rate changes apply only to short sounds; long sounds ignore them.
	 */
	public void setPitch(float fSpeed) 
	{  
		if (mType == SP_SHORT_SFX)
		{ 
			for (int i = mMaxInstances-1; i >= 0; --i)
			{
				mSoundPool.setRate(mEmitter[i], fSpeed); 
			}
		}  
	}
	
	public void setPitch(int iEmitterID, float fSpeed) 
	{   
		if (mType == SP_SHORT_SFX) 
		{
			mSoundPool.setRate(mEmitter[iEmitterID], fSpeed);
		}  
	}
}
