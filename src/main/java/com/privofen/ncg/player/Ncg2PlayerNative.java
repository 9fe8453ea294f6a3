/*
 * Plays local files and HTTP progressive-download sources through an Android MediaPlayer held by
 * composition, including NCG-protected content that the shared agent resolves to a playable path.
 * init must run first: it adds a RelativeLayout holding a SurfaceView at index 0 of the player
 * area, creates the MediaPlayer, and registers this object as its prepared, error, seek,
 * completion and buffering listener. Each MediaPlayer callback is forwarded to the matching
 * listener in mNcgPlayerListener, passing this wrapper rather than the MediaPlayer. After release
 * the player field is null, so most controls do nothing and getters return -1 or false.
 */
package com.privofen.ncg.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.InvalidParameterException;

import util.inka.co.kr.InkaUtil;

/**
 * NCG2DRM - Local 및 HTTP Progressive Download 플레이어 클래스.
 * Android MediaPlayer를 컴포지션으로 사용하여 구현함.
 *
 */
class Ncg2PlayerNative extends Ncg2Player implements MediaPlayer.OnPreparedListener,
													MediaPlayer.OnErrorListener, 
													MediaPlayer.OnSeekCompleteListener, 
													MediaPlayer.OnCompletionListener, 
													MediaPlayer.OnBufferingUpdateListener{
	private static final String TAG = "NcgPlayer";

	private MediaPlayer mMediaPlayer = null;
	
	/**
	 * Set by setDataSource, and onPrepared checks it to decide whether to consult the remaining
	 * play count.
	 */
	protected boolean mIsNCGFile = false;
	protected SurfaceView mSurfaceView = null;
	protected SurfaceHolder mSurfaceHolder = null;
	protected boolean m_surfaceCreated = false;
	/**
	 * Optional caller callback from init(callback); each surface event is handled internally first
	 * and then forwarded here.
	 */
	SurfaceHolder.Callback mSurfaceViewCallbackNotify;
	/**
	 * Latest surface size from surfaceChanged, which stays -1 until the first change.
	 */
	protected int m_surface_w=-1;
	protected int m_surface_h=-1;
	
	public Ncg2PlayerNative(Ncg2Agent ncgAgentEx, Activity activity,
			ViewGroup viewGroup, String userID) {
		super(ncgAgentEx, activity, viewGroup, userID);
	}

	

	@Override
	public void init() {
		// Passing null means surface events are handled internally with no caller notification.
		init(null);
	}
	SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			m_surfaceCreated = false;
			mSurfaceHolder = holder;
			if(mSurfaceViewCallbackNotify != null)
				mSurfaceViewCallbackNotify.surfaceDestroyed(holder);
			
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			// Attaches the display as soon as the surface exists, unless release has already
			// dropped the player.
			if(mMediaPlayer != null)
				mMediaPlayer.setDisplay(mSurfaceHolder);
			
			m_surfaceCreated = true;
			if(mSurfaceViewCallbackNotify != null)
				mSurfaceViewCallbackNotify.surfaceCreated(holder);
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			m_surface_w = width;
			m_surface_h = height;
			if(mSurfaceViewCallbackNotify != null)
				mSurfaceViewCallbackNotify.surfaceChanged(holder, format, width, height);
		}
	};
	
	@Override
	public void init(SurfaceHolder.Callback callback)  {
		// The layout is inserted at index 0, so it is drawn beneath any views already in the
		// player area.
		RelativeLayout layout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(layoutParams);
		mPlayerArea.addView(layout, 0);
		
		mSurfaceViewCallbackNotify = callback;
		mSurfaceView = new SurfaceView(mActivity);
		layout.addView(mSurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceViewCallback);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setKeepScreenOn(true);
		// The player is created only here, so every other method depends on init having run.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(Ncg2PlayerNative.this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
	}
	
	@Override
	public void setDataSource(String path) throws IllegalArgumentException,
			IllegalStateException, IOException, Ncg2Exception {
		// Without init the player is null, and a null or empty path is rejected before any agent
		// call.
		if(mMediaPlayer == null || path == null || path.length() == 0)
			throw new InvalidParameterException();
		String playFilename = path;
		mIsNCGFile = false;
		// HTTP URLs are decoded only for the NCG check; openNcgContent and the final setDataSource
		// use the original path unless NCG resolution replaces it.
		if(InkaUtil.isHttp(path)){
			playFilename = URLDecoder.decode(path);
		}
		mIsNCGFile = mNcgAgent.isNcgContent(playFilename);
		// For NCG content the code opens the content, applies the license, then asks for the
		// playable path. A non-zero result aborts with its code in hex, for example 26 shown as
		// "1a". A license failure raises Ncg2InvalidLicenseException instead.
		if(mIsNCGFile){
			int result = mNcgAgent.openNcgContent(path);
			if(result != 0)
				throw new Ncg2Exception("Failed to open NCG content, ErrorCode : " + Integer.toHexString(result));
			result = mNcgAgent.setLicense();
			if(result != 0)
				throw new Ncg2InvalidLicenseException("Invalid License, ErrorCode : " + Integer.toHexString(result));
			// The resolved path replaces the argument and falls through to the setDataSource call
			// at the end.
			path = mNcgAgent.getLegacyNcgAgent().NCG_GetContentsPathToPlay();
			if(path == null || path.length() == 0)
				throw new Ncg2Exception("NCG_GetContentsPathToPlay() Failed!");
		}else if(!InkaUtil.isHttp(path)){
			// Local non-NCG files go in as a file descriptor, and the stream is closed in finally.
			// The early return then skips the path-based call.
			File file = new File(path);
			FileInputStream fis = new FileInputStream(file);
			try {
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			return;
		}
		// Reached for resolved NCG paths and for plain HTTP URLs.
		mMediaPlayer.setDataSource(path);
	}
	/**
	 * Scales the surface to the largest size within the given area that keeps the video's aspect
	 * ratio, stepping the factor by 0.01, then centers the surface and fixes the holder's buffer
	 * size. Example: a 640x480 video in a 1280x720 area grows div to about 2.0 for width. The
	 * height loop is skipped because 960 already exceeds 720. Div then shrinks to about 1.5,
	 * giving roughly 960x720.
	 */
	private void setVideoLayout(int nAreaWidth,int nAreaHeight) {
		float div=1.0f;
		int nVideoWidth=mMediaPlayer.getVideoWidth();
		int nVideoHeight=mMediaPlayer.getVideoHeight();
		
		// Returns unchanged until the player knows the video size, since the scaling loops need
		// non-zero dimensions.
		if(nVideoWidth==0.0 || nVideoHeight == 0.0)
		{
			return;
		}
		Log.d(TAG,String.format("setVideoLayout videoW=%d videoH=%d",nVideoWidth,nVideoHeight));
		
		// 영역에 맞도록 배율을 0.01 단위로 조정
		while(((int)(nVideoWidth*div))<nAreaWidth)
		{
			div+=0.01f;
		}
		while(((int)(nVideoHeight*div))<nAreaHeight)
		{
			div+=0.01f;
		}
		// After growing to cover both sides, these loops shrink until neither side exceeds the
		// area, so the tighter side decides the final factor.
		while(((int)(nVideoWidth*div))>nAreaWidth)
		{
			div-=0.01f;
		}
		while(((int)(nVideoHeight*div))>nAreaHeight)
		{
			div-=0.01f;
		}
		Log.d(TAG,String.format("setVideoLayout AreaW=%d AreaH=%d",nAreaWidth,nAreaHeight));
		int w=(int)(nVideoWidth*div);
		int h=(int)(nVideoHeight*div);
		Log.d(TAG,String.format("setVideoLayout AreaW=%d AreaH=%d",w,h));
		RelativeLayout.LayoutParams rl=(RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
		rl.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		rl.width = w;
		rl.height= h;
		
		mSurfaceView.setLayoutParams(rl);
		mSurfaceView.setVisibility(View.VISIBLE);
		
		
		// Matches the surface buffer to the laid-out size.
		mSurfaceHolder.setFixedSize(w, h);
		
     }  

	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
			// Using the video's own size as the area keeps div at 1.0, so the surface is laid out
			// at native size; for example, 640x360 stays 640x360.
			int x=mMediaPlayer.getVideoWidth();
			int y=mMediaPlayer.getVideoHeight();
			setVideoLayout(x, y);
			if(mIsNCGFile){
				// A count of -1 skips the decrement hook. Any other value calls
				// descremntPlayCountAndShowMsg, which does nothing in the base class.
				int remainingCount = mNcgAgent.getRemainPlayCount();
				if(remainingCount != -1){
					descremntPlayCountAndShowMsg();
				}
			}
			if(mNcgPlayerListener.mPreparedListener != null)
				mNcgPlayerListener.mPreparedListener.onPrepared(this);
			mMediaPlayer.setScreenOnWhilePlaying(true);
		
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Without a listener this returns false, which MediaPlayer treats as unhandled and follows
		// with onCompletion.
		return mNcgPlayerListener.mErrorListener != null ? mNcgPlayerListener.mErrorListener.onError(this, what, extra) : false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d(TAG, "onSeekComplete");
		if(mNcgPlayerListener.mSeekCompleteListener != null)
			mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mNcgPlayerListener.mCompletionListener != null)
			mNcgPlayerListener.mCompletionListener.onCompletion(this);
	}


	@Override
	public void prepareAsync() throws IllegalStateException {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void seek(int msec)  {
		if(mMediaPlayer != null){
			mMediaPlayer.seekTo(msec);
		}
	}


	@Override
	public void pause() throws IllegalStateException {
		if(mMediaPlayer != null){
			mMediaPlayer.pause();
		}
	}

	@Override
	public void start() throws IllegalStateException {
		if(mMediaPlayer != null){
			mMediaPlayer.start();
		}
	}

	@Override
	public void stop() throws IllegalStateException {
		if(mMediaPlayer != null)
			mMediaPlayer.stop();
	}

	@Override
	public void release() {
		if(mMediaPlayer != null){
			// Content on the shared agent is closed before the player is released. Nulling the
			// field makes a second release a no-op.
			mNcgAgent.closeNcgContent();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public int getVideoWidth() {
		// -1 signals that no player exists, distinct from the 0 that MediaPlayer reports before
		// the size is known.
		return mMediaPlayer == null ? -1 : mMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer == null ? -1 : mMediaPlayer.getVideoHeight();
	}

	@Override
	public int getCurrentPosition() {
		return mMediaPlayer == null ? -1 : mMediaPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying()  {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(mNcgPlayerListener.mBufferingUpdateListener != null)
			mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(this, percent);
	}



	@Override
	public int getDuration() {
		return mMediaPlayer == null ? -1 : mMediaPlayer.getDuration();
	}
	

	/**
	 * Sizes the surface for the current system orientation: full screen uses the display size,
	 * otherwise the video's own size.
	 */
	@Override
	public void setFullScreen(boolean isFullScreen) {
		if(mMediaPlayer != null){
			int w=getVideoWidth();
	        int h=getVideoHeight();
	        
			int screenWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		    int screenHeight= mActivity.getWindowManager().getDefaultDisplay().getHeight();
		    
			
			int m_mplayer_w = mPlayerArea.getMeasuredWidth();
			int m_mplayer_h = mPlayerArea.getMeasuredHeight();
			
			Configuration config = Resources.getSystem().getConfiguration();
			Log.d(TAG,String.format("onConfigurationChanged %d m_mplayer_w=%d m_mplayer_h=%d", config.orientation,m_mplayer_w,m_mplayer_h));
	        mIsFullscreen = isFullScreen;
			switch (config.orientation) {
				 case Configuration.ORIENTATION_PORTRAIT:
					 // In portrait, the display height and width are passed in swapped order as
					 // the area.
					 if(mIsFullscreen)
						 setVideoLayout(screenHeight,screenWidth);
					 else
				         setVideoLayout(w,h);
					 break;
				 case Configuration.ORIENTATION_LANDSCAPE:
					 if(mIsFullscreen)
						 setVideoLayout(screenWidth,screenHeight);
					 else
				         setVideoLayout(w,h);
					 break;
				 // Other orientation values leave the layout unchanged, though mIsFullscreen has
				 // already been updated.
				 default:
					 break;
			}
		}
	}



	@Override
	public void resume() {
		// Resume is start on the same MediaPlayer, so playback continues from the paused position.
		this.start();
	}



	@Override
	public void reset()  {
		// Reset keeps the MediaPlayer instance, so setDataSource can be called again without
		// another init.
		if(mMediaPlayer != null)
			mMediaPlayer.reset();
	}

}
