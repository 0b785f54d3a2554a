package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Stand-in for the Cocos2d-x engine's GL view, which is not rebuilt here. No GL thread or surface
 * runs, so the renderer is not started and queued events run at once, in order, on the calling
 * thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
	}

	@Override
	public void queueEvent(Runnable event) {
		// GLSurfaceView runs a queued event later on its GL thread instead.
		event.run();
	}
}
