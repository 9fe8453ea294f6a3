/*
 * Demo activity that builds a player controller inside its layout. When the layout has a load
 * button, tapping it hands the controller one fixed content item. The controller is released and
 * dropped in onDestroy.
 */
package demo.inka.co.kr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privofen.ncg2.R;

import draterio.inka.co.kr.G;
import draterio.inka.co.kr.ItemContent;
import draterio.inka.co.kr.MediaPlayerController;

public class DemoMainScreen extends Activity implements View.OnClickListener {
	protected MediaPlayerController mplayerView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_player);

		LinearLayout mainView = (LinearLayout) this
				.findViewById(R.id.demoMainLayout);

		// Registered before the controller is built, so the controller is created after this call.
		G.setAppMainActivity(this);
		mplayerView = new MediaPlayerController(this, mainView, 0);

		Button btnLoadNcgFile = (Button) findViewById(R.id.btnLoadNcgFile);
		// The button is optional in the layout: without that id the screen has no load action.
		if (null != btnLoadNcgFile) {
			btnLoadNcgFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every numeric field is zero; only the name and the remote address carry
					// values.
					ItemContent itemContent = new ItemContent(
							0,
							0,
							0,
							"test",
							"http://203.0.113.10/app/contents/소녀시대_소핫110404.MP4",
							0, 0, 0, 0, 0);
					DemoMainScreen.this.mplayerView.setItem(itemContent);
				}
			});
		}

	}

	/**
	 * The player tells its screen when it closed at the end of the media; the demo has no list to
	 * refresh.
	 */
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		// Released only if onCreate got as far as building the controller.
		if (mplayerView != null) {
			mplayerView.release();
		}

		mplayerView = null;
		super.onDestroy();
	}

}
