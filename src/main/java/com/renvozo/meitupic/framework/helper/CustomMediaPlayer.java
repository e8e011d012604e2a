/*
 * Wraps MediaPlayer with a volatile state code so most calls run only from states where they
 * apply, returning fallback values otherwise instead of failing. Overridden calls catch and print
 * exceptions from the platform player rather than passing them on. create installs an error
 * listener that marks the player as errored and then resets it to idle, so it can take a new data
 * source. The expected order is setDataSource, then prepare or prepareAsync, then start, pause,
 * seekTo or stop; out-of-order calls are ignored.
 */
package com.renvozo.meitupic.framework.helper;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;

import java.io.FileDescriptor;

/**
 * 封装了MediaPlayer，增强稳定性，封装所有API调用，添加异常捕征，利于修复bug
 */
public class CustomMediaPlayer extends MediaPlayer {
	/**
	 * 当前播放对象的状态
	 *
	 *            <pre>
	 *                  0        -- idle
	 *                  1        -- setDataSource
	 *                  2        -- preparing
	 *                  3        -- prepared
	 *                  4        -- playing
	 *                  5        -- paused
	 *                  6        -- stopped
	 *                  8        -- error
	 *                  9        -- release
	 *            </pre>
	 */
	private volatile int state = 0;

	/**
	 * 创建一个播放器实例
	 */
	public static CustomMediaPlayer create() {
		CustomMediaPlayer player = new CustomMediaPlayer();
		// Returning true tells the platform the error was handled; state is set to 8, but a
		// successful reset then moves it to 0.
		player.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp != null) {
					((CustomMediaPlayer) mp).setState(8);
					((CustomMediaPlayer) mp).reset();
					return true;
				} else {
					return false;
				}
			}
		});
		return player;
	}

	/**
	 * Sets the code with no checks, and it is the only way to reach prepared after prepareAsync.
	 */
	public void setState(final int state) {
		this.state = state;
	}

	@Override
	public int getCurrentPosition() {
		// Position is read only when prepared, playing or paused; otherwise, or on an exception, 0
		// is returned.
		if ((state == 3) || (state == 4) || (state == 5)) {
			try {
				return super.getCurrentPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	@Override
	public int getDuration() {
		// Duration is read only once prepared; outside these states, or on an
		// exception, it returns -1.
		if ((state == 3) || (state == 4) || (state == 5)) {
			try {
				return super.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	public boolean isPlaying() {
		// Asks the platform in every state except idle, error, released and stopped, which
		// includes a set data source and preparing.
		if ((state != 0) && (state != 8) && (state != 9) && (state != 6)) {
			try {
				return super.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void pause() {
		if ((state == 3) || (state == 4) || (state == 5)) {
			// State becomes paused before the platform call, so it stays paused even if that call
			// throws.
			state = 5;
			try {
				super.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void prepare() {
		// Allowed after a data source is set or after stop; state becomes 3 only if the blocking
		// prepare returns, and it stays 2 after a failure.
		if ((state == 1) || (state == 6)) {
			state = 2;
			try {
				super.prepare();
				state = 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void prepareAsync() {
		// Unlike prepare, this leaves state at 2, so start, pause and seekTo stay ignored until
		// setState moves it on.
		if ((state == 1) || (state == 6)) {
			state = 2;
			try {
				super.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void release() {
		// Released is recorded before the platform call; Throwable rather than Exception is caught
		// here.
		state = 9;
		try {
			super.release();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reset() {
		try {
			// State goes back to idle only after a successful reset, and idle is what lets
			// setDataSource run again.
			super.reset();
			state = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void seekTo(int msec) {
		if ((state == 3) || (state == 4) || (state == 5)) {
			try {
				super.seekTo(msec);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) {
		// A data source is accepted only from idle, so a second one needs reset first; state moves
		// to 1 only on success.
		if (state == 0) {
			try {
				super.setDataSource(fd, offset, length);
				state = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setDataSource(String path) {
		if (state == 0) {
			try {
				super.setDataSource(path);
				state = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		try {
			super.setVolume(leftVolume, rightVolume);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		// Accepted from states 3, 4, 5 and 7, and state is set to playing before the platform
		// call.
		if ((state == 3) || (state == 4) || (state == 5) || (state == 7)) {
			state = 4;
			try {
				super.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stop() {
		// Accepted from every state except idle, error and released; a stopped player may be
		// prepared again.
		if ((state != 0) && (state != 8) && (state != 9)) {
			state = 6;
			try {
				super.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
