/*
 * Forwards a dialog's show and cancel events to native code, tagging each with the native handle
 * given at construction; the dialog itself is not passed on and the native return values are
 * dropped.
 */
package ai.nreal.sdk;

import android.content.DialogInterface;

public class GlassesListener implements DialogInterface.OnCancelListener,
        DialogInterface.OnShowListener {
    private long mNativeHandle;

    public GlassesListener(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        nativeGlassesDisplayOnShow(mNativeHandle);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        nativeGlassesDisplayOnCancel(mNativeHandle);
    }

    public native int nativeGlassesDisplayOnShow(long nativeHandle);

    public native int nativeGlassesDisplayOnCancel(long nativeHandle);
}
