/*
 * Drives a media player screen for one content item or a list of items. setItem binds the shared
 * player views and creates a fresh NcgMediaPlayer, then the player's callbacks carry the item
 * forward: onReadyToLoadFile opens the file and arms a timeout, onPrepared starts playback and an
 * LMS_Module, onChangedTime updates the time bar, A-B loop and LMS progress, and onCompletion
 * either repeats the item or closes the player. hidePlayerArea saves the item's playing time or
 * LMS progress and tears the player down. Incoming calls pause playback and resume it afterwards.
 * Callers construct the controller, call setItem, and call release when done.
 */
package draterio.inka.co.kr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import code.inka.co.kr.LMS_Module;
import code.inka.co.kr.OnMediaPlayerListener;

import java.util.ArrayList;

/**
 * One instance handles phone-state, seek-bar, player, click, long-click and touch events, so all
 * player screen events meet the same fields (contentItem, mplayer, lms_module and the repeat
 * flags).
 */
public class MediaPlayerController extends PhoneStateListener implements SeekBar.OnSeekBarChangeListener, OnMediaPlayerListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	protected Activity appMain = null;
	protected Activity context = null;
	protected int contentItemIdx = 0;
	/**
	 * How long in milliseconds the open timeout waits for onPrepared before it treats the open as
	 * failed; being static, it is shared by every controller.
	 */
	protected static int PLAY_WAIT_TIME = 20000; 
	/**
	 * Replaced in init by the user id, and passed to openFile with each file.
	 */
	protected String m_strUserId = "sampleuser"; 
	protected TelephonyManager telephonyMng = null;
	
	/**
	 * A new player is created for each item in setItem and released and nulled in hidePlayerArea
	 * and release, which is why most callbacks test it for null.
	 */
	protected NcgMediaPlayer mplayer = null;
	/**
	 * Created in onPrepared's delayed runnable with the duration in whole seconds, fed the
	 * position in onChangedTime, and released when the player hides, the item changes or the
	 * controller is released.
	 */
	protected LMS_Module lms_module = null;
	/**
	 * Shown again whenever the player area is hidden.
	 */
	protected ViewGroup listLayout = null;
	
	// 비디오 화면 영역
	protected ViewGroup playerArea = null;
    protected ViewGroup videoArea = null;
    protected ViewGroup playerTopCtrl = null;
    protected ViewGroup playerBottomCtrl = null;

    protected LinearLayout ctrlRepeatArea = null; 
    
	// 컨트럴 버튼
    protected ToggleButton btnPlayPause = null;
    protected ToggleButton btnFullScreen = null;
    protected Button btnPrev = null;
    protected Button btnNext = null;
    protected Button btnRepeatDispChange = null;
    protected Button btnRepeatCntChange = null;
    protected Button hideButton = null;
    protected Button btnPlayDone = null;
    
    protected TextView lbTitle = null;
    protected TextView lbCurrentTime = null;
    protected TextView lbPlayingTime = null;
    protected SeekBar sbTimeBar = null;
    
    protected ImageView imgIntroduce= null;
    protected ImageView imgMeRCNum= null;

	/**
	 * Set once a held prev/next seek has fired, so the touch-up that follows does not also run the
	 * normal skip-to-item click.
	 */
	protected boolean m_bIsLoopSeekMode = false;
	/**
	 * The last orientation passed to onConfigurationChanged; the controls hide automatically only
	 * when it is landscape.
	 */
	protected int orientation = Configuration.ORIENTATION_PORTRAIT;
	protected boolean m_bShowPlayerCtrl = true;
	/**
	 * Counts down once per onChangedTime call in landscape, and the controls hide when it drops
	 * below zero; showPlayerController(true) sets it back to 50.
	 */
	protected int m_nShowPlayerCnt = 50; 
	/**
	 * Extra plays still to come for the current item, kept between 0 and 4; the repeat image shown
	 * is the count plus one.
	 */
	protected int m_nRepeatCount = 0;
	protected boolean m_bIsFirstRun = true;
	/**
	 * One-shot flag: when set, the next onSeekComplete pauses playback, and every seek completion
	 * clears it.
	 */
	protected boolean m_bOnRunSeekComplet = false;
	/**
	 * True only while both A and B points of the repeat section are set; onChangedTime loops the
	 * section only then.
	 */
	protected boolean m_bOnSetRepeatArea = false;
	/**
	 * Remembers whether playback was running when a call rang, so the idle state resumes playback
	 * only if the call interrupted it.
	 */
	protected boolean m_bOnCallRingingMpState = false;
	/**
	 * Stays -1 when the boolean constructor is used, which matches neither the bookmark branch nor
	 * the LMS branch.
	 */
	protected int m_nCateType = -1;
	
	/**
	 * The list that prev/next walk; every element is cast to ItemContent, and m_playIndex is the
	 * position of the current item.
	 */
	protected ArrayList<Object> playList = null;
	protected int m_playIndex = -1;
	/**
	 * Set to true by the list form of setItem; setFullScreen reads it to choose which way to step
	 * m_playIndex.
	 */
	protected boolean bDirectRight = true;	// 앞 버튼누름

	/**
	 * An outside listener that receives every click after this class has handled it.
	 */
	protected View.OnClickListener m_OnClickListener = null;

	protected ItemContent contentItem;
	protected Toast m_toast = null;

	// 재생 파일의 모든 이벤트가 이루어지지 않았을 경우, 메시지를 띄워주고 재생화면을 닫는다.
	protected Handler m_hMediaOpenCheckHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			G.hideProgressDialog();
			hidePlayerArea();
			Util.showSimpleMsg(appMain, String.format("'%s' 파일 재생에 실패 하였습니다.", contentItem.name));
			m_hMediaOpenCheckHandler.removeMessages(0x1234);			
			// extra == -1 takes onError's cleanup branch, and its second hidePlayerArea call
			// returns at once because the area is already GONE.
			onError(null, -1, -1);
		}

	};		 
	

	
	/**
	 * The category picks the bookmark start position and decides whether hiding the player saves
	 * LMS progress or playing time.
	 */
	public MediaPlayerController(Activity context, ViewGroup listLayout, int cate_type) {

		appMain = G.getAppMainActivity();
		this.context = context;
		this.listLayout = listLayout;
		m_nCateType = cate_type;
		init(G.getUserID(context));
	}
	
	/**
	 * When bNotUsedAppMain is true, the passed activity replaces the one from G for every view
	 * lookup and orientation request.
	 */
	public MediaPlayerController(Activity context, ViewGroup listLayout, boolean bNotUsedAppMain) {

		appMain = G.getAppMainActivity();
		if (bNotUsedAppMain)
			appMain = context;
		this.context = context;
		this.listLayout = listLayout;
		init(G.getUserID(context));
	}

	/**
	 * Looks up the player views in appMain. videoArea, playerTop and playerBottom are used without
	 * null checks, so they must exist in that layout. The hide button is looked up in context
	 * instead.
	 */
	private void init(String userID)
	{
		
		appMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		playerArea = (ViewGroup)appMain.findViewById(R.id.MyMediaPlayArea);
		videoArea = (ViewGroup)appMain.findViewById(R.id.videoArea);
		playerTopCtrl = (ViewGroup)appMain.findViewById(R.id.playerTop);
		playerBottomCtrl = (ViewGroup)appMain.findViewById(R.id.playerBottom);
		ctrlRepeatArea = (LinearLayout)appMain.findViewById(R.id.ctrlRepeatArea);
		
		lbTitle = (TextView)appMain.findViewById(R.id.playerTitleLb);
		lbCurrentTime = (TextView)appMain.findViewById(R.id.currentTimeLb);
		lbPlayingTime = (TextView)appMain.findViewById(R.id.playingTimeLb);
		sbTimeBar = (SeekBar)appMain.findViewById(R.id.timeSb);

		imgIntroduce = (ImageView)appMain.findViewById(R.id.imgIntroduce);
		imgMeRCNum = (ImageView)appMain.findViewById(R.id.imgMeRCNum);

		// 뒤로가기 아이콘
		hideButton = findBtnOnClickListener(context, R.id.hideButton);
		
		takePlayerControls();

		// 미디어 영역 크기 조절
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoArea.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ABOVE, R.id.playerTop);
		lp.width = RelativeLayout.LayoutParams.FILL_PARENT; 
		lp.height = 100;
		videoArea.setLayoutParams(lp);

		m_strUserId = userID; 
		
		// Call Manager 등록
		telephonyMng = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Causes onCallStateChanged to be called; release passes LISTEN_NONE to stop these calls.
		telephonyMng.listen(this, PhoneStateListener.LISTEN_CALL_STATE);

		// 토스트 메시지 옵젝 생성
		m_toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}
	
	
	// The player views are shared by every screen's controller: the one that starts an item
	// takes their listeners, and MainScreen's currentActivity (release clears it).
	private void takePlayerControls() {
		Activity main = G.getAppMainActivity();
		if (main != null) {
			if (main.getClass().equals(MainScreen.class)) {
				((MainScreen)main).currentActivity = context;	
			}
		}
		// With these touch listeners, onTouch returns true for the control bars, so touches on
		// them are consumed there.
		playerTopCtrl.setOnTouchListener(this);
		playerBottomCtrl.setOnTouchListener(this);
		if (ctrlRepeatArea != null) {
			ctrlRepeatArea.setOnTouchListener(this);
		}
		
		// Each button found here gets click, long-click and touch listeners; prev and next rely on
		// the touch listener to tell a tap from a hold.
		btnPrev = findBtnOnClickListener(R.id.prevBtn);
		btnNext = findBtnOnClickListener(R.id.nextBtn);
		btnRepeatDispChange = findBtnOnClickListener(R.id.repeatChangeBtn);
		btnRepeatCntChange = findBtnOnClickListener(R.id.repeatNumberBtn);
		btnPlayPause = (ToggleButton)findBtnOnClickListener(R.id.playPauseBtn);
		btnFullScreen = (ToggleButton)findBtnOnClickListener(R.id.fullScreenBtn);
		if (sbTimeBar != null) {
			sbTimeBar.setOnSeekBarChangeListener(this);
		}
		btnPlayDone = findBtnOnClickListener(R.id.playDone);
	}
	
	
	// 전화왔을 때 처리
	// override the onCallStateChanged method of PhoneStateListener
	public void onCallStateChanged(int state, String incomingNumber) {
	    // Ringing pauses only running playback and records that it did; idle resumes only in that
	    // case. Example: if the user had paused, the flag is false and idle does nothing. Off-hook
	    // matches no case, so playback stays paused until idle.
	    switch (state) {
	    	// Idle, phone is hanged up
		    case TelephonyManager.CALL_STATE_IDLE:
		    	if (mplayer != null && m_bOnCallRingingMpState) {
		    		mplayer.play();
		    	}
		    	m_bOnCallRingingMpState = false;
		        break;
		    // Ringing
		    case TelephonyManager.CALL_STATE_RINGING:
		    	if (mplayer != null) {
		    		m_bOnCallRingingMpState = mplayer.isPlaying();
		    		if (m_bOnCallRingingMpState) {
		    			mplayer.pause();
		    		}
		    	}
		        break;
	    };
	}	
	
	/**
	 * Hides the player first, so progress is saved while mplayer and lms_module still exist. The
	 * null checks that follow cover the case where the area was already hidden and those objects
	 * were never torn down.
	 */
	public void release()
	{
		hidePlayerArea();
		
		if (mplayer != null) {
			mplayer.setFullMode(false);
			mplayer.release();
		}
		mplayer = null;

		if (lms_module != null) {
			lms_module.release();
		}
		lms_module = null;
		
		if (appMain.getClass().equals(MainScreen.class)) {
			((MainScreen)appMain).currentActivity = null;
		}
		telephonyMng.listen(this, PhoneStateListener.LISTEN_NONE);
	}
	
	
	public void onResume()
	{
	}
	
	public void onStop()
	{
	}
	
	/**
	 * Consumes back only while the player reports playback: it leaves full screen if that is on,
	 * otherwise it closes the player. It returns false in all other cases so the caller handles
	 * back.
	 */
	public boolean onBackPressed()
	{
		if (mplayer != null && mplayer.isPlaying()) {
			if (btnFullScreen.isChecked()) {
				fullScreen(false);
				btnFullScreen.setChecked(false);
			} else {
				hidePlayerArea();
			}
			return true;
		}
		return false;
	}
	
	public void setOnClickListener(View.OnClickListener onCLickListener) {
		m_OnClickListener = onCLickListener;
	}
	private Button findBtnOnClickListener(int resID) {
		return findBtnOnClickListener(appMain, resID);
	}
	/**
	 * Returns null when resID is not in act's layout, and then registers no listeners.
	 */
	private Button findBtnOnClickListener(Activity act, int resID) {
		
		Button btn = (Button)act.findViewById(resID);
		if (btn != null) {
			btn.setOnClickListener(this);
			btn.setOnLongClickListener(this);
			btn.setOnTouchListener(this);
		}
		return btn;
	}
	
	
	// 화면 전환 설정에 따른 설정값 설정
    public void onConfigurationChanged(Configuration newConfig) {
    	
		// Portrait places the video above the top bar at its natural size; landscape fills the
		// parent. Any NullPointerException, for example mplayer being null before the first
		// setItem, ends the method early and skips showPlayerController.
		try {
			orientation = newConfig.orientation;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.ABOVE, R.id.playerTop);
				lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT; 
				lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			} else {
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				lp.width = RelativeLayout.LayoutParams.FILL_PARENT; 
				lp.height = RelativeLayout.LayoutParams.FILL_PARENT;
			}
			videoArea.setLayoutParams(lp);
			
			mplayer.configurationChanged(newConfig.orientation);
			
			// In landscape this shows the controls and restarts their hide countdown.
			showPlayerController(true);
			
		} catch (NullPointerException e) {}
    }
	
    
    // 컨텐츠 파일 재생 시간 갱신
	public void updateContentItem(ItemContent item) {
		// Saves the playing time to the folder database, adds the item to the played list and,
		// when the screen is a MyContentView, refreshes its list.
		if (item != null) {
			G.getMyFolderDB().updateContentTime(item);
			PlayedListScreen.setPlayedList(context, item);
			if (context.getClass().equals(MyContentView.class)) {
				((MyContentView)context).UpdateList(false);		
			}
		}
	}

	
	// 컨텐츠 파일 재생 시간 확인 (LMS)
	public void updateContentLms(ItemContent item) {
		// Same as updateContentItem but stores LMS progress, and refreshes no list.
		if (item != null) {
			G.getMyFolderDB().updateContentLms(item);
			PlayedListScreen.setPlayedList(context, item);
		}
	}
	
	
	// 재생 파일 설정
	public boolean setItem(ItemContent item) {
		return setItem(item, false);
	}
	
	
	/**
	 * Resets the repeat section, disables the controls until the new file is prepared, and
	 * replaces the player. The file loads 500 ms later through SendOnReadyToLoadFile, which leads
	 * back to onReadyToLoadFile. Returns true only when Init succeeds and playerArea exists. item
	 * must be non-null because its fields are written at once.
	 */
	protected boolean setItem(ItemContent item, boolean playOnly) {

		boolean bResult = false;
		takePlayerControls();

		// 기존 데이타와 다른 item 만 적용
		if (contentItem != item) {
			contentItem = null;
			contentItem = item;
		}				
		
		// 반복 재생 구간 초기화
		contentItem.start_time = -1;
		contentItem.end_time = -1;
		m_bIsFirstRun = true;
		m_bOnSetRepeatArea = false;
		// Shows the remaining repeat count: 0 maps to the first image and 4 to the fifth; any
		// other value leaves the image as it is.
		switch(m_nRepeatCount) {
			case 0: imgMeRCNum.setImageResource(R.drawable.repeat_num_1); break;
			case 1: imgMeRCNum.setImageResource(R.drawable.repeat_num_2); break;
			case 2: imgMeRCNum.setImageResource(R.drawable.repeat_num_3); break;
			case 3: imgMeRCNum.setImageResource(R.drawable.repeat_num_4); break;
			case 4: imgMeRCNum.setImageResource(R.drawable.repeat_num_5); break;
		}
			
		// These stay disabled until onPrepared and its delayed runnable enable them again.
		if (btnPlayPause != null) btnPlayPause.setEnabled(false);
		if (btnFullScreen != null) {
			btnFullScreen.setEnabled(false);
			btnFullScreen.setVisibility(View.GONE);
		}
		
		if (btnPrev != null) btnPrev.setEnabled(false);
		if (btnNext != null) btnNext.setEnabled(false);
		if (lbCurrentTime != null) lbCurrentTime.setText(Util.msecInt2timeValue(0));
		if (lbPlayingTime != null) lbPlayingTime.setText(Util.msecInt2timeValue(0));
		if (sbTimeBar != null) {
			// A placeholder range until onPrepared sets the maximum to the duration in
			// milliseconds.
			sbTimeBar.setMax(100);
			sbTimeBar.setProgress(00);
		}
		if (ctrlRepeatArea != null) {
			ctrlRepeatArea.setBackgroundResource(R.drawable.bu_ab_off);
		}
		
		// 미디어 플레이어 설정
		if (mplayer != null) mplayer.release();
		
		mplayer = new NcgMediaPlayer(appMain, videoArea, playerArea);
		if (mplayer.Init()) {
			mplayer.setOnMediaPlayerListener(this);
			appMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (hideButton != null) hideButton.setEnabled(true);
			mplayer.setFullMode(false);
			
			playerTopCtrl.setBackgroundColor(0xFF212121);
			playerBottomCtrl.setBackgroundColor(0xFF3E3E3E);
			if (playerArea != null) {

				if (playOnly) { 
					if (hideButton != null) hideButton.setVisibility(View.VISIBLE);
					playerArea.setVisibility(View.VISIBLE);
					videoArea.setVisibility(View.VISIBLE);

					// The runnable checks mplayer because hidePlayerArea can null it during the
					// 500 ms delay.
					new Handler().postDelayed(new Runnable() { 
						public void run() {
							if (mplayer != null) mplayer.SendOnReadyToLoadFile();		// 플레이를 실행시킨다.
						}
					}, 500);
				} else {
					if (hideButton != null) hideButton.setVisibility(View.VISIBLE);
					playerArea.setVisibility(View.VISIBLE);
					videoArea.setVisibility(View.VISIBLE);

					new Handler().postDelayed(new Runnable() { 
						public void run() {
							if (mplayer != null) mplayer.SendOnReadyToLoadFile();
						}
					}, 500);
				
				}
				
				bResult = true;
			}			
		} 

		return bResult;
	}
	
	public void setPlayerPlay(boolean bPlay) {
		if (mplayer != null) {
			if (bPlay) {
				mplayer.play();
			} else {
				mplayer.pause();
			}
		}
	}
	
	/**
	 * Tests whether the player area is visible, not whether media is playing, so a paused player
	 * still counts as playing.
	 */
	public boolean isPlaying() {
		return (View.GONE != playerArea.getVisibility());
	}
	
	/**
	 * Returns false and does nothing when the area is already GONE. Otherwise it stops any seek
	 * loop and the player, saves progress, shows the list again and frees the LMS module, and
	 * returns true.
	 */
	public boolean hidePlayerArea() {

		boolean bChangedState = false;
		
		if (View.GONE == playerArea.getVisibility()) {
			bChangedState = false;
		} else {

			G.hideProgressDialog();
			// A held ◀◀/▶▶ seek loop ends with the player.
			eventLoopHandler.removeMessages(100);
			eventLoopHandler.removeMessages(-100);
			
			if (mplayer != null) {
				mplayer.stop();
				mplayer.clearPlayedInfo();
				mplayer.release();
				mplayer = null;
			}

			if (contentItem != null) {

				// 현재 재생된 파일의 LMS 데이타를 업데이트 시켜준다.
				if (lms_module != null)
				{
					// The percent is copied onto the item before it is saved, so the saved value
					// includes this session.
					contentItem.lms = lms_module.getLMSPercent();
					String strLMS = lms_module.getLMSSections();
					Log.i("MPController", "LMS Sections: " + strLMS);
				}
				
				// The bookmark and played-list categories store LMS progress; the others store the playing time.
				if (m_nCateType == ItemCategory.CATE_TYPE_BOOKMARK || m_nCateType == ItemCategory.CATE_TYPE_PLAYEDLIST)	// 카테고리 2, 3은 LMS를 업데이트한다.
					updateContentLms(contentItem);
				else
					updateContentItem(contentItem);			// 재생 시간 업데이트
			}
			
			if (listLayout != null) listLayout.setVisibility(View.VISIBLE);
			if (View.GONE != playerArea.getVisibility()) { 
				playerArea.setVisibility(View.GONE);				
				if (hideButton != null) hideButton.setVisibility(View.GONE);
				bChangedState = true; 
			}
			if (hideButton != null) hideButton.setVisibility(View.GONE);
			// Restores portrait in case full screen had locked the screen to landscape.
			appMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			if (lms_module != null)	lms_module.release();	
			lms_module = null;
			
			if (imgIntroduce != null) {
				imgIntroduce.setImageBitmap(null);
				imgIntroduce.setVisibility(View.GONE);
			}
			
		}
		
		return bChangedState;
		
	}
	
	/**
	 * Resets the repeat count to 0; index must be valid for items. In the bookmark category the
	 * item's start time comes from MyBookmarkView at the same index. Returns false when items is
	 * null.
	 */
	public boolean setItem(ArrayList<Object> items, int index) {

		boolean bResult = false;
		
		m_nRepeatCount = 0;
		if (items != null) {
			playList = items;
			m_playIndex = index;
			ItemContent item = (ItemContent)playList.get(m_playIndex); 
			bDirectRight = true;
			// Bookmark items start at the bookmark time stored for this index.
			if (m_nCateType == ItemCategory.CATE_TYPE_BOOKMARK) {
				item.bookmark = MyBookmarkView.getBookmarkTimeByIndex(index);
			}
			bResult = setItem(item);
		}
		return bResult;		
	}
	
	
	public void onReadyToLoadFile(MediaPlayer mpv) {

		// Skips the open when a timeout is already pending, which means an open is in progress, or
		// when no item is set.
		if (m_hMediaOpenCheckHandler.hasMessages(0x1234)) {
			
		} else if (contentItem == null) {
			
		} else {

			// 같은 파일이 이미 열려 있으면 다시 열지 않는다.
			String playedFilename = mplayer.getPlayFilename();
			// compareTo is nonzero when the paths differ, so the file opens only when none is open
			// or a different path is open.
			if (playedFilename == null || playedFilename.compareTo(contentItem.path) != 0) {
		
				if (lbTitle != null) lbTitle.setText(contentItem.name);
				G.showProgressDialog(appMain, String.format("'%s'파일을 불러오는 중입니다 ", contentItem.name));
				int nResult = mplayer.openFile(contentItem.path, m_strUserId, "");
				// A nonzero openFile result is shown to the user with its code, and the player
				// closes without arming the timeout.
				if (nResult != 0) {
					G.hideProgressDialog();
					Util.showSimpleMsg(appMain, String.format("'%s' 오류가 발생하였습니다. \n\nErrorCode %d", contentItem.name, nResult));
					hidePlayerArea();
				} else {
				
					// Watchdog: if onPrepared does not remove message 0x1234 within PLAY_WAIT_TIME
					// (20000 ms), m_hMediaOpenCheckHandler reports the failure, hides the player and
					// calls onError(null, -1, -1).
					m_hMediaOpenCheckHandler.sendEmptyMessageDelayed(0x1234, PLAY_WAIT_TIME);	// 20초 대기
				}
			}
		}
	}

	/**
	 * Removing the timeout first marks the open as successful. The seek bar's range is set to the
	 * duration in milliseconds, so progress values are positions in milliseconds.
	 */
	public void onPrepared(MediaPlayer mpv)
	{

		m_hMediaOpenCheckHandler.removeMessages(0x1234);

		contentItem.duration = mpv.getDuration();
		if (lbCurrentTime != null) lbCurrentTime.setText(Util.msecInt2timeValue(mpv.getCurrentPosition()));
		if (lbPlayingTime != null) lbPlayingTime.setText(Util.msecInt2timeValue(contentItem.duration));
		if (sbTimeBar != null) {
			sbTimeBar.setMax(contentItem.duration);
			sbTimeBar.setProgress(mpv.getCurrentPosition());
		}
		
		if (btnPlayPause != null) {
			btnPlayPause.setEnabled(true);
			btnPlayPause.setChecked(false);
		}

		G.hideProgressDialog();

		if (mplayer.isPlaying()) {
			btnPlayPause.setChecked(true);
		}

		mplayer.SetLoopingMode(false);
		// 플레이는 0.5초 후에 시작한다.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// The player was hidden during the delay; only prev/next are enabled again, so the
				// user can still move along the list.
				if (mplayer == null) {
					if (btnPrev != null) btnPrev.setEnabled(true);
					if (btnNext != null) btnNext.setEnabled(true);
				} else {
				
					boolean bHasVideo = mplayer.hasVideo();
					if (btnFullScreen != null) {
						btnFullScreen.setEnabled(true);
						btnFullScreen.setChecked(false);
						if (bHasVideo)
							btnFullScreen.setVisibility(View.VISIBLE);
					}
						
					
					// Audio-only file: the category's introduce image is shown in the video's
					// place. The layout params are read from videoArea and given the image's full
					// width and the bitmap's height.
					if (!bHasVideo) {
						ItemCategory categoryItem = G.getMyFolderDB().getCategory(contentItem);
						if (categoryItem != null && categoryItem.introduce != null) {
							if (imgIntroduce != null) {
								Bitmap bm = G.loadImageFile(context, Util.getFilenameFromFilePath(categoryItem.introduce));
								if (bm != null) {
									imgIntroduce.setVisibility(View.VISIBLE);
									imgIntroduce.setImageBitmap(bm);
									RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoArea.getLayoutParams();
									lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
									lp.addRule(RelativeLayout.ABOVE, R.id.playerTop);
									lp.width = RelativeLayout.LayoutParams.FILL_PARENT; 
									lp.height = bm.getHeight();
									imgIntroduce.setLayoutParams(lp);
									imgIntroduce.setBackgroundColor(0xFF000000);
								}	
							}
						}
					} else {
						if (imgIntroduce != null) {
							imgIntroduce.setImageBitmap(null);
							imgIntroduce.setVisibility(View.GONE);
						}
						mplayer.onVideoSizeUpdate();
					}

					// 북마크 카테고리는 북마크로 부터 받은 위치로 이동한다.
				    btnPlayPause.setChecked(true);
					// Bookmarks start at the bookmark; all others resume at playing_time.
					if (m_nCateType == ItemCategory.CATE_TYPE_BOOKMARK) {
						mplayer.play(contentItem.bookmark);
					} else {

						// 마지막 재생 위치가 끝에서 0.1초 이내이면 처음부터 재생한다.
						if (contentItem.playing_time +100 >= contentItem.duration) {
							contentItem.playing_time = 0;
						}
						mplayer.play(contentItem.playing_time);
					}				
					if (lms_module != null) lms_module.release();
					
					// 재생 시간을 초 단위로 올림한다.
					int nsec = mplayer.getDuration() / 1000;
					if (mplayer.getDuration() % 1000 != 0) nsec++;
					lms_module = new LMS_Module(contentItem.path, nsec);			
					
					lms_module.init(context);
					if (btnPrev != null) btnPrev.setEnabled(true);
					if (btnNext != null) btnNext.setEnabled(true);
				}
			}
		}, 500 );
		
	}


	/**
	 * Sends the full duration through onChangedTime so the bar and LMS reach the end, then clears
	 * the position and A-B section. With no repeats left it closes after 1 s and passes hideButton
	 * to context's onClick, so context must implement View.OnClickListener. Otherwise it reloads
	 * the same item. Example: a count of 2 gives three plays in all.
	 */
	public void onCompletion(MediaPlayer mpv) {

		onChangedTime(mpv, mpv.getDuration());

		if (contentItem != null) {
			contentItem.playing_time = 0;
			contentItem.start_time = -1;
			contentItem.end_time = -1;
		}
		
		if (m_nRepeatCount < 1) {
			new Handler().postDelayed(new Runnable() { 
				public void run() {
					hidePlayerArea();
					((View.OnClickListener)context).onClick(hideButton);
				}
			}, 1000);

		} else {
			m_nRepeatCount--;
			switch(m_nRepeatCount) {
				case 0: imgMeRCNum.setImageResource(R.drawable.repeat_num_1); break;
				case 1: imgMeRCNum.setImageResource(R.drawable.repeat_num_2); break;
				case 2: imgMeRCNum.setImageResource(R.drawable.repeat_num_3); break;
				case 3: imgMeRCNum.setImageResource(R.drawable.repeat_num_4); break;
				case 4: imgMeRCNum.setImageResource(R.drawable.repeat_num_5); break;
			}
			// This overload keeps m_nRepeatCount, so the countdown carries on across the reloads.
			setItem(contentItem);
		}
	}
	
	/**
	 * Clamps msec to the duration. While the user is dragging the bar, the label and bar are left
	 * alone. The position is kept in playing_time for saving later.
	 */
	public void onChangedTime(MediaPlayer mpv, int msec) {

		if (msec > contentItem.duration) msec = contentItem.duration;	

		if (!bStartTracking)  {
			if (lbCurrentTime != null) lbCurrentTime.setText(Util.msecInt2timeValue(msec));
			if (sbTimeBar != null) sbTimeBar.setProgress(msec);
		}
			
		contentItem.playing_time = msec;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && m_bShowPlayerCtrl) {
			m_nShowPlayerCnt--;
			if (m_nShowPlayerCnt < 0) {
				showPlayerController(false);
			}
		}

		// 반복재생 구간의 끝에 도달하면 시작 지점으로 다시 시작한다.
		if (contentItem.end_time != -1 && m_bOnSetRepeatArea) { 
			if (msec + 200 >= contentItem.end_time) {
				mplayer.seek(contentItem.start_time);
			}
		}

		// LMS를 체크해준다.
		if (contentItem.lms < 100 && lms_module != null) {
			lms_module.setLMSInfo(msec / 1000);
		}

	}
	
	/**
	 * Returning false leaves every info event unhandled here.
	 */
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Only extra -1 cleans up; the open timeout uses that value when it calls this method.
		if (extra == -1) {
			m_hMediaOpenCheckHandler.removeMessages(0x1234);
			G.hideProgressDialog();
			hidePlayerArea();
		}
		
		return false;
	}


	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Pauses after a seek only when the one-shot flag was set before it, then clears the flag
		// either way.
		if (m_bOnRunSeekComplet) {
			mplayer.pause();
		}
		m_bOnRunSeekComplet = false; 
	}
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Toggles the controls; in portrait showPlayerController keeps them visible anyway.
		showPlayerController(!m_bShowPlayerCtrl);
		return true;
	}
		

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Seeks only while the user is dragging, so the setProgress calls from onChangedTime do
		// not cause seeks. The label follows every change.
		if (mplayer != null && bStartTracking) {
			if (-1 == mplayer.seek(progress)) {
				seekBar.setProgress(progress);
			}
		}
		if (lbCurrentTime != null) lbCurrentTime.setText(Util.msecInt2timeValue(progress));
	}
	

	/**
	 * True from the start to the end of a drag on the time bar; onChangedTime leaves the bar alone
	 * while it is set.
	 */
	private boolean bStartTracking = false;
	
	public void onStartTrackingTouch(SeekBar seekBar) {
		bStartTracking = true; 
	}

	/**
	 * Seeks to the point where the drag ended, then clears the flag so onChangedTime moves the bar
	 * again.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {

		if (mplayer != null) {
			int pos = seekBar.getProgress();
			if ( -1 == mplayer.seek(pos)) {
				seekBar.setProgress(pos);
			}
			if (lbCurrentTime != null) lbCurrentTime.setText(Util.msecInt2timeValue(seekBar.getProgress()));
		}
		bStartTracking = false;
	}

	
	/**
	 * Full screen locks landscape, disables the hide button and gives the bars partly transparent
	 * backgrounds; leaving it restores portrait and opaque bars. mplayer must be non-null.
	 */
	public void fullScreen(boolean bOnOff) {
		
		if (bOnOff) {
			appMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (hideButton != null) hideButton.setEnabled(false);

			mplayer.setFullMode(true);
			
			playerTopCtrl.setBackgroundColor(0xAA212121);
			playerBottomCtrl.setBackgroundColor(0xAA3E3E3E);
			
		} else {
			appMain.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (hideButton != null) hideButton.setEnabled(true);

			mplayer.setFullMode(false);
			
			playerTopCtrl.setBackgroundColor(0xFF212121);
			playerBottomCtrl.setBackgroundColor(0xFF3E3E3E);

		}
		
	}

	
	public void onClick(View v) {
		
		// Each branch handles one control; after the switch, every click also goes to
		// m_OnClickListener.
		switch(v.getId()) {
			case R.id.prevBtn:
				try {
					if (playList != null) {
						ItemContent item = null;
						// 이전 인덱스의 항목을 찾은뒤 그 항목으로 이동시킨다.
						while(m_playIndex > 0) {
							item = (ItemContent)playList.get(--m_playIndex);
							if (item.idx >= 0 && contentItem.idx != item.idx) {
								break;
							}
						} 

						if (item != null) {
							if (item.idx == -1 || contentItem.idx == item.idx) {
								m_toast.setText("리스트의 처음입니다.");
								m_toast.show();
							} else {
								// The outgoing item's progress is saved and its LMS module freed
								// only when a module exists.
								if (lms_module != null)
								{

									if (lms_module != null) contentItem.lms = lms_module.getLMSPercent();

									if (m_nCateType == ItemCategory.CATE_TYPE_BOOKMARK || m_nCateType == ItemCategory.CATE_TYPE_PLAYEDLIST)	// 카테고리 2, 3은 LMS를 업데이트한다.
										updateContentLms(contentItem);
									else	
										updateContentItem(contentItem);			// 재생 시간 업데이트
									lms_module.release();
								}
								lms_module = null;
								
								
								// Loads the new item at once; setItem clears the A-B section and
								// refreshes the repeat image.
								setItem(item, true);
								
							}
						} else {
							m_toast.setText("리스트의 처음입니다.");
							m_toast.show();							
						}

					}					
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
				
			case R.id.playPauseBtn:
				// The toggle has already changed state when the click arrives, so checked means
				// the user asked to play.
				if (btnPlayPause.isChecked()) {
					try {
						mplayer.play();
					} catch(Exception e) {
						e.printStackTrace();
					}
					if (contentItem != null) {
						// An unfinished A-B section shows the off indicator again.
						if (contentItem.start_time == -1 || contentItem.end_time == -1) {
							ctrlRepeatArea.setBackgroundResource(R.drawable.bu_ab_off);
						}
					}
				} else {
					try {
						mplayer.pause();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				break;
			
			case R.id.nextBtn:
				try {
					if (playList != null) {
						ItemContent item = null;
						// 다음 인덱스의 항목을 찾은뒤 그 항목으로 이동시킨다.
						while(m_playIndex < playList.size() - 1) {
							item = (ItemContent)playList.get(++m_playIndex);
							if (item.idx >= 0 && contentItem.idx != item.idx) {
								break;
							}
						} 
	
						if (item != null) {
							if (item.idx == -1 || contentItem.idx == item.idx) {
								m_toast.setText("리스트의 마지막입니다.");
								m_toast.show();
							} else {
								if (lms_module != null)
								{

									if (lms_module != null) contentItem.lms = lms_module.getLMSPercent();

									if (m_nCateType == ItemCategory.CATE_TYPE_BOOKMARK || m_nCateType == ItemCategory.CATE_TYPE_PLAYEDLIST)	// 카테고리 2, 3은 LMS를 업데이트한다.
										updateContentLms(contentItem);
									else	
										updateContentItem(contentItem);			// 재생 시간 업데이트
									lms_module.release();
								}
								lms_module = null;
								
								setItem(item, true);
							}
						} else {
							m_toast.setText("리스트의 마지막입니다.");
							m_toast.show();							
						}
					}
				} catch(Exception e) {
					
				}
				break;
				
			case R.id.repeatNumberBtn: 
				if (imgMeRCNum != null) {
					// The count cycles 0,1,2,3,4 and back to 0, one image for each.
					if (m_nRepeatCount >= 4) {
						m_nRepeatCount = 0;
					} else {
						m_nRepeatCount++;
					}
					switch(m_nRepeatCount) {
						case 0: imgMeRCNum.setImageResource(R.drawable.repeat_num_1); break;
						case 1: imgMeRCNum.setImageResource(R.drawable.repeat_num_2); break;
						case 2: imgMeRCNum.setImageResource(R.drawable.repeat_num_3); break;
						case 3: imgMeRCNum.setImageResource(R.drawable.repeat_num_4); break;
						case 4: imgMeRCNum.setImageResource(R.drawable.repeat_num_5); break;
					}
				}
				break;
			
			case R.id.fullScreenBtn: 
				// Passes the toggle's new state, so one button both enters and leaves full screen.
				fullScreen(btnFullScreen.isChecked());
				break;
				
			case R.id.playDone:
				hidePlayerArea();
				break;
		}

		// Runs after the switch, so the outside listener sees a click only after this class has
		// acted on it.
		if (m_OnClickListener != null) m_OnClickListener.onClick(v);

	}

	/**
	 * Always returns false, so long presses are never consumed.
	 */
	public boolean onLongClick(View v) {
		
		switch(v.getId()) {
			case R.id.currentTimeLb:
				
				break;
		}		
		
		return false;
	}		 

	// 이전/다음 버튼을 누르고 있으면 1초마다 10초씩 이동한다.
	private Handler eventLoopHandler = new Handler() {

		// Code 100 seeks 10 s forward and -100 seeks 10 s back, kept between 0 and the duration.
		// The message posts itself again every 1000 ms until it is removed. Example: at 55000 of
		// 60000, forward goes to 60000.
		public void handleMessage(Message msg) { 

			if (msg.what == 100) {
				m_bIsLoopSeekMode = true;
				int nCurrentTime = mplayer.getCurrentTime();
				nCurrentTime = Math.min(nCurrentTime + 10000, mplayer.getDuration());
				mplayer.seek(nCurrentTime);
			} else if (msg.what == -100) {
				m_bIsLoopSeekMode = true;
				int nCurrentTime = mplayer.getCurrentTime();
				nCurrentTime = Math.max(nCurrentTime - 10000, 0);
				mplayer.seek(nCurrentTime);
			}
			
			// m_bIsLoopSeekMode has just been set in each known branch, so only an unknown code
			// stops the loop here.
			if (m_bIsLoopSeekMode) {
				eventLoopHandler.sendEmptyMessageDelayed(msg.what, 1000);
			}

			super.handleMessage(msg); 
		}
	};

	/**
	 * Returning true consumes the touch, which stops the view's own click handling; prev/next
	 * therefore call onClick themselves.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		switch(v.getId()) {
			
			case R.id.playerTop:
			case R.id.playerBottom:
			case R.id.videoArea:
				return true;

			case R.id.prevBtn:
				// Holding for 2000 ms starts the 10 s seek loop. A release before that cancels the
				// loop and counts as a normal prev click.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_bIsLoopSeekMode = false; 
					eventLoopHandler.sendEmptyMessageDelayed(-100, 2000);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					eventLoopHandler.removeMessages(-100);
					if (!m_bIsLoopSeekMode) {
						onClick(v);
					}
					m_bIsLoopSeekMode = false; 
				}
				return true;
			case R.id.nextBtn:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_bIsLoopSeekMode = false; 
					eventLoopHandler.sendEmptyMessageDelayed(100, 2000);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					eventLoopHandler.removeMessages(100);
					if (!m_bIsLoopSeekMode) {
						onClick(v);
					}
					m_bIsLoopSeekMode = false; 
				}
				return true;
			
			// The first tap sets A, the second sets B and jumps to A, and a third clears the
			// section. The feature is refused only for an MP3 file under OpenCore, and then the
			// touch is not consumed.
			case R.id.ctrlRepeatArea:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!mplayer.isMP3File() || !Util.isOpenCore()) {
						if (m_bOnSetRepeatArea) {
							m_bOnSetRepeatArea = false;
							if (contentItem != null) {
								contentItem.start_time = -1;
								contentItem.end_time = -1;
							}
							ctrlRepeatArea.setBackgroundResource(R.drawable.bu_ab_off);
						} else {
							if (contentItem != null) {
								if (contentItem.start_time == -1) {
									contentItem.start_time = mplayer.getCurrentTime();
									ctrlRepeatArea.setBackgroundResource(R.drawable.bu_a_ok);
								} else if (contentItem.end_time == -1) {
									contentItem.end_time = mplayer.getCurrentTime();
									m_bOnSetRepeatArea = true;
									ctrlRepeatArea.setBackgroundResource(R.drawable.bu_ab_on);
									mplayer.seek(contentItem.start_time);
								}
							}
						}
					} else {
						Util.showSimpleMsg(context, R.string.alert_opencore);
						return false;
					}
				}
				return true;
		}
		return false;
	}


	/**
	 * Ignored when no player exists.
	 */
	public void autoStart(final int msec) {
		if (mplayer != null) {
			mplayer.autoStart(msec);
		}
	}
	/**
	 * Returns the position from before the player is hidden, then moves m_playIndex one step
	 * against the last direction. mplayer must be non-null.
	 */
	public int setFullScreen(){
		int nCurrnetTime = mplayer.getCurrentTime();
		hidePlayerArea();
		if (bDirectRight) {
			m_playIndex--;
		} else {
			m_playIndex++;
		}
		return nCurrnetTime; 
	}
	
	/**
	 * In landscape the controls are shown or hidden and showing restarts the 50-tick countdown; in
	 * portrait they always stay visible and m_bShowPlayerCtrl is left as it is.
	 */
	protected void showPlayerController(boolean bShow) {

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			m_bShowPlayerCtrl = bShow;
			if (bShow) m_nShowPlayerCnt = 50;
			if (playerTopCtrl != null) playerTopCtrl.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
			if (playerBottomCtrl != null) playerBottomCtrl.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
		} else {
			if (playerTopCtrl != null) playerTopCtrl.setVisibility(View.VISIBLE);
			if (playerBottomCtrl != null) playerBottomCtrl.setVisibility(View.VISIBLE);
		}
	}
}
