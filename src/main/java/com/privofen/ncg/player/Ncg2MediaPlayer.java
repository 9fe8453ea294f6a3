/*
 * Extends the platform MediaPlayer so that NCG-protected content is opened through the shared
 * Ncg2AgentImpl singleton and handed to the player as a playable path. Plain local files and HTTP
 * URLs pass straight through. The constructor installs an internal prepared listener on the
 * superclass. The overridden setOnPreparedListener only stores the caller's listener, which the
 * internal one calls after its NCG step.
 */
package com.privofen.ncg.player;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

import util.inka.co.kr.InkaUtil;

public class Ncg2MediaPlayer extends MediaPlayer {
	private MediaPlayer.OnPreparedListener mOnPreparedListenerCallback;
	private boolean mIsNCGFile;
	
	/**
	 * Field initializers run before this constructor body, so mOnPreparedListener is already set
	 * when it is registered here.
	 */
	public Ncg2MediaPlayer(){
		super.setOnPreparedListener(mOnPreparedListener);
	}
	

	@Override
	public void setOnPreparedListener(OnPreparedListener prepareListener) {
		mOnPreparedListenerCallback = prepareListener;
	}

	public void setNcgDataSource(String path) throws ExceptionInInitializerError,
			IOException, IllegalArgumentException, IllegalStateException {
		String playFilename = path;
		// The decoded form is used only for the NCG check, and openNcgContent still receives the
		// raw path.
		if(InkaUtil.isHttp(path)){
			playFilename = URLDecoder.decode(path);
		}
		Ncg2AgentImpl ncgAgent = Ncg2AgentImpl.getInstance();
		mIsNCGFile = ncgAgent.isNcgContent(playFilename);
		if(mIsNCGFile){
			int result = ncgAgent.openNcgContent(path);
			if(result != 0)
				throw new ExceptionInInitializerError("Failed to open NCG content, ErrorCode : " + Integer.toHexString(result));
			result = ncgAgent.setLicense();
			if(result != 0)
				throw new ExceptionInInitializerError("Invalid License, ErrorCode : " + Integer.toHexString(result));
			String ncgPlayURL = ncgAgent.getLegacyNcgAgent().NCG_GetContentsPathToPlay();
			if(ncgPlayURL == null || ncgPlayURL.length() == 0)
				throw new ExceptionInInitializerError("NCG_GetContentsPathToPlay() Failed!");
			super.setDataSource(ncgPlayURL);
		}else if(!InkaUtil.isHttp(path)){
			File file = new File(path);
			// The stream is closed in finally once its descriptor has been handed to the player.
			FileInputStream fis = new FileInputStream(file);
			try {
				setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
		}else{
			setDataSource(path);
		}
	}
	
	@Override
	public void release() {
		// Closes the content held by the shared agent singleton, then releases the player.
		Ncg2AgentImpl.getInstance().closeNcgContent();
		super.release();
	}

	private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {		
		@Override
		public void onPrepared(MediaPlayer mp) {
			if(mIsNCGFile){
				Ncg2AgentImpl ncgAgent = Ncg2AgentImpl.getInstance();
				ncgAgent.getRemainPlayCount();
			}
			if(mOnPreparedListenerCallback != null)
				mOnPreparedListenerCallback.onPrepared(mp);
		}
	};

}
