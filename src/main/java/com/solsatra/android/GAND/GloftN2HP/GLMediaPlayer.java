/*
 * Routes game sound requests by id to playback groups according to the type recorded at
 * registration. Sfx ids go to one of five GLSfxGroup instances chosen by
 * SoundInfo.mInternalSFXGroup, engine ids go to a separate GLSfxGroup, and voice and music each go
 * to their own GLMusicGroup. All state is static and shared: init must run first to size
 * mAudioType and build the groups, and registerSoundFile must record each id's type and file
 * before any load, play or volume call. Per-type volumes in mGroupVolume scale playback. suspend,
 * onRecoverAudio and recoverAudio carry the session through pause and restore.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;

public class GLMediaPlayer{
	// sound type per id: 1 music, 2 sfx, 3 voice, 4 engine, -1 unregistered
	static int[]			mAudioType;
	/**
	 * Indexed by the same type codes as mAudioType, so entries 0 to 4 line up with those codes and
	 * entry 5 marks a value out of range.
	 */
	static String[] mAudioTypeString = {"SOUND_TYPE_UNKNOW", "SOUND_TYPE_MUSIC", "SOUND_TYPE_SFX", "SOUND_TYPE_VFX",
			"SOUND_TYPE_ENGINE", "OUTOFBOUNDS"};
	public static int[]			mSoundDuration;
	public static int mSourceMAX;
	
	static long mCurrentTime;
    static long mPreviousTime;
	
	static GLSfxGroup[]		mSfx;
	static GLMusicGroup 	mMusic;
	static GLMusicGroup		mVoice;
	static GLSfxGroup		mEngine;
	static boolean 			mLoadingBackground;
	
	public static boolean	m_bIsRecovering;
	
	static void init(){
    	init(nativeGetTotalSounds(),nativeGetTotalSoundsOfSameInstance());
    	
    	mCurrentTime = mPreviousTime = System.currentTimeMillis(); 
	}
	
	/**
	 * Shifts the timestamps so that mCurrentTime minus mPreviousTime is the time between the last
	 * two calls.
	 */
	public static void update()
    {
        mPreviousTime = mCurrentTime;
        mCurrentTime = System.currentTimeMillis();    
    }
	
	/**
	 * Preloads only engine sounds (type 4) on a thread named LoadSounds. Every id still costs the
	 * 15 ms pause, so 300 ids take at least about 4.5 s. The flag is set before the thread starts
	 * and cleared when the loop ends.
	 */
	public static void loadBackground(){
		mLoadingBackground=true;
		
		Thread t = new Thread(new Runnable(){

			public void run(){
				long  t = System.currentTimeMillis();
				for(int i=0;i<mSourceMAX;i++){
					if(mAudioType[i]==4 ){
						loadSoundAsync (i);
					}
					try {
						Thread.sleep(15);
					} catch (Exception e) {}
				}
				mLoadingBackground=false;
			}
			
		},"LoadSounds");
		t.start();
	}
	
	/**
	 * Returns true while the background load is still running, and false once it has finished or
	 * if it never started.
	 */
	public static boolean isFinishBackground(){
		return mLoadingBackground;
	}
	
	/**
	 * Indexed by type code 1 to 4. Index 0 is never set by init and stays 0.
	 */
	public static float[] mGroupVolume;
	
	public static float mMasterVolume=1.0f;
	
	static boolean	m_bAudioSession=false;
	static boolean	m_bInit=false;

	/**
	 * Guarded by m_bInit, so only the first call allocates anything and later calls with other
	 * totals are ignored. Every id starts unregistered at -1 until registerSoundFile assigns it a
	 * type.
	 */
	public static void init(int ifilesTotal,int iMaxNumSoundsOfSameInstance){
		if(!m_bInit){
    		nativeInit();
			mSourceMAX=ifilesTotal;
			mAudioType= new int[mSourceMAX];
			mGroupVolume  = new float[5];
			mMasterVolume= 1.0f;
			mGroupVolume[1]=1.0f;
			mGroupVolume[2]=1.0f;
			mGroupVolume[3]=1.0f;
			mGroupVolume[4]=1.0f;
			SoundInfo.init(mSourceMAX);
			mMusic=new GLMusicGroup(); 
			
			mVoice=new GLMusicGroup();
			// Callers index this array with SoundInfo.mInternalSFXGroup, so that table must hold a
			// value from 0 to 4 for every sfx id.
			mSfx= new GLSfxGroup[5];
			mSfx[0]=new GLSfxGroup(2,mSourceMAX,iMaxNumSoundsOfSameInstance,3);
			mSfx[1]=new GLSfxGroup(2,mSourceMAX,iMaxNumSoundsOfSameInstance,2);
			mSfx[2]=new GLSfxGroup(2,mSourceMAX,iMaxNumSoundsOfSameInstance,3);
			mSfx[3]=new GLSfxGroup(2,mSourceMAX,iMaxNumSoundsOfSameInstance,3);
			mSfx[4]=new GLSfxGroup(2,mSourceMAX,iMaxNumSoundsOfSameInstance,2);
			mEngine=new GLSfxGroup(4,mSourceMAX,iMaxNumSoundsOfSameInstance,3);

			for(int i=0;i<mSourceMAX;i++){
				mAudioType[i]=-1;
			}
			m_bInit=true;
			m_bAudioSession=true;	
		}
	}
	
    /**
     * Suspends the groups only while the session is active, then marks it inactive so a second
     * call does nothing. The recovering flag is cleared either way.
     */
    static void suspend(){
    	if(m_bAudioSession){
    		for(int i=0;i<5;i++){
    			mSfx[i].suspend();
    		}
    		mEngine.suspend();
    		mMusic.suspend();
    		mVoice.suspend();
    		m_bAudioSession=false;
    	}
    	m_bIsRecovering=false;
    }
	
    /**
     * Reinitialises only the sfx and engine groups and leaves music and voice as they are. Needs
     * init to have run first, because mSfx is used directly.
     */
    public static void reinit(){
    	for(int i=0;i<5;i++){
			mSfx[i].reinit();
		}
		mEngine.reinit();
    }
    
	/**
	 * Only reopens the session flag. No sound is restored here; recoverAudio does that.
	 */
	public static void onRecoverAudio()
    {
    	if(!m_bAudioSession){
    		m_bAudioSession=true;
    	}
    }
	
	/**
	 * Restores the sfx and engine groups on a minimum-priority thread so the caller returns at
	 * once. m_bIsRecovering stays true until that thread finishes, so callers can poll it. Music
	 * and voice are not restored here.
	 */
	public static void recoverAudio()
    {
    	m_bIsRecovering=true;
    	Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				if ( mSfx != null )
					for ( int i = 0; i < 5; i++ )
						mSfx[i].restore();
				if ( mEngine != null )
					mEngine.restore();
				
				m_bIsRecovering = false;
			}
		}
        ,"LoadSound" );
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
    }
    
    /**
     * Asks the owning group and returns 1 or 0. Voice ids and unregistered ids always report 1, so
     * a caller waiting on this never blocks on them.
     */
    public static int isMusicLoaded(int id ) {
		if (mAudioType[id]==2) {
			return mSfx[SoundInfo.mInternalSFXGroup[id]].isLoaded(id)?1:0;
		}else if (mAudioType[id]==1) {
			return mMusic.isLoaded(id)?1:0;
		}else if (mAudioType[id]==4) {
			return mEngine.isLoaded(id)?1:0;
		}
		return 1;
	}
	
	//Change sound
	private static int replaceSound(int i){
		//New Engine 
		if((i>=376&&i<=495))
		{
			// Ids 376 to 495 are shifted down by 120 onto 256 to 375. None of those values falls
			// in the ranges below, so every such id returns -1; for example, 400 becomes 280.
			i=i-(496-376);
		}
		
		// Each listed range collapses to one id inside it: 2 gives 1, 13 gives 12, 16 gives 15 and
		// 66 gives 64. Any other id gives -1.
		if ((i >= 0 && i <= 2))
		{
			return 1;
		}else if((i >= 11 && i <= 13))
		{
			return 12;
		}else if((i >= 14 && i <= 16))
		{
			return 15;
		}else if((i >= 60 && i <= 63))
		{
			return 60;
		} else if((i >= 64 && i <= 68))
		{
			return 64;
		}
		
		return -1;
	}
	
	/**
	 * Registers an id only once, so a later call for an id that already has a file, or any call
	 * with a null file, changes nothing. The .wav or .vxn extension becomes .ogg, so hit.wav
	 * becomes hit.ogg.
	 */
	public static void registerSoundFile( int id, String file, int type ) {
		if(SoundInfo.mSoundFile[id]==null&&file!=null){
			String useOggFile = file.replace(".wav", DST_FILE_EXTENSION);
			if(file.lastIndexOf("vxn")>-1)
				useOggFile = file.replace(".vxn", DST_FILE_EXTENSION);
			mAudioType[id] = type;					
			SoundInfo.registerSounds(id, "/sdcard/examplestudio/games/GloftN2HP/sounds/"+ useOggFile,replaceSound(id));
		}
	}
	
	public static final String DST_FILE_EXTENSION = ".ogg";
	static String[] SOUND_GROUP_AP_MATCH    = {"boost"};
	static String[] SOUND_GROUP_MENU_MATCH  = {"_menu"};
	
	/**
	 * Loads every registered file whose path contains one of the group's substrings: group 0
	 * matches _menu and group 1 matches boost. The work runs either inline or on a low-priority
	 * thread that sleeps 10 ms after each load. Every id below mSourceMAX must already have a
	 * registered file, because each path is searched directly.
	 */
	public static void loadSoundGroup(final int group, boolean async)
	{
		final String[][] groups = {SOUND_GROUP_MENU_MATCH, SOUND_GROUP_AP_MATCH};
		if (async) {
    		Thread t = new Thread(new Runnable() {
    			public void run() {
    				for (int id = 0; id < mSourceMAX; id++) {
    					String file = SoundInfo.mSoundFile[id];

    					for (int j = 0; j < groups[group].length; j++)
    					{
    						String match = groups[group][j];

    						if (file.lastIndexOf(match) > -1){
    							loadMusic(id);
    							try {
    								Thread.sleep(10);
    							} catch (Exception e) {
    							}
    						}
    					}
    				}

    			}
    			
    		},"LoadSoundGroup");
    		t.setPriority(Thread.MIN_PRIORITY);
    		t.start();
		}
		else {
			for (int id = 0; id < mSourceMAX; id++) {
				String file = SoundInfo.mSoundFile[id];

				for (int j = 0; j < groups[group].length; j++)
				{
					String match = groups[group][j];

					
					if (file.lastIndexOf(match) > -1){
						loadMusic(id);
					}
				}
			}
		}
	}
	
	/**
	 * Synchronized with loadMusic so that background and foreground loads do not interleave. Voice
	 * ids and unregistered ids do nothing here.
	 */
	public static synchronized void loadSoundAsync(int id) {
		if (mAudioType[id]==2 ) {
			mSfx[SoundInfo.mInternalSFXGroup[id]].loadAsync( id);
		}else if(mAudioType[id]==1)
		{
			// music is not preloaded asynchronously
		}else if(mAudioType[id]==4)
		{
			mEngine.loadAsync(id);	
		}
	}
	
	/**
	 * Loads inline and blocks until done. Voice ids (type 3) and unregistered ids are ignored.
	 */
	public static synchronized void loadMusic(int id) {
		if (mAudioType[id]==2 ) {
			mSfx[SoundInfo.mInternalSFXGroup[id]].load( id);
		}else if(mAudioType[id]==1)
		{
			mMusic.load(id);	
		}else if(mAudioType[id]==4)
		{
			mEngine.load(id);	
		}
	}
	
	/**
	 * Returns the emitter for sfx and engine sounds, and 0 for music and voice. The volume is
	 * scaled by the type's group volume, so a group volume of 0.5 with vol 0.8 plays at 0.4. If
	 * external music was flagged, music starts at 0 and the flag is refreshed from isMusicActive,
	 * which clears it once the other player stops. Any type other than 2, 3 or 4 goes to the music
	 * group.
	 */
	public static int playMusic(int id, float vol,int loop) {
		int emitterID = 0;
		int musicIsPlaying = 1;
		AudioManager	m_AudioManager = (AudioManager)(GLGame.mThis.getSystemService(Context.AUDIO_SERVICE));
		if (mExternalMusicPlaying){
			musicIsPlaying = 0;			
			mExternalMusicPlaying = m_AudioManager.isMusicActive();
		}		
		vol=mGroupVolume[mAudioType[id]==-1?1:mAudioType[id]]*vol;
		if(mAudioType[id]==1)
			vol *= musicIsPlaying;
		
		if (mAudioType[id]==2 ) {
			emitterID = mSfx[SoundInfo.mInternalSFXGroup[id]].play(id, vol, (loop>0));
		}else if(mAudioType[id]==3){
			mVoice.play(id, vol,(loop>0));
		}else if(mAudioType[id]==4){
			emitterID = mEngine.play(id, vol,(loop>0));
		}
		else 
		{
			mMusic.play(id, vol,(loop>0));
		}
		return emitterID;
	}
	
	/**
	 * Voice uses the group's no-argument pause. Any type other than 2, 3 or 4, including
	 * unregistered ids, goes to the music group.
	 */
	public static void pauseMusic(int id) {
		if ( mAudioType[id] == 2 ) {
			mSfx[SoundInfo.mInternalSFXGroup[id]].pause( id );
		}else if(mAudioType[id]==3){
			mVoice.pause();
		} 
		else if(mAudioType[id]==4){
			mEngine.pause( id );
		}else {
			mMusic.pause( id );
		}
	}
	
	public static void resumeMusic(int id,float volume) {
		if ( mAudioType[id] == 2 ) {
			mSfx[SoundInfo.mInternalSFXGroup[id]].resume( id );
		}else if(mAudioType[id]==3){
			mVoice.resume( id );
		}
		else if(mAudioType[id]==4){
			mEngine.resume( id );
		}else {
			mMusic.resume( id );
		}
	}
	
	/**
	 * Walks every id from the highest down and resumes each one in its group. Unregistered ids are
	 * sent to the music group.
	 */
	public static void resumeAllMusic(float volume) {
		for(int i=mSourceMAX-1;i>=0;i--){
			if ( mAudioType[i] == 2 ) {
				mSfx[SoundInfo.mInternalSFXGroup[i]].resume( i );
			}else if(mAudioType[i]==3){
				mVoice.resume( i );
			}
			else if(mAudioType[i]==4){
				mEngine.resume( i );
			}else {
				mMusic.resume( i );
			}
		}
	}
	
	/**
	 * Works the same way as resumeAllMusic but pauses each id in its group.
	 */
	public static void pauseAllMusic() {
		for(int i=mSourceMAX-1;i>=0;i--){
			if ( mAudioType[i] == 2 ) {
				mSfx[SoundInfo.mInternalSFXGroup[i]].pause( i );
			}else if(mAudioType[i]==3){
				mVoice.pause( i );
			}
			else if(mAudioType[i]==4){
				mEngine.pause( i );
			}else {
				mMusic.pause( i );
			}
		}
	}
	
	/**
	 * Returns whatever the owning group reports as ready, or 0 for unregistered ids.
	 */
	public static int getEmitter(int id){
		if(mAudioType[id]==2 )
			return mSfx[SoundInfo.mInternalSFXGroup[id]].getEmitterReady(id);
		else if(mAudioType[id]==1)
			return mMusic.getEmitterReady(id);
		else if(mAudioType[id]==4)
			return mEngine.getEmitterReady( id );
		else if(mAudioType[id]==3)
			return mVoice.getEmitterReady( id );
		return 0;	
	}
	
	/**
	 * Sfx and engine stop only the given emitter. Voice and music stop by id, and the emitter
	 * argument is not passed on.
	 */
	public static void stopEmitter(int id, int emitter){
		if ( mAudioType[id] == 2 ) {
			mSfx[SoundInfo.mInternalSFXGroup[id]].stop( id, emitter );
		}else if(mAudioType[id]==3){
			mVoice.stop( id );
		}else if(mAudioType[id]==4){
			mEngine.stop( id, emitter );
		}else{
			mMusic.stop( id );
		}
	}
	
	public static void pauseEmitter(int id, int emitter){
		if ( mAudioType[id] == 2 ) {
			mSfx[SoundInfo.mInternalSFXGroup[id]].pause( id, emitter  );
		}else if(mAudioType[id]==3){
			mVoice.pause( id );
		}else if(mAudioType[id]==4){
			mEngine.pause( id, emitter  );
		}else{
			mMusic.pause( id );
		}
	}
	
	public static void resumeEmitter(int id, int emitter){
		if ( mAudioType[id] == 2 ) {
			mSfx[SoundInfo.mInternalSFXGroup[id]].resume( id, emitter );
		}else if(mAudioType[id]==3){
			mVoice.resume( id );
		}else if(mAudioType[id]==4){
			mEngine.resume( id, emitter );
		}else{
			mMusic.resume( id );
		}
	}
	
	 public static void stopMusic(int id) {
		if ( mAudioType[id] == 2 ) {
			mSfx[SoundInfo.mInternalSFXGroup[id]].stop( id );
		}else if(mAudioType[id]==3){
			mVoice.stop( id );
		}else if(mAudioType[id]==4){
			mEngine.stop( id );
		}else{
			mMusic.stop( id );
		}
	}
	
	/**
	 * Only music ids and unregistered ids are unloaded. This call leaves sfx, voice and engine
	 * sounds loaded.
	 */
	public static void unloadMusic(int id) {
		if(mAudioType[id]!=2&&
		   mAudioType[id]!=3&&
		   mAudioType[id]!=4	){
		 mMusic.unload(id);
		}
	}
	
	public static void setMasterVolume(float vol){
		mMasterVolume = vol;
	}
	
	public static float getMasterVolume(){
		return mMasterVolume;
	}
	
	public static void setVolumeOneMusic(int id,float vol){
		GLDebug.WARN("GLMediaPlayer", "--------setVolumeOneMusic vol="+vol+" index="+id);
    }
	
	/**
	 * The final volume is the caller's volume times the type's group volume, which already holds
	 * mMasterVolume; for example 0.5 x 0.8 = 0.4. Any type other than 2, 3 or 4 uses the music
	 * group's volume.
	 */
	public static void setEmitterVolume( int soundID, int emitterID,
			float volume )
	{
		if ( mAudioType[soundID] == 2 )
		{
			volume *= mGroupVolume[2];
			mSfx[SoundInfo.mInternalSFXGroup[soundID]].setVolume( soundID,
					emitterID, volume );
		}
		else if ( mAudioType[soundID] == 4 )
		{
			volume *= mGroupVolume[4];
			mEngine.setVolume( soundID, emitterID, volume );
		}
		else if ( mAudioType[soundID] == 3 )
		{
			volume *= mGroupVolume[3];
			mVoice.setVolume( soundID, volume );
		}
		else
		{
			volume *= mGroupVolume[1];
			mMusic.setVolume( soundID, volume );
		}
	}


	public static void setEmitterPitch( int soundID, int emitterID, float pitch )
	{
	}
	
	/**
	 * Stores vol times mMasterVolume as the group volume and applies it to every id of that type.
	 * For example, a master volume of 0.5 and vol 0.8 store 0.4. Negative groups are ignored, and
	 * Group must fit the five-entry array.
	 */
	public static void setVolumeMusic(float vol,int Group){
		if(Group>=0){
			float realVol = vol*mMasterVolume;
			mGroupVolume[Group]=realVol;
			for(int i=mSourceMAX-1;i>=0;i--){
				if(mAudioType[i]==Group){
					if ( mAudioType[i] == 2 )
					{
						
						mSfx[SoundInfo.mInternalSFXGroup[i]].setVolume( i, realVol );
					}else if(mAudioType[i]==4){
						mEngine.setVolume( i, realVol );
					}else if(mAudioType[i]==3){
						mVoice.setVolume( i, realVol );
					}
					else{
						mMusic.setVolume( i, realVol );
					}
				}
			}
			
			GLDebug.DBG("GLMediaPlayer", "--------setVolumeMusic Group="+Group+" vol="+vol+" RealVol="+realVol);
		}
    }
	
	/**
	 * Returns the stored value, which already includes the master volume from when it was set.
	 * Groups outside 1 to 4 return 0.
	 */
	public static float getVolumeMusic( int Group ) {
		if ( Group >= 1 && Group <= 4 )
			return mGroupVolume[Group];
		return 0;
    }
	
	public static void resetMusic(int id) {		
	}
	
	public static void setPitch(int idx, int soundid, float pitch) {
        if ( !m_bAudioSession )
        	return;
		
		if(mAudioType[idx]==2 ){
		}
    }
	
	public static void stopAllSounds(){	
		stopAllMusic();	
	}
	
	/**
	 * Stops only the music group, and stopAllSounds goes through here too, so sfx, engine and
	 * voice sounds keep playing.
	 */
	public static void stopAllMusic(){	
		if(mMusic!=null)
			mMusic.stop();
	}
	
	/**
	 * Sfx and engine check the specific emitter. Music and voice only report whether the id's
	 * player is playing.
	 */
	public static boolean isEmitterPlaying( int id, int emitterID ) {
		if ( mAudioType[id] == 2 ) {
			return mSfx[SoundInfo.mInternalSFXGroup[id]].isPlaying(id, emitterID);
		}else if(mAudioType[id]==4)
			return mEngine.isPlaying(id, emitterID);
		else if(mAudioType[id]==1)
			return mMusic.isPlaying(id);
		else if(mAudioType[id]==3)
			return mVoice.isPlaying(id);
		else
			return false;
	}
	
	public static boolean isMediaPlaying(int id){
		return false;
	}

	public static void stopVoice(){	
	}
	
	public static void destroy() {	
	}
	
	public static String mMovieName = null;
	
	public static void loadMovie(String name) {	
		 try{
			 mMovieName = "/sdcard/examplestudio/games/GloftN2HP/"+name;
	         Intent tostart=new Intent(Intent.ACTION_VIEW);
	         tostart.setDataAndType(Uri.parse(mMovieName), "video/*");
	         tostart.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
	        		| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	         GameRenderer.mContext.startActivity(tostart);
		} 
	    catch(Exception ex){
	            ex.printStackTrace();
		}
    }
	
	 /**
	  * While true, playMusic starts music at volume 0 and refreshes this flag from
	  * AudioManager.isMusicActive.
	  */
	 public static boolean mExternalMusicPlaying = false;

	public static int m_CurrentPosition=0;
	public static boolean isVideoEnding= false;
	
	 public static void setfxMusicRes(int muteType, int setMuteDurTime, int setUnMuteDurTime)
	    {
	    }
	 
	 public static boolean VideoLogoPlaying = false;

	 /**
	  * Reads the boolean stored under ACTIVE_DATA_KEY in the activity's private preferences. Returns
	  * 1 if it is true, and 0 if it is false or missing.
	  */
	 public static int loadActiveData(){
		 boolean activate = GLGame.m_sInstance.getPreferences(Context.MODE_PRIVATE).getBoolean(ACTIVE_DATA_KEY, false);
		 System.out.println("ssssssssactivate"+activate);
		 int i = 0;
		if(activate){
			 System.out.println("ssssssssreturn111111");
			 i = 1;
		 }
		return i;
	 }
	 static final String ACTIVE_DATA_KEY = "key";
	 /**
	  * Stores true for 1 and false for any other value. commit writes synchronously, so the value
	  * is persisted when this returns.
	  */
	 public static void saveActiveData(int data){
		 SharedPreferences sp = GLGame.m_sInstance.getPreferences(Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit = sp.edit();
		 if(data==1){
			 System.out.println("ssssssssssssssssssssssssaveActiveData");
			 edit.putBoolean(ACTIVE_DATA_KEY, true);
		 }
		 else{
			 edit.putBoolean(ACTIVE_DATA_KEY, false);
		 }
		 edit.commit();
	 }
	 
	 /**
	  * Implemented natively. init uses the two count getters to size every per-id array.
	  */
	 private static native void nativeInit();
	 private static native int nativeGetTotalSoundsOfSameInstance();
	 private static native int nativeGetTotalSounds();
	 private static native void nativeSetStopOnMusic(int val);
	
}
