package ai.nreal.sdk;

import android.media.projection.MediaProjection;

public class UnityAndroidPermissions {
    /**
     * Implemented by the Unity side that adds NRScreenCaptureFragment.
     */
    public interface IPermissionRequestResult {
        void OnScreenCaptureGranted(MediaProjection mediaProjection);

        void OnScreenCaptureDenied();
    }
}
