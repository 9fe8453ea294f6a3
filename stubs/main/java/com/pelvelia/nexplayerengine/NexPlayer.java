/*
 * STAND-IN for the player engine (a vendor SDK that cannot be had here). It decodes nothing: it
 * opens a local file (not DRM content, which needs a key it doesn't have) or a reachable URL, works out a duration from its size at a fixed bitrate and
 * drives the listener's callbacks (open, start, pause, resume, seek, stop, time ticks, end of
 * content) on the main looper, as the engine's own thread would report them. Only the members the
 * SDK calls are here.
 */
package com.pelvelia.nexplayerengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NexPlayer {
	/** Bytes per second of the media the stand-in pretends to decode. */
	public static final int BYTES_PER_SECOND = 16000;

	public static final int STATE_NONE = 0, STATE_CLOSED = 1, STATE_STOPPED = 2, STATE_PLAYING = 3, STATE_PAUSED = 4;
	public static final int CMD_OPEN = 1, CMD_START = 5, CMD_RESUME = 6, CMD_PAUSE = 7, CMD_STOP = 8, CMD_SEEK = 11;
	public static final int RENDER_MODE_OPENGL = 32, RENDER_MODE_SW = 2;

	public enum NexProperty { PREFER_BANDWIDTH, PREFER_AV, SUPPORT_SMOOTH_SKIPPING, AS_EARCOMFORT_AVAILABILITY }

	public enum NexErrorCode {
		NONE(0), INVALID_PARAMETER(1), INVALID_STATE(2), SOURCE_OPEN_ERROR(0x10), UNKNOWN(0x20);
		private final int code;
		NexErrorCode(int code) { this.code = code; }
		public int getIntegerCode() { return code; }
		public static NexErrorCode fromIntegerValue(int value) {
			for (NexErrorCode e : values())
				if (e.code == value) return e;
			return UNKNOWN;
		}
	}

	public interface IListener {
		void onAsyncCmdComplete(NexPlayer player, int nCmd, int nRet, int param1, int param2);
		void onEndOfContent(NexPlayer player);
		void onError(NexPlayer player, NexErrorCode error);
		void onTime(NexPlayer player, int time);
		void onStartVideoTask(NexPlayer player);
		void onStartAudioTask(NexPlayer player);
		void onBufferingBegin(NexPlayer player);
		void onBuffering(NexPlayer player, int progress);
		void onBufferingEnd(NexPlayer player);
		void onAudioRenderCreate(NexPlayer player, int samplingRate, int channelNum);
		void onAudioRenderDelete(NexPlayer player);
		void onVideoRenderCreate(NexPlayer player, int width, int height, Object bufferUsedshow);
		void onVideoRenderDelete(NexPlayer player);
		void onVideoRenderRender(NexPlayer player);
		void onVideoRenderCapture(NexPlayer player, int width, int height, int rowStride, Object buffer);
		void onTextRenderInit(NexPlayer player, int numTracks);
		void onTextRenderRender(NexPlayer player, int timeStamp, NexClosedCaption text);
		void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation id3tagInfo);
		void onStateChanged(NexPlayer player, int stateBefore, int stateAfter);
		void onSignalStatusChanged(NexPlayer player, int statusbefore, int statusafter);
		void onRecordingErr(NexPlayer player, int code);
		void onRecordingEnd(NexPlayer player, int success);
		void onRecording(NexPlayer player, int recTime, int recSize);
		void onTimeshiftErr(NexPlayer player, int error);
		void onTimeshift(NexPlayer player, int curr, int max);
		void onRTSPCommandTimeOut(NexPlayer player);
		void onPauseSupervisionTimeOut(NexPlayer player);
		void onDataInactivityTimeOut(NexPlayer player);
		void onStatusReport(NexPlayer player, int nCode, int nSubCode);
		void onDownloaderAsyncCmdComplete(NexPlayer player, int nCmd, int nResult, int nParam);
		void onDownloaderError(NexPlayer player, int nErrCode, int nParam);
		void onDownloaderEventBegin(NexPlayer player, int nEventType, int nParam);
		void onDownloaderEventComplete(NexPlayer player, int nEventType);
		void onDownloaderEventProgress(NexPlayer player, int nEventType, int nParam, long nCurTime, long nMaxTime);
		void onDownloaderEventState(NexPlayer player, int nEventType, int nParam);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private IListener listener;
	private int state = STATE_NONE;
	private int renderMode = RENDER_MODE_SW;
	private int duration;
	private int position;
	private long playStartedAt;
	private int playStartedPos;

	private final Runnable ticker = new Runnable() {
		public void run() {
			if (state != STATE_PLAYING) return;
			position = Math.min(duration, playStartedPos + (int) (SystemClock.uptimeMillis() - playStartedAt));
			listener.onTime(NexPlayer.this, position);
			if (position >= duration) {
				setState(STATE_STOPPED);
				listener.onEndOfContent(NexPlayer.this);
			} else {
				handler.postDelayed(this, 500);
			}
		}
	};

	public void SetConfigFilePath(String path) {
	}

	public boolean init(Context context, String model, int logLevel, int channels) {
		renderMode = "OPENGL".equals(model) ? RENDER_MODE_OPENGL : RENDER_MODE_SW;
		state = STATE_CLOSED;
		return true;
	}

	public boolean isInitialized() {
		return state != STATE_NONE;
	}

	public int GetRenderMode() {
		return renderMode;
	}

	public int getState() {
		return state;
	}

	public int getVersion(int code) {
		return 0;
	}

	public void setListener(IListener listener) {
		this.listener = listener;
	}

	public int setProperty(NexProperty property, int value) {
		return 0;
	}

	public int getProperty(NexProperty property) {
		return 0;
	}

	public int open(String url, String smiPath, String samiExtend, int contentSource, int playerMode, int parserCount) {
		if (state != STATE_CLOSED || url == null)
			return NexErrorCode.INVALID_STATE.getIntegerCode();
		long size = sizeOf(url, contentSource == 0);
		final int ret = size < 0 ? NexErrorCode.SOURCE_OPEN_ERROR.getIntegerCode() : 0;
		if (ret == 0) {
			duration = (int) (size * 1000 / BYTES_PER_SECOND);
			position = 0;
			setState(STATE_STOPPED);
		}
		post(CMD_OPEN, ret);
		return 0;
	}

	private static long sizeOf(String url, boolean local) {
		if (local) {
			File file = new File(url);
			return file.isFile() && !encrypted(file) ? file.length() : -1;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("HEAD");
			int code = conn.getResponseCode();
			long size = conn.getContentLength();
			conn.disconnect();
			return code / 100 == 2 ? Math.max(size, 0) : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** DRM content (its header carries a content id) can't be decoded: the filter stand-in holds no key. */
	private static boolean encrypted(File file) {
		byte[] head = new byte[1024];
		try (FileInputStream in = new FileInputStream(file)) {
			int n = Math.max(in.read(head), 0);
			return new String(head, 0, n, "ISO-8859-1").contains("<cid>");
		} catch (Exception e) {
			return true;
		}
	}

	public int getContentInfoInt(int code) {
		return code == 1 ? duration : 0;
	}

	public NexContentInformation getContentInfo() {
		return new NexContentInformation();
	}

	public int start(int msec) {
		if (state != STATE_STOPPED && state != STATE_PAUSED)
			return NexErrorCode.INVALID_STATE.getIntegerCode();
		position = Math.max(0, Math.min(msec, duration));
		play(CMD_START);
		return 0;
	}

	public int resume() {
		if (state != STATE_PAUSED)
			return NexErrorCode.INVALID_STATE.getIntegerCode();
		play(CMD_RESUME);
		return 0;
	}

	private void play(int cmd) {
		playStartedAt = SystemClock.uptimeMillis();
		playStartedPos = position;
		setState(STATE_PLAYING);
		post(cmd, 0);
		handler.postDelayed(ticker, 500);
	}

	public int pause() {
		if (state != STATE_PLAYING)
			return NexErrorCode.INVALID_STATE.getIntegerCode();
		handler.removeCallbacks(ticker);
		position = Math.min(duration, playStartedPos + (int) (SystemClock.uptimeMillis() - playStartedAt));
		setState(STATE_PAUSED);
		post(CMD_PAUSE, 0);
		return 0;
	}

	public int seek(int msec) {
		if (state < STATE_STOPPED)
			return NexErrorCode.INVALID_STATE.getIntegerCode();
		position = Math.max(0, Math.min(msec, duration));
		playStartedAt = SystemClock.uptimeMillis();
		playStartedPos = position;
		post(CMD_SEEK, 0);
		return 0;
	}

	public int stop() {
		if (state != STATE_PLAYING && state != STATE_PAUSED)
			return NexErrorCode.INVALID_STATE.getIntegerCode();
		handler.removeCallbacks(ticker);
		setState(STATE_STOPPED);
		post(CMD_STOP, 0);
		return 0;
	}

	public int close() {
		if (state == STATE_NONE)
			return NexErrorCode.INVALID_STATE.getIntegerCode();
		handler.removeCallbacks(ticker);
		setState(STATE_CLOSED);
		return 0;
	}

	public void release() {
		handler.removeCallbacks(ticker);
		state = STATE_NONE;
	}

	private void setState(int after) {
		final int before = state;
		state = after;
		if (listener != null && before != after)
			listener.onStateChanged(this, before, after);
	}

	private void post(final int cmd, final int ret) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAsyncCmdComplete(NexPlayer.this, cmd, ret, 0, 0);
			}
		});
	}

	public int playspeedcontrol(int speed) {
		return -1;
	}

	public int setMediaStream(int audioStream, int subTitleStream, int gpsStream, int timedMetaInfoStream) {
		return 0;
	}

	public int audioSetParam(int flag, int level, int crossFeedLevel) {
		return 0;
	}

	public void setOutputPos(int left, int top, int width, int height) {
	}

	public void setDisplay(SurfaceHolder holder, int flag) {
	}

	public void setRenderOption(int option) {
	}

	public void SetBitmap(Bitmap bitmap) {
	}
}
