/*
 * Robolectric tests of MyVideoView, the activity that plays the intro video and then starts
 * GLGame. Before each test the static video view, the stored position and the ending flag are
 * cleared, because the activity reads and sets them and an earlier test would leave values behind.
 * Handing over, by Skip or at completion, sets GLMediaPlayer.isVideoEnding, starts GLGame and
 * finishes the activity, as assertHandedToGame checks.
 */
package com.solsatra.android.GAND.GloftN2HP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The video screen: plays GLVideo.mp4, offers Skip after 7 s, hands over to the game at the end. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	MyVideoView activity;

	@Before
	public void start() {
		MyVideoView.mVideoView = null;
		GLMediaPlayer.m_CurrentPosition = 0;
		GLMediaPlayer.isVideoEnding = false;
		activity = Robolectric.buildActivity(MyVideoView.class).setup().get();
	}

	void touch() {
		// A single down event; the activity checks the play position on each touch.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	void assertHandedToGame() {
		assertTrue(GLMediaPlayer.isVideoEnding);
		assertEquals(GLGame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skipShowsAfterSevenSecondsAndOpensGame() {
		VideoView video = activity.findViewById(R.id.surface_view);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("/sdcard/solsatra/games/GloftN2HP/GLVideo.mp4", shadow.getVideoPath());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		View skip = activity.findViewById(R.id.skip);
		// Touches before 7 s leave Skip hidden.
		touch();
		assertEquals(View.GONE, skip.getVisibility());
		touch();
		// 7001 ms is just past the 7 s after which a touch shows Skip.
		video.seekTo(7001);
		touch();
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertHandedToGame();
	}

	@Test
	public void completionOpensGame() {
		VideoView video = activity.findViewById(R.id.surface_view);
		// Calls the completion listener the activity set, as the end of playback would.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertHandedToGame();
	}

	@Test
	public void focusLossPausesAndFocusGainPlaysAgain() {
		ShadowVideoView shadow = shadowOf((VideoView) activity.findViewById(R.id.surface_view));
		// Losing focus pauses playback and clears the static reference.
		activity.onWindowFocusChanged(false);
		assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
		assertNull(MyVideoView.mVideoView);
		// Regaining focus restarts playback and sets the reference again.
		activity.onWindowFocusChanged(true);
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
		assertTrue(MyVideoView.mVideoView != null);
	}
}
