package com.privofen.ncg.player;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privofen.ncg2.pelvelia.NCG2Filter;
import com.pelvelia.asfplayreadydescramblesample.AsfPlayReadyDRMManager;
import com.pelvelia.nexplayerengine.GLRenderer;
import com.pelvelia.nexplayerengine.NexClosedCaption;
import com.pelvelia.nexplayerengine.NexContentInformation;
import com.pelvelia.nexplayerengine.NexID3TagInformation;
import com.pelvelia.nexplayerengine.NexPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;

import util.inka.co.kr.InkaUtil;

/**
 * NexPlayer NCG2 Player Implementation
 */
class Ncg2PlayerNex extends Ncg2Player implements SurfaceHolder.Callback, NexPlayer.IListener, GLRenderer.IListener {

    /** NexPlayer Tag **/
    private static final String TAG = "PLAYER_SAMPLE";

    /** NEXPLAYER **/ 
    public static final Handler mHandler = new Handler();
    private NexPlayer mNexPlayer;
    /**
     * Video Rendering
     */
    private GLRenderer glRenderer;
    private Boolean mIsCreatedSurface = false;
    private boolean mNcgDrm = false;

    private Ncg2Player.ContentPlayType mPlayType;

    private SurfaceView mPreviewForSW;
    private SurfaceHolder mSurfaceHolderForSW;
    private SurfaceHolder.Callback mSurfaceHolderCallbackNotify = null;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private int mVideoWidth = 0, mVideoHeight = 0, mScreenWidth = 0, mScreenHeight = 0;
    private Boolean mFullscreen;
    private Uri mUri = null;

    /** CPU Locking **/
    private PowerManager.WakeLock mWakeLock = null;
    private PowerManager.WakeLock mDimLock = null;
    
    /** Pixel Format **/
    private int mDevicePixelFormat;
    private int mScreenPixelFormat;

    private Bitmap mFrameBitmap = null;
    private Paint blitPaint = null;
    private Paint solidPaint = null;
    private int mClearReq = 0;
    private boolean UseOpenGL = true;

    private boolean mFirstVideoRenderCreate = false;
    private boolean mInitGLRenderer = false;
    private boolean mPlayStarted = false;

    private boolean mFilterVideo = false;

    /** Content info **/
    private String mLocalUrlToPlay;

    /** Time info **/
    public int mPlayingTime = 0;
    public int mBufferedTime;
    public int mContentDuration = 0;

    private NexPlayer.IListener nexPlayerIListener = null;

    public void setOnNexPlayerIListener(NexPlayer.IListener listener) {
        nexPlayerIListener = listener;
    }

    AsfPlayReadyDRMManager drmManager = new AsfPlayReadyDRMManager();
    
    private boolean mPlayReadyDrm = false;

    // for log in Activity
    public interface StatusMessage {
        void OnStatusMessage(String _strStatusMsg);
    }

    // for log in Activity
    private StatusMessage statusMessage = new StatusMessage() {
        @Override
        public void OnStatusMessage(String _strStatusMsg) {
            Log.d(TAG, _strStatusMsg);
        }
    };

    /** Constructor */
    public Ncg2PlayerNex(Ncg2Agent ncgAgent, Activity activity, ViewGroup playerArea, String userID) {
        super(ncgAgent, activity, playerArea, userID);
    }


    @Override
    public void init() throws Ncg2Exception {
        init(this);
    }

    @Override
    public void init(SurfaceHolder.Callback callback) throws Ncg2Exception {
        
        mSurfaceHolderCallbackNotify = callback;

        mNexPlayer = new NexPlayer();
        mNexPlayer.SetConfigFilePath("/sdcard/nexDevice.cfg");

        Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mDevicePixelFormat = display.getPixelFormat();
        Log.d(TAG, "Device Pixel Format :  " + mDevicePixelFormat);

        RelativeLayout layout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        mPlayerArea.addView(layout, 0);

        mPreviewForSW = new SurfaceView(mActivity);
        mSurfaceHolderForSW = mPreviewForSW.getHolder();
        mSurfaceHolderForSW.addCallback(this);
        mSurfaceHolderForSW.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        mPreviewForSW.setVisibility(View.INVISIBLE);

        Log.d(TAG, "mPreview for SW is " + mPreviewForSW);
        Log.d(TAG, "mSurfaceHolder For SW is " + mSurfaceHolderForSW);

        // Pick the screen pixel format from the device pixel format
        if ((mDevicePixelFormat == PixelFormat.RGBA_8888) || (mDevicePixelFormat == PixelFormat.RGBX_8888)
                || (mDevicePixelFormat == PixelFormat.RGB_888) || (mDevicePixelFormat == 5)) {
            mScreenPixelFormat = PixelFormat.RGBA_8888;
            Log.d(TAG, "888 : DevicePixelFormat:" + mDevicePixelFormat + "  ScreenPixelFormat:" + mScreenPixelFormat);
        } else {
            mScreenPixelFormat = PixelFormat.RGB_565;
            Log.d(TAG, "565 : DevicePixelFormat:" + mDevicePixelFormat + "  ScreenPixelFormat:" + mScreenPixelFormat);
        }

        if (Build.MODEL.equals("Milestone")) {
            Log.d(TAG, "THIS IS Motorola DROID.");
            mScreenPixelFormat = PixelFormat.RGB_565;
        }

        mFullscreen = false;
        int nLogLevel = -1;

        int nChannel = 4;

        if (mScreenPixelFormat == PixelFormat.RGBA_8888) {
            nChannel = 1;
        }

        // Initialize NexPlayer SDK
        String strVersion = Build.VERSION.RELEASE; // such as 3.2.1 or 2.0.3
        Log.d(TAG, "PLATFORM INFO: " + strVersion);
        if (strVersion.startsWith("3.")) {
            UseOpenGL = true;
        }
        if (UseOpenGL) {
            nChannel = 4;
            mScreenPixelFormat = PixelFormat.RGB_565;
            if (!mNexPlayer.init(mActivity, "OPENGL", nLogLevel, nChannel)) {
                Log.d(TAG, "NexPlayerSDK Initiaize Fail.");
                throw new Ncg2Exception("Failed to initialize NexPlayer. Please check the log.");
            }
        } else {
            if (!mNexPlayer.init(mActivity, Build.MODEL, nLogLevel, nChannel)) {
                Log.d(TAG, "NexPlayerSDK Initiaize Fail.");
                throw new Ncg2Exception("Failed to initialize NexPlayer. Please check the log.");
            }
        }

        // 32 : OpenGL renderer
        if (mNexPlayer.GetRenderMode() == 32) {
            UseOpenGL = true;
        } else {
            UseOpenGL = false;
        }

        // Set network bandwidth.
        // It need for Adaptive streaming (HLS, SmoothStreaming, DASH) contents.
        mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);

