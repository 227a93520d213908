// Stands in for CBelriRenView's native library: routes its static natives to the Engine stand-in.
package org.android.TEView.stubs;

import org.android.TEView.CBelriRenView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(CBelriRenView.class)
public class ShadowCBelriRenView extends ShadowGLSurfaceView {

	@Implementation
	protected static void native_start() {
		Engine.start();
	}

	@Implementation
	protected static void native_gl_render() {
		Engine.render();
	}

	@Implementation
	protected static void native_gl_resize(int width, int height) {
		Engine.resize(width, height);
	}

	@Implementation
	protected static int native_sendmessage(int msg, int data) {
		return Engine.sendMessage(msg, data);
	}

	@Implementation
	protected static int native_setInteger(int id, int data) {
		return Engine.setInteger(id, data);
	}

	@Implementation
	protected static String native_getTEString(int id) {
		return Engine.getString(id);
	}

	@Implementation
	protected static int native_setTEString(int id, String s) {
		return Engine.setString(id, s);
	}

	@Implementation
	protected static int native_getInteger(int id) {
		return Engine.getInteger(id);
	}

	/**
	 * Robolectric runs this after each test, so every test starts from the Engine's defaults
	 * instead of what the previous test left.
	 */
	@Resetter
	public static void reset() {
		Engine.reset();
	}
}
