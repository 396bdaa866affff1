/*
 * Connects to a BLE controller and turns its readings into byte-array events for the callback.
 * open builds a BleDevice with service and characteristic filters, starts a handler thread, posts
 * a search, then waits up to 3 seconds on a semaphore. The handler thread releases that semaphore
 * when the search fails or when the touch version has been read. Discovered characteristics are
 * kept in a map; finding the version characteristic starts a chain of reads (version, touch
 * version, 3DoF format, battery) that ends by enabling notifications. 3DoF and battery values are
 * merged into one shared 51-byte buffer, whose last byte holds the connection status. BLE
 * callbacks and the handler thread share mOreoStatus and connection_status.
 */
package ai.nreal.controller;

import android.Manifest;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Receives BleDevice events as its listener. Most BLE work is posted to mOreoHandler, so it runs
 * in order on one thread.
 */
public class Oreo extends Device implements BleDevice.Listener {
    /**
     * Status normally moves INIT (constructor, close) to FIND (search started) to CONNECTED
     * (onConnected) to START (touch version read) to RUNNING (first battery read); close sets
     * STOP. NONE is only the field's value before the constructor runs.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_INIT = 1;
    public static final int STATUS_FIND = 2;
    public static final int STATUS_CONNECTED = 3;
    public static final int STATUS_START = 4;
    public static final int STATUS_RUNNING = 5;
    public static final int STATUS_STOP = 6;

    /**
     * Times are in ms. The 3DoF notify retry runs every 500 ms and warns on every 10th try (every
     * 5 s). Reconnect and retry wait 4000 ms. The battery notify first runs after 2000 ms, retries
     * every 2000 ms and warns on every 4th try (every 8 s).
     */
    public static final int BLE_NOTIFY_3DOF_DELAYD = 500;
    public static final int BLE_NOTIFY_3DOF_CHECK_COUNT = 10;
    public static final int BLE_DELAYD = 4 * 1000;
    public static final int BLE_NOTIFY_BATTERY = 2000;
    public static final int BLE_NOTIFY_BATTERY_CHECK_COUNT = 4;

    private static final String NREAL_BLE_JOY_NEW = "NrealLight-Con";

    private static final String JOY_BLE_SERVER_3DF_UUID = "0000fe55-0000-1000-8000-00805f9b34fb"; //3dof device, alloc a service uuid
    private static final String JOY_BLE_SERVER_BATTERY_UUID = "0000180f-0000-1000-8000-00805f9b34fb"; //battery device
    private static final String JOY_BLE_SERVER_DEVICE_INFO_UUID = "0000180a-0000-1000-8000-00805f9b34fb"; //device information version

    private static final String Tag = "OreoController";
    private static final String NREAL_BLE_CONTROLLER = "Oreo Controller";

    //#Characteristic Format
    private static final String JOY_BLE_CHARACTERISTIC_3DF_UUID = "00000001-1000-1000-8000-00805f9b34fb"; //3DOF Data
    private static final String JOY_BLE_CHARACTERISTIC_RESET_UUID = "00000002-0000-1000-8000-00805f9b34fb"; //RESET Characteristic

    private static final String JOY_BLE_CHARACTERISTIC_BATTERY_UUID = "00002a19-0000-1000-8000-00805f9b34fb"; //Battery Info
    private static final String JOY_BLE_CHARACTERISTIC_FORMAT3DF_UUID = "00003a01-0000-1000-8000-00805f9b34fb"; //3Dof Format
    private static final String JOY_BLE_CHARACTERISTIC_JOY_VERSION_UUID = "00002a28-0000-1000-8000-00805f9b34fb"; //Version Info
    private static final String JOY_BLE_CHARACTERISTIC_JOY_TOUCH_VERSION_UUID = "00002a26-0000-1000-8000-00805f9b34fb"; //Touch Version Info
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * sendBuff layout: 3DoF bytes start at 1, battery bytes at 46, and byte 50 always holds the
     * connection status.
     */
    private static final int INDEXTOFJOY = 1;             //offset of joy data in sendBuff
    private static final int INDEXTOFBATT = 46;           //offset of battery in sendBuff
    private static final String PROP_FILE = "/data/joy_info";

    private BleDevice bleDevice;
    /**
     * Keys are UUID.toString() values, which are lowercase, so they match the lowercase constants
     * used in get and equals. The map is cleared before each search, so entries come only from the
     * current connection's discovery.
     */
    private Map<String, BleCharacteristic>  mAllCharacteristics = new HashMap<String, BleCharacteristic>();

