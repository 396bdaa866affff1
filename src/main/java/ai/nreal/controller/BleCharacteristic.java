/*
 * Wraps one GATT characteristic together with the connection it came from, so callers can read its
 * cached value, decode an integer, start a read or write, and switch notifications. Reads, writes
 * and descriptor writes only report whether the request was started on the shared BluetoothGatt;
 * results arrive later through that connection's callback.
 */
package ai.nreal.controller;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import java.util.UUID;

public class BleCharacteristic {
    final String Tag = "OreoBleCharacteristic";
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    /**
     * Remembers the last notification state that was fully applied; a request for the same state
     * returns true without touching the connection.
     */
    private boolean mEnableNotify = false;

     public BleCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
         mGatt = gatt;
         mCharacteristic = characteristic;
     }


    public String getUuid() {
        return mCharacteristic.getUuid().toString();
    }

    public byte[] getValue(){
        return mCharacteristic.getValue();
    }

    /**
     * Same values as the platform's unsigned integer formats on BluetoothGattCharacteristic, so
     * they can be passed straight to its getIntValue.
     */
    public static final int FORMAT_UINT8 = 0x11;
    public static final int FORMAT_UINT16 = 0x12;
    public static final int FORMAT_UINT32 = 0x14;

    public int getIntValue (int format){
        return mCharacteristic.getIntValue(format, 0);
    }

    public int getIntValue(){
        int property = mCharacteristic.getProperties();
        // The broadcast property bit picks the width, always read from offset 0: cached bytes
        // {0x34, 0x12} decode little-endian to 4660 as UINT16, or to 52 as UINT8.
        int format =  ((property & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0) ? FORMAT_UINT16: FORMAT_UINT8;
        return mCharacteristic.getIntValue(format, 0);
    }


    public boolean readValue() {
        return mGatt.readCharacteristic(mCharacteristic);
    }

    public boolean setValue(byte[] value) {
        mCharacteristic.setValue(value);
        // The value is stored on the characteristic first because that stored value is what the
        // queued write sends; the return only says whether the write was queued.
        return mGatt.writeCharacteristic(mCharacteristic);
    }

    public boolean enableNotification(UUID descUuid, boolean enable) {
        if (mEnableNotify == enable) {
            return true;
        }
        Log.d(Tag, "setCharacteristicNotification    " + enable);
        if (!mGatt.setCharacteristicNotification(mCharacteristic, enable)) {
            Log.e(Tag, "setCharacteristicNotification failed.");
            return false;
        }
        BluetoothGattDescriptor clientConfig = mCharacteristic.getDescriptor(descUuid);
        if (null == clientConfig) {
            Log.e(Tag, "getDescriptor failed.");
            return false;
        }
        clientConfig.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (!mGatt.writeDescriptor(clientConfig)) {
            Log.e(Tag, "writeDescriptor failed.");
            return false;
        }
        // The flag changes only after the local switch, the descriptor lookup and the descriptor
        // write all succeed, so a failed call can be retried with the same argument.
        mEnableNotify = enable;
        return true;
    }
}
