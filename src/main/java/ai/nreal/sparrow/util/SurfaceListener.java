/*
 * Forwards each SurfaceTexture frame-available callback to a native method, together with the
 * native pointer and user data given to the constructor, so the native side receives the texture
 * along with its own context.
 */
package ai.nreal.sparrow.util;

import android.graphics.SurfaceTexture;

public class SurfaceListener implements SurfaceTexture.OnFrameAvailableListener {
    private native void nativeOnSurfaceFrameAvailale(long nativePtr, long userData, SurfaceTexture surfaceTexture);
    private long nativeHandle;
    private long userData;

    public SurfaceListener(long nativePtr, long userData) {
        this.nativeHandle = nativePtr;
        this.userData = userData;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        nativeOnSurfaceFrameAvailale(nativeHandle, userData, surfaceTexture);
    }
}
