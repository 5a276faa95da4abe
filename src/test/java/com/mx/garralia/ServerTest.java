/*
 * Checks the mx.server system property that startServer leaves set. With the property set,
 * NetworkUtils.resolveServerUrl rewrites the config.example host to that server and keeps path and
 * query. Other hosts, and every host once the property is cleared, come back unchanged. The class
 * also checks that AppSettings, fetching its config URL, records the config as loaded and stores
 * the resources it names.
 */
package com.mx.garralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mx.garralia.navigation.TestSupport;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.FileUtils;
import com.mx.garralia.webutil.NetworkUtils;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /**
     * Base URL returned by startServer; the expected rewrite is this value followed by the
     * original path and query, for example server + "/config?lan=en".
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void forgetServer() {
        // Cleared after the class so later test classes are not redirected.
        System.clearProperty("mx.server");
    }

    @Test
    public void theSettingPointsExampleHostsAtThisMachine() {
        assertEquals(server + "/config?lan=en", NetworkUtils.resolveServerUrl("http://config.example/config?lan=en"));
        assertEquals("http://pages.test/a", NetworkUtils.resolveServerUrl("http://pages.test/a"));
        // Cleared mid-test to show the unchanged case, then set back to the same server so the
        // other test in this class still resolves to it.
        System.clearProperty("mx.server");
        assertEquals("http://config.example/config", NetworkUtils.resolveServerUrl("http://config.example/config"));
        System.setProperty("mx.server", server);
    }

    @Test
    public void serverConfigAndItsResourcesAreFetched() {
        AppSettings settings = AppSettings.getInstance();
        settings.init(RuntimeEnvironment.getApplication());
        // The assertions follow directly, so the config and its resources must be in place when
        // refreshConfig returns.
        settings.refreshConfig(AppConfig.configUrl, false, AppConfig.getInstance().getClientInfo());

        assertTrue(BrowserPreferences.getInstance().getBoolean("pref_server_config_has_loaded", false));
        File quickdial = new File(settings.getResourcePath("quickdial"));
        assertTrue(FileUtils.readString(quickdial).contains("<item"));
        // Only the ending of this setting's value is checked.
        assertTrue(settings.getString("special_ua_websites").endsWith("special_ua_websites"));
    }
}
