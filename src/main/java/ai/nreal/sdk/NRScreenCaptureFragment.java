/*
 * Headless fragment that obtains a MediaProjection for screen capture and reports it through a
 * permission callback. Once the Activity exists, requestScreenCapture either reuses an existing
 * projection, binds MediaProjectionService with an earlier grant, or launches the system consent
 * screen. A grant is stored and the service is bound. When the binding connects, the stored result
 * code and Intent become a MediaProjection, and the callback hears grant or denial. Disconnection
 * stops the projection, and the stored result survives recreation through the saved instance
 * state.
 */
package ai.nreal.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class NRScreenCaptureFragment extends Fragment {
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    private static final String STATE_RESULT_CODE = "result_code";
    private static final String STATE_RESULT_DATA = "result_data";
    private static final String TAG = "ScreenCaptureFragment";

    /**
     * Zero means no consent result yet; Activity.RESULT_OK is -1, so a stored grant is nonzero.
     */
    private int mResultCode = 0;
    private Intent mResultData = null;
    private UnityAndroidPermissions.IPermissionRequestResult mRequestCallbacks = null;

    private MediaProjectionManager mMediaProjectionManager;
    private Intent mService = null;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OnServiceConnectedCB();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OnServiceDisconnectedCB();
        }
    };

    /**
     * Set when the service connects and cleared when it disconnects; requestScreenCapture reuses
     * it instead of asking again.
     */
    MediaProjection mMediaProjection = null;

    
    /**
     * The framework uses this constructor when it recreates the fragment, so mRequestCallbacks
     * stays null afterwards. OnServiceConnectedCB and a denial check for that.
     */
    public NRScreenCaptureFragment() {
        // no-param constructor call by fragmentManager when re-created
    }

    public NRScreenCaptureFragment(UnityAndroidPermissions.IPermissionRequestResult callbacks) {
        Log.i(TAG, "NRScreenCaptureFragment create");
        mRequestCallbacks = callbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the earlier grant is restored, so requestScreenCapture can bind the
        // service without showing the consent screen again.
        if (savedInstanceState != null) {
            mResultCode = savedInstanceState.getInt(STATE_RESULT_CODE);
            mResultData = savedInstanceState.getParcelable(STATE_RESULT_DATA);
        }
        
    }

    /**
     * The starting point, with Activity ready and fragment attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMediaProjectionManager =
                (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        
        requestScreenCapture();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Nothing is saved until a grant arrives, leaving the defaults in place after recreation.
        if (mResultData != null) {
            bundle.putInt(STATE_RESULT_CODE, mResultCode);
            bundle.putParcelable(STATE_RESULT_DATA, mResultData);
        }
    }

    public void requestScreenCapture() {
        // Example: after recreation with a saved RESULT_OK grant but no projection yet,
        // hasRequested is true and validMP false, so the service is rebound instead of prompting.
        boolean hasRequested = (mResultCode != 0) && (mResultData != null);
        boolean validMP = (mMediaProjection != null);
        Log.i(TAG, String.format("requestCapture: rstCode=%d, rstData=%b", mResultCode, (mResultData != null)));
        if (validMP) {
            mRequestCallbacks.OnScreenCaptureGranted(mMediaProjection);
        } else if (hasRequested) {
            // An earlier binding is released first so only one connection is held.
            if (mService != null) stopService();
            startService();
        } else {
            startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);   
        }
    }

    /**
     * Return from system UI(startActivityForResult), notified by the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            Log.i(TAG, "onActivityResult: rstCode=" + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                mResultCode = resultCode;
                mResultData = data;
                if (mService != null) stopService();
                startService();
            } else {
                // Denial is reported only when a callback was supplied; a recreated fragment has
                // none.
                if (mRequestCallbacks != null) mRequestCallbacks.OnScreenCaptureDenied();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService();
    }

    void OnServiceConnectedCB() {
        Log.i(TAG, String.format("OnServiceConnectedCB: rstCode=%d, rstData=%b", mResultCode, (mResultData != null)));
        MediaProjectionManager projectionManager = (MediaProjectionManager) this.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The projection is built here, after binding has made the service foreground, rather than
        // straight from onActivityResult.
        MediaProjection mediaProjection = projectionManager.getMediaProjection(mResultCode, mResultData);
        mMediaProjection = mediaProjection;
        // The projection is stored before this check, so a recreated fragment still keeps it for
        // reuse.
        if (mRequestCallbacks == null) return;
        
        if (mediaProjection != null)
            mRequestCallbacks.OnScreenCaptureGranted(mediaProjection);
        else 
            mRequestCallbacks.OnScreenCaptureDenied();
    }
    void OnServiceDisconnectedCB() {
        Log.i(TAG, "OnServiceDisconnectedCB");
        if (mMediaProjection != null) {
            // Stopping ends the capture session; clearing the field makes requestScreenCapture
            // rebind rather than reuse it.
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    public Boolean startService() {
        Log.i(TAG, "startService");
        // Both parts of the consent result are needed to build a projection once the service
        // connects.
        if (mResultCode == 0 || mResultData == null) {
            Log.w(TAG, "startScreenCapture must be called after request");
            return false;
        }
        Activity activity = getActivity();
        Intent intent = new Intent(activity, MediaProjectionService.class);
        // BIND_AUTO_CREATE creates the service if needed, which triggers its onBind and foreground
        // notification; the connection callbacks arrive later on the main thread.
        activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Recorded so stopService knows there is a binding to release.
        mService = intent;
        return true;
    }

    public void stopService() {
        Log.i(TAG, "stopService");
        if (mService == null) return;
        getActivity().unbindService(mServiceConnection);
        getActivity().stopService(mService);
        mService = null;
    }
}
