/*
 * Starts the game as Android would, under Robolectric: the China Mobile opening, then GLGame with
 * its renderer driven as the GL thread drives it; then the disclaimer start with a data folder of
 * 17 entries. Prints each screen it shows. Run: mvn -B test -Pexample -Dtest=GameExample
 */
package com.solsatra.android.GAND.GloftN2HP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftN2HP.disclaimer.DisclaimerActivity;
import com.solsatra.android.GAND.GloftN2HP.gamebillingdemo.GameInitialization;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() throws Exception {
		// setup() takes the opening through create, start and resume, so its content view exists
		// by the time show reads it.
		Activity opening = Robolectric.buildActivity(GameInitialization.class).setup().get();
		View animation = show(opening);
		System.out.println("tap: left half of the opening (sound on)");
		// A quarter of the width at half the height lands in the left half. The next print of
		// GLGame.SoundsState shows which sound choice the tap stored.
		tap(animation, animation.getWidth() / 4, animation.getHeight() / 2);
		// The opening must have started GLGame by now, because startNext reads the intent it
		// recorded.
		GLGame game = startNext(opening, GLGame.class);
		System.out.println("GLGame.SoundsState=" + GLGame.SoundsState);
		play(game);

		// A fresh temp folder holding 17 empty files, data0 to data16. It goes into the static
		// DisclaimerActivity.filePath before that activity is built, so the disclaimer reads it.
		File data = Files.createTempDirectory("gamedata").toFile();
		for (int i = 0; i < 17; i++)
			new File(data, "data" + i).createNewFile();
		DisclaimerActivity.filePath = data.getPath();
		Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		View view = show(disclaimer);
		System.out.println("tap: OK, bottom left");
		// Ten pixels in from the left edge and the bottom edge.
		tap(view, 10, view.getHeight() - 10);
		// Redrawn after the tap so the printout shows what the tap changed.
		draw(view);
		// Runs the work the tap posted to the main looper, so the disclaimer has started its next
		// activity before startNext reads it.
		shadowOf(Looper.getMainLooper()).idle();
		play(startNext(disclaimer, GLGame.class));
	}

	/**
	 * Needs `from` to have started an activity. The recorded intent is passed on unchanged, so the
	 * next activity gets its extras as it would on a device.
	 */
	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		System.out.println(from.getClass().getSimpleName() + " finished=" + from.isFinishing() + ", opens "
				+ next.getComponent().getShortClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Drives the renderer as the GL thread does: surface created, resized, three frames. */
	static void play(GLGame game) {
		show(game);
		// The renderer's callbacks are called directly on the test thread with null GL objects, in
		// the order a GL thread uses: created, then changed to 1280x720, then frames.
		GameRenderer renderer = game.mGLView.getRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		// The time covers only the three frames, not surface setup.
		long start = System.currentTimeMillis();
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(null);
		System.out.println("engine ready: GLMediaPlayer.m_bInit=" + GLMediaPlayer.m_bInit + ", 3 frames in "
				+ (System.currentTimeMillis() - start) + " ms");
	}

	static View show(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		// The first child of android.R.id.content is the view the activity passed to
		// setContentView.
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("== " + activity.getClass().getSimpleName() + " shows " + content.getClass().getSimpleName()
				+ " " + content.getWidth() + "x" + content.getHeight());
		// A GLSurfaceView renders through GL, not a Canvas, so drawing it here would record
		// nothing.
		if (!(content instanceof android.opengl.GLSurfaceView))
			draw(content);
		return content;
	}

	static void draw(View view) {
		// createBitmap rejects a width or height of 0, which a view reports before layout, so each
		// side is at least 1.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// The shadow canvas records the draw calls. The description and the rect and text
		// histories are printed from that record, not from pixels.
		ShadowCanvas drawn = shadowOf(canvas);
		System.out.println("drawn: " + drawn.getDescription().replace("\n", "; "));
		for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
			System.out.printf("  rect %s colour #%08X%n", rect.rect.toShortString(), rect.paint.getColor());
		}
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
			System.out.printf("  text \"%s\" at (%d,%d)%n", text.text, (int) text.x, (int) text.y);
		}
	}

	static void tap(View view, float x, float y) {
		// Down at 0 ms and up at 10 ms at the same point make a single tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}
}
