/*
 * A few MediaPlayers of one raw resource, so the same sound can overlap itself: play starts the
 * next player in turn from the beginning, stop halts them all, dispose releases them.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.content.Context;
import android.media.MediaPlayer;

class glMediaPlayerPool {
	private final MediaPlayer[] mPlayers;
	private int mNext = 0;

	glMediaPlayerPool(Context context, int resID, int maxStreams) {
		mPlayers = new MediaPlayer[maxStreams];
		for (int i = 0; i < maxStreams; i++) {
			mPlayers[i] = MediaPlayer.create(context, resID);
		}
	}

	void play(float volume) {
		MediaPlayer player = mPlayers[mNext];
		mNext = (mNext + 1) % mPlayers.length;
		if (player == null)
			return;
		player.seekTo(0);
		player.setVolume(volume, volume);
		player.start();
	}

	void stop() {
		for (MediaPlayer player : mPlayers) {
			if (player != null && player.isPlaying()) {
				player.pause();
				player.seekTo(0);
			}
		}
	}

	void dispose() {
		for (int i = 0; i < mPlayers.length; i++) {
			if (mPlayers[i] != null)
				mPlayers[i].release();
			mPlayers[i] = null;
		}
	}
}
