/*
 * The start of this plug-in: an example that plays the Unity player's part, under Robolectric,
 * which stands in for Android here. In the product the Unity player creates the activity, loads
 * the native runtime and calls these classes from its scripts; here main() does that, with the
 * native runtime stand-in built from stubs/native_runtime.c. It is no test (Robolectric only runs
 * inside a JUnit runner, so main() hands this class to one). Run it with the README's command.
 */
package ai.nreal.example;

import ai.nreal.controller.Controller;
import ai.nreal.sdk.GlassesDisplay;
import ai.nreal.virtualcontroller.R;
import ai.nreal.virtualcontroller.VirtualControllerFragment;
import ai.nreal.virtualcontroller.debug.IDebugInfoProvider;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample {
    private static final long NATIVE_HANDLE = 42;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityPlayerExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() {
        System.load(System.getProperty("native.runtime"));
        // Unity's activity is full screen without an action bar.
        ActivityController<Activity> unityActivity = Robolectric.buildActivity(Activity.class);
        unityActivity.get().setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        Activity activity = unityActivity.setup().get();

        Controller controller = new Controller();
        controller.setUpNative(activity, NATIVE_HANDLE);
        VirtualControllerFragment fragment = VirtualControllerFragment.RegistFragment(activity,
                state -> System.out.println("receiver got " + state));
        fragment.setDebugInfoProvider(new IDebugInfoProvider() {
            public String getVersion() {
                return "example";
            }

            public String getExtraInfo() {
                return "played by " + UnityPlayerExample.class.getSimpleName();
            }

            public void open() {
            }
        });
        GlassesDisplay display = new GlassesDisplay(activity, NATIVE_HANDLE);
        display.startDisplay(NATIVE_HANDLE);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("tap the touch panel right of centre and above it");
        tap(activity, R.id.touchPanel, 0.75f, 0.25f);
        System.out.println("tap the app button");
        tap(activity, R.id.appButton, 0.5f, 0.5f);
        System.out.println("controller version: " + controller.getVersion());
        controller.close();
    }

    /** Presses and releases the window where the view lies, as a finger on the phone would. */
    private static void tap(Activity activity, int viewId, float xFraction, float yFraction) {
        View view = activity.findViewById(viewId);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() * xFraction;
        float y = location[1] + view.getHeight() * yFraction;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
