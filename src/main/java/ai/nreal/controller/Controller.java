/*
 * Picks and drives the input device: setup tries Oreo first and, if its open() fails, closes it
 * and falls back to HandsetTouch, then routes later calls to whichever device is in place.
 * setUpNative builds a callback that forwards touch and 3DF buffers to Utils and applies pending
 * resets, so reset() only raises a flag that the next 3DF event consumes under resetLock. Methods
 * other than close() dereference mDevice unchecked, so they need a prior setup.
 */
package ai.nreal.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Controller {
    private static final String TAG = "NRControllerJAVA";
    private Device mDevice;
    private Context mContext;
    private boolean needResetAlgorithm;
    private Object resetLock = new Object();

    public Controller() {
    }

    /**
     * A fresh reset lock is created here, as in setUpNative. The field starts with one, so
     * reset() also works after setUp(Context, callback).
     */
    public void setUp(Object appcontext) {
        resetLock = new Object();
        needResetAlgorithm = false;
        // A null callback makes the overload below install one that ignores every event.
        setUp((Context)appcontext, null);
    }

    public void setUp(Context appContext, IControllerEventCallback cb) {
        mContext = appContext;
        if (cb == null) {
            Log.w(TAG, "NRController setup none callback");
            cb = new IControllerEventCallback() {
                @Override
                public void onTouchEvent(Bundle data) {
                }

                @Override
                public void on3DFEvent(Bundle data) {
                }
            };
        }

        //try oreo
        mDevice = new Oreo(mContext, cb);
        if (!mDevice.open() ) {
            mDevice.close();
            Log.w(TAG, "Oreo init faild and use handset.2");
            mDevice = new HandsetTouch(mContext, cb);
            // The fallback's open() result is not checked, so setup ends with HandsetTouch in
            // place either way.
            mDevice.open();
        }
    }

    public void setUpNative(Object appContext, long native_handle) {
        mContext = (Context) appContext;
        // Stored before any device opens, since the callback below hands buffers to Utils as soon
        // as events start arriving.
        Utils.mNativeHandle = native_handle;
        resetLock = new Object();
        needResetAlgorithm = false;

        IControllerEventCallback cb = new IControllerEventCallback() {
            @Override
            public void onTouchEvent(Bundle data) {
                byte[] buffer = data.getByteArray(IControllerEventCallback.TOUCH_EVENT);
                Utils.sendTouchData(buffer);
            }

            @Override
            public void on3DFEvent(Bundle data) {
                byte[] buffer = data.getByteArray(IControllerEventCallback.DATA_EVENT);
                Utils.send3dfData(buffer);
                //check if need reset imu
                synchronized (resetLock) {
                    if (needResetAlgorithm) {
                        needResetAlgorithm = false;
                        mDevice.reset();
                    }
                }
            }
        };

        mDevice = new Oreo(mContext, cb);
        if (!mDevice.open()) {
            mDevice.close();
            Log.w(TAG, "Oreo init failed and use handset touch");
            mDevice = new HandsetTouch(mContext, cb);
            mDevice.open();
        } else {
            Log.i(TAG, "open oreo success.");
        }
    }

    public void close() {
        if(mDevice != null) {
            mDevice.close();
        }
    }

    public void reset() {
        synchronized (resetLock) {
            // Only sets the flag; the device is reset when the setUpNative callback next sees a
            // 3DF event, and repeated calls before then collapse into one reset.
            this.needResetAlgorithm = true;
        }
    }

    public int getFunction() {
        return mDevice.getFunction();
    }

    public int getControllerType() {
        return mDevice.getDataType();
    }

    public void vibrate(long timeMs, float miliAmp, float freq){
        mDevice.hapticVibrate(timeMs, miliAmp, freq);
    }
    public void vibrate(byte[] data) {
        mDevice.hapticVibrate(data);
    }

    public String getVersion() {
        return mDevice.getVersion();
    }
}
