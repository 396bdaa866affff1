/*
 * Turns the phone itself into a controller. Uncalibrated accelerometer, gyroscope and magnetometer
 * readings are gathered in onSensorChanged, and each gyroscope event runs fusion through Utils.
 * prepareData then packs orientation, touch state and raw readings into one 68-byte array handed
 * to the callback's on3DFEvent. A full-window FrameLayoutForTouch placed over the Activity's decor
 * view records the latest touch for the next packet, and a display listener keeps the screen size
 * used to scale it. open registers the sensor listeners so events start to flow; close unregisters
 * them and removes the overlay and display listener on the UI thread.
 */
package ai.nreal.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class Handset extends Device implements SensorEventListener {

    /**
     * Bytes per sensor packet, laid out by prepareData: header at 0, timestamp 1–4, three
     * orientation floats 5–16, touch x and y 17–24, flags in bytes 25 and 27, and nine sensor
     * floats 28–63.
     */
    public static final int PACKET_LENGTH = 68;

    private static final String TAG = "HandsetController";
    // Time interval for reporting sensor events microseconds.
    private static final int SAMPLING_PERIOD_US = 10000;

    /**
     * Period of the progress log in runCalculate: one debug line for every 10,000 packets, counted
     * by mCheckTimes.
     */
    private final long mCheckLogN = 10 * 1000;
    private long mCheckTimes = 0;

    private SensorManager mSensorManager;
    private Sensor mASensor; // Uncalibrated accelerometer
    private Sensor mGSensor; // Uncalibrated gyroscope
    private Sensor mMSensor; // Uncalibrated magnetic field
    private Vibrator vibrator;
    FrameLayout touchframe;
    /**
     * Pixel size of the display, used to scale touch positions to thousandths; set from the first
     * display in the constructor and updated by the display listener.
     */
    private int    mTouchScreenWidth;
    private int    mTouchScreenHeight;

    /**
     * Latest touch, written by the overlay's listener and read by prepareData on the sensor
     * callback; touchX and touchY are in thousandths of the display size.
     */
    private int touchX;
    private int touchY;
    private int touchAction;

    /**
     * Slots 0–2 hold the gyroscope, 3–5 the accelerometer and 6–8 the magnetometer, each stored as
     * (x, z, -y) of the device axes; the array also serves as the lock for onSensorChanged.
     */
    final float[] mSensorData = new float[9];
    /**
     * Same layout, filled from values[3..5] of each uncalibrated event, which Android defines as
     * that sensor's estimated bias.
     */
    final float[] mSensorEstimateData = new float[9];
    /**
     * x, y and z parts of the fused quaternion from calculate; the w part is not kept.
     */
    final float[] mDofData = new float[3];
    /**
     * One buffer reused for every packet and rewritten in place on each gyroscope event.
     */
    private byte[] bytes = new byte[PACKET_LENGTH];
    private DisplayManager.DisplayListener mDisplayListener;

    Handset(Context context, IControllerEventCallback callback) {
        super(context, callback);
        mType = HANDSET;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
        touchframe = new FrameLayoutForTouch(context);
        DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        // The listener is registered on the UI thread, and only for an Activity context; otherwise
        // the size read below never changes.
        if(mContext instanceof Activity){
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayManager.registerDisplayListener(mDisplayListener = new DisplayManager.DisplayListener() {
                        @Override
                        public void onDisplayAdded(int displayId) {

                        }

                        @Override
                        public void onDisplayChanged(int displayId) {
                            Display display = displayManager.getDisplay(displayId);
                            // Only display ids up to 1 whose names lack "HDMI" update the touch
                            // size, so an external HDMI display does not change the scale.
                            if(display != null && displayId <= 1){
                                String displayName = display.getName();
                                if(displayName.toUpperCase().indexOf("HDMI") < 0){
                                    Point displaySize = new Point();
                                    display.getRealSize(displaySize);
                                    mTouchScreenWidth = displaySize.x;
                                    mTouchScreenHeight = displaySize.y;
                                    Log.i(TAG,"onDisplayResolution:"+mTouchScreenWidth+"x"+mTouchScreenHeight);
                                }
                            }

                        }

                        @Override
                        public void onDisplayRemoved(int displayId) {

                        }
                    },null);
                }
            });

        }
        // The initial size comes from the first display the DisplayManager lists, before any
        // change event arrives.
        Display display = displayManager.getDisplays()[0];
        Point displaySize = new Point();
        display.getRealSize(displaySize);
        mTouchScreenWidth = displaySize.x;
        mTouchScreenHeight = displaySize.y;
        // Starts in the released state at the origin, so packets sent before any touch report no
        // press.
        touchAction = MotionEvent.ACTION_UP;
        touchX = 0;
        touchY = 0;
        // The overlay is attached over the whole window on the UI thread; with a non-Activity
        // context no overlay is added and the touch values keep these defaults.
        if(mContext instanceof Activity){
            Activity a = (Activity) mContext;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout decorView=(FrameLayout) a.getWindow().getDecorView();
                    FrameLayout.LayoutParams fp=new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    fp.gravity=Gravity.CENTER;
                    decorView.addView(touchframe,fp);
                }
            });
        }

        Log.d(TAG, "new Handset ForTouch init sucess.");
    }

    @Override
    public boolean open() {
        Log.i(TAG, "register sensor listeners.");
        mASensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED);
        if (mASensor == null) {
            Log.e(TAG, "Cannot obtain linear acceleration sensor, not supported.");
            return false;
        }
        mSensorManager.registerListener(this, mASensor, SensorManager.SENSOR_DELAY_FASTEST);

        mGSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        if (mGSensor == null) {
            Log.e(TAG, "Cannot obtain gravity sensor, not supported.");
            return false;
        }
        mSensorManager.registerListener(this, mGSensor, SensorManager.SENSOR_DELAY_FASTEST);

        mMSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        if (mMSensor == null) {
            Log.e(TAG, "Cannot obtain magnetic field sensor, not supported.");
            return false;
        }

        mSensorManager.registerListener(this, mMSensor, SensorManager.SENSOR_DELAY_FASTEST);

        Log.i(TAG, "sensor listeners are registered.");

        Utils.start3DOF(1);

        return true;
    }

    @Override
    public void close() {
        Log.i(TAG, "unregister sensor listeners.");

        Utils.stop3DOF();
        mSensorManager.unregisterListener(this);
        mASensor = null;
        mGSensor = null;
        mMSensor = null;
        if(mContext instanceof Activity){
            Activity a = (Activity) mContext;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout decorView=(FrameLayout) a.getWindow().getDecorView();
                    decorView.removeView(touchframe);
                    ((DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(mDisplayListener);
                }
            });
        }
    }

    @Override
    void reset() {
        Utils.start3DOF(1);
    }

    /**
     * Runs on each gyroscope event while the mSensorData lock is held: it fuses the current
     * readings, packs a packet and sends it to the callback.
     */
    private void runCalculate(long sensorTime) {
        calculate(mSensorData, sensorTime);

        // Flip the z-axis components before packing the data.
        mSensorData[5] = -mSensorData[5];
        mSensorData[2] = -mSensorData[2];
        mSensorData[8] = -mSensorData[8];

        //put sensor data to bytes
        prepareData(mDofData, mSensorData, sensorTime);
        Bundle data = new Bundle();
        data.putByteArray(IControllerEventCallback.DATA_EVENT, bytes);
        callback.on3DFEvent(data);


        // Make the inverse of the previous transformation.
        mSensorData[5] = -mSensorData[5];
        // The restore is needed because the next event overwrites only its own three slots;
        // without it, the slots that are not overwritten would carry a flipped z into the next
        // fusion.
        mSensorData[2] = -mSensorData[2];
        mSensorData[8] = -mSensorData[8];

        mCheckTimes++;
        // Logs on the 10,000th, 20,000th and later multiples of calls.
        if(mCheckTimes%mCheckLogN == 0){
            Log.d(TAG, "update sensor data");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (mSensorData) {
            if (mASensor == event.sensor) {
                mSensorData[3] = event.values[0];
                mSensorData[4] = event.values[2];
                mSensorData[5] = -event.values[1];

                mSensorEstimateData[3] = event.values[3];
                mSensorEstimateData[4] = event.values[5];
                mSensorEstimateData[5] = -event.values[4];
            } else if (mGSensor == event.sensor) {
                mSensorData[0] = event.values[0];
                mSensorData[1] = event.values[2];
                mSensorData[2] = -event.values[1];

                mSensorEstimateData[0] = event.values[3];
                mSensorEstimateData[1] = event.values[5];
                mSensorEstimateData[2] = -event.values[4];

                runCalculate(event.timestamp);
            } else if (mMSensor == event.sensor) {
                mSensorData[6] = event.values[0];
                mSensorData[7] = event.values[2];
                mSensorData[8] = -event.values[1];

                mSensorEstimateData[6] = event.values[3];
                mSensorEstimateData[7] = event.values[5];
                mSensorEstimateData[8] = -event.values[4];
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    String getVersion() {
        String version = "HandDevice";
        if (mASensor != null) {
            version += ":" + mASensor.getVersion();
        }
        if (mGSensor != null) {
            version += ":" + mGSensor.getVersion();
        }
        if (mMSensor != null) {
            version += ":" + mMSensor.getVersion();
        }
        return version;
    }

    @Override
    int getFunction() {
        return NR_CONTROLLER_AVAILABLE_STATE_ROATATION | NR_CONTROLLER_AVAILABLE_STATE_GYRO
                | NR_CONTROLLER_AVAILABLE_STATE_HAPTIC_VIBRATE | NR_CONTROLLER_AVAILABLE_STATE_TIMESTAMP;
    }

    /**
     * Overlay that captures every touch on the window, stores its position and action for the next
     * packet, and passes the event on to the content view so the app's own UI still responds.
     */
    class FrameLayoutForTouch extends FrameLayout{
        Context mContext;
        Handler handler;
        private boolean logTouch = false;
        public FrameLayoutForTouch(final Context context) {
            super(context);
            mContext = context;
            handler = new Handler(mContext.getMainLooper());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                int uiOptions = getSystemUiVisibility();
                int newUiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                setSystemUiVisibility(newUiOptions);
            }
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Scales to thousandths of the display size: x = 540 on a 1080-pixel-wide
                    // display gives 500.
                    touchX = (int)(event.getX()/mTouchScreenWidth * 1000.0f);
                    touchY = (int)(event.getY()/mTouchScreenHeight * 1000.0f);
                    touchAction = event.getAction();
                    if(mContext instanceof Activity){
                        try{
                            ((Activity)mContext).findViewById(android.R.id.content).dispatchTouchEvent(event);
                        }catch (Exception e){
                            Log.w(TAG,"touch exception "+e.toString());
                        }
                    }else{
                        // The non-Activity case is logged once only, not once per touch.
                        if(!logTouch){
                            Log.d(TAG,"context is not activity");
                            logTouch= true;
                        }
                    }
                    // Returning true consumes the event in this overlay; the content view sees it
                    // only through the explicit dispatch above.
                    return true;
                }
            });
        }

    }

    //
    // JNI
    //
    void calculate(final float[] sensorData, long timeStampNanosecond) {
        // Passes each sensor's raw reading paired with its bias estimate, plus the timestamp in
        // milliseconds (5,000,000,000 ns becomes 5000), and then reads the fused quaternion back.
        Utils.calcIMUWithBias(sensorData[0], sensorData[1], sensorData[2],
                mSensorEstimateData[0], mSensorEstimateData[1], mSensorEstimateData[2],
                sensorData[3], sensorData[4], sensorData[5],
                mSensorEstimateData[3], mSensorEstimateData[4], mSensorEstimateData[5],
                sensorData[6], sensorData[7], sensorData[8],
                mSensorEstimateData[6], mSensorEstimateData[7], mSensorEstimateData[8],
                timeStampNanosecond / 1000000);

        // One-element arrays act as output parameters for getQuaternion.
        float[] w = new float[1];
        float[] x = new float[1];
        float[] y = new float[1];
        float[] z = new float[1];

        Utils.getQuaternion(w, x, y, z);

        mDofData[0] = x[0];
        mDofData[1] = y[0];
        mDofData[2] = z[0];
    }

    /**
     * Fills bytes in place, writing each multi-byte value lowest byte first.
     */
    void prepareData(final float[] dofData, final float[] sensorData, long timeStampNanosecond){
        int index = 0;
        // Byte 0 is always 1.
        bytes[index++] = 1;
        //timestamp
        for (int i = 1; i < 5; i++) {
            // Bytes 1–4 hold bits 8 to 39 of the nanosecond timestamp; the lowest 8 bits are not
            // sent.
            bytes[index++] = (byte) ((timeStampNanosecond >> (i * 8)) & 0xFF);
        }
        //dof
        for (float f : dofData) {
            // Each float goes out as its IEEE 754 bits, lowest byte first, filling bytes 5–16.
            int f_int = Float.floatToIntBits(f);
            for (int i = 0; i < 4; i++) {
                bytes[index++] = (byte) ((f_int >> (i * 8)) & 0xFF);
            }
        }
        //touch
        float touchx=0.0f,touchy = 0.0f;
        if(touchX != 0){
            // Maps 0–1000 to -1..1, so touchX 250 gives -0.5; touchy is negated so that touches
            // near the top of the screen give positive values.
            touchx = (float)(((float)touchX/1000.0-0.5)*2.0);
        }
        if(touchY !=  0){
            touchy = -(float)(((float)touchY/1000.0-0.5)*2.0);
        }
        // Every action other than ACTION_UP and ACTION_CANCEL counts as pressed.
        if(touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL){
            // On release, touch bytes 17–24 are zeroed and bits 0 and 7 of byte 25 are cleared.
            for (int i = index; i < 25; i++) {
                bytes[i] = 0;
            }
            bytes[25] &= 0x7e;
        }else{
            // While pressed, x goes to bytes 17–20 and y to bytes 21–24, and bits 0 and 7 of byte
            // 25 are set.
            byte[] valueBytes = Utils.float2byte(touchx,4);
            System.arraycopy(valueBytes, 0, bytes, index, 4);
            valueBytes = Utils.float2byte(touchy,4);
            System.arraycopy(valueBytes, 0, bytes, index+4, 4);
            bytes[25] |= 0x81;
        }
        // Bit 0 of byte 27 is set on every packet.
        bytes[27] |= 0x01;
        // The sensor section starts at a fixed offset: nine floats fill bytes 28–63 in mSensorData
        // order, with z already flipped by runCalculate.
        index = 28;
        for (float f : sensorData) {
            int f_int = Float.floatToIntBits(f);
            for (int i = 0; i < 4; i++) {
                bytes[index++] = (byte) ((f_int >> (i * 8)) & 0xFF);
            }
        }
    }

    @Override
    void hapticVibrate(byte[] data){
        if(mContext.getPackageManager().checkPermission(Manifest.permission.VIBRATE,
                mContext.getPackageName())==PackageManager.PERMISSION_GRANTED)
        {
            if(vibrator.hasVibrator()) {
                VibrationEffect effect = VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
            }
        }else{
            Log.w(TAG,"Vibrate deny");
        }
    }
}
