package com.privofen.ncg.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.privofen.ncg.jni.OnNcgNotificationListener;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Base for the NCG players. It holds the agent, the host activity, the view area and the user's
 * listeners. Subclasses implement the playback calls.
 */
public abstract class Ncg2Player{
	protected enum ContentPlayType{
		Local,
		HLS,
		ProgressiveDownload,
		NoneDRM
	}
	/**
	 * Holds the user's listeners. The setters below fill it, and subclasses read it when
	 * dispatching events.
	 */
	protected class NcgPlayerListener {
		protected SurfaceHolder.Callback mSurfaceHolderCallback;
		protected OnPreparedListener mPreparedListener;
		protected OnVideoSizeChangedListener mVideoSizeChangedListener;
		protected OnBufferingUpdateListener mBufferingUpdateListener;
		protected OnSeekCompleteListener mSeekCompleteListener;
		protected OnCompletionListener mCompletionListener;
		protected OnErrorListener mErrorListener;
	}

	protected Ncg2AgentImpl mNcgAgent;
	protected NcgPlayerListener mNcgPlayerListener = new NcgPlayerListener();
	protected Activity mActivity;
	protected ViewGroup mPlayerArea;
	protected String mUserID;
	protected String mOrderID = "";
	protected boolean mIsFullscreen;
	/**
	 * Receives agent notifications. Only code 2457 is acted on; every other code is ignored.
	 */
	private OnNcgNotificationListener mOnNcgNotificationListener = new OnNcgNotificationListener() {
		
		@Override
		public void OnNcgNotification(int notifyCode) {
			switch (notifyCode) {
			// Pauses playback, then shows a non-cancelable dialog whose only button finishes the
			// activity. A failed pause is only logged, so the dialog still appears.
			case 2457:
				try {
					pause();
				} catch (Ncg2Exception e1) {
					e1.printStackTrace();
				}
				AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
				b.setTitle("알림")
						.setCancelable(false)
						.setMessage("NCG SDK Trial 버전 입니다.\n1분이 경과되어 재생을 종료합니다.")
						.setPositiveButton("확인",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								mActivity.finish();
							}
						});
				AlertDialog alert = b.create();
				alert.show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only Ncg2AgentImpl is accepted, because the player relies on its extra methods. Any other
	 * Ncg2Agent throws InvalidParameterException. Constructing a player also replaces the agent's
	 * notification listener with this player's.
	 */
	public Ncg2Player(Ncg2Agent ncgAgent, 
			Activity activity, 
			ViewGroup playerArea, 
			String userID){
		// A null agent also fails this instanceof check and is rejected.
		if(!(ncgAgent instanceof Ncg2AgentImpl))
			throw new InvalidParameterException();
		mNcgAgent = (Ncg2AgentImpl)ncgAgent;
		mNcgAgent.setOnNcgNotificationListener(mOnNcgNotificationListener );
		mActivity = activity;
		mPlayerArea = playerArea;
		mUserID = userID;
	}

	/**
	 * Not supported in the base class: always returns -1 unless a subclass overrides it.
	 */
	public int playSpeedControl(int iPlaySeed){
		return -1;
	}
	
	/**
	 * No-op in the base class.
	 */
	public void earComfort(boolean OnOff){}
	
	/**
	 * 플레이어 초기화.
	 * @throws Ncg2Exception
	 */
	public abstract void init() throws Ncg2Exception;
	/**
	 * 플레이어 초기화.
	 *  
	 * @param callback - SurfaceView의 callback listener 전달받아 설정.
	 * @throws Ncg2Exception
	 */
	public abstract void init(SurfaceHolder.Callback callback) throws Ncg2Exception;
	
	/**
	 * 재생할 컨텐츠 경로 세팅
	 * @param path - 로컬 경로, Progressive Download(MP4) URL 전달가능. 
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws Ncg2Exception
	 */
	public abstract void setDataSource(String path) throws IllegalArgumentException, IllegalStateException,
	IOException, Ncg2Exception;
	
	/**
	 * 비동기식 준비
	 * @throws IllegalStateException
	 * @throws Ncg2Exception
	 */
	public abstract void prepareAsync() throws IllegalStateException, Ncg2Exception;

	/**
	 * Seek to current position
	 * @param msec - msec
	 * @throws Ncg2Exception
	 */
	public abstract void seek(int msec) throws Ncg2Exception;
	
	/**
	 * 재생 일시중지
	 * @throws IllegalStateException
	 * @see resume()
	 */
	public abstract void pause() throws Ncg2Exception;
	
	/**
	 * 재생 시작
	 * @throws IllegalStateException
	 */
	public abstract void start() throws Ncg2Exception;
	/**
	 * 재생 재개
	 * @see pause()
	 */
	public abstract void resume() throws Ncg2Exception;
	
	
	/**
	 * stop playback
	 * @throws IllegalStateException
	 * @see reset(), prepareAsync()
	 */
	public abstract void stop() throws Ncg2Exception;
	
	/**
	 * reset playback
	 * @throws Ncg2Exception
	 */
	public abstract void reset()  throws Ncg2Exception;

	/**
	 * Disconnects the object from its native representation and make sure the object can no longer be used.
	 */
	public abstract void release();
	
	/**
	 * Returns the width of the video.
	 * @return the width of the video, or 0 if there is no video, no surface was set, or the width has not been determined yet
	 */
	public abstract int getVideoWidth();
	/**
	 * Returns the height of the video.
	 * @return the height of the video, or 0 if there is no video, no surface was set, or the height has not been
	 * determined yet
	 */
	public abstract int getVideoHeight();
	/**
    *  Gets the duration of the file.
    *  @return the duration in milliseconds, if no duration is available (for example, if streaming live content), -1 is returned. 
    */
	public abstract int getDuration();
	
	/**
	 * Gets the current playback position.
	 * @return the current position in milliseconds
	 */
	public abstract int getCurrentPosition();
	
	/**
	 * Checks whether the MediaPlayer is playing.
	 * @return true if currently playing, false otherwise
	 */
	public abstract boolean isPlaying();

	/**
	 * set full screen mode
	 * @param isFullScreen
	 */
	public abstract void setFullScreen(boolean isFullScreen);
	/**
	 * Reflects the value last stored by a subclass's setFullScreen. It is false until then.
	 */
	public boolean isFullScreen(){
		return mIsFullscreen;
	}
	
	/**
	 * Stores the callback without registering it on any surface. Subclasses decide when to use it.
	 */
	protected void setSurfaceHolderCallbackListener(SurfaceHolder.Callback listener){
		mNcgPlayerListener.mSurfaceHolderCallback = listener;
	}
	/**
	 * Interface definition for a callback to be invoked when the media source is ready for playback.
	 */
	public interface OnPreparedListener {
		/**
		 * Called when the media file is ready for playback.
		 * @param player - the MediaPlayer that is ready for playback
		 */
	    void onPrepared(Ncg2Player player);
	}
	
	/**
	 * 
	 * Interface definition of a callback to be invoked when the video size is known or updated.
	 *
	 */
	public interface OnVideoSizeChangedListener{
		/**
		 * Called to indicate the video size
		 * @param player - the MediaPlayer associated with this callback
		 * @param width - the width of the video
		 * @param height -  the height of the video
		 */
		void onVideoSizeChanged(Ncg2Player player, int width, int height);
	}
	
	/**
	 * Interface definition of a callback to be invoked indicating buffering status of a media resource being streamed over a network.
	 */
	public interface OnBufferingUpdateListener {
		/**
		 * Called to update status in buffering a media stream received through progressive HTTP download.
		 * @param player - the MediaPlayer this update pertains to
		 * @param percent - the percentage (0-100) of the content that has been buffered or played thus far
		 */
	    void onBufferingUpdate(Ncg2Player player, int percent);
	}

	/**
	 * Called when a seek started with seek() has finished.
	 */
	public interface OnSeekCompleteListener {
		void onSeekComplete(Ncg2Player player);
	}
	
	public interface OnCompletionListener {
		/**
		 * Called when the end of a media source has been reached during playback.
		 * @param player - the MediaPlayer that reached the end of the file 
		 */
	    void onCompletion(Ncg2Player player);
	}
	
	public interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 * @param player - the MediaPlayer the error pertains to 
		 * @param what - the type of error that has occurred: MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_SERVER_DIED 
		 * @param extra - an extra code, specific to the error. Typically implementation dependant.	
		 * @return True if the method handled the error, false if it didn't.
		 * Returning false, or not having an OnErrorListener at all, will cause the OnCompletionListener 
		 * to be called.(see onCompletion())
		 */
	    boolean onError(Ncg2Player player, int what, int extra);
	}

	
	/**
	 * Sets the listener to be called when the media source is ready for playback.
	 * @param listener the callback that will be run 
	 */
	public void setOnPreparedListener(OnPreparedListener listener){
		// Passing null clears the listener. Events are then not forwarded.
		mNcgPlayerListener.mPreparedListener = listener;
	}
	
