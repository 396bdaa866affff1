/*
 * Checks that each Android listener of the display code forwards its event to the native runtime
 * with the handle it was built with: 5 for GlassesDisplay, 6 for SurfaceListener, 7 for
 * PrimaryDisplayListener, 8 for GlassesListener, and 9 and 10 for ImageListener. Each event is
 * raised through Robolectric, then NativeRuntime's printed lines are searched. The search checks
 * only that each call is present, not its order or count.
 */
package ai.nreal.sdk;

import ai.nreal.NativeRuntime;
import ai.nreal.sparrow.util.ImageListener;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlassesDisplayTest {
    @Test
    public void androidEventsReachTheRuntimeWithTheirHandle() {
        NativeRuntime.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlassesDisplay display = new GlassesDisplay(activity, 5);
        // The display's SurfaceView has a fake holder whose callbacks already include the
        // display's own; the SurfaceListener is added beside it.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(display.getSurfaceView()).getFakeSurfaceHolder();
        holder.addCallback(new SurfaceListener(activity, 6));
        // Creation is raised by calling every registered callback, which reaches both the display
        // and the SurfaceListener. The surface passed on prints as null.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(1, 640, 480);
        display.startDisplay(5);

        // Adding, changing and removing one display are expected as event codes 1, 3 and 2, each
        // with that display's id.
        activity.getSystemService(DisplayManager.class).registerDisplayListener(new PrimaryDisplayListener(7), null);
        int displayId = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        ShadowDisplayManager.changeDisplay(displayId, "w800dp-h600dp");
        ShadowDisplayManager.removeDisplay(displayId);

        Dialog dialog = new Dialog(activity);
        GlassesListener listener = new GlassesListener(8);
        dialog.setOnShowListener(listener);
        dialog.setOnCancelListener(listener);
        // Showing and then cancelling the dialog fires both methods of the one GlassesListener.
        dialog.show();
        dialog.cancel();
        ImageReader reader = ImageReader.newInstance(2, 2, PixelFormat.RGBA_8888, 1);
        reader.setOnImageAvailableListener(new ImageListener(9, 10), new Handler(Looper.getMainLooper()));
        Surface surface = reader.getSurface();
        // Posting one drawn frame makes an image available. The listener's handler is on the main
        // looper, so the idle below delivers it.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();

        String lines = NativeRuntime.lines();
        for (String call : new String[]{
                "GlassesDisplay.nativeOnControllerSufaceCreate(5, null)",
                "SurfaceListener.nativeOnSufaceCreated(6, null)",
                "SurfaceListener.nativeOnSurfaceChanged(6, null, 1, 640, 480)",
                "GlassesDisplay.nativeRunOnGlassesDisplay(5, null)",
                "PrimaryDisplayListener.nativePrimaryDisplayEvent(7, " + displayId + ", 1)",
                "PrimaryDisplayListener.nativePrimaryDisplayEvent(7, " + displayId + ", 3)",
                "PrimaryDisplayListener.nativePrimaryDisplayEvent(7, " + displayId + ", 2)",
                "GlassesListener.nativeGlassesDisplayOnShow(8)",
                "GlassesListener.nativeGlassesDisplayOnCancel(8)",
                "ImageListener.nativeOnImageAvailale(9, 10, android.media.ImageReader)"}) {
            assertTrue(call + " missing from:\n" + lines, lines.contains(call));
        }
    }
}
