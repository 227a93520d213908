/*
 * Shows a score in a GLSurfaceView whose drawing and state sit in a native library behind static
 * native methods. SendMessage, SetInteger and SetTEString forward to that library and ask for a
 * redraw. init copies fonts and sample files from the app assets into the cache directory, so
 * setCacheDir must run first; the renderer also hands that directory to the native side when the
 * surface is created. The listener must be set before a score is opened or a frame is drawn, since
 * both call it directly.
 */
package org.android.TEView;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.belriren.core.Native;
import org.belriren.core.Score;

public class CBelriRenView extends GLSurfaceView {

	private MyRenderer mRenderer;

	private String cacheDir;
	
	private OnTefDataChangedListener listener;

    /**
     * Static, so the copying in init happens once per process for all views. It turns true right
     * after tef265.ttf is written, so a failure later in that same init call is not retried on the
     * next call.
     */
    private static boolean isFontReady = false;

	/**
	 * Seven names, matching the loop bound in init; index 0 is written with an .abc extension and
	 * every other one with .tef.
	 */
	String[] tefNames = {"Session", "Studio", "SaltyDog", "Blues", "Daybreak", "Bourree", "HolidayRag"};

	private String tef265Path;

	public CBelriRenView(Context context,AttributeSet attrs){
		super(context,attrs);
		
		mRenderer = new MyRenderer();
		
		// GLSurfaceView requires the config chooser to be set before setRenderer, which is why
		// this call comes first.
		super.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

		setRenderer(mRenderer);
		// Frames are drawn only after requestRender, which the wrapper methods below call.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void init(Context context, boolean isTEFpro) {
		if(!isFontReady)
		{
			AssetManager am = context.getAssets();

			if (am != null) {
				// Any IOException ends the whole block with no report; if it hits the first copy,
				// isFontReady stays false and the next init call starts over.
				try {
					//TEF fonts ____________________________________
					InputStream tefFontIn = am.open("fonts/tef265.ttf");
					File tefFontFile = new File(cacheDir + "/tef265.ttf");
					OutputStream fos = new FileOutputStream(tefFontFile);
					copyFile(tefFontIn, fos);
					tefFontIn.close();
					fos.flush();
					fos.close();

					isFontReady = true;

					//TEFpad fonts____________________________________
					InputStream pdfFontIn = am.open("fonts/pdftef.ttf");
					File pdfFontFile = new File(cacheDir + "/pdftef.ttf");
					OutputStream fosPdf = new FileOutputStream(pdfFontFile);
					copyFile(pdfFontIn, fosPdf);
					pdfFontIn.close();
					fosPdf.flush();
					fosPdf.close();

					//TEFpad default files... ____________________________________
					if(isTEFpro) {
						for (int i = 0; i < 7; i++) {
							File f;
                            if (i == 0) {
                                f = new File(cacheDir + "/" + this.tefNames[i] + ".abc");
                            } else {
                                f = new File(cacheDir + "/" + this.tefNames[i] + ".tef");
                            }
                            // Existing files are left untouched, so copies already in the cache
                            // survive later launches. Each asset is read as the name plus .png,
                            // whatever the target extension.
                            if (!f.exists()) {
                                InputStream fis = am.open(this.tefNames[i] + ".png");
                                OutputStream fos2 = new FileOutputStream(f);
                                copyFile(fis, fos2);
                                fis.close();
                                fos2.flush();
                                fos2.close();
                            }
                        }
					}

				} catch (IOException e) {
				}
			}

		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
	 * closes both.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setCacheDir(String dir) {
		this.cacheDir = dir;
	}

	/**
	 * A negative native result skips the redraw; the result is returned unchanged either way.
	 */
	public int SendMessage(int msg, int data){
		int ret = native_sendmessage(msg, data);
		if(ret >= 0)
			requestRender();
		return ret;
	}

	public int GetInteger(int id){
		return native_getInteger(id);
	}

	public void SetInteger(int id,int value){
		int ret = native_setInteger(id, value);
		if(ret<0)
		    return;
		else
	    	requestRender();

	}

	public String GetTEString(int id){
		return native_getTEString(id);
	}

	/**
	 * Only ID_OPEN triggers a redraw, even when the open fails; the listener hears of it only for
	 * a result of zero or more, receiving the id and that result.
	 */
	public int SetTEString(int id, String s){
		int ret = native_setTEString(id, s);
		if(id == Score.ID_OPEN)
		{
			requestRender();
			if(ret >= 0)
					listener.onTefDataChanged(id, ret);
			}
		return ret;
		}


	public class MyRenderer implements Renderer{
		/**
		 * Passed to the listener as the id in place of a Score id; no Score constant uses 9999.
		 */
		public static final int MSG_OPENGL_IS_READY = 9999;
	    /* Called once to set up the view's OpenGL ES environment. */
	    @Override	
	    public void onSurfaceCreated(GL10 gl, EGLConfig arg1) {
		    /* Set the background color to white (red, green, blue, alpha). */
	        gl.glClearColor(1.0f, 1.0f, 1.0f , 1.0f );
	        native_start();
	        native_setTEString(Score.ID_SETTMPDIR , cacheDir);
	    }
	    
	    /* Called when the surface size changes. */
	    @Override	
	    public void onSurfaceChanged(GL10 gl, int width, int height){
            native_gl_resize(width, height);
	    }

	    /* Called for each redraw of the view. */
        @Override
        public void onDrawFrame(GL10 gl) {
		    native_gl_render();
            // Checked after every frame, so while Native.isInitialized stays 0, each draw sends
            // MSG_OPENGL_IS_READY again, on the GL thread rather than the UI thread.
            if(Native.isInitialized == 0) {//Initialized?
                listener.onTefDataChanged(MyRenderer.MSG_OPENGL_IS_READY, 0);
            }
        }

	}
    private static native void native_start();

    private static native void native_gl_render();

    private static native void native_gl_resize(int width, int height);

	public static native int native_sendmessage(int msg, int data);

	public static native int native_setInteger(int id, int data);

	public static native String native_getTEString(int id);

	public static native int  native_setTEString(int id, String s);

	public static native int native_getInteger(int id);

	public void setOnTefDataChangedListener(OnTefDataChangedListener listener) {

		this.listener = listener;

	}
    public interface OnTefDataChangedListener {

        public void onTefDataChanged(int id, int value);

    }

}
