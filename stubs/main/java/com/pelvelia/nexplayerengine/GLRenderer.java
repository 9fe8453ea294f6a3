/*
 * STAND-IN for the player engine's OpenGL view (vendor SDK, not available here): a plain View
 * that tells its listener its size, as the GL surface does, and draws nothing.
 */
package com.pelvelia.nexplayerengine;

import android.content.Context;
import android.view.View;

public class GLRenderer extends View {
	public interface IListener {
		void onGLChangeSurfaceSize(int width, int height);
	}

	public boolean mClearScreen = false;
	private final IListener listener;

	public GLRenderer(Context context, NexPlayer player, IListener listener, int channels) {
		super(context);
		this.listener = listener;
	}

	public void requestRender() {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		listener.onGLChangeSurfaceSize(w, h);
	}
}
