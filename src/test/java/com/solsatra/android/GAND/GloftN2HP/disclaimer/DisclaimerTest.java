/*
 * Robolectric tests of DisclaimerActivity and its DisclaimerView: the OK and quit buttons, the
 * check of the game data folder, and the texts for each locale. Before each test a temporary
 * folder is made and set as the folder the activity checks. After each test the default locale is
 * set back to US, because one test changes it for the whole JVM.
 */
package com.solsatra.android.GAND.GloftN2HP.disclaimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.solsatra.android.GAND.GloftN2HP.ScreensTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Message;

import com.solsatra.android.GAND.GloftN2HP.GLGame;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerTest {
	File data;

	@Before
	public void makeDataFolder() throws Exception {
		data = Files.createTempDirectory("gamedata").toFile();
		// Seventeen empty files, data0 to data16; the missing-data test deletes data0 to make the
		// folder incomplete.
		for (int i = 0; i < 17; i++)
			new File(data, "data" + i).createNewFile();
		DisclaimerActivity.filePath = data.getPath();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(Locale.US);
	}

	DisclaimerView start() {
		DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		// Null once OK was accepted earlier, because the activity then opens the game without
		// showing a view.
		return activity.dView;
	}

	@Test
	public void okSavesFlagAndOpensGameThenLaterStartsGoStraightOn() {
		DisclaimerView view = start();
		// Bottom left is OK: it saves the flag, finishes and opens GLGame.
		tap(view, 5, view.getHeight() - 5);
		DisclaimerActivity activity = DisclaimerActivity.mThis;
		assertTrue(activity.isFinishing());
		assertEquals(GLGame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The saved flag makes a second start go straight to the game with no view.
		assertNull(start());
		assertEquals(GLGame.class.getName(),
				shadowOf(DisclaimerActivity.mThis).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quitAsksToFinishTheGame() {
		DisclaimerView view = start();
		final int[] sent = { -1 };
		// The handler is swapped for one that records the message code, so the quit message is
		// captured instead of acted on.
		DisclaimerActivity.mThis.myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				sent[0] = msg.what;
			}
		};
		tap(view, view.getWidth() - 5, view.getHeight() - 5);
		assertEquals(DisclaimerActivity.STATE_FINISHGAME, sent[0]);
	}

	@Test
	public void missingOrIncompleteDataFolderToastsAndFinishes() {
		new File(data, "data0").delete();
		// Only create runs; the folder check fails there, shows the toast and finishes the
		// activity.
		DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).create().get();
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(com.solsatra.android.GAND.GloftN2HP.R.string.CHEAKSDKHASPATH),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textsFollowTheLocale() {
		Locale.setDefault(Locale.CHINA);
		DisclaimerView view = start();
		// The Chinese locale gives Chinese OK and title texts.
		assertEquals("确定", view.mTextOK);
		assertEquals("免责声明", view.mTextTitle);
		Locale.setDefault(Locale.FRANCE);
		// init reads the locale again and lays out for an 800 by 480 view; the cancel button sits
		// 160 from the right edge, at 640.
		view.init(800, 480);
		assertEquals("Aceptar", view.mTextOK);
		assertEquals(800 - 160, view.mButtonCancel.getX());
	}
}
