/*
 * Shows a splash layout, warns through G.showDialog when Util.getConnectedNetwork returns -1 or 0,
 * and otherwise posts a delayed launcher through one Handler. The launcher initialises two
 * screens, compares the installed version code with a number read over HTTP on a worker thread,
 * then on the main thread either opens the update dialog or starts MainScreen. m_bLaunchPending
 * lets onPause cancel the launcher and onResume post it again. The warning dialog's button and its
 * cancel both reach onClick, which posts the launcher, so the launch waits until the warning is
 * dismissed.
 */
package draterio.inka.co.kr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

public class SplashScreen extends Activity implements DialogInterface.OnClickListener {
    /**
     * Id used with showDialog and tested in onCreateDialog; other ids go to G.checkAlertDialog
     * first.
     */
    private final int        DIALOG_AUTO_UPDATE       = 10000;
    
    /**
     * Created when the activity object is constructed, on the main thread, so the runnables it
     * posts run there.
     */
    private final Handler    mHandler                 = new Handler();
    
    /**
     * Both versions start at 1, so if the fetch fails before the installed version is read, 1 < 1
     * is false and no update prompt appears.
     */
    private int nThisAppVer = 1;
    private int nSerAppVer = 1;
    // True from posting the launcher until it runs, so a launch that onPause cancels is posted again.
    private boolean m_bLaunchPending = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_screen);
        
        // The OpenCore check is skipped when the model is exactly "sdk"; its result is only
        // logged.
        if( Build.MODEL.compareTo( "sdk" ) != 0 ) {
            if( Util.isOpenCore() )
                Log.i("Info", "OpenCore");
            else
                Log.i("Info", "Not OpenCore");
        }
        
        String msg = null;
        // Any value other than -1 or 0 leaves msg null and schedules the launch at once.
        int network = Util.getConnectedNetwork(SplashScreen.this);
        if (network == -1) {
            msg = getString(R.string.dialog_no_connection);
        } else if (network == 0) {
            msg = getString(R.string.dialog_3g_warning);
        }
        if (msg != null) {
            G.showDialog(1, null, msg, G.DLG_TYPE_ALERT_OK, this);
        } else {
            // splash_delay is parsed as milliseconds; a non-numeric resource throws
            // NumberFormatException here.
            int delay = Integer.valueOf(getString(R.string.splash_delay));
            mHandler.postDelayed(mPendingLauncherRunnable, delay);
            m_bLaunchPending = true;
        }
    }
    
    private final Runnable mPendingLauncherRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before any work so a later onResume does not post a second launch.
            m_bLaunchPending = false;
            PlayedListScreen.init(SplashScreen.this);
            MyBookmarkView.init(SplashScreen.this);

            // The version file is fetched on a worker thread, since the main thread must not wait
            // on the network; the answer is acted on back on the main thread.
            new Thread() {
                public void run() {
                    // Compare the installed version code with the one published on the server
                    try{
                        if ( Util.isConnectedNetwork(SplashScreen.this) ){
                            byte[] bVer = Util.loadHttpFileBytes(getString(R.string.app_ver_url));
                            // The body is parsed as a decimal integer; text such as "5\n" throws,
                            // the catch below swallows it, and nThisAppVer then keeps its default.
                            nSerAppVer = Integer.valueOf(new String(bVer));
                        }
                        nThisAppVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The version fields written on the worker are read only after this hop to the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // An unset preference counts as "1", so the prompt is on unless the
                            // setting is saved as something else.
                            String strAutoUpdate = Util.getSettingValue(SplashScreen.this, getString(R.string.SET_KEY_AUTOUPDATE), "1");
                            // Example: installed 3, server 5, setting "1" opens the update dialog;
                            // setting "0" or server 3 goes straight to MainScreen.
                            if( nThisAppVer<nSerAppVer && strAutoUpdate.compareTo("1")==0)
                            {
                                showDialog(DIALOG_AUTO_UPDATE);
                            }
                            else
                            {
                                Intent intent = new Intent(SplashScreen.this, MainScreen.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
            }.start();
        }
    };
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Cancelling here keeps the launcher from starting MainScreen after the user has left the
        // splash screen; onResume posts it again.
        mHandler.removeCallbacks(mPendingLauncherRunnable);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (m_bLaunchPending) {
            // Removing first keeps at most one copy of the launcher queued.
            mHandler.removeCallbacks(mPendingLauncherRunnable);
            mHandler.postDelayed(mPendingLauncherRunnable, Integer.valueOf(getString(R.string.splash_delay)));
        }
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Managed dialogs are built once per id and then reused, so the version numbers in the
        // update message are those present at first creation.
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back on a dialog goes on as its button does, instead of leaving the splash stuck.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Back on the update dialog acts like its negative button and opens MainScreen.
                if (id == DIALOG_AUTO_UPDATE) {
                    startActivity(new Intent(SplashScreen.this, MainScreen.class));
                    finish();
                } else {
                    // Other dialogs hand their cancel to the activity's onClick, which ignores the
                    // button and posts the launcher.
                    SplashScreen.this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        // The cancel listener is attached before this call, so it is already on the builder
        // G.checkAlertDialog receives.
        dialog = G.checkAlertDialog(id, builder, this);
        if (dialog != null) {
            return dialog;
        }
        if( id==DIALOG_AUTO_UPDATE )
        {
        	// The message shows the installed and server version codes.
        	builder.setMessage(String.format("어플리케이션이 Ver%d 에서 Ver%d로 업데이트 되었습니다. 안드로이드 마켓에서 업데이트 해주시기 바랍니다.", nThisAppVer,nSerAppVer));

            builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                	// finish only marks the activity to close, so the store intent below still
                	// starts.
                	finish();
                	
                    Intent i = new Intent(Intent.ACTION_VIEW);
                	i.setData(Uri.parse("market://details?id=draterio.inka.co.kr"));
                	startActivity(i);
                }
            });
            builder.setNegativeButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	Intent intent = new Intent(SplashScreen.this, MainScreen.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        // For an id that neither G nor the update branch handles, the dialog has only the cancel
        // listener.
        dialog = builder.create();

        return dialog;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both the warning dialog's button and its cancel path arrive here, and which is not used.
        int delay = Integer.valueOf(getString(R.string.splash_delay));
        mHandler.postDelayed(mPendingLauncherRunnable, delay);
        m_bLaunchPending = true;
    }
}
