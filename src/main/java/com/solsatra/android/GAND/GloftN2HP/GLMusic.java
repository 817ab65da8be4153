/*
 * Wraps one MediaPlayer for a single sound id and tracks its life in miState, using bit values so
 * that several states can be tested with one mask. A sound is loaded inline or in the background,
 * or loaded and started together by playAsync. play, pause, stop, suspend and resume then move it
 * between states, and the completion callback marks it finished. unload releases the player and
 * returns to the new state so the sound can be loaded again.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.media.MediaPlayer;

// states: 1 new, 2 loading, 4 loaded, 8 playing, 16 stopped, 32 paused, 64 completed, 128 suspended
class GLMusic {
	int miState=1;	
	int mSoundID;
	float mVolume;						
	boolean mbIsLooping=false;
	MediaPlayer mPlayer;
	long mDuration;
	boolean mbIsPreparing=false;	// playAsync's player is not prepared yet

	public GLMusic(int id){
		mSoundID=id;
	}
	
	public void setSound(int id){
		mSoundID=id;
	}
	
	/**
	 * Starts preparation and returns at once; miState stays 2 until onPrepared sets it to 4. Acts
	 * only in the new state, so repeated calls do not create more players.
	 */
	public void loadAsync(){
		if(miState==1){
			try {
				miState=2;
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(SoundInfo.mSoundFile[mSoundID]);
				mPlayer.prepareAsync();
		    	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            public void onCompletion(MediaPlayer mp) {
		            		miState=64;
		            }
		        });

				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

		            public void onPrepared(MediaPlayer mp) {
		            	miState=4;
		            }
		        });
				mDuration = SoundInfo.mDuration[mSoundID];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Blocks in prepare and sets state 4 itself. The prepared listener is still registered but
	 * finds the sound already loaded.
	 */
	public void load(){
		if(miState==1){
			try {
				miState=2;
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(SoundInfo.mSoundFile[mSoundID]);
		    	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            public void onCompletion(MediaPlayer mp) {
		            		miState=64;
		            }
		        });

				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

		            public void onPrepared(MediaPlayer mp) {
		            	miState=4;
		            }
		        });
				mPlayer.prepare();
				miState=4;
				mDuration = SoundInfo.mDuration[mSoundID];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Releases the player and returns to state 1, so the next load or playAsync builds a fresh
	 * MediaPlayer.
	 */
	public void unload(){
		if(mPlayer!=null){
			mPlayer.release();
			mPlayer=null;
		}
		mbIsPreparing=false;
		miState=1;
	}
	
	/**
	 * True for every state except new, including state 2 while a background prepare is still
	 * running.
	 */
	public boolean isLoaded(){
		return 1!=miState;
	}
	
	/**
	 * Returns 0 when the sound may start again, and -1 while it is loading, loaded, playing,
	 * paused or suspended.
	 */
	public int getEmitterReady(){
		//ready when new, stopped or completed
		if((miState&0x51)==0)
		{
			return -1;			
		}		
		return 0;	
	}
	
	/**
	 * Without a player the volume is only kept for the next play. setLoop needs a player to
	 * exist, so load, loadAsync or playAsync must have run first.
	 */
	public void setVolume(float vol){
		mVolume = vol;
		if(mPlayer!=null)
			mPlayer.setVolume(mVolume, mVolume);
	}
	
	public void setLoop(boolean isloop){
		mbIsLooping = isloop;
		mPlayer.setLooping(isloop);
	}
	
	/**
	 * If a player already exists, the sound plays at once. Otherwise a new player is prepared in
	 * the background and started from onPrepared with the given volume and loop, while miState is
	 * set to 8 immediately; a stop, pause or suspend before then keeps it from starting. A file
	 * that cannot be set leaves the sound unloaded. Always returns 0.
	 */
	public int playAsync(final float vol,final boolean loop) {
		int emitter = 0;
		if(miState!=1){
			emitter=play(vol, loop);
		}else{
			miState=2;	
			mVolume = vol;
			mbIsLooping = loop;
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(SoundInfo.mSoundFile[mSoundID]);
		    	mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            public void onCompletion(MediaPlayer mp) {
		            		miState=64;
		            }
		        });

				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

		            public void onPrepared(MediaPlayer mp) {
		            	mbIsPreparing=false;
		            	if(miState!=8)
		            		return;
		            	mp.setVolume(vol, vol);
		            	mp.setLooping(loop);
		            	mp.start();
		            }
		        });
				mbIsPreparing=true;
				miState=8;
				mPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				unload();
			}
		}
		return emitter;
	}
	
	/**
	 * Applies volume and loop on every call but starts only when not already playing, so a call
	 * during playback just adjusts the sound. After stop, playback begins from the start that stop
	 * rewound to.
	 */
	public int play(float vol,boolean loop) {
		mVolume = vol;
		mbIsLooping = loop;
		mPlayer.setVolume(vol, vol);
		mPlayer.setLooping(loop);
		if(miState!=8){
			mPlayer.start();
			miState=8;
		}
		return 0;
	}
	
	/**
	 * Restarts using the volume and loop saved by the last play call.
	 */
	public int play() {
		if(miState!=8){
			mPlayer.setVolume(mVolume, mVolume);
    		mPlayer.setLooping(mbIsLooping);
			mPlayer.start();
			miState=8;
		}
		return 0;
	}
	
	public void pause() {
		if(miState==8){
			if(!mbIsPreparing)
				mPlayer.pause();
			miState=32;
		}
	}
	
	/**
	 * Pauses the sound if it is playing, then rewinds to 0 so the next play starts from the
	 * beginning. A sound that is new, loading or already stopped is left unchanged, and one that
	 * playAsync is still preparing is only marked stopped.
	 */
	public void stop() {
		 // only when loaded, playing, paused, completed or suspended
		 if((miState&0xec) !=0)
		 {
			if(!mbIsPreparing){
				if(miState==8){
					mPlayer.pause();
				}
				mPlayer.seekTo(0);
			}
			miState=16;
		 }
	}
	
	/**
	 * Only a playing sound is suspended. Marking it 128 instead of 32 lets resume tell it apart
	 * from an ordinary pause, which resume ignores.
	 */
	public void suspend() {
		if(miState==8){
			pause();
			miState=128;
		}
	}
	
	public void resume() {
	if(miState==128){
		play();
		}
	}
	
	/**
	 * Asks the player itself, so a sound marked 8 that is still preparing reports false.
	 */
	public boolean isPlaying() {
		return mPlayer!=null&&mPlayer.isPlaying();
	}
}
