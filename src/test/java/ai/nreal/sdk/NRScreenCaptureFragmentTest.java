/*
 * Drives NRScreenCaptureFragment through the screen-capture consent flow with Robolectric. Adding
 * the fragment starts the consent activity for a result, and that result decides which
 * IPermissionRequestResult method runs. The grant path also binds MediaProjectionService, so that
 * test registers the service's binder before answering. Reported results are collected in results
 * in call order, with a MediaProjection for a grant and the string denied for a denial.
 */
package ai.nreal.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NRScreenCaptureFragmentTest {
    /**
     * The consent result carries a Binder under this key; the grant test puts a plain Binder
     * there.
     */
    private static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";

    private final List<Object> results = new ArrayList<>();
    private final UnityAndroidPermissions.IPermissionRequestResult callbacks =
            new UnityAndroidPermissions.IPermissionRequestResult() {
                public void OnScreenCaptureGranted(MediaProjection mediaProjection) {
                    results.add(mediaProjection);
                }

                public void OnScreenCaptureDenied() {
                    results.add("denied");
                }
            };
    private ActivityController<Activity> controller;
    private Activity activity;
    private NRScreenCaptureFragment fragment;
    private Intent consent;

    @Before
    public void addFragment() {
        // setup() brings the activity to resumed. The fragment added below therefore asks for
        // consent at once, and commitNow runs the add before the started intent is read.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        fragment = new NRScreenCaptureFragment(callbacks);
        activity.getFragmentManager().beginTransaction().add(fragment, "capture").commitNow();
        consent = shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void grantedConsentBindsTheServiceAndReportsTheProjection() {
        Intent bind = new Intent(activity, MediaProjectionService.class);
        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class, bind).create().get();
        IBinder serviceBinder = service.onBind(bind);
        // Once created, the service already runs in the foreground with notification id 110.
        assertEquals(110, shadowOf(service).getLastForegroundNotificationId());
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MediaProjectionService.class), serviceBinder);

        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_MEDIA_PROJECTION, new Binder()));
        // Idled so that the main-thread work after the result has run and the grant is reported.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof MediaProjection);

        // A second request reuses the projection: the same object is reported again, and no new
        // consent activity starts.
        fragment.requestScreenCapture();
        assertEquals(2, results.size());
        assertSame(results.get(0), results.get(1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Destroying the activity leaves no service connection bound.
        controller.destroy();
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void cancelledConsentIsReportedAsDenied() {
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        // A cancel with no data is reported as a denial without any looper idle.
        assertEquals(List.of("denied"), results);
    }

    @Test
    public void aFragmentRecreatedWithoutCallbacksTakesADenial() {
        // Recreation makes the fragment manager build a new fragment without the callbacks. That
        // fragment asks for consent again, and its denial reaches none of the old callbacks and
        // does not throw.
        Activity recreated = controller.recreate().get();
        Intent asked = shadowOf(recreated).getNextStartedActivityForResult().intent;
        shadowOf(recreated).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(results.isEmpty());
    }
}
