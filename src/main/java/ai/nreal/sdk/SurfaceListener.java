/*
 * SurfaceHolder callback that passes each surface lifecycle step, with the current Surface, to
 * native code under the handle given at construction. Creation, change (with pixel format, width
 * and height) and destruction each map to one native call, and the native return codes are
 * ignored.
 */
package ai.nreal.sdk;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

public class SurfaceListener implements SurfaceHolder.Callback {
    private String Tag = "NRGlassesDisplay";
    private long mNativeHandle;

    SurfaceListener(Context context, long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        nativeOnSufaceCreated(mNativeHandle, holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        nativeOnSurfaceChanged(mNativeHandle, holder.getSurface(), format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Called just before the surface is released, so native code gets its last chance to stop
        // using it.
        nativeOnSurfaceDestroyed(mNativeHandle, holder.getSurface());
    }

    // native function: surfaceCreated
    public native int nativeOnSufaceCreated(long nativeHandle, Surface surface);

    public native int nativeOnSurfaceChanged(
            long nativeHandle, Surface surface, int format, int width, int height);

    public native int nativeOnSurfaceDestroyed(long nativeHandle, Surface surface);
}
