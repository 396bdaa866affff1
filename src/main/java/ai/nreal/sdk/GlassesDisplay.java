/*
 * Builds a full-screen FrameLayout and a SurfaceView for an Activity and ties them to a native
 * handle. When the SurfaceView's surface is created, its Surface is passed to native code. Start
 * and stop requests are posted to the Activity's UI thread, where each calls the same native entry
 * with no view and logs the returned code. The layout lives in a static field, so each new
 * instance replaces the one every caller sees.
 */
package ai.nreal.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GlassesDisplay {
    private String Tag = "NRGlassesDisplay";
    private long mNativeHandle;
    private SurfaceView mMainSurfaceView;
    private Activity mActivity;
    /**
     * Static and shared across instances; getFrameLayout returns whatever the most recent
     * constructor stored.
     */
    public  static FrameLayout frameLayout;

    public GlassesDisplay(Activity activity, long nativeHandle) {
        mActivity = activity;
        mNativeHandle = nativeHandle;

        frameLayout = new FrameLayout(mActivity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mMainSurfaceView = new SurfaceView(mActivity);
        SurfaceHolder holder = mMainSurfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                nativeOnControllerSufaceCreate(mNativeHandle, surfaceHolder.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public SurfaceView getSurfaceView() {
        return mMainSurfaceView;
    }

    public FrameLayout getFrameLayout(){
        return frameLayout;
    }

    public void startDisplay(final long nativeHandle) {
        // Posted to the UI thread, so the native call runs later and the log line appears after
        // this method has returned.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int ret = nativeRunOnGlassesDisplay(nativeHandle, null);
                Log.d(Tag, "startDisplay: " + ret);
            }
        });
    }

    public void stopDisplay(final long nativeHandle) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int ret = nativeRunOnGlassesDisplay(nativeHandle, null);
                Log.d(Tag, "stopDisplay: " + ret);
            }
        });
    }

    public native int nativeRunOnGlassesDisplay(long nativeHandle, View glassesDisplayView);

    public native int nativeOnControllerSufaceCreate(long nativeHandle, Surface surface);
}
