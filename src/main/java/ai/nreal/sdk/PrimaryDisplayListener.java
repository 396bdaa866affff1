/*
 * Relays display-manager events to native code with the display id and an event code: 1 for added,
 * 2 for removed, 3 for changed, each under the handle given at construction.
 */
package ai.nreal.sdk;

import android.hardware.display.DisplayManager;

public class PrimaryDisplayListener implements DisplayManager.DisplayListener {
    private long mNativeHandle;

    public PrimaryDisplayListener(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        nativePrimaryDisplayEvent(mNativeHandle, displayId, 1);
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        nativePrimaryDisplayEvent(mNativeHandle, displayId, 2);
    }

    @Override
    public void onDisplayChanged(int displayId) {
        nativePrimaryDisplayEvent(mNativeHandle, displayId, 3);
    }

    public native int nativePrimaryDisplayEvent(long nativeHandle, int displayId, int event);
}
