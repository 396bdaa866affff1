/*
 * Holds a process-wide flag that makes Oreo.reOpen keep scheduling retries and report open as
 * successful.
 */
package ai.nreal.controller;

import android.util.Log;

public class Preference {
    private static String TAG = "OreoPreference";
    private static boolean forceOreo = false;
    public static void setForceOreo(boolean force){
        Log.d(TAG, "set to: "+force);
        Preference.forceOreo = force;
    }

    public static boolean isForceOreo(){
        return forceOreo;
    }
}
