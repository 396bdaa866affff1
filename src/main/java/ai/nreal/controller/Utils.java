package ai.nreal.controller;

/**
 * Byte packing for the controller packets and the calls into the plug-in's native runtime.
 * Every multi-byte field is written least significant byte first.
 */
public class Utils {
    /**
     * Handle given to Controller.setUpNative; the runtime reads it with each packet.
     */
    public static long mNativeHandle;

    public static byte[] float2byte(float value, int length) {
        return intToBytes(Float.floatToIntBits(value), length);
    }

    public static byte[] getBytes(int value) {
        return intToBytes(value, 4);
    }

    private static byte[] intToBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) ((value >> (i * 8)) & 0xFF);
        }
        return bytes;
    }

    //
    // JNI: the packets are handed to the runtime together with mNativeHandle
    //
    public static native void sendTouchData(byte[] data);

    public static native void send3dfData(byte[] data);

    public static native void start3DOF(int mode);

    public static native void stop3DOF();

    public static native void calcIMUWithBias(float gyroX, float gyroY, float gyroZ,
                                              float gyroBiasX, float gyroBiasY, float gyroBiasZ,
                                              float accelX, float accelY, float accelZ,
                                              float accelBiasX, float accelBiasY, float accelBiasZ,
                                              float magX, float magY, float magZ,
                                              float magBiasX, float magBiasY, float magBiasZ,
                                              long timeStampMs);

    public static native void getQuaternion(float[] w, float[] x, float[] y, float[] z);
}
