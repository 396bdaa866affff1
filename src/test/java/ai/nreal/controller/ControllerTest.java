/*
 * Drives Controller under Robolectric in its two modes. With no bonded device, touches on an
 * overlay added to the activity's window become 9-byte touch packets. With a bonded device, GATT
 * notifications become 51-byte data packets. Packets reach either the IControllerEventCallback,
 * which queues copies in packets, or the native runtime through setUpNative, which these tests
 * read from NativeRuntime's printed lines. The controller connects on a thread of its own, so a
 * background thread advances Robolectric's clock in real time, and the tests poll with await
 * instead of idling a looper.
 */
package ai.nreal.controller;

import ai.nreal.NativeRuntime;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    /**
     * Every characteristic built here gets this descriptor. Its value after the controller writes
     * it shows whether notifications were switched on or off.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Filled by the callback's two methods in arrival order. Touch packets are already queued when
     * dispatchTouchEvent returns, so poll without a timeout finds them. Data packets come from the
     * controller's thread, so they need poll with a timeout.
     */
    private final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<>();
    private final IControllerEventCallback callback = new IControllerEventCallback() {
        public void on3DFEvent(Bundle data) {
            // The clone keeps each queued packet as it was when delivered, even if the array in
            // the Bundle is written again for a later packet.
            packets.add(data.getByteArray(DATA_EVENT).clone());
        }

        public void onTouchEvent(Bundle data) {
            packets.add(data.getByteArray(TOUCH_EVENT).clone());
        }
    };
    private Activity activity;
    private BluetoothAdapter adapter;
    // Set on Oreo's thread, where the controller connects, and read on the test's.
    private volatile BluetoothGatt gatt;
    /**
     * The interceptor in bondController replaces these each time it builds a new link, so after a
     * reconnect they point at the new link's characteristics.
     */
    private volatile BluetoothGattCharacteristic motion;
    private volatile BluetoothGattCharacteristic reset;
    /**
     * The clock thread reads this on each pass. stopClock clears it, so the thread ends within one
     * 10 ms step after the test.
     */
    private volatile boolean clockRuns = true;

    @Before
    public void bluetoothOnAndGranted() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test runs with Bluetooth permitted and the adapter enabled. Whether a controller
        // is found then depends only on whether bondController added a bonded device.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Oreo's thread waits on delays of Robolectric's clock: let it pass as real time does.
        new Thread(() -> {
            while (clockRuns) {
                // Each pass moves the clock 10 ms and then sleeps 10 ms of real time. A 4 s delay
                // on Oreo's thread therefore takes about 4 s of real time, which sets the wait
                // limits used below.
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt also ends the thread, though stopClock only clears the flag.
                    return;
                }
            }
        }).start();
    }

    @After
    public void stopClock() {
        clockRuns = false;
        // The forced mode is set through a static call, so it is cleared after each test;
        // otherwise the next test would start with it on.
        Preference.setForceOreo(false);
    }

    /**
     * Looks for the controller's touch overlay among the decor view's children. It returns null
     * when there is none, which the first test uses to show that close removed it.
     */
    private View overlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof HandsetTouch.FrameLayoutForTouch) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    private void touchOverlay(int action, float xFraction, float yFraction) {
        // Idled first so that work queued on the main thread has run before the overlay is looked
        // up; if no overlay is found, the dispatch below throws.
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = overlay();
        // The event goes straight to the overlay, so its coordinates are in the overlay's own
        // frame, given as fractions of its size: 0.5 and 0.5 is its middle.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                overlay.getWidth() * xFraction, overlay.getHeight() * yFraction, 0));
    }

    private static float floatAt(byte[] packet, int index) {
        // Reads little-endian, matching the least-significant-byte-first packing in Utils. The
        // index is a byte offset, so a touch packet's two floats sit at 0 and 4.
        return ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN).getFloat(index);
    }

    @Test
    public void withoutAControllerTouchesOnTheOverlayBecomeTouchPackets() {
        Controller controller = new Controller();
        controller.setUp(activity, callback);
        // With nothing bonded, setUp falls back to touch: the version reads HandsetTouch and the
        // type 1.
        assertEquals("HandsetTouch", controller.getVersion());
        assertEquals(1, controller.getControllerType());
        controller.reset();

        touchOverlay(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touchOverlay(MotionEvent.ACTION_UP, 0.5f, 0.5f);
        // The press at the middle is queued first. Both floats are 0 there, so the overlay's
        // centre maps to 0, and byte 8 is 1. The release that follows carries 0 in byte 8.
        byte[] down = packets.poll();
        assertEquals(9, down.length);
        assertEquals(0f, floatAt(down, 0), 0f);
        assertEquals(0f, floatAt(down, 4), 0f);
        assertEquals(1, down[8]);
        assertEquals(0, packets.poll()[8]);

        // With no controller attached, a vibrate with the byte 1 runs the phone's vibrator for
        // 1000 ms.
        controller.vibrate(new byte[]{1});
        assertEquals(1000, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        controller.close();
        // Idled so that any main-thread work close queued has run before the decor view is
        // searched again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay());
    }

    @Test
    public void setUpNativeHandsTouchPacketsToTheRuntimeWithItsHandle() throws Exception {
        // Cleared because the printed lines accumulate across tests; the first clear also loads
        // the native library.
        NativeRuntime.clear();
        new Controller().setUpNative(activity, 7);
        touchOverlay(MotionEvent.ACTION_DOWN, 0.75f, 0.25f);
        // The runtime prints the handle given to setUpNative, here 7, then the packet's length 9
        // and its bytes in hex. The trailing 01 is the press byte seen in the first test. await
        // polls because the call may come from another thread.
        NativeRuntime.await("Utils.sendTouchData(7, [9] 0000003f0000003f01)");
    }

    /**
     * Adds the characteristic to the given service. Robolectric rejects descriptor writes for a
     * characteristic that has no service, as the rejected-write test shows, so without this step
     * enabling notifications would fail.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** A bonded controller whose link comes up after connectGatt returns, as a phone's stack reports it. */
    private void bondController() {
        // The interceptor runs on each connectGatt to this device and receives the new
        // BluetoothGatt. Because it builds the services afresh each time, a reconnect gets new
        // motion and reset objects.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Oreo Controller");
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            BluetoothGattService motionService = service("0000fe55-0000-1000-8000-00805f9b34fb");
            motion = characteristic(motionService, "00000001-1000-1000-8000-00805f9b34fb", new byte[0]);
            reset = characteristic(motionService, "00000002-0000-1000-8000-00805f9b34fb", new byte[0]);
            BluetoothGattService batteryService = service("0000180f-0000-1000-8000-00805f9b34fb");
            // The data packet carries this 87 back as a little-endian int at bytes 46 to 49.
            BluetoothGattCharacteristic battery = characteristic(batteryService, "00002a19-0000-1000-8000-00805f9b34fb", new byte[]{87});
            BluetoothGattService infoService = service("0000180a-0000-1000-8000-00805f9b34fb");
            characteristic(infoService, "00002a28-0000-1000-8000-00805f9b34fb", "1.0.3".getBytes());
            // In the first data test, the version string joins this value and the one above as
            // 1.0.3_WITH_T2.
            characteristic(infoService, "00002a26-0000-1000-8000-00805f9b34fb", "T2".getBytes());
            characteristic(infoService, "00003a01-0000-1000-8000-00805f9b34fb", new byte[]{1});
            for (BluetoothGattService service : new BluetoothGattService[]{motionService, batteryService, infoService}) {
                shadowOf(newGatt).addDiscoverableService(service);
            }
            // Only these two characteristics accept notification requests; the tests follow the
            // motion one's descriptor.
            shadowOf(newGatt).allowCharacteristicNotification(motion);
            shadowOf(newGatt).allowCharacteristicNotification(battery);
            // gatt is set before the connected state is reported, so a test waiting for gatt to
            // change sees the new link.
            gatt = newGatt;
            // Posted to the calling thread's looper, so the connected state arrives after
            // connectGatt has returned, as on a phone.
            new Handler(Looper.myLooper()).post(() -> shadowOf(newGatt).getGattCallback()
                    .onConnectionStateChange(newGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
        // The controller looks among bonded devices. A device bonded after setUp is only found by
        // a later retry, which the forced-Oreo test relies on.
        shadowOf(adapter).setBondedDevices(Set.of(device));
    }

    /**
     * Sets the motion value and calls the current link's callback directly, the way a notification
     * from the controller arrives.
     */
    private void notifyMotion(byte... value) {
        motion.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, motion);
    }

    /** Waits up to ms of real time for what Oreo's thread does. */
    private static void await(long ms, BooleanSupplier done) throws InterruptedException {
        // Returns quietly on timeout, so each caller asserts the condition afterwards to fail with
        // a message.
        for (long waited = 0; waited < ms && !done.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
        }
    }

    private void awaitMotionNotification(byte[] state) throws InterruptedException {
        // Waits up to 3 s for Oreo's thread to write state, the enable or disable value, to the
        // motion descriptor, then asserts it.
        await(3000, () -> Arrays.equals(motion.getDescriptor(CLIENT_CONFIG).getValue(), state));
        assertArrayEquals(state, motion.getDescriptor(CLIENT_CONFIG).getValue());
    }

    @Test
    public void aBondedControllerIsReadThenItsNotificationsBecomeDataPackets() throws Exception {
        bondController();
        Controller controller = new Controller();
        controller.setUp(activity, callback);
        // setUp reports 814 once it has read a bonded controller; the forced-Oreo test gets the
        // same value with nothing bonded.
        assertEquals(814, controller.getFunction());
        assertEquals("1.0.3_WITH_T2", controller.getVersion());

        awaitMotionNotification(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        notifyMotion(new byte[]{11, 22, 33});
        byte[] packet = packets.poll(5, TimeUnit.SECONDS);
        // A data packet is 51 bytes. It holds a 0 byte, then the notified bytes from index 1, then
        // 87 at 46 to 49, and at 50 a state byte, which is 2 while the link is up.
        assertEquals(51, packet.length);
        assertArrayEquals(new byte[]{0, 11, 22, 33, 0}, Arrays.copyOfRange(packet, 0, 5));
        assertArrayEquals(new byte[]{87, 0, 0, 0}, Arrays.copyOfRange(packet, 46, 50));
        assertEquals(2, packet[50]);

        controller.close();
        // close writes the disable value and closes the link. The second close below shows that a
        // repeated call is allowed.
        awaitMotionNotification(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        assertTrue(shadowOf(gatt).isClosed());
        controller.close();
    }

    @Test
    public void aRejectedDescriptorWriteLeavesNotificationsOffSoALaterCallWritesItAgain() {
        // A link built by hand, with no Controller, so BleCharacteristic is called directly; its
        // callback does nothing.
        BluetoothGatt connection = ShadowBluetoothGatt.newInstance(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        shadowOf(connection).setGattCallback(new BluetoothGattCallback() {
        });
        BluetoothGattCharacteristic motion = new BluetoothGattCharacteristic(UUID.fromString("00000001-1000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        motion.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        shadowOf(connection).allowCharacteristicNotification(motion);
        BleCharacteristic characteristic = new BleCharacteristic(connection, motion);
        // Robolectric's stack rejects the write of a descriptor whose characteristic has no service.
        assertFalse(characteristic.enableNotification(CLIENT_CONFIG, true));

        // Once the characteristic has a service, the write is accepted. The second call returning
        // true shows the failed first attempt was not recorded as done.
        service("0000fe55-0000-1000-8000-00805f9b34fb").addCharacteristic(motion);
        assertTrue(characteristic.enableNotification(CLIENT_CONFIG, true));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(connection).getLatestWrittenBytes());
    }

    @Test
    public void aLostLinkIsReportedAndTheControllerReconnectedAfterFourSeconds() throws Exception {
        bondController();
        Controller controller = new Controller();
        controller.setUp(activity, callback);
        BluetoothGatt lost = gatt;
        // The drop is reported through the link's own callback. The controller answers with a data
        // packet whose byte 50 is 1, then closes that link.
        shadowOf(lost).getGattCallback().onConnectionStateChange(lost, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(1, packets.poll(5, TimeUnit.SECONDS)[50]);
        assertTrue(shadowOf(lost).isClosed());

        // The reconnect waits four seconds of the advancing clock, so up to 6 s of real time is
        // allowed for the interceptor to replace lost.
        await(6000, () -> gatt != lost);
        assertFalse(gatt == lost);
        awaitMotionNotification(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        controller.close();
    }

    @Test
    public void setUpNativeHandsDataPacketsToTheRuntimeAndResetsAtTheNextOne() throws Exception {
        NativeRuntime.clear();
        bondController();
        Controller controller = new Controller();
        controller.setUpNative(activity, 7);
        awaitMotionNotification(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // reset writes nothing yet: the reset characteristic stays empty until the next motion
        // notification.
        controller.reset();
        assertEquals(0, reset.getValue().length);

        // The single byte 11 lands at index 1 of the 51-byte packet, so after the handle 7 and the
        // length the printed hex starts 000b00.
        notifyMotion((byte) 11);
        NativeRuntime.await("Utils.send3dfData(7, [51] 000b00");
        // The packet above triggers the pending reset, which is written as the single byte 1.
        await(3000, () -> reset.getValue().length != 0);
        assertArrayEquals(new byte[]{1}, reset.getValue());
        controller.close();
    }

    @Test
    public void forcedOreoIsKeptWithoutAControllerAndTriesAgainAfterFourSeconds() throws Exception {
        Preference.setForceOreo(true);
        Controller controller = new Controller();
        controller.setUp(activity, callback);
        // getFunction already returns 814, as with a bonded controller, though nothing is bonded
        // yet.
        assertEquals(814, controller.getFunction());

        bondController();
        // The device is bonded only after setUp, so a retry finds it four clock seconds later; 8 s
        // of real time covers that.
        await(8000, () -> gatt != null);
        assertFalse(gatt == null);
        controller.close();
    }
}
