package ai.nreal.controller;

import android.os.Bundle;

public interface IControllerEventCallback {
    void on3DFEvent(Bundle data);
    void onTouchEvent(Bundle data);

    /**
     * Key for HandsetTouch's 9-byte touch packet.
     */
    final static String TOUCH_EVENT = "touch_event";
    /**
     * Key for the data packets: Handset's 68 bytes, Oreo's 51.
     */
    final static String DATA_EVENT = "data_event";
}
