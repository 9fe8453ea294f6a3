/*
 * Owns a streaming 16-bit PCM AudioTrack that is created and released on this thread, while other
 * threads fetch it through getAudioTrack. Calls must come in this order: start, then
 * getAudioTrack, which polls every 10 ms until run has built the track, then exit. exit raises the
 * stop flag and joins, after which run releases the track and marks the thread ended.
 */
package com.pelvelia.nexplayerengine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioTrackThread extends Thread {
	private static final String LOG_TAG = "AudioTrackThread";

	private volatile AudioTrack mAudioTrack = null;
	private int mSamplingRate = 0;
	private int mChannelNum = 0;
	private volatile boolean mIsStop = true;
	private volatile boolean mThreadEnd = true;

	/**
	 * Thread that owns an AudioTrack for playback.
	 * 
	 * @param nSamplingRate
	 *            : sampling rate
	 * @param nChannelNum
	 *            : number of channels
	 */
	public AudioTrackThread(int nSamplingRate, int nChannelNum) {
		mSamplingRate = nSamplingRate;
		mChannelNum = nChannelNum;
		mIsStop = false;
		mThreadEnd = false;
	}

	/**
	 * Waits until the thread has created its AudioTrack and returns it.
	 */
	public AudioTrack getAudioTrack() {
		// Returns null once exit has been asked for or run has finished, so a released track is
		// not handed out.
		if ((mIsStop == true) || (mThreadEnd == true)) {
			Log.d(LOG_TAG, "Task don't Run!!!");

			return null;
		}

		try {
			while (mAudioTrack == null) {
				Thread.sleep(10);
			}
		
			Log.d(LOG_TAG, "getAudioTrack!!!");
		} catch (InterruptedException e) {
			Log.d(LOG_TAG, "ERROR THREAD! VideoRenderCreate.");
		}

		return mAudioTrack;
	}

	/**
	 * Stops the thread and waits for it to finish.
	 */
	public int exit() {
		mIsStop = true;

		try {
			this.join();
		} catch (InterruptedException e) {
			e.getStackTrace();
		}

		return 0;
	}

	@Override
	public void run() {
		super.run();
		int nChConfig;
		mThreadEnd = false;

		// Any channel count other than 1, including 0 or more than 2, is set up as stereo.
		if (mChannelNum == 1)
			nChConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else
			nChConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

		int nMinSizeBuffer = AudioTrack.getMinBufferSize(mSamplingRate,
				nChConfig, AudioFormat.ENCODING_PCM_16BIT);

		// The buffer is four times the reported minimum, so a 4096-byte minimum gives 16384 bytes.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSamplingRate,
							nChConfig, AudioFormat.ENCODING_PCM_16BIT,  nMinSizeBuffer * 4, AudioTrack.MODE_STREAM);

		// The thread only idles here, checking the stop flag every 20 ms, and writes no audio
		// itself.
		while (mIsStop == false) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Log.d(LOG_TAG, "ERROR THREAD! VideoRenderCreate.");
			}
		}

		mAudioTrack.release();
		mAudioTrack = null;
		mThreadEnd = true;
	}
}
