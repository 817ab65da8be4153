/*
 * Mutes a MediaPlayer as soon as it is prepared by setting both channel volumes to zero.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.media.MediaPlayer;

class MuteOnPreparedListener implements MediaPlayer.OnPreparedListener 
{
	final MyVideoView activity;

	MuteOnPreparedListener(MyVideoView activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		mp.setVolume(0, 0);
	}
}
