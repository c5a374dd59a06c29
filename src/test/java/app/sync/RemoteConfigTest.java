/*
 * Signs in through the shared sync steps and checks that both remote-config lists read as an empty
 * JSON array. It then runs the app's fetch-complete listener and checks that the shared Deal flag
 * and the TEST_MODE and ETERNAL_PRO preferences all stay false.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gd.aiwnext.deal.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the remote config holds the defaults the app set, and its lists make no signed-in user premium. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends SyncTestSupport {

    @Test
    public void defaultsListNoAccountSoTheCheckGrantsNothing() {
        signIn();
        DealSettings settings = App.instance.remoteConfigManager;
        assertEquals("[]", settings.remoteConfig.getString("testing_users"));
        assertEquals("[]", settings.remoteConfig.getString("eternal_gratitude"));
        // What the app runs once a fetch completes, now with a user signed in.
        settings.remoteConfig.fetchAndActivate().addOnCompleteListener(new SyncCompleteListener(settings));
        // The completion listener is posted to the main looper; idling runs it, otherwise the
        // flags would be read before it ever ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.getSharedPrefs().getBoolean("Deal", false));
        assertFalse(App.instance.preferencesManager.get("TEST_MODE", false));
        assertFalse(App.instance.preferencesManager.get("ETERNAL_PRO", false));
    }
}
