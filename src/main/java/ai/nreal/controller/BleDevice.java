/*
 * Finds a bonded controller by name among the adapter's bonded devices, opens a GATT connection to
 * it and, once services are discovered, keeps a map of the characteristics matching both the
 * service and characteristic filters. Filters must be added before discovery, since the discovery
 * callback reads them then. Connection, discovery, reads and notifications are reported to
 * registered listeners, with the map turning a platform characteristic back into its
 * BleCharacteristic wrapper. stop() tears down the connection and empties filters and map, so a
 * new session must add its filters again.
 */
package ai.nreal.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BleDevice {
    private static final String NREAL_BLE_CONTROLLER = "Oreo Controller";
    private static final String NREAL_BLE_JOY_NEW = "NrealLight-Con";
    private static final String TAG = "OreoBleDevice";
    private BluetoothDevice mBluetoothDevice;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Kept free of duplicates by a linear scan in the add methods; a characteristic is kept only
     * if its UUID is in the characteristic list and its service's UUID is in the service list.
     */
    private List<UUID> mServiceFilters = new ArrayList<UUID>();
    private List<UUID> mCharacteristicFilters = new ArrayList<UUID>();
    /**
     * Refilled on each successful discovery, keyed by characteristic UUID; if two filtered
     * services hold the same characteristic UUID, the later one overwrites the earlier.
     */
    private Map<UUID, BleCharacteristic> mAllCharacteristics = new HashMap<UUID, BleCharacteristic>();
    private boolean mScanning = false;
    Context mContext;
    Handler mHandler;
    /**
     * Listeners run on the thread that delivers GATT callbacks, which is the Handler's thread
     * passed to FindOreo.
     */
    private final List<Listener> listeners = new ArrayList<Listener>();

    /**
     * CONSTRUCTOR FUNCTION
     */
    public BleDevice(Context context) {
        mContext = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }


    /**
     * ADD SERVICES OF INTEREST
     */
    public void addServiceFilter(UUID serviceUUID) {
        for (UUID ut : mServiceFilters) {
            if (ut.equals(serviceUUID)) {
                return;
            }
        }
        mServiceFilters.add(serviceUUID);
    }

    /**
     * ADD CHARACTERISTICS OF INTEREST
     */
    public void addCharacteristicFilter(UUID uuid) {
        for (UUID ut : mCharacteristicFilters) {
            if (ut.equals(uuid)) {
                return;
            }
        }
        mCharacteristicFilters.add(uuid);
    }

    void addListener(Listener listener) {
        listeners.add(listener);
    }

    void removeListener(Listener listener){
        listeners.remove(listener);
    }

    /**
     * GET BASIC DEVICE INFO
     */
    public boolean isEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }


    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d(TAG, "onConnectionStateChange    status=" + status + "    newState=" + newState);
            // Adopts the callback's connection handle when none is stored, so wrappers built
            // during discovery have a connection to use.
            if (mBluetoothGatt == null)
                mBluetoothGatt = gatt;

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                for (Listener listener : listeners) {
                    listener.onConnected(mBluetoothDevice.getName());
                }
                gatt.readRemoteRssi();
                // Discovery is started on every connect; its result arrives in
                // onServicesDiscovered, which is where the characteristic map gets filled.
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Releases the platform connection before listeners hear of the disconnect.
                gatt.disconnect();
                gatt.close();
                for (Listener listener : listeners) {
                    listener.onDisconnected(mBluetoothDevice.getName());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(TAG, "onServicesDiscovered    status=" + status);
            // Cleared before the checks, so a failed discovery or a callback for another device
            // leaves the map empty rather than holding wrappers from an earlier session.
            mAllCharacteristics.clear();
            if (!mBluetoothDevice.getAddress().equals(gatt.getDevice().getAddress()) || status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            List<BluetoothGattCharacteristic> characteristics;
            for (BluetoothGattService bgs : gatt.getServices()) {
                for (UUID suuid : mServiceFilters) {
                    if (suuid.equals(bgs.getUuid())) {
                        characteristics = bgs.getCharacteristics();
                        for (BluetoothGattCharacteristic bgc : characteristics) {
                            for (UUID cuuid : mCharacteristicFilters) {
                                if (cuuid.equals(bgc.getUuid())) {
                                    // Each wrapper shares the stored connection handle, so its
                                    // reads and writes travel on the connection whose callbacks
                                    // arrive here.
                                    mAllCharacteristics.put(cuuid, new BleCharacteristic(mBluetoothGatt, bgc));
                                    for (Listener listener : listeners) {
                                        listener.onCharacteristicDiscovery(mAllCharacteristics.get(cuuid));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            for (Listener listener : listeners) {
                // Looks the wrapper up by UUID; a characteristic not in the map reaches listeners
                // as null.
                listener.onDataRead(mAllCharacteristics.get(characteristic.getUuid()));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            for (Listener listener : listeners) {
                // Arrives after enableNotification succeeded; listeners read the new value through
                // the wrapper's getValue().
                listener.onDataChange(mAllCharacteristics.get(characteristic.getUuid()));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d(TAG,  "oreo rssi " + rssi  + "status " + status);
        }
    };

    /**
     * Find a bonded Nreal bluetooth device and connect to it
     */
    public boolean FindOreo(Handler handler) {
        Log.d(TAG, "begin to find oreo device in Adapter");
        try {
            mHandler = handler;
            BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();

            // Every bonded device is checked, so if several match either name, the last one in the
            // set's iteration order is kept.
            for (BluetoothDevice device : bondedDevices) {
                if (NREAL_BLE_CONTROLLER.equals(device.getName()) ||
                        NREAL_BLE_JOY_NEW.equals(device.getName())) {
                    mBluetoothDevice = device;
                }
            }

            if (mBluetoothDevice == null) {
                Log.e(TAG, "can not find Bonded Device");
                return false;
            }
            // autoConnect is false, so the platform makes one direct connection attempt, with
            // callbacks run on the given Handler; true only means the connection was requested.
            mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_AUTO, BluetoothDevice.PHY_LE_1M_MASK, mHandler);
            return true;
        }  catch (Exception e) {
            Log.e(TAG, "Oreo Exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * DISCONNECT SERVICE
     */
    public void disconnectGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            // Nulled so a repeated call, or a later stop(), does nothing.
            mBluetoothGatt = null;
        }
    }

    public void stop() {
        disconnectGatt();
        // Filters are cleared too, so a caller reconnecting after stop() must add them again
        // before discovery runs.
        mServiceFilters.clear();
        mCharacteristicFilters.clear();
        mAllCharacteristics.clear();
    }

    public boolean resume() {
        return true;
    }

    public boolean suspend() {
        return true;
    }


    public int getConnectionState(){
        // Needs a stored connection and a found device, that is, a successful FindOreo not
        // followed by disconnectGatt or stop.
        return mBluetoothGatt.getConnectionState(mBluetoothDevice);
    }

    public String getDeviceName() {
        return mBluetoothDevice.getName();
    }

    public String getDeviceAddress() {
        return mBluetoothDevice.getAddress();
    }

    public int getDeviceBondState() {
        return mBluetoothDevice.getBondState();
    }

    public boolean enableNotification(UUID characterUuid, UUID descUuid, boolean enable) {
        // The characteristic must have been kept by the last discovery; the wrapper skips the work
        // when the requested state already applies.
        return mAllCharacteristics.get(characterUuid).enableNotification(descUuid, enable);
    }

    public int getBatteryLevel(){
        return 0;
    }

    /**
     * onConnected and onDisconnected receive the device's name; the characteristic methods receive
     * the wrapper from the characteristic map.
     */
    public interface Listener {
        void onConnected(String deviceName);

        void onDisconnected(String deviceName);

        void onCharacteristicDiscovery(BleCharacteristic characteristic);

        void onDataRead(BleCharacteristic characteristic);

        void onDataChange(BleCharacteristic characteristic);

        void onRssiRead(int rssi);
    }
}
