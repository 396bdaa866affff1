/*
 * Turns the phone's screen into a touch-only controller. open adds a full-window
 * FrameLayoutForTouch over the Activity's decor view on the UI thread, and close removes it. Each
 * touch on that overlay is normalized to -1..1, passed on to the content view, and packed into a
 * 9-byte array sent through the callback's onTouchEvent. No sensors are used, so reset has nothing
 * to restore.
 */
package ai.nreal.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class HandsetTouch extends Device {
    /**
     * Bytes 0–3 hold x and bytes 4–7 hold y, as converted by Utils.float2byte, and byte 8 holds
     * the pressed flag.
     */
    public static final int PACKET_LENGTH = 9;
    static final String TAG = "HandsetTouch";
    FrameLayout touchframe;
    private Vibrator vibrator;
    /**
     * Last touch in -1..1, with y positive upward, written by the overlay's listener.
     */
    private float touchX;
    private float touchY;
    private int touchAction;
    /**
     * Reused for every touch packet.
     */
    private byte[] bytes = new byte[PACKET_LENGTH];


    HandsetTouch(Context context, IControllerEventCallback callback){
        super(context, callback);
        Log.d(TAG,"HandsetTouch" );
        mType = HANDSET;
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        touchframe = new FrameLayoutForTouch(context);
        // Starts in the released state at the center.
        touchAction = MotionEvent.ACTION_UP;
        touchX = 0.0f;
        touchY = 0.0f;
    }
    @Override
    void hapticVibrate(byte[] data) {
        if (mContext.getPackageManager().checkPermission(Manifest.permission.VIBRATE,
                mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            if (vibrator.hasVibrator()) {
                VibrationEffect effect = VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
            }
        } else {
            Log.w(TAG, "Vibrate deny");
        }
    }

    @Override
    boolean open() {
        if(mContext instanceof Activity){
            final Activity a = (Activity) mContext;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout decorView=(FrameLayout) a.getWindow().getDecorView();
                    FrameLayout.LayoutParams fp=new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    fp.gravity= Gravity.CENTER;
                    decorView.addView(touchframe,fp);
                }
            });
        }else{
            Log.w(TAG, "can not add touchframe");
        }
        return true;
    }

    @Override
    void close() {
        if(mContext instanceof Activity){
            final Activity a = (Activity) mContext;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout decorView=(FrameLayout) a.getWindow().getDecorView();
                    decorView.removeView(touchframe);
                }
            });
        }
    }

    @Override
    String getVersion() {
        return TAG;
    }

    @Override
    int getFunction() {
        return NR_CONTROLLER_AVAILABLE_STATE_ROATATION | NR_CONTROLLER_AVAILABLE_STATE_GYRO
                | NR_CONTROLLER_AVAILABLE_STATE_HAPTIC_VIBRATE | NR_CONTROLLER_AVAILABLE_STATE_TIMESTAMP;
    }


    @Override
    void reset() {

    }

    /**
     * Full-window overlay that turns each touch into a packet while still letting the app's
     * content view receive the touch.
     */
    class FrameLayoutForTouch extends FrameLayout {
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
                    // Uses the overlay's own size: a tap at (270, 1800) on a 1080x2400 overlay
                    // gives x = (0.25 - 0.5) * 2 = -0.5 and y = -((0.75 - 0.5) * 2) = -0.5.
                    touchX = (event.getX()/FrameLayoutForTouch.this.getWidth() -0.5f) * 2.0f;
                    touchY = -((event.getY()/FrameLayoutForTouch.this.getHeight()-0.5f) * 2.0f);
                    touchAction = event.getAction();
                    if(mContext instanceof Activity){
                        try{
                            ((Activity)mContext).findViewById(android.R.id.content).dispatchTouchEvent(event);
                        }catch (Exception e){
                            Log.w(TAG,"touch exception "+e.toString());
                        }
                    }else{
                        if(!logTouch){
                            Log.d(TAG,"context is not activity");
                            logTouch= true;
                        }
                    }
                    // A packet is sent for every touch event, including moves, not only for press
                    // and release.
                    Bundle data = new Bundle();
                    System.arraycopy(Utils.float2byte(touchX, 4), 0, bytes, 0, 4);
                    System.arraycopy(Utils.float2byte(touchY, 4),0,bytes,4,4);
                    if(touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL){
                        // Clears the whole byte to 0 on ACTION_UP or ACTION_CANCEL; any other
                        // action sets bit 0.
                        bytes[8] &= 0;
                    }else{
                        bytes[8] |= 1;
                    }
                    data.putByteArray(IControllerEventCallback.TOUCH_EVENT,bytes);
                    // A null callback only logs, and the touch has already been forwarded to the
                    // content view.
                    if(callback != null){
                        callback.onTouchEvent(data);
                    }else{
                        Log.w(TAG,"null callback");
                    }
                    // Consumes the event so the overlay keeps receiving the rest of the gesture.
                    return true;
                }
            });
        }

    }
}