	/**
	 * Sets the listener to be called when an error has occurred that caused playback to stop or could not be started.
	 * @param listener the callback that will be run
	 */
	public void setOnErrorListener(OnErrorListener listener){
		// Passing null clears the listener. Subclasses then report the error as unhandled.
		mNcgPlayerListener.mErrorListener = listener;
	}
	
	/**
	 * Sets the listener to be called when a seek operation has completed.
	 * @param listener the callback that will be run
	 */
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener){
		mNcgPlayerListener.mSeekCompleteListener = listener;
	}
	
	/**
	 * Sets the listener to be called when a playback has reached the end of the media source.
	 * @param listener the callback that will be run
	 */
	public void setOnCompletionListener(OnCompletionListener listener){
		mNcgPlayerListener.mCompletionListener = listener;
	}
	
	/**
	 * Sets the listener to be called when media streamed over a network has become buffered.
	 * @param listener
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener){
		mNcgPlayerListener.mBufferingUpdateListener = listener;
	}
	
	/**
	 * 재생 횟수 차감 및 안내 메시지 표시. 기본 구현은 아무 동작도 하지 않음.
	 */
	protected void descremntPlayCountAndShowMsg(){
		
	}
	/**
	 * 구매한 경우 OrderID를 설정하도록 함.
	 * @param oid OrderID
	 */
	public void setOrderID(String oid) {
		// A default of "" rather than null keeps the order ID usable before any purchase is set.
		mOrderID = oid;
	}
}
