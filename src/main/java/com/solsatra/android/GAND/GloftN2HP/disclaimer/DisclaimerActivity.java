/*
 * Decides on launch whether to show the disclaimer or go straight into the game. onCreate checks
 * the data folder on external storage and reads a saved flag from shared preferences, then
 * onResume either builds a DisclaimerView sized to the display or posts STATE_STARTGAME. The view
 * reaches back through the static mThis: OK saves the flag and posts STATE_STARTGAME, and quit
 * posts STATE_FINISHGAME. The handler then starts GLGame and finishes, or finishes and ends the
 * process.
 */
package com.solsatra.android.GAND.GloftN2HP.disclaimer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solsatra.android.GAND.GloftN2HP.GLGame;
import com.solsatra.android.GAND.GloftN2HP.R;

import java.io.File;

/*
 * The main activity of the disclaimer part: shows the disclaimer on the first
 * play and starts the game once it has been accepted.
 */
public class DisclaimerActivity extends Activity {
	
	/**
	 * Message codes for myHandler; DisclaimerView sends them through mThis.
	 */
	final static public int STATE_STARTGAME = 0 ;
	
	final static public int STATE_FINISHGAME = 1 ;
	
	/**
	 * makeSplashState stores 1 only for an argument of 1 and 0 for anything else.
	 */
	private static int SplashState = 0 ;			// 1:the splash is on the screen  0:the splash is off the screen
	
	DisclaimerView dView ;
	
	boolean isnotfirstplay = false ;
	
	public static String SDCardName = 	"sdcard" ;
	
	/**
	 * Built once at class load from SDCardName's initial value, so later changes to SDCardName do
	 * not reach this path.
	 */
	public static String filePath = "/" + SDCardName + "/gameloft/games/GloftN2HP" ;
	
	/**
	 * Set in onCreate, so it points at the most recently created instance.
	 */
	static public DisclaimerActivity mThis ;
	
	//activity's main method
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data folder must hold exactly 17 entries, otherwise the activity is finished and a
		// toast is shown.
		if(!hasDataNumber(filePath))
		{
			finish() ;
			Toast.makeText(this, getResources().getString(R.string.CHEAKSDKHASPATH), Toast.LENGTH_LONG).show() ;
		}

		// Window flags and the no-title feature have to be set before any content view, which is
		// only set later in onResume.
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(flag, flag);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mThis = this ;
		
		// True once OK was pressed in an earlier run, and onResume branches on it.
		isnotfirstplay = onSaveOrReadFirstPlay(false)  ;
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
		
		if(!isnotfirstplay)
		{
			// The view is created once and reused on later resumes, but init runs every time so
			// the buttons follow the current display size.
			DisplayMetrics dm = new DisplayMetrics() ;
			getWindowManager().getDefaultDisplay().getMetrics(dm) ;
			
			if(dView == null)
			{
				dView = new DisclaimerView(this) ;
				setContentView(dView) ;
			}
			dView.init(dm.widthPixels, dm.heightPixels) ;
		}
		else
		{
			// The message is queued, so the game starts after onResume has returned.
			myHandler.sendEmptyMessage(STATE_STARTGAME) ;
		}
		
	}

	protected void onPause() {
		super.onPause();
	}	

	/*
	 * Saves that the game has been played before (isSave == true) or reads
	 * that state back (isSave == false).
	 */
	protected boolean onSaveOrReadFirstPlay(boolean isSave)
	{
		// Stays false if preference access throws, so a failure reads as a first play.
		boolean flagtemp = false ;
		try
		{

			if(isSave) 
			{
				// Both branches use the same preferences file and key; commit writes before
				// returning, so the flag is stored before the game starts.
				SharedPreferences settings = getSharedPreferences("name", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isnotFirstplay", true);
				editor.commit();
				flagtemp = true ;
			}
			else 
			{
				SharedPreferences settings = getSharedPreferences("name", MODE_PRIVATE);
				flagtemp = settings.getBoolean("isnotFirstplay", false);
			}
		}
		catch (Exception ex) {}
		
		return flagtemp ;
	}
	 
	/**
	 * Returns 0 when the external storage directory is named mMediaFile and is mounted or mounted
	 * read-only, else 1; e.g. "sdcard" gives 0 for a mounted /sdcard.
	 */
	public int hasSDCard(String mMediaFile) {
		int b = 1 ;
		String state = Environment.getExternalStorageState() ;
		if (Environment.getExternalStorageDirectory().getName().equals(
				mMediaFile)
				&& ((Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
						.equals(state)))) {
			b = 0 ;
		}
		return b ;
	}
	
	// checks that the data folder holds the expected number of entries
	protected boolean hasDataNumber(String sdkPath)
	{
		boolean flag = false ;
		File file = new File(sdkPath) ;
		if(file.exists())
		{
			// list() yields null when the path is not a readable directory, and that counts as a
			// failed check.
			String strs[] = file.list() ;
			if(strs != null && strs.length == 17) flag = true ;
		}
		return flag ;
	}
	
	public static void makeSplashState(int i)
	{
		if( i == 1 )
		{
			SplashState = 1 ;
		}
		else 
			SplashState = 0 ;
	}
	
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_STARTGAME:
				// Finishing after the start keeps the disclaimer out of the back stack.
				Intent intent = new Intent(DisclaimerActivity.this,GLGame.class) ;
				startActivity(intent) ;
				finish() ;
				break;
			case STATE_FINISHGAME:
				finish() ;
				System.exit(0) ;
				break ;
			default:
				break;
			}
		}
	};
	
}