    /**
     * Starts with zero permits, so open blocks until the handler thread or onDataRead releases
     * one.
     */
    private Semaphore mSemaphore;
    private Context mContext;

    private int mOreoStatus = STATUS_NONE;
    /**
     * These counters are never reset; they only throttle the warning logs in startNotify.
     */
    private int mTry3DofCharacteristic = 0;
    private int mTryBatteryCharacteristic = 0;

    private String mControllerVer = null;
    private String mControllerTouchVer = null;

    private Handler mOreoHandler ;
    private HandlerThread mOreoThread;

    private byte[] sendBuff = new byte[51];
    /**
     * Counts battery reads since the last search. Zero marks the first read, which starts
     * notifications and may schedule one extra read.
     */
    private int try_battery_times = 0;
    /**
     * These values are written into sendBuff[50] as 0, 1 and 2.
     */
    private int CONNECTION_STATUS_DISCONNECT = 0;
    private int CONNECTION_STATUS_CONNECTING = 1;
    private int CONNECTION_STATUS_CONNECTED = 2;
    private int connection_status = CONNECTION_STATUS_DISCONNECT;
    /**
     * Counts 3DoF notifications that arrive while connection_status is not CONNECTED. After more
     * than 10 in a row, the status is forced to CONNECTED.
     */
    private int notify_with_no_connection_count = 0;
    private int time_log = 0;

