// Stands in for GLSurfaceView's GL thread (a device): frames are posted to the main looper, on a GL that does nothing.
package org.android.TEView.stubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] {GL10.class}, (proxy, method, arguments) -> method.getReturnType() == int.class ? (Object) 0
					: method.getReturnType() == boolean.class ? (Object) false : null);

	@RealObject
	private GLSurfaceView glSurfaceView;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private GLSurfaceView.Renderer renderer;
	private boolean resumed, pending, created;
	private int surfaceWidth, surfaceHeight;

	@Implementation
	protected void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
	}

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		// A layout may give the surface its first or a new size.
		glSurfaceView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> requestRender());
	}

	// Frames are drawn on request, on resume and on layout, whatever the mode.
	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	// At most one frame is pending; it runs later, never inside the caller.
	@Implementation
	protected void requestRender() {
		if (!pending) {
			pending = true;
			handler.post(this::drawFrame);
		}
	}

	@Implementation
	protected void onResume() {
		resumed = true;
		requestRender();
	}

	@Implementation
	protected void onPause() {
		resumed = false;
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		handler.post(event);
	}

	private void drawFrame() {
		pending = false;
		int width = glSurfaceView.getWidth(), height = glSurfaceView.getHeight();
		if (!resumed || width <= 0 || height <= 0)
			return;
		if (!created) {
			created = true;
			renderer.onSurfaceCreated(GL, null);
		}
		if (width != surfaceWidth || height != surfaceHeight) {
			surfaceWidth = width;
			surfaceHeight = height;
			renderer.onSurfaceChanged(GL, width, height);
		}
		renderer.onDrawFrame(GL);
	}
}
