/*
 * Base for input devices: holds the context, the event callback and a data type, leaves open,
 * close, reset and getFunction to subclasses, and supplies no-op haptic and head-pose hooks plus a
 * fixed version string that subclasses may override. Controller calls all of these through a
 * Device reference.
 */
package ai.nreal.controller;

import android.content.Context;

abstract public class Device {
    Context mContext;
    /**
     * Reported by getDataType; stays 0 unless a subclass assigns it, such as HANDSET (1).
     */
    int mType = 0;
    public static final int HANDSET = 1;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_NONE          = 0;
    /**
     * Each flag is its own bit, so flags combine by OR: GYRO | ACCEL = 4 | 8 = 12.
     */
    static public final int NR_CONTROLLER_AVAILABLE_STATE_POSITION      = 1 << 0;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_ROATATION     = 1 << 1;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_GYRO          = 1 << 2;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_ACCEL         = 1 << 3;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_MAG           = 1 << 4;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_BATTERY_LEVEL = 1 << 5;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_CHARGING      = 1 << 6;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_RECENTER      = 1 << 7;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_HAPTIC_VIBRATE  = 1 << 8;
    static public final int NR_CONTROLLER_AVAILABLE_STATE_TIMESTAMP       = 1 << 9;

    abstract boolean open();

    abstract void close();

    abstract void reset();

    abstract int getFunction();

    int getDataType() {
        return mType;
    }

    Device(Context theContext, IControllerEventCallback cb) {
        mContext = theContext;
        callback = cb;
    }

    void hapticVibrate(long timeMs, float miliAmp, float freq) {
    }
    void hapticVibrate(byte[] data) {
    }

    void setHmdRotPos(byte[] data){
    }

    //if and only if the device have a distinct version string can override this function
    String getVersion() {
        return "default version";
    }

    protected IControllerEventCallback callback;
}
