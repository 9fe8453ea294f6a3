/*
 * Callback set for a media-player user. It covers load, prepare, completion, error and info
 * events, seek completion, time updates in milliseconds, and single- and double-tap gestures.
 */
package code.inka.co.kr;

import android.media.MediaPlayer;
import android.view.MotionEvent;

public interface OnMediaPlayerListener
{
	public void onCompletion(MediaPlayer mp);
	
	/**
	 * 파일을 로딩하기전에 호출.
	 */
	public void onReadyToLoadFile(MediaPlayer mp);
	public void onPrepared(MediaPlayer mp);
	public boolean onError(MediaPlayer mp, int what, int extra);
	public boolean onInfo(MediaPlayer mp, int what, int extra);
	
	public boolean onDoubleTap(MotionEvent e);
	public boolean onSingleTapConfirmed(MotionEvent e);

	public void onSeekComplete(MediaPlayer mp);
	
	public void onChangedTime(MediaPlayer mp, int time/*millisec*/);
}
