package com.jalrora.dirtyjack.celparty;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one looping music track at a time from res/raw: 1 the menu, 4 the dance, the others the
 * moods of the story.
 */
public class MusicPlayer {

	private static final int[] TRACKS = { R.raw.music1, R.raw.music2, R.raw.music3, R.raw.music4,
			R.raw.music5, R.raw.music6, R.raw.music7 };

	private static Context context;
	static MediaPlayer player;
	static int track = 0;
	private static float volume = 1f;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	/** The track already playing goes on at the new volume; another one replaces it. */
	public static void playMusic(int newTrack, float newVolume) {
		volume = newVolume;
		if (player == null || newTrack != track) {
			release();
			player = MediaPlayer.create(context, TRACKS[newTrack - 1]);
			if (player == null) {
				return;
			}
			track = newTrack;
			player.setLooping(true);
		}
		player.setVolume(volume, volume);
		if (!player.isPlaying()) {
			player.start();
		}
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/** Does nothing while no track has been asked for. */
	public static void resume() {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}

	public static void setVolume(float newVolume) {
		volume = newVolume;
		if (player != null) {
			player.setVolume(volume, volume);
		}
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
			track = 0;
		}
	}
}
