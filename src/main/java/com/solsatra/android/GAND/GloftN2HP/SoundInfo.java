/*
 * Per-id sound tables shared by the audio classes, sized by init. registerSounds records the file
 * a sound plays with its size on disk in bytes and its duration in ms (0 when unreadable). A sound
 * whose replaceId is not -1 shares one file with that id: the file of whichever of the two
 * registered first.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;

class SoundInfo {
	static String[] mSoundFile;
	static int[] mDuration;
	static int[] mSize;
	static boolean[] mForceLongSFX;
	static boolean[] mCanSkip;
	static int[] mPriority;
	static boolean[] mAlwaysLoaded;
	static int[] mInternalSFXGroup; // 0 to 4, the GLMediaPlayer.mSfx group of an sfx id

	static void init(int count) {
		mSoundFile = new String[count];
		mDuration = new int[count];
		mSize = new int[count];
		mForceLongSFX = new boolean[count];
		mCanSkip = new boolean[count];
		mPriority = new int[count];
		Arrays.fill(mPriority, 1);
		mAlwaysLoaded = new boolean[count];
		mInternalSFXGroup = new int[count];
	}

	static void registerSounds(int id, String file, int replaceId) {
		if (replaceId != -1 && mSoundFile[replaceId] != null) {
			mSoundFile[id] = mSoundFile[replaceId];
			mSize[id] = mSize[replaceId];
			mDuration[id] = mDuration[replaceId];
			return;
		}
		mSoundFile[id] = file;
		mSize[id] = (int) new File(file).length();
		mDuration[id] = readDuration(file);
	}

	private static int readDuration(String file) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(file);
			return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
