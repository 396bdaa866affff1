/*
 * Checks that ServerNameHelper.GetServerName answers an empty string while no receiver listens,
 * and the app's own package name once StartReceiver has registered one in this app.
 */
package ai.nreal.sparrow.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServerNameHelperTest {
    @Test
    public void getServerNameAnswersWithTheListeningAppsPackageNameOrNothing() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", ServerNameHelper.GetServerName(context));

        // The receiver is stopped at the end, so the registration lasts only for the second
        // assertion.
        ServerNameHelper.StartReceiver(context);
        assertEquals(context.getPackageName(), ServerNameHelper.GetServerName(context));
        ServerNameHelper.StopReceiver(context);
    }
}
