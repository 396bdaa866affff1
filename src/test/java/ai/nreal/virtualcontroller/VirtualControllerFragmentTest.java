/*
 * Drives a VirtualControllerFragment attached to a bare Robolectric activity through synthetic
 * touches and checks what reaches its callback. Each state the fragment reports is logged as its
 * string form in updates, so tests compare the exact sequence of reports. Other tests check the
 * raw byte encoding of SystemButtonState, and that a long press on the logo opens a debug dialog
 * backed by an IDebugInfoProvider.
 */
package ai.nreal.virtualcontroller;

import ai.nreal.virtualcontroller.debug.IDebugInfoProvider;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirtualControllerFragmentTest {
    /**
     * Every state passed to the fragment's callback, in order, as its string form.
     */
    private final List<String> updates = new ArrayList<>();
    private Activity activity;
    private VirtualControllerFragment fragment;

    @Before
    public void registerFragment() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = VirtualControllerFragment.RegistFragment(activity, state -> updates.add(state.toString()));
        // Runs pending main-looper work so the fragment is attached and its views are laid out
        // before a test reads their sizes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touch positions are fractions of the view's size, so values above one land outside the view.
     */
    private void touch(int viewId, int action, float xFraction, float yFraction) {
        View view = activity.findViewById(viewId);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                view.getWidth() * xFraction, view.getHeight() * yFraction, 0));
    }

    @Test
    public void rawDataHoldsTheFlagsThenXAndYLeastSignificantByteFirst() {
        SystemButtonState state = new SystemButtonState();
        state.buttons[1] = true;
        state.touch_x = 0.5f;
        state.touch_y = -1f;
        // Eleven bytes: the three flags, then two four-byte floats, each least significant byte
        // first.
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 0, 0x3f, 0, 0, (byte) 0x80, (byte) 0xbf},
                state.getRawData());
    }

    @Test
    public void pressesAndReleasesReachTheReceiver() {
        touch(R.id.appButton, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(R.id.appButton, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        touch(R.id.touchPanel, MotionEvent.ACTION_DOWN, 0.75f, 0.25f);

        // Each report lists the three flags, then x and y to six decimals. The expected values
        // show the panel maps 0.75 across to 0.5 and 0.25 down to 0.5, so y grows upward. The app
        // button's release reports zeros, not the last panel position.
        assertEquals(List.of("true_false_false_0.000000_0.000000",
                "false_false_false_0.000000_0.000000",
                "false_true_false_0.500000_0.500000"), updates);
        // The stored state keeps the last report: second flag set and both coordinates at 0.5.
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0, 0, 0x3f, 0, 0, 0, 0x3f},
                fragment.GetSystemButtonState().getRawData());
    }

    @Test
    public void touchPanelMovesPastItsEdgesStayWithinOne() {
        touch(R.id.touchPanel, MotionEvent.ACTION_MOVE, 2f, 2f);
        // Two view sizes in from the corner would give x of 3 and y of -3 under the mapping above;
        // both are clamped to the range minus one to one.
        assertEquals(List.of("false_false_false_1.000000_-1.000000"), updates);
    }

    /**
     * Counts open calls so the test can see the log button reach the provider.
     */
    private static class Provider implements IDebugInfoProvider {
        int opened;

        public String getVersion() {
            return "v1.2";
        }

        public String getExtraInfo() {
            return "extra info";
        }

        public void open() {
            opened++;
        }
    }

    /**
     * Moves the paused main looper's clock forward, running any delayed posts that fall due.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void holdingTheLogoTwoSecondsOpensTheDebugDialog() {
        Provider provider = new Provider();
        fragment.setDebugInfoProvider(provider);
        touch(R.id.logoRegion, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // At 1999 ms nothing has appeared; the next millisecond shows that the dialog opens
        // exactly at 2000 ms.
        idleFor(1999);
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(1);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("v1.2", ((TextView) dialog.findViewById(R.id.versionLable)).getText().toString());
        // The extra info is read only when this button is pressed.
        dialog.findViewById(R.id.getInfoButton).performClick();
        assertEquals("extra info", ((TextView) dialog.findViewById(R.id.extraInfoText)).getText().toString());
        dialog.findViewById(R.id.openLogButton).performClick();
        assertEquals(1, provider.opened);
        dialog.findViewById(R.id.quit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void releasingTheLogoSoonerOpensNothing() {
        fragment.setDebugInfoProvider(new Provider());
        touch(R.id.logoRegion, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // Releasing after one second, well short of two, must cancel the pending dialog even after
        // a further three seconds pass.
        idleFor(1000);
        touch(R.id.logoRegion, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        idleFor(3000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
