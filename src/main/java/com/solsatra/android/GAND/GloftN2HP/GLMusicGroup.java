/*
 * Wraps one shared GLMusic player so that only one track is current at a time, tracked by
 * mSoundID. play rebinds the player to a new sound and stores its volume and loop flag. suspend
 * stops and unloads the player, and restore calls playAsync again with those stored values. Calls
 * that take a sound ID act only when it matches the current track.
 */
package com.solsatra.android.GAND.GloftN2HP;

class GLMusicGroup
{	
	GLMusic mPlayer;
	int mSoundID;

	boolean mbIsLooping;
	int miState;
	boolean mLoop;
	float mVolume ;

	public GLMusicGroup()
	{
		// The player starts with no sound bound; play binds one through setSound.
		mPlayer = new GLMusic(-1);
	}
	public void load(int soundID) 
	{	
	}
	 
	public void restore()
	{ 
		mPlayer.playAsync(mVolume, mLoop);
	}
	public void suspend()
	{ 
		mPlayer.stop();
		mPlayer.unload();
	}
	public void unload() 
	{ 
		mPlayer.unload(); 
		mSoundID = -1;
	}
	public void unload(int soundID)
	{
		if (mSoundID == soundID)
		{
			mPlayer.unload();
			mSoundID = -1;
		}	
	}
	public boolean isLoaded(int soundID){	return (mSoundID == soundID && mPlayer.isLoaded()); }
	/**
	 * Returns -1 while the given sound is playing and 0 otherwise, so 0 marks the track as free.
	 */
	public int getEmitterReady(int soundID) {return isPlaying(soundID) ? -1 : 0; }
	public void setVolume (int soundID, float volume) 
	{ 
		if (mSoundID == soundID)
			mPlayer.setVolume(volume); 
	}
	public void setLoop(int soundID, boolean loop) 
	{ 
		if (mSoundID == soundID)
			mPlayer.setLoop(loop); 
	}

	public int play(int soundID, float volume, boolean loop)
	{
	
		mPlayer.unload();
		mPlayer.setSound(soundID);
		mSoundID = soundID;	
		mLoop = loop;
		mVolume = volume;
		return mPlayer.playAsync(volume, loop);
	}

	public void pause() { mPlayer.pause(); }
	public void pause (int soundID) 
	{ 
		if (mSoundID == soundID)
			mPlayer.pause(); 
	}
	public void stop() {mPlayer.stop(); }
	public void stop(int soundID) {if (mSoundID == soundID) mPlayer.stop(); }
	public void suspend (int soundID) { if (mSoundID == soundID) mPlayer.suspend(); }
	public void resume(int soundID){ 
		if (mSoundID == soundID)
			mPlayer.resume();
	}

	public boolean isPlaying (int soundID) {return mSoundID == soundID && mPlayer.isPlaying(); }
}
