/*
 * Plays a sound file through AsyncPlayer on the music stream and estimates whether it is still
 * playing from the elapsed time. update must be called to refresh the value that isPlaying
 * returns.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;

class GLAsync  {
    AsyncPlayer mPlayer;
    boolean mbIsPlaying;
    long mStartTime;
    int mSourceID;
    boolean mbIsLooping;    // only useful to check if sound is playing in a looped situation
    int miState;

    public GLAsync() {
        mPlayer = new AsyncPlayer("");
    }

    public void play(int handle, float vol, boolean looping) {
        mPlayer.play(GameRenderer.mContext, Uri.parse(SoundInfo.mSoundFile[handle]), looping, AudioManager.STREAM_MUSIC);
        mSourceID = handle;
        mStartTime = GLMediaPlayer.mCurrentTime;
        mbIsLooping = looping;
        miState = 8;
    }

    public void stop() {
        miState = 16;
        mPlayer.stop();
    }

    public boolean isPlaying() {
        return mbIsPlaying;
    }

    public void update() {
        System.out.println("*****************update*****************");
        // Playing means play was the last call and the sound either loops or is younger than its
        // duration in SoundInfo.mDuration.
        mbIsPlaying = (miState == 8) && (mbIsLooping || (GLMediaPlayer.mCurrentTime - mStartTime < SoundInfo.mDuration[mSourceID]));
    }
}
