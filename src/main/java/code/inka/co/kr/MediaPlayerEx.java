/*
 * Plays a local media file through an Android MediaPlayer drawn on a SurfaceView placed inside a
 * caller's ViewGroup, fits the video to the player area, and forwards player, surface and tap
 * events to an OnMediaPlayerListener. The calls run in order: the constructor, then Init to add
 * the surface, then openFile, which resets the player, sets the source and display, and prepares
 * in the background. onPrepared then either plays at once (after autoStart) or waits for play().
 * While playing, a Timer posts position updates to the listener through a Handler. The target size
 * is computed in _onVideoSizeChanged from area sizes set by surfaceChanged, onVideoSizeUpdate and
 * configurationChanged.
 */
package code.inka.co.kr;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import util.inka.co.kr.InkaUtil;

public class MediaPlayerEx implements MediaPlayer.OnBufferingUpdateListener, 
									MediaPlayer.OnPreparedListener, 
									MediaPlayer.OnErrorListener,
									SurfaceHolder.Callback,
									MediaPlayer.OnSeekCompleteListener, 
									MediaPlayer.OnCompletionListener,
									MediaPlayer.OnInfoListener									
{
	protected final String TAG = "MediaPlayView";
	
	protected Activity m_context = null;
	protected GestureDetector mDoubleTapGesture = null;
	
	protected PowerManager.WakeLock powerWakeLock = null;
	
	protected MediaPlayer m_MediaPlayer = null;
	
	protected MediaPlaySurfaceView m_sfView = null;
	protected SurfaceHolder m_sfHolder = null;
	
	protected String m_playFilename = null;
	protected MediaPlayer.OnSeekCompleteListener seekCompleteListener = this;
	protected MediaPlayer.OnInfoListener infoListener = this;
	
	protected Timer timeCheckTimer = null;
	protected TimerTask timeCheckTimerTask = null;
	/**
	 * Created with the object, so it binds to the constructing thread's Looper; timer ticks post
	 * through it so onChangedTime runs on that thread rather than the Timer thread.
	 */
	protected final Handler timeCheckHandler = new Handler();
	   
	protected OnMediaPlayerListener mediaPlayerListener = null;
	
	protected int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	protected ViewGroup m_mediaVideoArea = null;
	protected ViewGroup m_mediaPlayerArea = null;
	
	protected int m_nVideoWidth = 0;
	protected int m_nVideoHeight = 0;
	
	/**
	 * Display modes held in m_nVideoSizeMode; only FULL_SCREEN and AUTO_SCALE are ever assigned in
	 * this class.
	 */
	public static final int VIDEO_SIZE_FULL_SCREEN =	768;
	public static final int VIDEO_SIZE_AUTO_SCALE =	512;
	public static final int VIDEO_SIZE_ORG =			256;
	
	protected int m_nVideoSizeMode = VIDEO_SIZE_AUTO_SCALE;
	
	protected int m_nPlayerAreaWidth = 0;
	protected int m_nPlayerAreaHeight = 0;
		
	/**
	 * Both flags are cleared by doCleanUp before each open; m_bIsVideoReadyToBePlayed is set in
	 * onPrepared and m_bIsVideoSizeKnown once a size has been laid out.
	 */
	protected boolean m_bIsVideoSizeKnown = false;
	protected boolean m_bIsVideoReadyToBePlayed = false;
	
	/**
	 * Set by onCompletion and cleared by openFile; while set, play() reopens the file instead of
	 * calling start().
	 */
	protected boolean m_bIsCompleted = false;
	
	protected boolean m_bIsLoopingMode = true;
		
	/**
	 * True between surfaceCreated/surfaceChanged and surfaceDestroyed; it gates the timer ticks
	 * and is what readToPlay returns.
	 */
	protected boolean m_bEnableVideo = false; 
	protected boolean m_bPlayed = false;
	protected boolean m_bEnableSeek = true;
	
	/**
	 * Subtracted from the measured height of the player area wherever that height is read; the
	 * constructor sets it to 0.
	 */
	protected int m_nVideoInvalidPixel = 0;	
	
	/**
	 * Static, so all instances share the AudioManager fetched by the first constructor, and the
	 * static volume methods return -1 until one exists.
	 */
	protected static AudioManager m_audioMng = null;
	
	protected boolean m_bAutoStart = false;
	protected int m_nStartPos = 0;
	
	protected class MediaPlaySurfaceView extends SurfaceView {
		public MediaPlaySurfaceView(Context context) {
			super(context);
		}

	}
	
	public MediaPlayerEx(Activity context, ViewGroup videoArea, ViewGroup playArea) {
		m_context = context;
		
		m_mediaVideoArea = videoArea;
		m_mediaPlayerArea = playArea;
		
		m_nVideoInvalidPixel = 0;
		init_audio_manager(context);
	}

	/**
	 * The touch listener and gesture detector are installed only on the first call, but each call
	 * makes a new surface and replaces whatever the video area held.
	 */
	public boolean Init() {
		m_sfView = new MediaPlaySurfaceView(m_context);
		m_sfView.setId(0x100);
		
		m_sfHolder = m_sfView.getHolder();
		m_sfHolder.addCallback(this);
		m_sfHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);		
		
		if(mDoubleTapGesture == null) {
			mDoubleTapGesture = new GestureDetector(m_context, mNullListener);
			mDoubleTapGesture.setOnDoubleTapListener(mDoubleTapListener);
			
			m_mediaVideoArea.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mDoubleTapGesture != null)
						mDoubleTapGesture.onTouchEvent(event);
					// Consuming every event keeps the whole touch sequence flowing to the
					// detector, which needs the down event to recognise taps and double taps.
					return true;
				}
			});
		}
		
		if(m_mediaVideoArea != null) {
			m_mediaVideoArea.removeAllViews();
			m_mediaVideoArea.addView(m_sfView);
		}
		return true;
	}
	
	
	public void setVisibility(int visible) {
		if(m_mediaVideoArea != null)
			m_mediaVideoArea.setVisibility(visible);
		if(m_mediaPlayerArea != null)
			m_mediaPlayerArea.setVisibility(visible);
		if(m_sfView != null)
			m_sfView.setVisibility(visible);
	}
	
	public int GetDisplayMode() {
		return m_nVideoSizeMode;
	}
	
	public boolean SendOnReadyToLoadFile() {
		if(mediaPlayerListener != null)
			mediaPlayerListener.onReadyToLoadFile(m_MediaPlayer);
		return true;
	}
	
	public void SetLoopingMode(boolean bOnOff) {
		m_bIsLoopingMode = bOnOff;
		if(m_MediaPlayer != null) {
			m_MediaPlayer.setLooping(m_bIsLoopingMode);
		}
	}
	
	public View GetMediaVideoView() {
		return m_sfView;
	}
	
	/**
	 * clean up / invoked every time before open file,
	 * before the data source is set
	 * 
	 * @return	0 : always 0
	 */
	protected int _pre_init() {
		// Cancels the position timer and forgets the last video size, so layout is recomputed for
		// the new file.
		doCleanUp();
		
		if(m_MediaPlayer == null)
			m_MediaPlayer = new MediaPlayer();
		
		// One player is reused across files; reset returns it to the idle state, where
		// setDataSource is allowed again.
		m_MediaPlayer.reset();
		m_MediaPlayer.setLooping(m_bIsLoopingMode);
		
		return 0;
	}
	
	public void clearPlayedInfo() {
		m_playFilename = null;
	}
	
	public String getPlayFilename() {		
		return m_playFilename;
	}
	
	public boolean readToPlay() {
		return m_bEnableVideo;
	}

	/**
	 * open the local file
	 * 
	 * @param filename : filename to play
	 * @return -2 : illegal argument, -3 : illegal state, -4 : I/O error, 0 : success
	 */
	public int openFile(String filename) {		
		int nRet = 0;

		// Each open returns to auto-scale, undoing any full-screen mode chosen for the previous
		// file.
		m_nVideoSizeMode = VIDEO_SIZE_AUTO_SCALE;
		
		// The stored name is URL-encoded for http names, while the stream below opens the name as
		// given; play() reopens from the stored name after completion.
		if(InkaUtil.isHttp(filename))
			this.m_playFilename = InkaUtil.safeUrlEncoder(filename);
		else
			this.m_playFilename = filename;
		
		m_bIsCompleted = false;
		
		// Runs before the stream is opened, so a failing open still leaves the player reset with
		// the previous size state cleared.
		_pre_init();

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename);			
			FileDescriptor fd = fis.getFD();
			m_MediaPlayer.setDataSource(fd);
			
			m_MediaPlayer.setDisplay(m_sfHolder);
						
			_post_init();
			
			// Returns at once; success here means only that preparation started, and onPrepared
			// reports when playback can begin.
			m_MediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
												
		} catch(IllegalArgumentException e) {
			e.printStackTrace();			
			nRet = -2;
			Log.e(TAG,"loadLocalFile IllegalArgumentException");
		} catch(IllegalStateException e) {
			e.printStackTrace();			
			nRet = -3;
			Log.e(TAG,"loadLocalFile IllegalStateException");
		} catch(IOException e) {
			e.printStackTrace();			
			nRet = -4;
			Log.e(TAG,"loadLocalFile IOException");
		} finally {
			// setDataSource keeps its own copy of the descriptor.
			try {
				if(fis != null) fis.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return nRet;
	}
	
	/**
	 * resource init  / invoked every time after the data source is set & BEFORE prepare
	 * 
	 * @return	0 : always 0
	 */
	protected int _post_init() {	
		// The seek and info listeners are read from fields here, so a replacement passed to
		// setOnSeekCompleteListener or setOnInfoListener takes effect on the next openFile.
		m_MediaPlayer.setOnCompletionListener(this);
		m_MediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
		m_MediaPlayer.setOnInfoListener(infoListener);
		m_MediaPlayer.setOnPreparedListener(this);
		m_MediaPlayer.setOnBufferingUpdateListener(this);
		m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		m_bPlayed = false;
		return 0;
	}	
	
	/**
	 * The listener is dropped first so that stop() and the teardown below report nothing to it;
	 * after this call the object needs Init and openFile again before use.
	 */
	public void release() {	
		mediaPlayerListener = null;
		
		clearTimer();

		m_bEnableVideo = false;
		stop();
		if(m_sfHolder != null) {
			m_sfHolder.removeCallback(this);
			if(m_mediaVideoArea != null) {
				m_mediaVideoArea.removeView(m_sfView);
			}
		}
		m_sfHolder = null;
		m_sfView = null;
		
		if(m_MediaPlayer != null)
			m_MediaPlayer.release();
		m_MediaPlayer = null;
		
		if(powerWakeLock != null)
			powerWakeLock.release();
		powerWakeLock = null;
		
		mediaPlayerListener = null;
	}
		
	/**
	 * cancel the play time update timer
	 */
	protected void clearTimer() {
		// Cancelling discards the Timer for good, so the fields are nulled and play() builds a
		// fresh timer and task next time.
		if(timeCheckTimer != null)
			timeCheckTimer.cancel();
		timeCheckTimer = null;
		timeCheckTimerTask = null;
		// Blocks the calling thread for 250 ms; every pause, stop, release and open pays this
		// delay.
		SystemClock.sleep(250);
	}
	
	public int play() {
		return play(0);
	}
	
	/**
	 * start to play / 
	 * ALERT : Before send this command, you should confirm the surface init event.
	 * 
	 * @param msec : the position in millisec. If 0 or less, ignore it;
	 * 
	 * @return	-1 : not initialized, 0 : success
	 */
	public int play(int msec) {
		int nRet = 0;
		if(m_MediaPlayer == null) {
			nRet = -1;
		} else {
			// After completion the file is reopened through openFile, which restarts prepareAsync;
			// onPrepared then plays from msec.
			if(m_bIsCompleted) {
				autoStart(msec);
				return openFile(m_playFilename) == 0 ? 0 : -1;
			}
			
			// Zero and negative positions skip the seek, so play() and play(0) resume from the
			// current position.
			if(msec > 0)
				m_MediaPlayer.seekTo(msec);
			
			// Already-playing players are left alone, so repeated play calls neither restart
			// playback nor schedule the timer twice.
			if(!m_MediaPlayer.isPlaying()) {
				if(mediaPlayerListener != null) {
					if(timeCheckTimer == null)
						timeCheckTimer = new Timer();
					if(timeCheckTimerTask == null) {
						timeCheckTimerTask = new TimerTask() {
							public void run() {
								if(m_bEnableVideo) {
									MPTimeUpdate();
								}
							}
						};
					}
					// Only schedules when a listener is set; MPTimeUpdate skips a tick whose listener
					// has been removed since. The 500 ms period sets how often onChangedTime fires;
					// the ticks stop when the surface is destroyed.
					timeCheckTimer.schedule(timeCheckTimerTask, 10, 500);
				}
				m_MediaPlayer.start();
				m_bPlayed = true;
			}
		}
		return nRet;
	}
	
	public void pause() {	
		if(m_MediaPlayer != null && m_MediaPlayer.isPlaying()) {
			m_MediaPlayer.pause();
			clearTimer();
		}
	}

	public void stop() {
		if(m_MediaPlayer != null) {
			m_MediaPlayer.stop();
			clearTimer();
		}
	}
	
	public void onVideoSizeUpdate() {
		// The Handler binds to the calling thread's Looper, so the caller must be a Looper thread;
		// the 500 ms delay lets the area settle before it is measured.
		Handler hd = new Handler();
		hd.postDelayed(new Runnable() {

			public void run() {
				// Full-screen uses the whole display; other modes use the measured player-area
				// height less m_nVideoInvalidPixel, with the display width in both.
				m_nPlayerAreaWidth = m_context.getWindowManager().getDefaultDisplay().getWidth();
				if(m_nVideoSizeMode == VIDEO_SIZE_FULL_SCREEN)
					m_nPlayerAreaHeight = m_context.getWindowManager().getDefaultDisplay().getHeight();
				else
					m_nPlayerAreaHeight = m_mediaPlayerArea.getMeasuredHeight()-m_nVideoInvalidPixel;
				
				// Passing 0x0 makes _onVideoSizeChanged take its size from the player; if the
				// player also reports 0x0 it returns without laying anything out.
				_onVideoSizeChanged(0, 0);
			}
		}, 500);
	}
	
	protected void _onVideoSizeChanged(int width, int height) {
		if(width < 0 || height < 0)
			return;
		// The player's own size is preferred; the arguments are used only when the player reports
		// a zero dimension or no player exists.
		if(m_MediaPlayer != null) {
			m_nVideoWidth = m_MediaPlayer.getVideoWidth();
			m_nVideoHeight = m_MediaPlayer.getVideoHeight();
			if(m_nVideoWidth == width && m_nVideoHeight == height)
				return;
			if(m_nVideoWidth == 0 || m_nVideoHeight == 0) {
				m_nVideoWidth = width; 
				m_nVideoHeight = height;
			}			
		} else {
			m_nVideoWidth = width; 
			m_nVideoHeight = height;
		}
		
		// Without a nonzero size there is nothing to scale, and the surface keeps its last layout.
		if(m_nVideoWidth == 0 || m_nVideoHeight == 0)
			return;
		
		float fVideoRate = 1;

		// The four loops step the scale in 0.01 steps so the result stays just under the area in
		// both axes while keeping the aspect ratio. Example: a 640x360 video in a 1080x1500 area
		// grows to about 1.69 for width, then to about 4.17 for height, then shrinks back to about
		// 1.68, giving 1075x604.
		if(m_nVideoSizeMode != VIDEO_SIZE_FULL_SCREEN) {
			// grow past the area, then shrink until the video fits inside it
			while( (int)(m_nVideoWidth*fVideoRate) < m_nPlayerAreaWidth ) {
				fVideoRate += 0.01f;
			}
			
			while( (int)(m_nVideoHeight*fVideoRate) < m_nPlayerAreaHeight ) {
				fVideoRate += 0.01f;
			}
			
			while( (int)(m_nVideoWidth*fVideoRate) >= m_nPlayerAreaWidth ) {
				fVideoRate -= 0.01f;
			}
			
			while( (int)(m_nVideoHeight*fVideoRate) >= m_nPlayerAreaHeight ) {
				fVideoRate -= 0.01f;
			}

			// Compound assignment truncates the scaled float back to int.
			m_nVideoWidth *= fVideoRate;
			m_nVideoHeight *= fVideoRate;
		} else {
			// Full-screen stretches the surface to the area size, so the aspect ratio is not kept.
			m_nVideoWidth = m_nPlayerAreaWidth;
			m_nVideoHeight = m_nPlayerAreaHeight;
		}
		
		m_bIsVideoSizeKnown = true;
						
		Log.d(TAG, String.format("onVideoSizeChanged videoW=%d videoH=%d", m_nVideoWidth, m_nVideoHeight));
		Log.d(TAG, String.format("onVideoSizeChanged AreaW=%d AreaH=%d", m_nPlayerAreaWidth,  m_nPlayerAreaHeight));
		
		if (m_sfHolder != null) {
			ViewGroup.LayoutParams m_lpVideoArea = m_mediaVideoArea.getLayoutParams();
			m_lpVideoArea.width = m_nPlayerAreaWidth;
			// Max keeps the area from shrinking below the video height; a negative MATCH_PARENT or
			// WRAP_CONTENT value becomes the video height.
			m_lpVideoArea.height = Math.max(m_lpVideoArea.height, m_nVideoHeight);
			m_mediaVideoArea.setLayoutParams(m_lpVideoArea);
			m_mediaVideoArea.setVisibility(ViewGroup.VISIBLE);
			
			// The cast holds only when the video area is a RelativeLayout, since the surface's
			// layout params come from the parent it was added to.
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) m_sfView.getLayoutParams();
			rl.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.width = m_nVideoWidth;
			rl.height = m_nVideoHeight;
			m_sfView.setLayoutParams(rl);			
			m_sfView.setVisibility(View.VISIBLE);

			Log.d(TAG, String.format("onVideoSizeUpdate(%d,%d)", m_nVideoWidth, m_nVideoHeight));
		}
		
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");
		m_bIsVideoReadyToBePlayed = true;
		
		if(mediaPlayerListener != null)
			mediaPlayerListener.onPrepared(m_MediaPlayer);
		
		// A width above 1 is taken as having a video track; otherwise the video area is hidden and
		// only sound plays.
		if(m_MediaPlayer.getVideoWidth() > 1) {
			onVideoSizeUpdate();
		} else {
			if(m_mediaVideoArea != null)
				m_mediaVideoArea.setVisibility(ViewGroup.GONE);
		} 
		
		if(m_bAutoStart) {
			play(m_nStartPos);
		} else {
			// pause() acts only on a playing player, so a freshly prepared file waits here for an
			// explicit play().
			pause();
		}
			
		// Cleared so a later prepare does not start by itself unless autoStart is called again.
		m_bAutoStart = false;

		m_MediaPlayer.setScreenOnWhilePlaying(true);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		boolean bRet = false;
		if(mediaPlayerListener != null) {
			bRet = mediaPlayerListener.onError(mp, what, extra);
		} else {
			Log.e(TAG, "onError--->   what:" + what + "    extra:"+ extra);
			// Returning true marks the error as handled, so MediaPlayer does not follow it with
			// onCompletion; with a listener set, its return value decides instead.
			bRet = true;
		}
		
		return bRet;
	}
	
	protected void MPTimeUpdate() {
		Runnable updater = new Runnable() {
	          public void run() {
	             // Rechecked on the handler thread because release() may have nulled the player or
	             // listener after the tick was posted.
	             if (m_MediaPlayer != null && mediaPlayerListener != null) {
	            	 mediaPlayerListener.onChangedTime(m_MediaPlayer, m_MediaPlayer.getCurrentPosition());
	             }	           
	             
	          }       
	      };
	      timeCheckHandler.post(updater);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, String.format("surfaceChanged called %d, %d, %d", format, width, height));		
		m_sfHolder = holder;
		m_bEnableVideo = true;
		
		// The sizes set by _onVideoSizeChanged come back here as the new surface size, and this
		// check ends that resize cycle.
		if(m_nVideoWidth == width && m_nVideoHeight == height)
			return;
		
		// Unlike onVideoSizeUpdate, the width here is the area's measured width rather than the
		// display width.
		m_nPlayerAreaWidth = m_mediaPlayerArea.getMeasuredWidth();
		m_nPlayerAreaHeight = m_mediaPlayerArea.getMeasuredHeight()-m_nVideoInvalidPixel;
		
		_onVideoSizeChanged(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");

		m_bEnableVideo = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed called");
		
		// Stops timer ticks from posting position updates until a new surface arrives; the timer
		// itself keeps running.
		m_bEnableVideo = false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if(mediaPlayerListener != null)
			return mediaPlayerListener.onInfo(mp, what, extra);
		
		// Without a listener, false tells MediaPlayer the info event was not handled.
		return false;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// A player that was not playing is briefly started and paused, leaving it paused at the
		// new position.
		if(!mp.isPlaying()) {
			mp.start();
			mp.pause();
		}
		if(mediaPlayerListener != null)
			mediaPlayerListener.onSeekComplete(mp);
		
		// Re-enables seek(), which clears this flag when it issues a seek.
		m_bEnableSeek = true;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		m_bIsCompleted = true;
		
		if(mediaPlayerListener != null)
			mediaPlayerListener.onCompletion(m_MediaPlayer);
			
		// Completion is reported once per open; _post_init sets the listener again on the next
		// openFile. The listener may already have released this player and made a new one, so
		// the player that completed is the one told.
		mp.setOnCompletionListener(null);		
	}
	
	/**
	 * Does not touch the player itself; _pre_init resets it right after this runs.
	 */
	private void doCleanUp() {	
		clearTimer();
		
		m_nVideoWidth = 0;
		m_nVideoHeight = 0;
		m_bIsVideoSizeKnown = false;
		m_bIsVideoReadyToBePlayed = false;
	}
	
	public boolean isPlaying() {		
		// Reports false when no player exists instead of failing.
		return (m_MediaPlayer == null) ? false : m_MediaPlayer.isPlaying();
	}
	
	public void setOnMediaPlayerListener(OnMediaPlayerListener mediaPlayerListener) {
		this.mediaPlayerListener = mediaPlayerListener;		
	}
	
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
		this.seekCompleteListener = seekCompleteListener;
	}
	
	public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
		this.infoListener = infoListener;
	}

	/**
	 * Get play time of file's . it can used for get the file's total play time.
	 * @return int time amount of milliseconds, or -1 for unknown
	 */	
	public int getDuration() {
		// The -1 appears only without a player; before preparation the value is whatever
		// MediaPlayer reports.
		return (m_MediaPlayer == null) ? -1 : m_MediaPlayer.getDuration();
	}
	
	/**
	 * Get play timing of current playing 
	 * @return int time amount of milliseconds, or -1 for unknown
	 */	
	public int getCurrentTime() {
		return (m_MediaPlayer == null) ? -1 : m_MediaPlayer.getCurrentPosition();
	}
	
	/**
	 * Moves the media to specified time position 
	 * 
	 * @param msec the offset in milliseconds from the start to seek to
	 * @return	-1 : not initialized, -2 : position differs after seek, 0 : success
	 */
	public int seek(int msec) throws NullPointerException {
		// Without a player this returns -1 in every case; otherwise it clears m_bEnableSeek until
		// onSeekComplete sets it back.
		int nRet = 0;
		if((m_MediaPlayer == null)&&(!m_bEnableSeek)) {
			nRet = -1;
		} else {
			m_bEnableSeek = false;
			if(m_MediaPlayer == null) {
				nRet = -1;
			} else {
				m_MediaPlayer.seekTo(msec);
				
				// The position is read right after the asynchronous seekTo call, before
				// onSeekComplete has run.
				if(msec != m_MediaPlayer.getCurrentPosition()) {
					nRet = -2;
				}
			}
		}
		return nRet;
	}
	
	public static int getMaxVolume() {
		return m_audioMng == null ? -1 : m_audioMng.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static int getVolume() {
		return m_audioMng == null ? -1 : m_audioMng.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static int setVolume(int nVol) {
		int value = -1;
		if(m_audioMng == null) {
			value = -1;
		} else {
			// Flag 0 changes the music stream volume without showing the system volume UI; the
			// read-back value, possibly clamped, is returned.
			m_audioMng.setStreamVolume(AudioManager.STREAM_MUSIC, nVol, 0);
			value = m_audioMng.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		return value;
	}
	
	public static void init_audio_manager(Activity context) {
		// Only the first instance's Activity is used to fetch the service.
		if(m_audioMng == null) {
			m_audioMng = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
	}
	
	/**
	 * Change screen status. this method must be called when screen orientation is changed 
	 * 
	 * @param orientation screen orientation
	 */
	public void configurationChanged(int orientation) {
		
		this.orientation = orientation;
		
		if(m_MediaPlayer != null) {		
			// Min and max are assigned by orientation, so measurements taken before the views
			// re-measure still give the right shape. Example: 1080x1500 measured when turning to
			// landscape becomes a 1500x1080 area.
			int x = m_mediaPlayerArea.getMeasuredWidth();
			int y = m_mediaPlayerArea.getMeasuredHeight()-m_nVideoInvalidPixel;
			
			if(orientation == Configuration.ORIENTATION_PORTRAIT) {
				m_nPlayerAreaWidth = Math.min(x, y);
				m_nPlayerAreaHeight = Math.max(x, y);
			} else {
				m_nPlayerAreaWidth = Math.max(x, y);
				m_nPlayerAreaHeight = Math.min(x, y);
			}
			
			_onVideoSizeChanged(0, 0);
			// Only landscape full-screen gets a black background; any other state clears the
			// background resource.
			if(orientation == Configuration.ORIENTATION_LANDSCAPE && m_nVideoSizeMode == VIDEO_SIZE_FULL_SCREEN) {
				if(m_mediaPlayerArea != null)
					m_mediaPlayerArea.setBackgroundColor(Color.BLACK);
			} else {
				if(m_mediaPlayerArea != null)
					m_mediaPlayerArea.setBackgroundResource(0);
			}
		}
	}
	
	/**
	 * All handlers return false, so the detector acts only through the double-tap listener below.
	 */
	protected GestureDetector.OnGestureListener mNullListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	protected GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return MediaPlayerEx.this.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// Moves within a double tap are ignored; only the tap itself and a confirmed single
			// tap reach the listener.
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return MediaPlayerEx.this.onDoubleTap(e);
		}
	};

	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mediaPlayerListener != null) {
			return mediaPlayerListener.onSingleTapConfirmed(e);
		}
		
		return false;
	}
	
	public boolean onDoubleTap(MotionEvent e) {
		if (mediaPlayerListener!=null) {
			return mediaPlayerListener.onDoubleTap(e);	
		}
		
		// Without a listener a double tap is reported as consumed, while a single tap returns
		// false.
		return true;
	}
	
	/**
	 * Read only by onPrepared, so it affects the next preparation; play() also calls it before
	 * reopening a completed file.
	 */
	public void autoStart(int msec) {
		m_bAutoStart = true;
		m_nStartPos = msec;
	}
	
	public void setFullMode(boolean bOnOff) {
		// Only the mode and window flag change here; the new layout appears when
		// _onVideoSizeChanged next runs via surfaceChanged, onVideoSizeUpdate or
		// configurationChanged.
		m_nVideoSizeMode = bOnOff ? VIDEO_SIZE_FULL_SCREEN : VIDEO_SIZE_AUTO_SCALE;
		if(m_context != null) {
			if(bOnOff) {				
				m_context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else {
				m_context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	public boolean hasVideo() {
		// Uses a width above 0, while onPrepared needs a width above 1 before it lays out video.
		return (m_MediaPlayer != null) && (m_MediaPlayer.getVideoWidth() > 0) ? true: false;
	}

}
