/*
 * Entry activity that loads the native layer when the class is first used, then sets up the screen
 * once storage access allows. On API 23 to 28 it asks for storage permissions and waits for
 * onRequestPermissionsResult before calling startTEFviewActivity; other levels set up at once.
 * Setup and each new intent import a viewed file's data into Native.intentPath. Key presses become
 * numeric codes passed to the fragment tagged "TefviewMain", which also receives activity results.
 */
package org.android.TEView;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;

import org.belriren.core.Native;
import org.belriren.core.util.FileUtils;
import org.belriren.custom.CompatibilityUtil;

public class TEFviewActivity extends Activity
{
    private static final String TAG = "TEFVIEW-M";


    static {
        // Initialize the native layer
        Native.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Edge-to-edge layout on API levels above 34
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }

        // The lower bound keeps the API 23 calls in PermissionHelper off older devices; from API
        // 29 on, nothing is requested.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.requestPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1111);
                // Returns with no content view; setup resumes in onRequestPermissionsResult under
                // request code 1111.
                return;
            } else {
                startTEFviewActivity();
            }
        } else {
            startTEFviewActivity();
        }

    }

    /**
     * Only ACTION_VIEW intents carrying a URI change Native.intentPath; any other intent leaves
     * the previous value in place.
     */
    private void handleIntent(Intent intent) {

        if(intent!=null)
        {
            String action = intent.getAction();
            if(Intent.ACTION_VIEW.equals(action))
            {
                Uri uri = intent.getData();
                if (uri!= null)
                {
                    Native.intentPath = FileUtils.importData(this, uri);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
    }

    private void startTEFviewActivity() {

        CompatibilityUtil.initDisplayMetrics(this);
        // Runs before setContentView, so Native.intentPath is already set when the layout is
        // inflated.
        handleIntent(getIntent());
        setContentView(R.layout.activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1111) {
            // index walks grantResults alongside permissions. One refusal shows a toast and leaves
            // the activity without content; an empty permissions array skips the loop and starts
            // setup.
            int index = 0;
            for (String permission : permissions) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    Toast.makeText(this, getString(R.string.needPermission), Toast.LENGTH_SHORT).show();
                    return;
                }
                index++;
            }
                startTEFviewActivity();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        int key = 0;
        int deviceId = event.getDeviceId();
        Log.i("TEFpad", "onKeyUp: " + keyCode + "-" + event.getScanCode() +" device: "+deviceId);
        // Unless the key is space, events whose device id is 0 or below are consumed with no
        // action. Volume keys return false, leaving them unhandled by this method.
        if (deviceId > 0 || keyCode == KeyEvent.KEYCODE_SPACE) {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            } else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Arrows are consumed on release because onKeyDown has already sent them.
                        return true;
                    case KeyEvent.KEYCODE_MUTE:
                        return false;
                    case KeyEvent.KEYCODE_SPACE:
                        // Space is injected as 32 on release; if no fragment carries the tag, the
                        // event falls through to super.
                        key = 32;
                            break;
                }
                if (key > 0) {
                    TEFviewFragment fragment = (TEFviewFragment) getFragmentManager().findFragmentByTag("TefviewMain");
                    if (fragment != null) {
                        fragment.injectCharacter(key);
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        int key = 0;
        int deviceId = event.getDeviceId();

        Log.i("TEFpad", "onKeyDown: "+keyCode+"-"+event.getScanCode()+" device: "+deviceId);

        // Back is handled on key down before any device check.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            super.onBackPressed();
            return true;
        }  else if(deviceId > 0) {//only filter these for a device (keyboard or touchscreen...)
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        key = 1;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        key = 2;
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        key = 3;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        key = 4;
                        break;
                }
                if (key > 0) {
                    // key is at most 4 here, so this test always passes. Each modifier sets its
                    // own bit: Shift plus Ctrl with the left arrow gives 1 | 0x1000 | 0x2000 =
                    // 0x3001.
                    if(key < 8) {//if an arrow is pressed...
                        if (event.isShiftPressed()) {
                            key |= 0x1000;
                        }
                        if (event.isCtrlPressed()) {
                            key |= 0x2000;
                        }
                        if (event.isAltPressed()) {
                            key |= 0x4000;
                        }
                    }
                    Log.i("TEFpad", "onKeyDown sent: " + key + " meta: "+ event.getMetaState());
                    TEFviewFragment fragment = (TEFviewFragment) getFragmentManager().findFragmentByTag("TefviewMain");
                    if (fragment != null) {
                        fragment.injectCharacter(key);
                        return true;
                    }
                }
        } else {
            // Key downs without a device id above 0, space included, are consumed with no action,
            // while onKeyUp still injects space.
            return true;
        }
        return  super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TEFviewFragment fragment = (TEFviewFragment) getFragmentManager().findFragmentByTag("TefviewMain");
        Log.e(TAG,"onActivityResult "+requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);

        }
    }
}