        // Set A/V preference.
        mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);

        // Set listener.
        mNexPlayer.setListener(this);
        Log.w(TAG, "SetListner Done. ");

        // Set CPU Locking
        PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE), "NexPlayer");
        mDimLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NexPlayer");
        mWakeLock.acquire();
        mDimLock.acquire();

        if (UseOpenGL) {
            glRenderer = new GLRenderer(mActivity, mNexPlayer, this, nChannel);

            layout.addView(glRenderer);
        } else {
            layout.addView(mPreviewForSW, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // set surface PixelFormat.
        mSurfaceHolderForSW.setFormat(mScreenPixelFormat);
    }

    @Override
    public void release() {
        // NexPlayer finalization
        try {
            if (mNexPlayer.isInitialized()) {
                Log.d(TAG, "onDestroy start " + mNexPlayer.getState());

                if (mNexPlayer.getState() == 3) {
                    mNexPlayer.stop();

                    while (mNexPlayer.getState() != 1) {
                        Log.d(TAG, "NexPlayer Thread sleep cs=" + mNexPlayer.getState());

                        if (mNexPlayer.getState() == 2) {
                            mNexPlayer.close();
                        }

                        if ((mNexPlayer.getState() == 0)
                                || (mNexPlayer.getState() == -1)) {
                            break;
                        }
                        Thread.sleep(100);
                    }
                } else {
                    mNexPlayer.close();
                }
            }

            mNexPlayer.release();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        
        if(mNcgDrm) {
            NCG2Filter.uninitialize();
            mNcgDrm = false;
        }

        try {
            mNcgAgent.closeNcgContent();
        } catch (Exception e) {
            // Ignore whatever exception here
        }

        try {
            mWakeLock.release();
        } catch (Exception e) {
            // Ignore whatever exception here
        }

        try {
            mDimLock.release();
        } catch (Exception e) {
            // Ignore whatever exception here
        }
    }

    public void setURI(Uri uri) {
        mUri = uri;
    }

    public boolean isUseOpenGL() {
        return UseOpenGL;
    }

    public void setFirstVideoRenderCreate(boolean firstVideoRenderCreate) {
        mFirstVideoRenderCreate = firstVideoRenderCreate;
    }
    
    @Override
    public boolean isFullScreen() {
        return mFullscreen;
    }
    
    @Override
    public void setFullScreen(boolean full) {
        if (full == false) {
            Log.d(TAG, "NON-FULL SCREEN MODE");
            mFullscreen = false;
            int top = (mScreenHeight - mVideoHeight) / 2;
            int left = (mScreenWidth - mVideoWidth) / 2;
            Log.d(TAG, "Touch Event - ORIGINAL_SIZE : " + left + " " + top + " " + mVideoWidth + " " + mVideoHeight + " ");
            Log.d(TAG, "Surface Width : " + mScreenWidth + " SurfaceHeight : " + mScreenHeight);
            // 16 : bitmap renderer
            if (mNexPlayer.GetRenderMode() != 16) {
                mNexPlayer.setOutputPos(left, top, mVideoWidth, mVideoHeight);
                if (UseOpenGL) {
                    glRenderer.requestRender();
                }
            }
        } else {
            Log.d(TAG, "FULL SCREEN MODE");
            mFullscreen = true;
            float xRatio = mScreenWidth / (float) mVideoWidth;
            float yRatio = mScreenHeight / (float) mVideoHeight;
            float ratio = Math.min(xRatio, yRatio);
            int nRenderWidth = (int) (((float) mVideoWidth) * ratio);
            int nRenderHeight = (int) (((float) mVideoHeight) * ratio);
            int top = (mScreenHeight - nRenderHeight) / 2;
            int left = (mScreenWidth - nRenderWidth) / 2;
            Log.d(TAG, "Touch Event - FILLSCREEN : " + left + " " + top + " " + nRenderWidth + " " + nRenderHeight + " ");
            Log.d(TAG, "Surface Width : " + mScreenWidth + " SurfaceHeight : " + mScreenHeight);
            if (mNexPlayer.GetRenderMode() != 16) {
                mNexPlayer.setOutputPos(left, top, nRenderWidth, nRenderHeight);
                if (UseOpenGL) {
                    glRenderer.requestRender();
                }
            }
        }
    }

    public void clearCanvas() {
        Canvas canvas;
        if (!UseOpenGL) {
            Rect rctDst;
            Paint clsPaint = new Paint();

            canvas = mSurfaceHolderForSW.lockCanvas();
            if (canvas != null) {
                rctDst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                clsPaint.setColor(Color.BLACK);
                canvas.drawRect(rctDst, clsPaint);
                mSurfaceHolderForSW.unlockCanvasAndPost(canvas);
            }

            canvas = mSurfaceHolderForSW.lockCanvas();
            if (canvas != null) {
                rctDst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                clsPaint.setColor(Color.BLACK);
                canvas.drawRect(rctDst, clsPaint);
                mSurfaceHolderForSW.unlockCanvasAndPost(canvas);
            }

        } else {
            glRenderer.mClearScreen = true;
            glRenderer.requestRender();
        }
    }

    public void setShowDisplay(boolean bShow) {
        if (UseOpenGL) {
            glRenderer.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        } else {
            mPreviewForSW.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    public int getVersion(int code)
    {
    	return mNexPlayer.getVersion(code);
    }

    public int getState()
    {
    	return mNexPlayer.getState();
    }

    public int open(String szURL, String strSmiPath, String strSamiExtend, int nContentSource,
    		int nPlayerMode, int nParserCount) 
    {
    	return mNexPlayer.open(szURL, strSmiPath, strSamiExtend, nContentSource, 
        		nPlayerMode, nParserCount);
    }

    public int getContentInfoInt(int nCode) 
    {
    	return mNexPlayer.getContentInfoInt(nCode);
    }
    
    public NexContentInformation getContentInfo()
    {
    	return mNexPlayer.getContentInfo();
    }

    public int setMediaStream(int nAudioStream, int nSubTitleStream, int nGPSStream, int nTimedMetaInfoStream)
    {
    	return mNexPlayer.setMediaStream(nAudioStream,nSubTitleStream,nGPSStream,nTimedMetaInfoStream);
    }

    public int audioSetParam(int flag, int level, int crossFeedLevel)
    {
    	return mNexPlayer.audioSetParam(flag, level, crossFeedLevel);
    }

    public boolean isInitialized()
    {
    	return mNexPlayer.isInitialized();
    }

    public int GetRenderMode()
    {
    	return mNexPlayer.GetRenderMode();
    }
    
    /*****************************************************
     * android.view.SurfaceHolder.Callback Implementation
     *****************************************************/

    // SurfaceView 가 변경되었을 때 호출되는 메소드
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
        Log.d(TAG, "surfaceChanged called width : " + w + "   height : " + h);
        mSurfaceWidth = w;
        mSurfaceHeight = h;
        mScreenWidth = mSurfaceWidth;
        mScreenHeight = mSurfaceHeight;

        if (mUri != null) {
            Log.d(TAG, "Received URI: " + mUri.toString());

            String strPath;
            String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };

            Cursor cursor = mActivity.getContentResolver().query(mUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                strPath = cursor.getString(nColumnIndex);
                Log.d(TAG, "Received Content PATH:" + strPath);
                cursor.close();
            } else {
                // This is a file
                strPath = Uri.decode(mUri.toString());
                Log.d(TAG, "Received File PATH:" + strPath);
            }

            String strType = mUri.getScheme();
            String strURL = strPath;

            Log.d(TAG, "[surfaceChanged] scheme=" + strType + "  URL=" + strURL);
            if ("rtsp".equalsIgnoreCase(strType) || "http".equalsIgnoreCase(strType) || "https".equalsIgnoreCase(strType)) {
                // rtsp or http streaming
                if (mNexPlayer.open(strURL, null, null, 1, 0, 0) != 0)
                {
                    statusMessage.OnStatusMessage("[Error] Can't fopen URL.");
                }
            } else {
                // Local content
                if ("file".equalsIgnoreCase(strType)) {
                    strURL = strURL.substring(7, strURL.length());
                }

                statusMessage.OnStatusMessage("Opening...");
                if (mNexPlayer.open(strURL, null, null, 0, 0, 0) != 0) {
                    statusMessage.OnStatusMessage("[Error] Can't open file.");
                }
            }
        } else {
            try {
                if (mIsCreatedSurface == true) {
                    if (!mFullscreen) {
                        int top = (mSurfaceHeight - mVideoHeight) / 2;
                        int left = (mSurfaceWidth - mVideoWidth) / 2;
                        Log.d(TAG, "ORIGINAL_SIZE : " + left + " " + top + " " + mVideoWidth + " " + mVideoHeight + " ");
                        Log.d(TAG, "Surface Width : " + mSurfaceWidth + " SurfaceHeight : " + mSurfaceHeight);
                        if (mNexPlayer.GetRenderMode() != 16) {
                            mNexPlayer.setOutputPos(left, top, mVideoWidth, mVideoHeight);
                            if (UseOpenGL) {
                                glRenderer.requestRender();
                            }
                        }
                    } else {
                        float xRatio = (float) ((float) mSurfaceWidth / (float) mVideoWidth);
                        float yRatio = (float) ((float) mSurfaceHeight / (float) mVideoHeight);
                        float ratio = Math.min(xRatio, yRatio);
                        int nRenderWidth = (int) (((float) mVideoWidth) * ratio);
                        int nRenderHeight = (int) (((float) mVideoHeight) * ratio);
                        int top = (mSurfaceHeight - nRenderHeight) / 2;
                        int left = (mSurfaceWidth - nRenderWidth) / 2;
                        Log.d(TAG, "FILLSCREEN : " + left + " " + top + " " + nRenderWidth + " " + nRenderHeight + " ");
                        // Change video size
                        if (mNexPlayer.GetRenderMode() != 16) {
                            mNexPlayer.setOutputPos(left, top, nRenderWidth, nRenderHeight);
                            if (UseOpenGL) {
                                glRenderer.requestRender();
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (mSurfaceHolderCallbackNotify != null) {
            mSurfaceHolderCallbackNotify.surfaceChanged(surfaceholder, format, w, h);
        }
    }

    // SurfaceView 객체가 생성되었을 때 호출되는 메소드
    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceCreated called");

        Log.d(TAG, "mCreateSurface set to true.");
        mIsCreatedSurface = true;

        Rect rect = surfaceholder.getSurfaceFrame();
        mScreenWidth = rect.width();
        mScreenHeight = rect.height();
        Log.d(TAG, "Screen size - W : " + mScreenWidth + " H : " + mScreenHeight);

        if (mPlayStarted == true) {
            Log.d(TAG, "Surface register again!");
            if ((mNexPlayer.GetRenderMode() != 16)
                    && (mNexPlayer.GetRenderMode() != 32)) {
                mNexPlayer.setDisplay(mSurfaceHolderForSW, 0);
            }
        }

        if (mSurfaceHolderCallbackNotify != null) {
            mSurfaceHolderCallbackNotify.surfaceCreated(surfaceholder);
        }

    }

    // SurfaceView 객체가 파괴될 때 호출되는 메소드
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.d(TAG, "surfaceDestroyed called");
        if (mNexPlayer.GetRenderMode() != 16) {
            mIsCreatedSurface = false;
        }

        if (mSurfaceHolderCallbackNotify != null) {
            mSurfaceHolderCallbackNotify.surfaceDestroyed(surfaceholder);
        }
    }

    /*****************************************************
     * NexPlayer Listener Implementation
     *****************************************************/
    // Description : This method will be raised when the operation for asynchronous request is completed.
    //               The return value will include the cause of error if there's any.
    @Override
    public void onAsyncCmdComplete(final NexPlayer player, int nCmd, int nRet, final int param1, int param2) {
        switch (nCmd) 
        {
        case 1:
        case 2:
        {
            Log .d(TAG, "onAsyncCmdComplete called mp: " + player+" cmd: "+nCmd+" result: "+nRet);

            if (nRet == 0) // NEX_ERROR_NONE
            {
                mContentDuration = mNexPlayer.getContentInfoInt(1);
                Log.d(TAG, "Content Info duration is" + mContentDuration);

                try {
                    mHandler.post(new Runnable() {

                        public void run() {
                            if (mNexPlayer.GetRenderMode() == 32) {
                                Log.d(TAG, "OPENGL RENDERER");
                            } else {
                                setShowDisplay(true);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mNcgPlayerListener.mPreparedListener != null) {
                    mNcgPlayerListener.mPreparedListener.onPrepared(Ncg2PlayerNex.this);
                }
                
                // To play smoothly, some adjust should be done in Video Decoder Node
                mNexPlayer.setProperty(NexPlayer.NexProperty.SUPPORT_SMOOTH_SKIPPING, 1);

                start(mPlayingTime);
            } else // NEX_ERROR_* cases
            {
                onError(player, NexPlayer.NexErrorCode.fromIntegerValue(nRet));
            }
            break;
        }

        case 5:
        case 6:
        {
            if (nRet != 0) // NEX_ERROR_NONE
            {
                Log.d(TAG,"onAsyncCmdComplete Start Fail : "+nRet);
                onError(player, NexPlayer.NexErrorCode.fromIntegerValue(nRet));
            }
            break;
        }

        case 8: {
            Log.d(TAG, "[MAIN] onAsyncCmdComplete STOP. mp:" + player);
            clearCanvas();
            setFirstVideoRenderCreate(false);

            mHandler.post(new Runnable() {
                public void run() {
                    close();
                }
            });
            break;
        }    

        case 11:
        {
            if (mNcgPlayerListener.mSeekCompleteListener != null) {
                mNcgPlayerListener.mSeekCompleteListener.onSeekComplete(this);
            }
            
            break;
        }

        default:
            break;
        }
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onAsyncCmdComplete(player, nCmd, nRet, param1, param2);
        }
    }

    // Description : This method will be raised when the content is played to the end.
    @Override
    public void onEndOfContent(NexPlayer player) {
        mNexPlayer.stop();

        if (mNcgPlayerListener.mCompletionListener != null) {
            mNcgPlayerListener.mCompletionListener.onCompletion(this);
        }
        
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onEndOfContent(player);
        }
    }

    // Desciption : This method will be raised when the error is occured. 
    //              The NexErrorCode will be passed as an argument
    @Override
    public void onError(NexPlayer player, NexPlayer.NexErrorCode error) {
        
        mHandler.post(new Runnable() {
            public void run() {

                int nState = mNexPlayer.getState();
                if (nState == 3 || nState == 4) {
                    mNexPlayer.stop();
                } else {
                    mNexPlayer.close();
                }
            }
        });
        
        if (mNcgPlayerListener.mErrorListener != null)
            mNcgPlayerListener.mErrorListener.onError(this, error.getIntegerCode(), 0);

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onError(player, error);
        }
    }

    // Description : This method will be raised with the current playback time.
    @Override
    public void onTime(NexPlayer player, int time) {
        mPlayingTime = time;
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onTime(player, time);
        }
    }

    // Description : This method will be raised when NexPlayer begins the playback of video, including the first frame or next frame after seeking.
    @Override
    public void onStartVideoTask(NexPlayer player) {
        Log.d(TAG, "onStartVideoTask called");
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onStartVideoTask(player);
        }

    }

    // Description : This method will be raised when NexPlayer begins the playback of audio, including the first frame or next frame after seeking.
    @Override
    public void onStartAudioTask(NexPlayer player) {
        Log.d(TAG, "void onStartAudioTask called");
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onStartAudioTask(player);
        }
    }

    // Description : This method will be raised when NexPlayer begins buffereing.
    @Override
    public void onBufferingBegin(NexPlayer player) {
        if (mNcgPlayerListener.mBufferingUpdateListener != null) {
            mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(this, 0);
        }
        
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onBufferingBegin(player);
        }
    }

    // Description : This method will be raised with the buffering progress in percent.
    @Override
    public void onBuffering(NexPlayer player, int time) {
        if (mNcgPlayerListener.mBufferingUpdateListener != null) {
            mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(this, time);
        }
        
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onBuffering(player, time);
        }
    }

    // Description : This method will be raised when NexPlayer ends buffereing.
    @Override
    public void onBufferingEnd(NexPlayer player) {
        if (mNcgPlayerListener.mBufferingUpdateListener != null) {
            mNcgPlayerListener.mBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
        
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onBufferingEnd(player);
        }
    }

    // Desciption : This method will be raised when NexPlayer is initalized for audio.
    @Override
    public void onAudioRenderCreate(NexPlayer player, int samplingRate, int channelNum) {
        Log.d(TAG, "onAudioRenderCreate called (SamplingRate:" + samplingRate+" ChannelNum : "+channelNum);
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onAudioRenderCreate(player, samplingRate, channelNum);
        }
    }

    // Description : This method will be raised when NexPlayer does not need to use audio anymore.
    @Override
    public void onAudioRenderDelete(NexPlayer player) {
        Log.d(TAG, "mAudioTrack.release() Done");

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onAudioRenderDelete(player);
        }
    }

    // Description : This method will be raised when NexPlayer is initalized for video.
    @Override
    public void onVideoRenderCreate(NexPlayer player, int width, int height, Object bufferUsedshow) {
        Log.d(TAG, "onVideoRenderCreate called ( Width:" + width + " Height : " + height + ")");
        int renderMode = mNexPlayer.GetRenderMode();
        mVideoWidth = width;
        mVideoHeight = height;

        if ((renderMode != 16) && (renderMode != 32)) {
            try {
                // SW Renderer
                while (mIsCreatedSurface == false) {
                    Log.d(TAG, "WAIT for surface creation!");
                    Thread.sleep(10);
                }
                mNexPlayer.setDisplay(mSurfaceHolderForSW, 0);
            } catch (InterruptedException e) {
                Log.d(TAG, "ERROR THREAD! VideoRenderCreate.");
            }
        }

        if (renderMode == 32) {
            try {
                while (mInitGLRenderer == false) {
                    Log.d(TAG, "WAIT for GLRenderer Initialization!");
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "ERROR THREAD! VideoRenderCreate.");
            }
        }

        if (mFirstVideoRenderCreate == false) {
            mFirstVideoRenderCreate = true;
            mHandler.post(new Runnable() {
                public void run() {
                    int renderMode = mNexPlayer.GetRenderMode();
                    int top = (mSurfaceHeight - mVideoHeight) / 2;
                    int left = (mSurfaceWidth - mVideoWidth) / 2;
                    Log.d(TAG, "VideoRender Created : " + left + " " + top + " " + mVideoWidth + " " + mVideoHeight + " ");
                    Log.d(TAG, "Surface Width : " + mSurfaceWidth + " SurfaceHeight : " + mSurfaceHeight);
                    if (renderMode != 16) {
                        mNexPlayer.setOutputPos(left, top, mVideoWidth, mVideoHeight);
                    }
                }
            });

        }

        if (renderMode == 2) {
            // to do filter
            if (mFilterVideo)
            {
              mNexPlayer.setRenderOption(1);
            }
            else
            {
              mNexPlayer.setRenderOption(0);
            }
        } else {
             if (renderMode == 16) {
                 if (mScreenPixelFormat == PixelFormat.RGBA_8888)
                     mFrameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                 else
                     mFrameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    
                 blitPaint = new Paint();
                 mNexPlayer.SetBitmap(mFrameBitmap);
                 clearCanvas();
             }
        }
        mPlayStarted = true;

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onVideoRenderCreate(player, width, height, bufferUsedshow);
        }
    }

    // Description : This method will be raised when NexPlayer does not need to use video anymore.
    @Override
    public void onVideoRenderDelete(NexPlayer player) {
        Log.d(TAG, "onVideoRenderDelete called");
        mPlayStarted = false;

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onVideoRenderDelete(player);
        }
    }

    // Description : This method will be raised when NexPlayer draws a frame on the screen.
    @Override
    public void onVideoRenderRender(NexPlayer player) {
        if (UseOpenGL) {
            glRenderer.requestRender();
        }

        if (mFrameBitmap != null) {
            Canvas canvas = mSurfaceHolderForSW.lockCanvas();

            if (canvas != null) {
                if (mClearReq > 0) {
                    Log.d(TAG, "ClearCanvas");
                    mClearReq--;
                    solidPaint.setColor(Color.BLACK);
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), solidPaint);
                }

                Rect rctSrc, rctDst;
                rctSrc = new Rect(0, 0, mFrameBitmap.getWidth(), mFrameBitmap.getHeight());

                canvas.drawColor(Color.BLACK);
                if (mFullscreen == false) {
                    int top = (canvas.getHeight() - mFrameBitmap.getHeight()) / 2;
                    int left = (canvas.getWidth() - mFrameBitmap.getWidth()) / 2;
                    rctDst = new Rect(left, top, left + mFrameBitmap.getWidth(), top + mFrameBitmap.getHeight());
                } else {
                    rctDst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                }

                canvas.drawBitmap(mFrameBitmap, rctSrc, rctDst, blitPaint);

                mSurfaceHolderForSW.unlockCanvasAndPost(canvas);
            }
        }

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onVideoRenderRender(player);
        }

        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
        }
    }

    // Description : This method will be raised when NexPlayer copies a frame to the memory.
    @Override
    public void onVideoRenderCapture(NexPlayer player, int width, int height, int rowStride, Object buffer) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onVideoRenderCapture(player, width, height, rowStride, buffer);
        }
    }

    // Description : This method will be raised when NexPlayer is initalized for text data. e.g. caption
    // numTracks is a count of tracks.
    @Override
    public void onTextRenderInit(NexPlayer player, int numTracks) {
        Log.d(TAG, "onTextRenderInit ClassNum : " + numTracks);

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onTextRenderInit(player, numTracks);
        }
    }

    // Description : This method will be raised when NexPlayer render caption.
    @Override
    public void onTextRenderRender(NexPlayer player, int timeStamp, NexClosedCaption text) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onTextRenderRender(player, timeStamp, text);
        }
    }

    // Description : This method will be raised when NexPlayer render ID3 data.
    @Override
    public void onTimedMetaRenderRender(NexPlayer player, NexID3TagInformation id3tagInfo) {
    }

    // Description : This method will be raised when NexPlayer state is changed, such as playing, paused, stopped, etc.
    @Override
    public void onStateChanged(NexPlayer player, int stateBefore, int stateAfter) {
        Log.d(TAG, "onStateChanged called (" + stateBefore + "->" + stateAfter + ")");

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onStateChanged(player, stateBefore, stateAfter);
        }
    }

    // Description : This method will be raised when the status of network is changed.
    @Override
    public void onSignalStatusChanged(NexPlayer player, int statusbefore, int statusafter) {
        Log.d(TAG, "onSignalStatusChanged called before: " + statusbefore + ", after : " + statusafter);

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onSignalStatusChanged(player, statusbefore, statusafter);
        }
    }

    // Description : This method will be raised when the recording process of NexPlayer generates a error.
    @Override
    public void onRecordingErr(NexPlayer player, int code) {
        Log.d(TAG, "onRecordingErr called " + code);

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onRecordingErr(player, code);
        }
    }

    // Description : This method will be raised when the recording process of NexPlayer is finished. 
    // Parameter 'success' will indicate the recording process is terminated by complete or abnormal state. 
    // (1: completed, 0: abnormal state)
    @Override
    public void onRecordingEnd(NexPlayer player, int success) {
        Log.d(TAG, "onRecordingEnd called " + success);

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onRecordingEnd(player, success);
        }
    }

    // Description : This method will be raised when the recording process of NexPlayer is periodically excuted.
    // Parameter 'recTime' will indicate the time period of recording.
    // Parameter 'recSize' will indicate the size of recording.
    @Override
    public void onRecording(NexPlayer player, int recTime, int recSize) {
        Log.d(TAG, "onRecording called Duratoin: " + recTime + ", Size: " + recSize);

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onRecording(player, recTime, recSize);
        }
    }

    // Description : This method will be raised when the timeshift process of NexPlayer generates a error.
    @Override
    public void onTimeshiftErr(NexPlayer player, int error) {
        Log.d(TAG, "onTimeshiftErr called " + error);

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onTimeshiftErr(player, error);
        }
    }

    // Description : This method will be raised when the timshift process of NexPlayer is periodically excuted.
    @Override
    public void onTimeshift(NexPlayer player, int curr, int max) {
        Log.d(TAG, "onTimeshift called curTime: " + curr + ", TotalTime: " + max);

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onTimeshift(player, curr, max);
        }
    }

    @Override
    public void onRTSPCommandTimeOut(NexPlayer player) {
        if (player.getState() == 3) {
            player.stop();
        }

        if (nexPlayerIListener != null) {
            nexPlayerIListener.onRTSPCommandTimeOut(player);
        }
    }

    @Override
    public void onPauseSupervisionTimeOut(NexPlayer player) {
        if (player.getState() == 3) {
            player.stop();
        }
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onPauseSupervisionTimeOut(player);
        }
    }

    @Override
    public void onDataInactivityTimeOut(NexPlayer player) {
        if (player.getState() == 3) {
            player.stop();
        }
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onDataInactivityTimeOut(player);
        }
    }
    
    @Override
    public void onStatusReport(NexPlayer player, int nCode, int nSubCode) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onStatusReport(player, nCode, nSubCode);
        }
    }

    @Override
    public void onDownloaderAsyncCmdComplete(NexPlayer player, int nCmd, int nResult, int nParam) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onDownloaderAsyncCmdComplete(player, nCmd, nResult, nParam);
        }
    }

    @Override
    public void onDownloaderError(NexPlayer player, int nErrCode, int nParam) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onDownloaderError(player, nErrCode, nParam);
        }
    }

    @Override
    public void onDownloaderEventBegin(NexPlayer player, int nEventType, int nParam) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onDownloaderEventBegin(player, nEventType, nParam);
        }
    }

    @Override
    public void onDownloaderEventComplete(NexPlayer player, int nEventType) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onDownloaderEventComplete(player, nEventType);
        }
    }

    @Override
    public void onDownloaderEventProgress(NexPlayer player, int nEventType, int nParam, long nCurTime, long nMaxTime) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onDownloaderEventProgress(player, nEventType, nParam, nCurTime, nMaxTime);
        }
    }

    @Override
    public void onDownloaderEventState(NexPlayer player, int nEventType, int nParam) {
        if (nexPlayerIListener != null) {
            nexPlayerIListener.onDownloaderEventState(player, nEventType, nParam);
        }
    }
    
    /*****************************************************
     * GLRenderer.IListener Implementation
     *****************************************************/

    @Override
    public void onGLChangeSurfaceSize(int width, int height) {
        // Screen
        mScreenWidth = width;
        mSurfaceWidth = width;
        mScreenHeight = height;
        mSurfaceHeight = height;

        mInitGLRenderer = true;
        mIsCreatedSurface = true;
        Log.d(TAG, "GLsurfaceChanged called width : " + width + "   height : " + height);

        if (!mFullscreen) {
            Log.d(TAG, "NON-FULL SCREEN MODE");
            int top = (mSurfaceHeight - mVideoHeight) / 2;
            int left = (mSurfaceWidth - mVideoWidth) / 2;
            Log.d(TAG, "GLSurface - ORIGINAL_SIZE : " + left + " " + top + " " + mVideoWidth + " " + mVideoHeight + " ");
            Log.d(TAG, "Surface Width : " + mSurfaceWidth + " SurfaceHeight : " + mSurfaceHeight);

            mNexPlayer.setOutputPos(left, top, mVideoWidth, mVideoHeight);
            if (UseOpenGL) {
                glRenderer.requestRender();
            }
        } else {

            Log.d(TAG, "FULL SCREEN MODE");
            float xRatio = (float) ((float) mSurfaceWidth / (float) mVideoWidth);
            float yRatio = (float) ((float) mSurfaceHeight / (float) mVideoHeight);
            float ratio = Math.min(xRatio, yRatio);
            int nRenderWidth = (int) (((float) mVideoWidth) * ratio);
            int nRenderHeight = (int) (((float) mVideoHeight) * ratio);
            int top = (mSurfaceHeight - nRenderHeight) / 2;
            int left = (mSurfaceWidth - nRenderWidth) / 2;
            Log.d(TAG, "GLSurface - FILLSCREEN : " + left + " " + top + " " + nRenderWidth + " " + nRenderHeight + " ");
            Log.d(TAG, "Surface Width : " + mSurfaceWidth + " SurfaceHeight : " + mSurfaceHeight);
            // Change video size
            mNexPlayer.setOutputPos(left, top, nRenderWidth, nRenderHeight);
            if (UseOpenGL) {
                glRenderer.requestRender();
            }
        }
    }

    /*****************************************************
     * com.privofen.ncg.player.Ncg2Player Implementation of NexPlayer
     *****************************************************/
    @Override
    public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException,
            Ncg2Exception {
        if (path == null || path.length() == 0) {
            throw new InvalidParameterException();
        }

        mLocalUrlToPlay = setReadyForNcgPlayback(path);

        int contentSourceType;

        if (mPlayType == ContentPlayType.Local) {
            // local file
            contentSourceType = 0;
            
            // Set current time for locally stored content 
            if(mNcgDrm) {
                NCG2Filter.setCurrentTime(mNcgAgent.getLegacyNcgAgent().NCG_GetCurrentGmtTime());    
            }
        } else {
            // network
            contentSourceType = 1;
        }
        
        if(mPlayReadyDrm) {
            if(!drmManager.playready_init(mLocalUrlToPlay))
            {
               Log.e(TAG, "file read fail...");     // file open fail.
               throw new Ncg2Exception("playready_init() Failed!");
            }
            drmManager.playready_initCheck();
        } 
        
        Log.d(TAG, "mLocalUrlToPlay : " + mLocalUrlToPlay);
        int result = mNexPlayer.open(mLocalUrlToPlay, null, null, contentSourceType, 
                0, 1000);

        if (result != 0) {
            if(mPlayReadyDrm)
                drmManager.playready_deinit();
            throw new Ncg2Exception("NexPlayer.open() Failed, ErrorCode : " + Integer.toHexString(result));
        }
    

        if(mPlayReadyDrm) {
            drmManager.playready_deinit();
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException, Ncg2Exception {
    }

    @Override
    public void start() throws Ncg2Exception {
        int result;

        // Resume the playback if the playback was paused. 
        if (mNexPlayer.getState() == 4) {
            result = mNexPlayer.resume();
        }
        else {
            result = mNexPlayer.start(mPlayingTime);
        }

        if (result != 0) {
            throw new Ncg2Exception("NexPlayer.start() Failed, ErrorCode : " + Integer.toHexString(result));
        }
    }

    @Override
    public void stop() throws Ncg2Exception {
        int result = mNexPlayer.stop();

        if (result != 0) {
            throw new Ncg2Exception("NexPlayer.stop() Failed, ErrorCode : " + Integer.toHexString(result));
        }
        mPlayingTime = 0;
    }

    @Override
    public void seek(int msec) throws Ncg2Exception {
        int result = mNexPlayer.seek(msec);

        if (result != 0) {
            throw new Ncg2Exception("NexPlayer.seek() Failed, ErrorCode : " + Integer.toHexString(result));
        }
        
        mPlayingTime = msec;
    }

    @Override
    public void pause() throws Ncg2Exception {
        int result = mNexPlayer.pause();

        if (result != 0) {
            throw new Ncg2Exception("NexPlayer.pause() Failed, ErrorCode : " + Integer.toHexString(result));
        }
    }

    @Override
    public void resume() throws Ncg2Exception {
        int result = mNexPlayer.resume();

        if (result != 0) {
            throw new Ncg2Exception("NexPlayer.resume() Failed, ErrorCode : " + Integer.toHexString(result));
        }
    }

    @Override
    public void reset() throws Ncg2Exception {
        int result = close();

        if (result != 0) {
            throw new Ncg2Exception("NexPlayer.close() Failed, ErrorCode : " + Integer.toHexString(result));
        }
    }

    @Override
    public void earComfort(boolean OnOff) {
        int nAvailability = mNexPlayer.getProperty(NexPlayer.NexProperty.AS_EARCOMFORT_AVAILABILITY);

        if (nAvailability != 1) {
            Toast.makeText(mActivity, "Device does not support EarComfort component", Toast.LENGTH_SHORT).show();
        } else {
            if (OnOff == true) {
                mNexPlayer.audioSetParam(1, 2, 3);
            } else {
                mNexPlayer.audioSetParam(0, 0, 0);
            }
        }
    }

    @Override
    public int playSpeedControl(int iPlaySeed) {
        return mNexPlayer.playspeedcontrol(iPlaySeed);
    }
    
    @Override
    public int getVideoWidth()
    {
    	return mVideoWidth;
    }
    
    @Override
    public int getVideoHeight()
    {
    	return mVideoHeight;
    }

	@Override
	public int getCurrentPosition() {
		return mPlayingTime;
	}

	@Override
	public int getDuration() {
		return mContentDuration;
	}

	@Override
	public boolean isPlaying() {
		return mNexPlayer.getState() == 3;
	}
	
	public int close(){
		return mNexPlayer.close();
	}
	
	public int start(int time){
		return mNexPlayer.start(time);
	}
    
	/**
	 * NCG content handler; open NCG content, retrieve the path to play, set license, init the NCG filter
	 * @param url at the very least a NCG content name
	 * @return the resulting path to play
	 * @throws Ncg2Exception
	 */
    private String setReadyForNcgPlayback(String url) throws Ncg2Exception {
        
        Log.i(TAG, "[setReadyForNcgPlayback] Org URL : " + url);
        
        if (url == null || url.length() == 0) {
            throw new InvalidParameterException();
        }

        /** for External DRM content */
        mPlayReadyDrm = false;
        
        if (url.startsWith("http")) {
            if (url.endsWith(".m3u8")) {

                mPlayType = ContentPlayType.HLS;
                String currentTime = mNcgAgent.getLegacyNcgAgent().NCG_GetCurrentGmtTime();
                
                mNcgAgent.getLegacyNcgAgent().NCG_HLS_SetConfig(mUserID, currentTime);
                
                url = mNcgAgent.getLegacyNcgAgent().NCG_HLS_SetM3U8URL(url);
                
            } else {
                
                mPlayType = ContentPlayType.ProgressiveDownload;
                
                mNcgDrm = mNcgAgent.isNcgContent(url);
                
                if(mNcgDrm) { // For NCG content
                    
                    int result = mNcgAgent.openNcgContent(url);
    
                    if (result != 0) {
                        throw new Ncg2Exception("Failed to open NCG content, ErrorCode : " + Integer.toHexString(result));
                    }
                    
                    result = mNcgAgent.setLicense();
    
                    if (result != 0) {
                        throw new Ncg2InvalidLicenseException("Invalid License, ErrorCode : "
                                + Integer.toHexString(result));
                    }
                    
                    url = mNcgAgent.getLegacyNcgAgent().NCG_GetContentsPathToPlay();
    
                    if (url == null || url.length() == 0) {
                        throw new Ncg2Exception("NCG_GetContentsPathToPlay() Failed!");
                    }
    
                    Log.i(TAG, "[setReadyForNcgPlayback] getLicense: " + Integer.toHexString(result));
                }
            }

        } else if (url.endsWith(".pyv")) {
            // For External DRM Simple Example
            mPlayReadyDrm = true;  
            String strEnginePath = mActivity.getApplicationInfo().dataDir + "/lib/libnexplayerengine.so";
            drmManager.initDRMManager(strEnginePath);
            
            mPlayType = ContentPlayType.Local;
        } else {
            
            mPlayType = ContentPlayType.Local;
            
            mNcgDrm = mNcgAgent.isNcgContent(url);
            
            if(mNcgDrm) {
                String strDeviceID = "";

                try {
                    strDeviceID = InkaUtil.getDeviceID(mActivity);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // Get device model name
                String strDeviceModel = Build.MODEL;
                strDeviceModel = strDeviceModel.replace(" ", "_");
                String strDBPath = mActivity.getFilesDir().getAbsolutePath();
                
                Log.i(TAG, "Device ID: " + strDeviceID);
                Log.i(TAG, "Device Model: " + strDeviceModel);
                
                String strEnginePath = mActivity.getApplicationInfo().dataDir + "/lib/libnexplayerengine.so";

                int result = NCG2Filter.initialize(strEnginePath, strDeviceID + '\u0001' + strDeviceModel + '\u0001'
                        + strDBPath, mUserID);
                
                Log.i(TAG, "NCG2Filter.initialize() : " + result);
                if (result != 0)
                    throw new Ncg2Exception("NCG2Filter.initialize() Failed, ErrorCode : " + Integer.toHexString(result));
                
                NCG2Filter.setCurrentTime(InkaUtil.getDeviceGMTTime());
                NCG2Filter.setOrderID(mOrderID);
            }
        }
        
        return url;
    }
}
