/*
 * Robolectric tests of the game's own activities: the opening choice screen, GLGame through its
 * engine and audio life cycle, the billing notice and the exit view. Each screen is a single
 * custom view found through content. Taps go through tap, which also draws the view, because some
 * views act on a release only when they next draw. assertOpensGame checks that a screen started
 * GLGame and finished.
 */
package com.solsatra.android.GAND.GloftN2HP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftN2HP.gamebillingdemo.CMExitActivity;
import com.solsatra.android.GAND.GloftN2HP.gamebillingdemo.GameInitialization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game's own screens: the opening, GLGame, the billing notice and the exit view. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static View content(Activity activity) {
		// Runs queued main-looper work first, so the view is added and laid out before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A tap; views that act on release at draw time are drawn after it, as the screen would. */
	public static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Draws onto a bitmap the size of the view, which needs a laid-out view: a zero width or
		// height makes bitmap creation fail.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertOpensGame(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(GLGame.class.getName(), next.getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	@Test
	public void openingChoiceSetsSoundsAndOpensGame() {
		Activity opening = Robolectric.buildActivity(GameInitialization.class).setup().get();
		View animation = content(opening);
		// A tap on the right quarter sets sound state 0, and a tap at the left edge sets 1.
		tap(animation, animation.getWidth() * 3 / 4, 10);
		assertEquals(0, GLGame.SoundsState);
		assertOpensGame(opening);

		opening = Robolectric.buildActivity(GameInitialization.class).setup().get();
		tap(content(opening), 1, 10);
		assertEquals(1, GLGame.SoundsState);
	}

	@Test
	public void gameDrivesEngineAndAudioThroughItsLife() throws Exception {
		ActivityController<GLGame> controller = Robolectric.buildActivity(GLGame.class).setup();
		GLGame game = controller.get();
		assertTrue(content(game) instanceof GameGLSurfaceView);
		assertEquals(game, GLGame.m_sInstance);

		// Cleared so that the check below shows onSurfaceCreated starting the audio.
		GLMediaPlayer.m_bInit = false;
		GameRenderer renderer = game.mGLView.getRenderer();
		renderer.onSurfaceCreated(null, null);
		assertTrue(GLMediaPlayer.m_bInit);
		assertEquals(game.getResources(), GLResLoader.mRes);
		renderer.onSurfaceChanged(null, 1280, 720);
		long start = System.currentTimeMillis();
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(null);
		// Three frames take at least three frame times; the 1 ms of slack per frame allows for
		// timer rounding.
		assertTrue("at most 30 frames a second", System.currentTimeMillis() - start >= 3 * (GameRenderer.FRAME_TIME - 1));
		assertFalse(GameGLSurfaceView.bIsResume);

		controller.pause();
		assertTrue(GameGLSurfaceView.bIsPaused);
		// Pausing ends the audio session and releases the pool.
		assertFalse(GLMediaPlayer.m_bAudioSession);
		assertNull(GLSfxGroup.mSoundPool);
		controller.resume();
		assertTrue(GameGLSurfaceView.bIsResume);
		assertTrue(GLMediaPlayer.m_bAudioSession);
		// Recovery runs on another thread; the loop waits up to about a second for it.
		for (int i = 0; i < 100 && GLMediaPlayer.m_bIsRecovering; i++)
			Thread.sleep(10);
		assertTrue(GLSfxGroup.mSoundPool != null);

		controller.pause().stop().destroy();
		// Destroy clears both static references the game and renderer hold.
		assertNull(GLGame.m_sInstance);
		assertNull(GameRenderer.mContext);
	}

	@Test
	public void gameHearsVideoEndAndGoesToBackground() {
		GLGame game = Robolectric.buildActivity(GLGame.class).setup().get();
		GLMediaPlayer.isVideoEnding = false;
		// The engine's video completion call sets the ending flag.
		GLGame.GLVideoCompletion();
		assertTrue(GLMediaPlayer.isVideoEnding);
		GLGame.sendAppToBackground();
		assertTrue(shadowOf(game).isTaskMovedToBack());
	}

	@Test
	public void billingNoticeOkSavesAndOpensGameBackLeaves() {
		Activity notice = Robolectric.buildActivity(BillingActivity.class).setup().get();
		View view = content(notice);
		// Bottom right is back: the notice closes without opening anything.
		tap(view, view.getWidth() - 5, view.getHeight() - 5);
		assertTrue(notice.isFinishing());
		assertNull(shadowOf(notice).getNextStartedActivity());

		notice = Robolectric.buildActivity(BillingActivity.class).setup().get();
		view = content(notice);
		// Bottom left is OK: the choice is saved and the game opens.
		tap(view, 5, view.getHeight() - 5);
		assertOpensGame(notice);

		// accepted once: later starts go straight on
		notice = Robolectric.buildActivity(BillingActivity.class).setup().get();
		// Going straight on happens in posted work, so the looper runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensGame(notice);
	}

	@Test
	public void exitViewConfirmOrCancelCloses() {
		for (int side = 0; side < 2; side++) {
			Activity exit = Robolectric.buildActivity(CMExitActivity.class).setup().get();
			View view = content(exit);
			// Taps at the left edge and then the right edge, one per pass; either one closes the
			// view.
			tap(view, side == 0 ? 1 : view.getWidth() - 1, 10);
			assertTrue(exit.isFinishing());
		}
	}
}
