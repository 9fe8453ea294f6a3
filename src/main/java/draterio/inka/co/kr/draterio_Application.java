/*
 * Installs ACRA crash reporting with an HTTP POST sender, then initialises the shared agent from G
 * with device time and device ID and turns its logcat and license logging off. onTerminate
 * releases G's resources.
 */
package draterio.inka.co.kr;

import android.app.Application;

import com.privofen.ncg.player.Ncg2Exception;

import java.io.UnsupportedEncodingException;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpPostSender;

@ReportsCrashes(formKey = "",
	formUri = "http://203.0.113.10/NCG2/crash_report.asp?aid='draterio'",
	formUriBasicAuthLogin = "",
	formUriBasicAuthPassword = "",
	mode = ReportingInteractionMode.TOAST,
	resToastText = R.string.crash_toast_text,
	customReportContent = { ReportField.PACKAGE_NAME, ReportField.APP_VERSION_CODE, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT })

public class draterio_Application extends Application {

	@Override
	public void onCreate() { 
		ACRA.init(this);

		// Set after ACRA.init, which creates the ErrorReporter this sender is installed on.
		HttpPostSender mySender = new HttpPostSender("http://203.0.113.10/NCG2/crash_report.asp?aid='draterio'", null);
		ErrorReporter.getInstance().setReportSender(mySender);
		
		super.onCreate();

		try {
			// Init failures are only printed, so the logging settings below still run on the
			// agent.
			G.getNcgAgent(this).init(this, Util.getDeviceGMTTime(), Util.getDeviceID(this));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Ncg2Exception e) {
			e.printStackTrace();
		}
  
		G.getNcgAgent(this).setEnableLogCat(false);
		G.getNcgAgent(this).setEnableLogLicense(false);	
	}

	@Override
	public void onTerminate() {
		// G is released before the framework's own termination step.
		G.release();
		super.onTerminate();
	}
}
