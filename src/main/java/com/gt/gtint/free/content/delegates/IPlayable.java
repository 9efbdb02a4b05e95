/*
 * Playback controls and state of playable content, with one listener reporting every change of
 * play state.
 */
package com.gt.gtint.free.content.delegates;

import com.gt.gtint.free.content.IPlayableContent;

/**
 * Playback controls of audio and video content.
 */
public interface IPlayable {

	enum PlayState {
		STOPPED,
		PLAYING,
		PAUSED
	}

	interface OnPlayStateChangedListener {
		/**
		 * The listener receives the content together with its new state.
		 */
		void onPlayStateChange(IPlayableContent playable, PlayState playState);
	}

	void play();

	void pause();

	/**
	 * Rewinds to the start without playing.
	 */
	void reset();

	/**
	 * Frees the player; a later play() prepares it again.
	 */
	void release();

	PlayState getPlayState();

	void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);
}