    /**
     * Blocks the calling thread. In onDataRead that is whichever thread delivers the BLE callback.
     * Any exception, including interruption, is printed and the wait ends early.
     */
    void delayMs(int milis) {
        try{
            Thread.sleep(milis);
        } catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * With zero permits, the first tryAcquire in open must wait for a release.
     */
    Oreo(Context context, IControllerEventCallback callback) {
        super(context, callback);
        mContext = context;
        mSemaphore = new Semaphore(0);
        mOreoStatus = STATUS_INIT;
        sendBuff[0] = 0;
    }

    /**
     * Every failure path returns through reOpen(false), which still returns true and schedules a
     * retry when Preference forces Oreo.
     */
    @Override
    public boolean open() {
        try {
            bleDevice = new BleDevice(mContext);
        } catch (Exception e) {
            Log.w(Tag, " Get Bluetooth fail!");
            return reOpen(false);
        }

        // The listener and filters are registered before the permission and enabled checks, so a
        // failed open still leaves them on this BleDevice.
        bleDevice.addListener(this);
        bleDevice.addServiceFilter(UUID.fromString(JOY_BLE_SERVER_3DF_UUID)); //3DF
        bleDevice.addServiceFilter(UUID.fromString(JOY_BLE_SERVER_BATTERY_UUID)); //Battery device
        bleDevice.addServiceFilter(UUID.fromString(JOY_BLE_SERVER_DEVICE_INFO_UUID)); //Device information

        bleDevice.addCharacteristicFilter(UUID.fromString(JOY_BLE_CHARACTERISTIC_3DF_UUID));
        bleDevice.addCharacteristicFilter(UUID.fromString(JOY_BLE_CHARACTERISTIC_RESET_UUID));
        bleDevice.addCharacteristicFilter(UUID.fromString(JOY_BLE_CHARACTERISTIC_BATTERY_UUID));
        bleDevice.addCharacteristicFilter(UUID.fromString(JOY_BLE_CHARACTERISTIC_FORMAT3DF_UUID));
        bleDevice.addCharacteristicFilter(UUID.fromString(JOY_BLE_CHARACTERISTIC_JOY_TOUCH_VERSION_UUID));
        bleDevice.addCharacteristicFilter(UUID.fromString(JOY_BLE_CHARACTERISTIC_JOY_VERSION_UUID));

        if (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            Log.w(Tag, " permission.BLUETOOTH DENIED");
            return reOpen(false);
        }

        if(!bleDevice.isEnabled()) {
            Log.w(Tag, "Bluetooth is not enabled.");
            return reOpen(false);
        }

        // These placeholders are what getVersion returns ("OreoNone_WITH_0") until the version
        // reads finish.
        mControllerVer = "OreoNone";
        mControllerTouchVer = "0";
        connection_status = CONNECTION_STATUS_CONNECTING;
        // reOpen can also create the thread, so creation is guarded on this object to avoid
        // starting two loopers.
        synchronized (this) {
            if (mOreoThread == null){
                mOreoThread = new HandlerThread("OREO THREAD");
                mOreoThread.start();
                mOreoHandler = new Handler(mOreoThread.getLooper());
            }
        }
        // A search is posted only from INIT. In any other status, open just waits on the
        // semaphore, which may time out.
        if (mOreoStatus == STATUS_INIT) {
            mOreoHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAllCharacteristics.clear();
                    try_battery_times = 0;
                    if(!bleDevice.FindOreo(null)) {
                        Log.i(Tag, "can not find bonded oreo");
                        // Releases the waiting open at once. Status stays INIT, so the result
                        // below is false.
                        mSemaphore.release();
                    } else {
                        mOreoStatus = STATUS_FIND;
                    }
                }
            });
        }
        try {
            // On success, the permit comes from onDataRead after the touch version is read.
            // Discovery, the 100 ms delayed version read and the touch read must all fit in 3 s.
            if (!mSemaphore.tryAcquire(3, TimeUnit.SECONDS)) {
                Log.w(Tag, "Timeout while start oreo");
                return reOpen(false);
            }
        } catch (Exception ex) {
            Log.w(Tag, "exception while initialize oreo");
            return reOpen(false);
        }
        // Example: a failed search leaves INIT and gives reOpen(false); a read touch version sets
        // START and gives reOpen(true).
        return reOpen(mOreoStatus != STATUS_INIT && mOreoStatus != STATUS_STOP);
    }

    @Override
    public void onRssiRead(int rssi) {
        return;
    }

    /**
     * Sets STOP first, so queued startNotify retries and the read chain stop. Notifications are
     * disabled and the listener removed on the handler thread before quitSafely, which still runs
     * messages already due but drops delayed ones. join waits for the thread to end, and status
     * returns to INIT so a later open searches again.
     */
    @Override
    public void close() {
        mOreoStatus = STATUS_STOP;
        if (mOreoThread != null) {
            stopNotify();
            mOreoHandler.post(new Runnable() {
                @Override
                public void run() {
                    bleDevice.removeListener(Oreo.this);
                    bleDevice.stop();
                }
            });
            mOreoHandler.getLooper().quitSafely();
            try {
                mOreoThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mOreoThread = null;
        mOreoStatus = STATUS_INIT;
    }

    @Override
    void reset() {
        // Runs on the handler thread and writes the single byte 0x01 to the reset characteristic.
        // If that characteristic has not been discovered yet, it only logs.
        mOreoHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(Tag, "reset controller");
                byte[] cmd = new byte[]{0x01};
                if (mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_RESET_UUID) != null){
                    mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_RESET_UUID).setValue(cmd);
                } else {
                    Log.d(Tag, "reset controller but not find Characteristics");
                }
            }
        });
    }

    @Override
    public void onConnected(String tag) {
        Log.d(Tag, "onConnected " + tag);
        // connection_status becomes CONNECTED here. Data events built before this still carry the
        // status value from before.
        mOreoStatus = STATUS_CONNECTED;
        connection_status = CONNECTION_STATUS_CONNECTED;
    }

    @Override
    public void onDisconnected(String tag) {
        Log.d(Tag, "onDisconnected " + tag);
        // While not opened or after close, only the status is recorded; no reconnect is scheduled.
        if (mOreoStatus == STATUS_INIT || mOreoStatus == STATUS_STOP) {
            connection_status = CONNECTION_STATUS_DISCONNECT;
            return;
        }
        bleDevice.disconnectGatt();
        // The previous status is saved so that only a drop from CONNECTED emits an event below.
        int _connection_status = connection_status;
        connection_status = CONNECTION_STATUS_CONNECTING;
        // Reconnects after 4 s by clearing the stale characteristics and searching again. The
        // battery counter is reset so the next first battery read restarts notifications.
        mOreoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(Tag, " reconnect controller");
                mAllCharacteristics.clear();
                try_battery_times = 0;
                bleDevice.FindOreo(null);
            }
        }, BLE_DELAYD);
        if(_connection_status == CONNECTION_STATUS_CONNECTED) {
            // Merging the buffer into itself from 0 copies all 51 bytes unchanged. The only effect
            // is setting byte 50 to 1 (connecting), so the callback gets the last data with the
            // new status.
            mergerSendDataWithIndext(0, sendBuff);
            Bundle acEvent = new Bundle();
            acEvent.putByteArray(IControllerEventCallback.DATA_EVENT, sendBuff);
            if (callback != null) {
                callback.on3DFEvent(acEvent);
            } else {
                Log.w(Tag, "onDisconnected without callback");
            }
        }
    }

    @Override
    public void  onDataRead(BleCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();

        if (JOY_BLE_CHARACTERISTIC_JOY_VERSION_UUID.equals(uuid)) {
            // The bytes are decoded with the platform default charset.
            mControllerVer = new String(characteristic.getValue());
            Log.d(Tag, "read joy version is:" + mControllerVer);
            mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_JOY_TOUCH_VERSION_UUID).readValue();
        } else if (JOY_BLE_CHARACTERISTIC_JOY_TOUCH_VERSION_UUID.equals(uuid)) {
            mControllerTouchVer = new String(characteristic.getValue());
            Log.d(Tag, "read joy touch version is:" + mControllerTouchVer);
            // If close ran meanwhile, the chain stops without releasing the semaphore, so a
            // waiting open times out.
            if (mOreoStatus == STATUS_STOP) {
                Log.d(Tag, "controller goto stop for some reason");
                return;
            }
            mOreoStatus = STATUS_START;
            // The permit is released before the format and battery reads, so open returns as soon
            // as both versions are known.
            mSemaphore.release();
            mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_FORMAT3DF_UUID).readValue();
        } else if (JOY_BLE_CHARACTERISTIC_FORMAT3DF_UUID.equals(uuid)) {
            characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
            delayMs(100);
            mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_BATTERY_UUID).readValue();
        } else if (JOY_BLE_CHARACTERISTIC_BATTERY_UUID.equals(uuid)) {
            int battery = characteristic.getIntValue();
            // If the first read reports 100, one more read runs 3 s later. That read sees
            // try_battery_times 1, so it only updates the buffer.
            if (battery == 100 && try_battery_times == 0){
                mOreoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_BATTERY_UUID).readValue();
                    }
                }, 3000);
            }
            // At offset 46, at most 5 bytes fit (51 - 46), and byte 50 is then overwritten with
            // the status.
            mergerSendDataWithIndext(INDEXTOFBATT, Utils.getBytes(battery));
            // Only the first read after a search sets RUNNING, which startNotify's runnables wait
            // for, and enables notifications.
            if(try_battery_times == 0){
                mOreoStatus = STATUS_RUNNING;
                delayMs(100);
                startNotify();
            }
            Log.i(Tag, "ble start notify 3dof & battery data: " + battery + " " + try_battery_times);
            try_battery_times++;
        }
    }

    @Override
    public void  onDataChange(BleCharacteristic characteristic) {
        if (JOY_BLE_CHARACTERISTIC_3DF_UUID.equals(characteristic.getUuid().toString())) {
            mergerSendDataWithIndext(INDEXTOFJOY, characteristic.getValue());
            Bundle acEvent = new Bundle();
            acEvent.putByteArray(IControllerEventCallback.DATA_EVENT, sendBuff);
            // The merge above already wrote the old status. For example, the 11th notification
            // while CONNECTING forces CONNECTED, but that event still carries 1 in byte 50.
            if(connection_status != CONNECTION_STATUS_CONNECTED){
                Log.w(Tag, "change data with connection status " + connection_status + " ?" + notify_with_no_connection_count);
                notify_with_no_connection_count++;
                if(notify_with_no_connection_count > 10){
                    connection_status = CONNECTION_STATUS_CONNECTED;
                }
            } else {
                notify_with_no_connection_count = 0;
            }

            if (callback != null) {
                callback.on3DFEvent(acEvent);
            } else {
                Log.e(Tag, "onDataChange without callback");
            }
        } else if (JOY_BLE_CHARACTERISTIC_BATTERY_UUID.equals(characteristic.getUuid().toString())){
            // A battery notification only updates the buffer; the next 3DoF event delivers it.
            int battery = characteristic.getIntValue();
            Log.i(Tag, "onDataChange battery:" + battery);
            mergerSendDataWithIndext(INDEXTOFBATT, Utils.getBytes(battery));
        }
    }

    /**
     * Discovering the version characteristic starts the read chain after 100 ms on the handler
     * thread, giving discovery time to store the other characteristics.
     */
    @Override
    public void onCharacteristicDiscovery(BleCharacteristic characteristic) {
        mAllCharacteristics.put(characteristic.getUuid().toString(), characteristic);
        if (JOY_BLE_CHARACTERISTIC_JOY_VERSION_UUID.equals(characteristic.getUuid().toString())){
            mOreoHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_JOY_VERSION_UUID).readValue();
                }
            }, 100);
        }
    }


    /**
     * Two runnables repost themselves until they succeed or the status is STOP. 3DoF starts now
     * and retries every 500 ms; battery starts after 2000 ms and retries every 2000 ms. Each waits
     * for RUNNING and for its characteristic to be in the map.
     */
    void startNotify(){
        mOreoHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOreoStatus == STATUS_STOP) {
                    return;
                }
                if (mOreoStatus == STATUS_RUNNING && mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_3DF_UUID) != null) {
                    mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_3DF_UUID).enableNotification(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG), true);
                } else {
                    mTry3DofCharacteristic++;
                    if (mTry3DofCharacteristic % BLE_NOTIFY_3DOF_CHECK_COUNT == 0) {
                        Log.w(Tag, "BLE 3Dof Characteristic not find and try " + mOreoStatus);
                    }
                    mOreoHandler.postDelayed(this, BLE_NOTIFY_3DOF_DELAYD);
                }
            }
        });
        mOreoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOreoStatus == STATUS_STOP) {
                    return;
                }
                if (mOreoStatus == STATUS_RUNNING && mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_BATTERY_UUID) != null) {
                    mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_BATTERY_UUID).enableNotification(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG),true);
                } else {
                    mTryBatteryCharacteristic++;
                    if (mTryBatteryCharacteristic % BLE_NOTIFY_BATTERY_CHECK_COUNT == 0) {
                        Log.w(Tag, "BLE Battery Characteristic not find and try " + mOreoStatus);
                    }
                    mOreoHandler.postDelayed(this, BLE_NOTIFY_BATTERY);
                }
            }
        }, BLE_NOTIFY_BATTERY);
    }

    /**
     * Posted to the handler thread so it runs after any queued enable. Characteristics that were
     * never discovered are skipped.
     */
    void stopNotify(){
        mOreoHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_3DF_UUID) != null) {
                    mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_3DF_UUID).enableNotification(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG), false);
                }
                if(mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_BATTERY_UUID) != null) {
                    mAllCharacteristics.get(JOY_BLE_CHARACTERISTIC_BATTERY_UUID).enableNotification(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG), false);
                }
            }
        });
    }

    /**
     * Copies at most up to the buffer end. For example, index 46 with 8 bytes copies 5. The status
     * byte is written last, so it overrides any data copied into byte 50.
     */
    private void mergerSendDataWithIndext(int index, byte[] bytes) {
        int count = Math.min(bytes.length, sendBuff.length - index);
        for (int i = 0; i < count; i++) {
            sendBuff[index + i] = bytes[i];
        }

        // last byte carries the connection status
        if(connection_status == CONNECTION_STATUS_DISCONNECT) {
            sendBuff[50] = 0;
        }
        if(connection_status == CONNECTION_STATUS_CONNECTING) {
            sendBuff[50] = 1;
        }
        if(connection_status == CONNECTION_STATUS_CONNECTED) {
            sendBuff[50] = 2;
        }
    }

    @Override
    String getVersion() {
        if(STATUS_CONNECTED == mOreoStatus ) {
            Log.w(Tag, "No connection created yet");
        }
        return mControllerVer + "_WITH_" + mControllerTouchVer;
    }

    /**
     * When Preference forces Oreo, this makes sure the thread exists and, after 4 s, runs open
     * again if the status is still INIT. It returns ret, or the forced flag when ret is false.
     * Example: ret false with force true gives true.
     */
    boolean reOpen(boolean ret) {
        Log.d(Tag, "Retry :" + mOreoStatus+ " ble:" + Preference.isForceOreo());
        if (Preference.isForceOreo()) {
            synchronized (this) {
                if (mOreoThread == null) {
                    mOreoThread = new HandlerThread("OREO THREAD");
                    mOreoThread.start();
                    mOreoHandler = new Handler(mOreoThread.getLooper());
                }
            }
            mOreoHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mOreoStatus == STATUS_INIT){
                        // open() waits for work it posts to this thread, so it runs on its own.
                        new Thread(Oreo.this::open).start();
                    } else {
                        Log.d(Tag, "Retry => reconnect");
                    }
                }
            }, BLE_DELAYD);
        }
        if (mOreoStatus != STATUS_INIT) {
            Log.w(Tag,"Continue to Try Oreo Controller...");
        }
        return ret ? ret : Preference.isForceOreo();
    }

    @Override
    int getFunction() {
        return NR_CONTROLLER_AVAILABLE_STATE_ROATATION | NR_CONTROLLER_AVAILABLE_STATE_GYRO
                | NR_CONTROLLER_AVAILABLE_STATE_ACCEL | NR_CONTROLLER_AVAILABLE_STATE_BATTERY_LEVEL
                | NR_CONTROLLER_AVAILABLE_STATE_HAPTIC_VIBRATE | NR_CONTROLLER_AVAILABLE_STATE_TIMESTAMP;
    }
}
