/*
 * HOST FIX for Robolectric: its SurfaceView never gets a surface, so the holder's callbacks never
 * run, and a player that waits for surfaceCreated (to draw, and to tick its time) waits forever.
 * On a device a SurfaceView gets its surface once it is attached to a window; this shadow tells
 * the callbacks then, as surfaceCreated and surfaceChanged with the view's size.
 */
package stubs;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowLiveSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView realView;

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
		// Always RGB_565; Android reports the format set on the holder.
		holder.emitSurfaceChanged(PixelFormat.RGB_565, realView.getWidth(), realView.getHeight());
	}
}
