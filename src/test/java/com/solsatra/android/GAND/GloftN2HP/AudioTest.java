/*
 * Robolectric tests that drive the engine's static audio calls in GLMediaPlayer, with the sound
 * groups in GLSfxGroup and the per-id tables in SoundInfo, in the way the engine makes those
 * calls. Before each test a GLGame activity is built and the master volume is set to 1. The engine
 * clock mCurrentTime is set to 10000 ms and the audio is set up for 10 ids; tests then move that
 * clock by hand to age sounds. A sound must go through register before it plays, because the
 * engine reads its length and opens its .ogg file through Robolectric shadows that only know
 * sources added beforehand. Main-looper work runs through idle, and work on other threads is
 * awaited with waitFor.
 */
package com.solsatra.android.GAND.GloftN2HP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

/** The audio, resource and activation calls the engine makes, reached as the engine reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	/**
	 * Folder the engine maps each registered file into; the shadow data and the paths the
	 * assertions expect are all built on this prefix.
	 */
	static final String SOUNDS = "/sdcard/examplestudio/games/GloftN2HP/sounds/";
	/**
	 * Rebuilt before each test; tests call its onPause and onResume to make GLGame suspend and
	 * recover the audio.
	 */
	GLGame game;

	@Before
	public void startAudio() {
		// setup runs create, start and resume, so the activity is live when a test pauses it.
		game = Robolectric.buildActivity(GLGame.class).setup().get();
		// With master volume 1, the volumes the tests expect equal the volumes they pass, except
		// in the test that sets its own master volume.
		GLMediaPlayer.mMasterVolume = 1f;
		// Clock the engine reads to age sounds. Starting at 10000 and adding to it places plays at
		// known times, e.g. 10000, 10300 and 10900 in the short sound test.
		GLMediaPlayer.mCurrentTime = 10000;
		restart(10);
	}

	/** A fresh audio set-up for total sounds, as at the engine's start. */
	static void restart(int total) {
		// The groups are destroyed and m_bInit is cleared, so init builds a fresh set-up in each
		// test instead of keeping the one from the test before.
		GLSfxGroup.destroy();
		GLMediaPlayer.m_bInit = false;
		GLMediaPlayer.init(total, 2);
	}

	/** Registers a sound whose file lasts duration ms, as the engine does. */
	static void register(int id, String file, int type, int duration) {
		// Drops the last four characters, the .wav extension, and adds .ogg: "theme.wav" becomes
		// SOUNDS + "theme.ogg", the path the engine opens.
		String ogg = SOUNDS + file.substring(0, file.length() - 4) + ".ogg";
		// The duration is stored as a decimal string, the form MediaMetadataRetriever returns; the
		// engine's recorded duration comes from here, as mDuration[7] == 100 shows later.
		ShadowMediaMetadataRetriever.addMetadata(ogg, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
		// Robolectric's shadow MediaPlayer rejects a data source that has no MediaInfo, so each
		// path gets one with the same duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ogg), new ShadowMediaPlayer.MediaInfo(duration, 0));
		// Registered last, after the shadow data exists, because registration already reads the
		// file's duration.
		GLMediaPlayer.registerSoundFile(id, file, type);
	}

	static void idle() {
		// Runs the tasks queued on the main looper, such as the prepared callback of music loaded
		// asynchronously; without this, such callbacks never run in the test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowSoundPool pool() {
		// mSoundPool is null while the audio is suspended, so this is only called while a pool
		// exists.
		return shadowOf(GLSfxGroup.mSoundPool);
	}

	/**
	 * Polls every 10 ms, up to 200 times (about two seconds), for work done on engine threads. The
	 * final assert fails the test on timeout instead of letting it go on quietly.
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void musicPlaysPausesAndStopsById() {
		// Type 1 makes id 3 music. A free emitter reads 0 and a busy one reads -1, as the asserts
		// before and after playing show.
		register(3, "theme.wav", 1, 60000);
		assertEquals(0, GLMediaPlayer.getEmitter(3));
		// Volume 0.5 times master 1 gives the left volume 0.5 checked below, and loop 1 gives a
		// looping player.
		assertEquals(0, GLMediaPlayer.playMusic(3, 0.5f, 1));
		// Music is prepared asynchronously, so it only starts once the looper runs the prepared
		// callback.
		idle();
		assertTrue(GLMediaPlayer.isEmitterPlaying(3, 0));
		assertEquals(-1, GLMediaPlayer.getEmitter(3));
		ShadowMediaPlayer player = shadowOf(GLMediaPlayer.mMusic.mPlayer.mPlayer);
		assertEquals(0.5f, player.getLeftVolume(), 0.001f);
		assertTrue(GLMediaPlayer.mMusic.mPlayer.mPlayer.isLooping());

		GLMediaPlayer.pauseMusic(3);
		assertFalse(GLMediaPlayer.isEmitterPlaying(3, 0));
		// Stopping frees the emitter and rewinds the player to position 0, which lets the same id
		// play again below.
		GLMediaPlayer.stopMusic(3);
		assertEquals(0, GLMediaPlayer.getEmitter(3));
		assertEquals(0, player.getCurrentPositionRaw());
		GLMediaPlayer.playMusic(3, 1f, 0);
		idle();
		GLMediaPlayer.stopAllSounds();
		assertFalse(GLMediaPlayer.isEmitterPlaying(3, 0));
	}

	@Test
	public void musicNotReadyToPlayStaysQuietAndSafe() {
		// players refuse calls in the wrong state, as a device's do
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		register(0, "theme.wav", 1, 60000);
		GLMediaPlayer.setVolumeMusic(0.5f, 1); // before any play
		// Play starts preparing, and the stop right after reaches the player while it is still
		// preparing; once the looper runs, the test expects nothing to be playing.
		GLMediaPlayer.playMusic(0, 1f, 1);
		GLMediaPlayer.stopMusic(0); // still preparing
		idle();
		assertFalse(GLMediaPlayer.isEmitterPlaying(0, 0));
		GLMediaPlayer.playMusic(0, 1f, 1);
		GLMediaPlayer.pauseMusic(0);
		idle();
		assertFalse(GLMediaPlayer.isEmitterPlaying(0, 0));

		// Returns 0 although nothing can play; onPause must then cope with the unregistered id.
		assertEquals(0, GLMediaPlayer.playMusic(9, 1f, 0)); // never registered: the music group cannot play it
		game.onPause();
		assertFalse(GLMediaPlayer.isEmitterPlaying(9, 0));
	}

	@Test
	public void shortSfxPlaysThroughSoundPoolAndDropsQuickRepeat() throws Exception {
		register(4, "hit.wav", 2, 800);
		// Lets a repeat of id 4 be dropped while the first play is still within its 800 ms.
		SoundInfo.mCanSkip[4] = true;
		// The sound is not loaded yet, so the play happens on another thread and is awaited;
		// volume 0.5 times master 1 reaches the pool as 0.5.
		GLMediaPlayer.playMusic(4, 0.5f, 0); // not loaded yet: loads and plays on its own thread
		waitFor(() -> pool().wasPathPlayed(SOUNDS + "hit.ogg"));
		assertEquals(0.5f, pool().getPathPlaybacks(SOUNDS + "hit.ogg").get(0).leftVolume, 0.001f);
		assertTrue(GLMediaPlayer.isEmitterPlaying(4, 0));
		GLMediaPlayer.mCurrentTime += 300;
		// At 10300, 300 ms into the 800 ms sound, the repeat is dropped and the pool still holds
		// one playback.
		GLMediaPlayer.playMusic(4, 1f, 0);
		assertEquals(1, pool().getPathPlaybacks(SOUNDS + "hit.ogg").size());
		// Now 10900, 900 ms after the first play, so the sound counts as finished and the next
		// play reaches the pool.
		GLMediaPlayer.mCurrentTime += 600;
		assertFalse("past its 800 ms", GLMediaPlayer.isEmitterPlaying(4, 0));
		GLMediaPlayer.playMusic(4, 1f, 0);
		assertEquals(2, pool().getPathPlaybacks(SOUNDS + "hit.ogg").size());
		GLMediaPlayer.stopEmitter(4, 0);
		assertFalse(GLMediaPlayer.isEmitterPlaying(4, 0));
	}

	@Test
	public void longSfxPlaysThroughItsOwnPlayer() {
		register(5, "engine_loop.wav", 2, 4000);
		register(6, "big.wav", 2, 500);
		// Forces id 6, only 500 ms long, onto its own player as SP_LONG_SFX.
		SoundInfo.mForceLongSFX[6] = true;
		// Types are chosen when the groups are rebuilt, so the flag above and the 4000 ms length
		// of id 5 only take effect after reinit.
		GLMediaPlayer.reinit(); // the engine rebuilds the groups once its sounds are known
		GLMediaPlayer.loadMusic(5);
		assertEquals(1, GLMediaPlayer.isMusicLoaded(5));
		assertEquals("a loaded player is not free", -1, GLMediaPlayer.getEmitter(5));
		GLMediaPlayer.stopMusic(5);
		assertEquals(0, GLMediaPlayer.playMusic(5, 1f, 1));
		assertTrue(GLMediaPlayer.isEmitterPlaying(5, 0));
		// A long sound plays through its own MediaPlayer, so the pool never sees its path.
		assertFalse(pool().wasPathPlayed(SOUNDS + "engine_loop.ogg"));
		assertEquals(-1, GLSfxGroup.mSfx[5].getEmitterReady());
		GLMediaPlayer.pauseEmitter(5, 0);
		assertFalse(GLMediaPlayer.isEmitterPlaying(5, 0));
		assertEquals(GLSfx.SP_LONG_SFX, GLSfxGroup.mSfx[6].mType);
		// Id 4 was not registered in this test, yet the test expects its group to be short.
		assertEquals(GLSfx.SP_SHORT_SFX, GLSfxGroup.mSfx[4].mType);
	}

	@Test
	public void registerTurnsFilesToOggOnceAndSharesReplacedIds() {
		register(7, "boom.wav", 2, 100);
		// A second registration of id 7 is ignored: the file and type 2 of the first one stay.
		GLMediaPlayer.registerSoundFile(7, "other.wav", 1);
		// Extensions other than .wav are also replaced by .ogg; voice.ogg has no shadow metadata,
		// so its duration stays 0.
		GLMediaPlayer.registerSoundFile(8, "voice.vxn", 3);
		assertEquals(SOUNDS + "boom.ogg", SoundInfo.mSoundFile[7]);
		assertEquals(2, GLMediaPlayer.mAudioType[7]);
		assertEquals(SOUNDS + "voice.ogg", SoundInfo.mSoundFile[8]);
		assertEquals(100, SoundInfo.mDuration[7]);
		assertEquals(0, SoundInfo.mDuration[8]);

		// ids 0 to 2 share id 1's sound: whichever of the pair registers first gives the file
		GLMediaPlayer.registerSoundFile(1, "one.wav", 2);
		// Id 2, registered after id 1, takes one.ogg, and id 0, registered later, takes it as
		// well.
		GLMediaPlayer.registerSoundFile(2, "two.wav", 2);
		assertEquals(SOUNDS + "one.ogg", SoundInfo.mSoundFile[2]);
		GLMediaPlayer.registerSoundFile(0, "zero.wav", 2);
		assertEquals(SOUNDS + "one.ogg", SoundInfo.mSoundFile[0]);
		// Id 9 was never registered, so its type stays -1.
		assertEquals(-1, GLMediaPlayer.mAudioType[9]);
	}

	@Test
	public void replacedIdKeepsItsOwnFileWhenRegisteredFirst() {
		// Twenty ids, so that ids 11 to 13 exist.
		restart(20);
		GLMediaPlayer.registerSoundFile(11, "first.wav", 2);
		// Registering 12 after 11 leaves 11 with its own file, and 13 then gets 12's file.
		GLMediaPlayer.registerSoundFile(12, "second.wav", 2);
		assertEquals(SOUNDS + "first.ogg", SoundInfo.mSoundFile[11]);
		GLMediaPlayer.registerSoundFile(13, "third.wav", 2);
		assertEquals(SOUNDS + "second.ogg", SoundInfo.mSoundFile[13]);
	}

	@Test
	public void groupMasterAndEmitterVolumesMultiply() throws Exception {
		register(4, "hit.wav", 2, 800);
		// The group volume is stored already multiplied by the master volume: 0.8 × 0.5 = 0.4.
		// Group 5 was never set and reads 0.
		GLMediaPlayer.setMasterVolume(0.5f);
		GLMediaPlayer.setVolumeMusic(0.8f, 2);
		assertEquals(0.4f, GLMediaPlayer.getVolumeMusic(2), 0.001f);
		assertEquals(0f, GLMediaPlayer.getVolumeMusic(5), 0.001f);
		GLMediaPlayer.loadMusic(4);
		// Play volume 0.5 × group 0.4 = 0.2 reaches the pool.
		GLMediaPlayer.playMusic(4, 0.5f, 0);
		assertEquals(0.2f, pool().getPathPlaybacks(SOUNDS + "hit.ogg").get(0).leftVolume, 0.001f);
		GLMediaPlayer.setEmitterVolume(4, 0, 1f); // the group volume holds the master volume already
		// 1 × group 0.4 = 0.4; multiplying by the master volume again would give 0.2.
		assertEquals(0.4f, GLSfxGroup.mSfx[4].mVolume[0], 0.001f);
	}

	@Test
	public void suspendReleasesAudioAndRecoverBringsItBack() throws Exception {
		register(3, "theme.wav", 1, 60000);
		register(4, "hit.wav", 2, 800);
		register(9, "motor.wav", 4, 800);
		// Type 4 and always loaded: the test expects id 9 to be loaded again after recovery
		// without a new loadMusic.
		SoundInfo.mAlwaysLoaded[9] = true;
		GLMediaPlayer.loadMusic(4);
		GLMediaPlayer.loadMusic(9);
		GLMediaPlayer.playMusic(3, 1f, 1);
		idle();

		// onPause ends the audio session, releases the pool and stops the music.
		game.onPause(); // GLGame suspends the audio
		assertFalse(GLMediaPlayer.m_bAudioSession);
		assertNull(GLSfxGroup.mSoundPool);
		assertFalse(GLMediaPlayer.isEmitterPlaying(3, 0));
		// A second suspend while already suspended must not fail.
		GLMediaPlayer.suspend();

		game.onResume();
		assertTrue(GLMediaPlayer.m_bAudioSession);
		// Recovery runs on another thread, and m_bIsRecovering stays true until it ends.
		waitFor(() -> !GLMediaPlayer.m_bIsRecovering);
		assertTrue(GLSfxGroup.mSoundPool != null);
		assertEquals(1, GLMediaPlayer.isMusicLoaded(9));
		GLMediaPlayer.playMusic(4, 1f, 0);
		// Id 4 plays again after recovery, through the new pool.
		waitFor(() -> pool().wasPathPlayed(SOUNDS + "hit.ogg"));
	}

	@Test
	public void musicEmitterIsReadyOnlyWhenNewStoppedOrCompleted() {
		register(3, "theme.wav", 1, 60000);
		GLMusic music = new GLMusic(3);
		// A new player is ready and reads 0; while loading, prepared or paused it reads -1.
		assertEquals(0, music.getEmitterReady());
		music.loadAsync();
		assertEquals(-1, music.getEmitterReady());
		idle();
		// The state the test expects once the prepared callback has run.
		assertEquals(4, music.miState);
		assertEquals(-1, music.getEmitterReady());
		music.play(1f, false);
		music.pause();
		assertEquals(-1, music.getEmitterReady());
		music.stop();
		assertEquals(0, music.getEmitterReady());
		music.play();
		// Completion, like stop, makes the emitter ready again.
		shadowOf(music.mPlayer).invokeCompletionListener();
		assertEquals(0, music.getEmitterReady());
	}

	@Test
	public void soundGroupsAndBackgroundLoadPickTheirSounds() throws Exception {
		// Four ids, so that only the four registered sounds exist.
		restart(4);
		register(0, "a_menu.wav", 2, 100);
		register(1, "b_boost.wav", 2, 100);
		register(2, "c.wav", 4, 100);
		register(3, "d.wav", 2, 100);
		// false loads on this thread: id 0 is loaded when the call returns, and id 1 is not.
		GLMediaPlayer.loadSoundGroup(0, false);
		assertTrue(GLSfxGroup.mSfx[0].isLoaded());
		assertFalse(GLSfxGroup.mSfx[1].isLoaded());
		// true loads on another thread, so the result is awaited.
		GLMediaPlayer.loadSoundGroup(1, true);
		waitFor(() -> GLSfxGroup.mSfx[1].isLoaded());
		// Background loading picks id 2, the type 4 sound, and leaves id 3 unloaded.
		GLMediaPlayer.loadBackground();
		waitFor(() -> !GLMediaPlayer.isFinishBackground());
		assertTrue(GLSfxGroup.mSfx[2].isLoaded());
		assertFalse(GLSfxGroup.mSfx[3].isLoaded());
		GLMediaPlayer.loadSoundAsync(3);
		assertTrue(GLSfxGroup.mSfx[3].isLoaded());
	}

	@Test
	public void rawPoolsTakeTurnsAndStop() {
		final List<MediaPlayer> created = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		// Every source gets a 1000 ms MediaInfo, so the resource players can be created without
		// registering each one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		GLMediaPlayerManagerPool pools = new GLMediaPlayerManagerPool(game);
		pools.add(R.raw.raw_000);
		// One raw resource gets four players.
		assertEquals(4, created.size());
		// Each play takes the next player in turn, so the first two plays use players 0 and 1.
		pools.PlaySound(R.raw.raw_000, 0.7f);
		pools.PlaySound(R.raw.raw_000, 0.7f);
		assertTrue(created.get(0).isPlaying());
		assertTrue(created.get(1).isPlaying());
		assertFalse(created.get(2).isPlaying());
		assertEquals(0.7f, shadowOf(created.get(1)).getLeftVolume(), 0.001f);
		// An id with no pool is ignored.
		pools.PlaySound(12345, 1f); // no pool: nothing
		pools.StopSound(R.raw.raw_000);
		assertFalse(created.get(0).isPlaying());
		// After StopSound the turn goes on from player 2 instead of starting again at 0.
		pools.PlaySound(R.raw.raw_000, 1f);
		assertTrue(created.get(2).isPlaying());
		pools.StopAllSounds();
		assertFalse(created.get(2).isPlaying());
		pools.free();
		// free releases the players; END is the state of a released player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(3)).getState());
	}

	@Test
	public void asyncSoundIsPlayingForItsOwnDuration() {
		register(2, "short.wav", 2, 0);
		register(5, "jingle.wav", 2, 1000);
		GLAsync async = new GLAsync();
		// A 1000 ms sound that does not loop: update reports it playing until the clock is 1000 ms
		// past the play.
		async.play(5, 1f, false);
		async.update();
		assertTrue(async.isPlaying());
		GLMediaPlayer.mCurrentTime += 1000;
		async.update();
		assertFalse(async.isPlaying());
		// Looped, so it is still playing 5000 ms later, until stop.
		async.play(5, 1f, true);
		GLMediaPlayer.mCurrentTime += 5000;
		async.update();
		assertTrue(async.isPlaying());
		async.stop();
		async.update();
		assertFalse(async.isPlaying());
	}

	@Test
	public void resourcesLoadByPathIdAndSoundIndex() {
		GLResLoader.init();
		byte[] wav = GLResLoader.getResourceFull(R.raw.raw_000);
		// A WAV file starts with RIFF, so raw_000 is read whole and unchanged.
		assertEquals("RIFF", new String(wav, 0, 4));
		// Sound index 0 resolves to raw_000, and all three ways of reading it give the same bytes.
		assertArrayEquals(wav, GLResLoader.getSoundRaw(0));
		assertArrayEquals(wav, GLResLoader.getRawResource(R.raw.raw_000, game));
		assertEquals(wav.length, GLResLoader.getResourceLengthSoundRaw(0));
		assertTrue(GLResLoader.getSoundRawIS(0) != null);
		assertNull(GLResLoader.getSoundRaw(999));

		// Leading "./" and ".//" are stripped, so both names find the 10-byte asset
		// data/level1.bin.
		assertEquals(10, GLResLoader.getResourceLength("./data/level1.bin"));
		assertEquals("0123456789", new String(GLResLoader.getResourceFull(".//data/level1.bin")));
		// Offset 2 and length 3 of "0123456789" give "234".
		assertEquals("234", new String(GLResLoader.getResourceBytes("data/level1.bin", 2, 3)));
		// A missing path gives length 0, while the data calls below give null.
		assertEquals(0, GLResLoader.getResourceLength("data/missing.bin"));
		// Case in the name is ignored and the res_level2 resource is used ahead of the asset; a
		// length different from the asset's 5 bytes shows which one was read.
		int protectedLength = GLResLoader.getResourceLength("./Level2.bin"); // res_level2 before the asset
		assertTrue(protectedLength > 0 && protectedLength != "asset".length());
		assertEquals(protectedLength, GLResLoader.getResourceFull("level2.bin").length);
		assertEquals(3, GLResLoader.getResourceBytes("level2.bin", 1, 3).length);
		assertNull(GLResLoader.getResourceFull("data/missing.bin"));
		assertNull(GLResLoader.getResourceBytes("data/missing.bin", 0, 1));

		assertEquals("Game", GLResLoader.getString(R.string.app_name, game));
		// Id 0 names no string and gives null.
		assertNull(GLResLoader.getString(0, game));
	}

	@Test
	public void activationFlagIsSavedAndMoviesGoToAPlayer() {
		// With nothing saved yet, the flag reads 0.
		assertEquals(0, GLMediaPlayer.loadActiveData());
		GLMediaPlayer.saveActiveData(1);
		assertEquals(1, GLMediaPlayer.loadActiveData());
		// Only 1 reads back as 1; a saved 7 reads back as 0.
		GLMediaPlayer.saveActiveData(7);
		assertEquals(0, GLMediaPlayer.loadActiveData());

		GLMediaPlayer.loadMovie("intro.mp4");
		Intent movie = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, movie.getAction());
		assertEquals("/sdcard/examplestudio/games/GloftN2HP/intro.mp4", movie.getData().toString());
		assertEquals("video/*", movie.getType());
	}
}
