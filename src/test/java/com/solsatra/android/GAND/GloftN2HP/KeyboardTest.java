/*
 * Robolectric tests of the text entry the engine drives through GameRenderer's static keyboard
 * calls, with key presses sent to the game view's onKeyDown. setKeyboard takes a visible flag, a
 * starting text and a length limit. While the keyboard is visible, keys are consumed and edit that
 * text; once it is hidden, keys reach the game again.
 */
package com.solsatra.android.GAND.GloftN2HP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text entry for the engine: the renderer's keyboard helpers and keys typed into the game view. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
	GameGLSurfaceView view;

	@Before
	public void startGame() {
		view = Robolectric.buildActivity(GLGame.class).setup().get().mGLView;
	}

	boolean type(int keyCode) {
		return view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	String text() {
		return new String(GameRenderer.getKeyboardText());
	}

	@Test
	public void typedKeysEditTheTextUntilEnterFinishes() {
		// The leading space of the starting text does not appear in the expected result.
		GameRenderer.setKeyboard(1, " ab", 5);
		assertEquals(1, GameRenderer.isKeyboardVisible());
		assertTrue(type(KeyEvent.KEYCODE_C));
		// The rejected character leaves the text as "abc".
		type(KeyEvent.KEYCODE_AT); // '@' is not a valid character
		assertEquals("abc", text());
		type(KeyEvent.KEYCODE_DEL);
		assertEquals("ab", text());
		assertTrue(type(KeyEvent.KEYCODE_ENTER));
		GameRenderer.setKeyboard(0, null, 0);
		assertEquals(0, GameRenderer.isKeyboardVisible());
		// With the keyboard hidden, onKeyDown returns false.
		assertFalse("keys reach the game again", type(KeyEvent.KEYCODE_C));
	}

	@Test
	public void lengthLimitAndRepeatedShowKeepText() {
		// Limit 2, so the third digit is dropped.
		GameRenderer.setKeyboard(1, null, 2);
		type(KeyEvent.KEYCODE_1);
		type(KeyEvent.KEYCODE_2);
		type(KeyEvent.KEYCODE_3);
		assertEquals("12", text());
		// Showing the keyboard again while it is visible keeps the typed text and ignores the new
		// starting text.
		GameRenderer.setKeyboard(1, "new", 9);
		assertEquals("12", text());
		type(KeyEvent.KEYCODE_DEL);
		type(KeyEvent.KEYCODE_DEL);
		// Deleting on empty text leaves it empty.
		type(KeyEvent.KEYCODE_DEL);
		assertEquals("", text());
	}
}
