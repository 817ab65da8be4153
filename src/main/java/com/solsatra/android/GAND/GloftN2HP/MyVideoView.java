/*
 * Plays a full-screen video in its own activity and hands control to GLGame when the video ends or
 * is skipped. onCreate loads the layout, wires the overlay buttons and starts playback, resuming
 * from GLMediaPlayer.m_CurrentPosition when it is positive. The static mVideoView is the playback
 * handle: null means the next playVideo() call must rebind the view and reopen the file. Window
 * focus loss pauses playback and clears the handle, and focus gain restarts it. Taps toggle the
 * overlay, and volume or camera key releases mark the focus events they cause so those events are
 * ignored.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

public class MyVideoView extends Activity 
{
	/**
	 * Read from the intent in onCreate, but both playVideo methods overwrite it with a fixed path
	 * before use.
	 */
	private String introVideo;

	public static VideoView mVideoView;
	/**
	 * True after VideoPause and cleared by every playback start; it is static, so all instances
	 * share it.
	 */
	private static boolean isPausing = false;
	private ImageButton mBackWard, mPlay, mPause, mForward, mStop, mSkip;
	private boolean isHidebutton;
	/**
	 * Toggle for onTouchEvent: true means the next tap shows the overlay, and false means it hides
	 * it.
	 */
	private static boolean flagButton = true;
	/**
	 * Set on volume or camera key release; onWindowFocusChanged then counts two focus events in
	 * tempCnt and ignores them before resetting both.
	 */
	public static boolean isVolumeKey = false;
	public static int tempCnt = 0;
    private boolean LongInterrupt = true;
    boolean bRestartRequired = false;
	
	 
	private static final String TAG = "MyVideoView";

	
	/**
	 * Must run after setContentView, because findViewById searches the current layout and every
	 * handler below uses these fields.
	 */
	private void InitButton()
	{
		mBackWard = (ImageButton)findViewById(R.id.backward);
		mPlay = (ImageButton)findViewById(R.id.play);
		mPause = (ImageButton)findViewById(R.id.pause);
		mForward = (ImageButton)findViewById(R.id.forward);
		mStop = (ImageButton)findViewById(R.id.stop);
		mSkip = (ImageButton)findViewById(R.id.skip);

		HideButton();
		
		mBackWard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mVideoView != null)
				{
					// Seeks 15 seconds back, so at 20000 ms it moves to 5000 ms; forward adds the
					// same offset.
					mVideoView.seekTo(mVideoView.getCurrentPosition() - 15000);
				}
			}
		});
		  	    
		mPlay.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	playVideo();
		    }
		});
		 	    
		mPause.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if (mVideoView != null)
					mVideoView.pause();
		    }
		});
		  	    
		mForward.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if (mVideoView != null)
					mVideoView.seekTo(mVideoView.getCurrentPosition() + 15000);

		    }
		});
		  	    		   	    
		mStop.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if (mVideoView != null){
		    		// The handle is nulled after stopping, so a later Play takes playVideo()'s
		    		// rebind branch and starts the file from the beginning.
		    		mVideoView.stopPlayback();

		    		//Free mem
		    		mVideoView = null;
		    	}
		    }
		});
		
		mSkip.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if (mVideoView != null){
		    		// Same hand-off as the completion listeners: clear VideoLogoPlaying, notify
		    		// GLGame, open it and finish this activity.
		    		Intent intent = new Intent(MyVideoView.this, GLGame.class);
		    		GLMediaPlayer.VideoLogoPlaying = false;
		    		GLGame.GLVideoCompletion();
		    		startActivity(intent);
		    		finish();
		    	}
			}
		});
	}
	

    public void onCreate(Bundle icicle) 
    {
    	super.onCreate(icicle);
    	// Window flags and the no-title feature are set before setContentView, since Android
    	// rejects requestWindowFeature once content is added.
    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN );
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoview);
	
        InitButton();
        introVideo = getIntent().getStringExtra("video_name");
        isHidebutton = getIntent().getBooleanExtra("isHideButton", false);
		// Extras are removed after reading, so reload(), which restarts with this same intent,
		// sees them absent and isHidebutton falls back to false.
		getIntent().removeExtra("video_name");
		getIntent().removeExtra("isHideButton");

    	runOnUiThread(new Runnable(){      
        public void run() {
            			
        	// A positive position saved by VideoPause resumes there; otherwise playback starts
        	// fresh.
        	if (GLMediaPlayer.m_CurrentPosition > 0)
            	playVideo(GLMediaPlayer.m_CurrentPosition);
            else
            	playVideo();
			}
        });
    }
    
    protected void onDestroy()
	{
    	super.onDestroy();
	}
    
    protected void onPause() 
    {
    	LongInterrupt = false;
    	System.out.println(" == onPause");
    	super.onPause();
   	
    }
    
    /**
     * Saves the position for the next launch, drops the handle, sends the task back and finishes;
     * it does nothing when there is no handle.
     */
    private void VideoPause()
    {
		if (mVideoView != null){
			GLMediaPlayer.m_CurrentPosition = mVideoView.getCurrentPosition();
			isPausing = true;
			mVideoView = null;
			moveTaskToBack(true);
			finish();
		}
    }
    
    protected void onResume() 
    {
    	LongInterrupt = false;
    	System.out.println(" == onResume");
    	super.onResume();	
    }
    
    protected void onRestart() 
    {
    	super.onRestart();	
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    { 

    	System.out.println("onKeyDown keyCode:!!!!" + keyCode);
        // Volume and camera fall through into the Back case, but only Back moves the app to the
        // background; returning false leaves volume and camera to the system, and every other key
        // is consumed.
        switch(keyCode)
        {
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
        	case KeyEvent.KEYCODE_VOLUME_UP:
        	case KeyEvent.KEYCODE_CAMERA:
        		
        	case KeyEvent.KEYCODE_BACK:
        		if (keyCode == KeyEvent.KEYCODE_BACK){
        			GLGame.sendAppToBackground();
    				moveTaskToBack(true);

        		}
    			return false;
        	case KeyEvent.KEYCODE_DPAD_CENTER: 	
        		return true;
       }

        return true;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent msg)
   	{
        
    	System.out.println("onKeyUP keyCode:!!!!!" + keyCode);
        switch(keyCode)
        {
        	// Back is consumed here; volume and camera set isVolumeKey so the focus changes they
        	// cause neither pause nor restart the video; center skips after 7 s.
        	case KeyEvent.KEYCODE_BACK:
        	{
        		System.out.println("BACK KEY UP");
        		return true;
        	}
            
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_CAMERA:
            {
            	isVolumeKey = true;
            	return false;
            }
            default: 	
            {
            	
            	if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && mVideoView.getCurrentPosition() > 7000){
            		System.out.println("onKeyUp X Pressed");
            		Intent intent = new Intent(MyVideoView.this, GLGame.class);
            		GLMediaPlayer.VideoLogoPlaying = false;
            		GLGame.GLVideoCompletion();
            		startActivity(intent);
            		finish();
            	}
            	return true;
            }
   		}
   	}
    
    /**
     * Acts only after VideoPause; the layout and buttons are rebuilt before the saved position is
     * resumed.
     */
    private void VideoResume()
    {    	
    	if (isPausing){
    		setContentView(R.layout.videoview);
    		InitButton();
    		if (GLMediaPlayer.m_CurrentPosition > 0)
    			playVideo(GLMediaPlayer.m_CurrentPosition);
            else
            	playVideo();
            isPausing = false;
    	}
    }
    
	protected void onStop() 
	{
		super.onStop();
		
	}	
    
	/**
	 * Always rebinds the view and its completion listener, starts, then seeks; a saved 42000 ms
	 * gives seekTo(42000).
	 */
	private void playVideo(int m_Seek) 
	{
		try {

			
			isPausing = false;

			mVideoView = (VideoView) findViewById(R.id.surface_view);

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					System.out.println("PlayGLVideo ONCompletion 1: ");
        			Intent intent = new Intent(MyVideoView.this, GLGame.class);
        			GLMediaPlayer.VideoLogoPlaying = false;
        			GLGame.GLVideoCompletion();
        			startActivity(intent);
        			finish();
					
				}
			});
			
			introVideo = "/sdcard/solsatra/games/GloftN2HP/GLVideo.mp4";
			 
				
		        mVideoView.setVideoPath(introVideo);                
		        mVideoView.start();
		        mVideoView.requestFocus();
		        
		       
		        mVideoView.seekTo(m_Seek);
		        
		        // The saved position is used once; later starts begin from wherever the view
		        // stands.
		        GLMediaPlayer.m_CurrentPosition = 0;
	        
		} catch (Exception e) {
			// Any failure is logged and playback is stopped if a handle was obtained.
			Log.e(TAG, "error: " + e.getMessage(), e);
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
		}
	}
	
	  
	/**
	 * With an existing handle this only resumes the paused view; with no handle it binds the view,
	 * attaches the listener, sets the path and starts at the beginning.
	 */
	private void playVideo() 
	{
		System.out.println("PlayGLVideo 1");
		try 
		{
			
			isPausing = false;

			if (mVideoView != null)
			{
				System.out.println("PlayGLVideo 2");
				mVideoView.start();
		        mVideoView.requestFocus();											
			}
			else
			{
				System.out.println("PlayGLVideo 3");
				mVideoView = (VideoView) findViewById(R.id.surface_view);

				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						System.out.println("PlayGLVideo ONCompletion 2: ");
	        			Intent intent = new Intent(MyVideoView.this, GLGame.class);
	        			GLMediaPlayer.VideoLogoPlaying = false;
	        			GLGame.GLVideoCompletion();
	        			startActivity(intent);
	        			finish();
						
					}
				});
				
				System.out.println("PlayGLVideo 4");
				
				introVideo = "/sdcard/solsatra/games/GloftN2HP/GLVideo.mp4";
		        mVideoView.setVideoPath(introVideo);                
		        // A fresh start discards any saved position.
		        GLMediaPlayer.m_CurrentPosition = 0;
		        
		        mVideoView.start();
		        mVideoView.requestFocus();											
			}
			        	
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
		}
	}
	
	 /**
	  * Only ACTION_DOWN toggles the overlay; returning true consumes the whole gesture.
	  */
	 public boolean onTouchEvent(MotionEvent event) {
			
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (flagButton){
					ShowButton();
					flagButton = false;
				}
				else{
					HideButton();
					flagButton = true;
				}
			}
			return true;
		}
	
    /**
     * GONE also removes the buttons from layout; the fields must already be set by InitButton.
     */
    public void HideButton()
    {
    	mBackWard.setVisibility(View.GONE);
    	mPlay.setVisibility(View.GONE);
    	mPause.setVisibility(View.GONE);
    	mForward.setVisibility(View.GONE);
    	mStop.setVisibility(View.GONE);
    	mSkip.setVisibility(View.GONE);    
    }
    
    /**
     * Restarts this activity with its own intent, suppressing the transition animation on both the
     * exit and the entry.
     */
    public void reload() 
    {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
       System.out.println(" == MyVideoView onWindowFocusChanged focus: " + hasFocus);
    	
       // Example: a volume key release sets isVolumeKey; the next two focus events raise tempCnt
       // to 1 and then 2, which resets both, and the third event is handled normally.
       if (isVolumeKey && tempCnt < 2){//Volume key presses trigger focus changes; skip the next two
    	   tempCnt++;
    	   if (tempCnt == 2){
    		   tempCnt = 0;
    		   isVolumeKey = false;
    	   }
       }
       else{
    	   if (hasFocus){
    		   playVideo();
    		   bRestartRequired = false;
    		   LongInterrupt = true;
    	   }
    	   else{
    		   // Losing focus pauses playback, drops the handle and resets flagButton, so the next
    		   // tap shows the overlay; because the handle is null, regaining focus makes
    		   // playVideo() reload the file from the start.
    		   bRestartRequired = true;
    		   if (mVideoView != null)
    		   {
    			   mVideoView.pause();
    			   mVideoView = null;
    		   }
    		   mVideoView = null;
    		   HideButton();
    		   flagButton = true;
    	   }
      }
    }
    
    public void ShowButton()
    {	
    	// Only the Skip button is ever shown, and only after 7000 ms of playback when isHidebutton
    	// is false.
    	if (mVideoView != null && !isHidebutton)
		{	
    		if (mVideoView.getCurrentPosition() > 7000)
    			mSkip.setVisibility(View.VISIBLE);

		}
    }
	}
