/*
 * Tests SkinResourceManager when no skin package is installed. Strings, colors, dimensions and
 * drawables must then come from the app's own resources, and a missing package is remembered as
 * unresolved until it is cleared. Night mode is a field on the shared BrowserPreferences and is
 * expected to put a color filter on drawables. It is reset after each test so that it cannot leak
 * into other tests.
 */
package com.mx.braretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    private Application app;
    private SkinResourceManager skin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        skin = SkinResourceManager.getInstance();
        skin.setContext(app);
    }

    @After
    public void tearDown() {
        BrowserPreferences.getInstance().nightMode = false;
    }

    @Test
    public void skinResourcesComeFromTheAppWhenNoSkinPackageIsThere() {
        String missing = "com.mx.garralia.skin.absent";
        // Asking for a string from the absent package returns the app's skin_name and, as a side
        // effect, marks that package as unresolved.
        assertEquals(app.getString(R.string.skin_name), skin.getPackageString(missing));
        assertTrue(skin.isUnresolvedPackage(missing));
        skin.clearUnresolvedPackage(missing);
        assertFalse(skin.isUnresolvedPackage(missing));

        assertEquals(app.getResources().getColor(R.color.menu_text_bg), skin.getColor(R.color.menu_text_bg));
        // getDefaultDimension is expected to equal the app's tab_overlap dimension in pixels.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.tab_overlap), skin.getDefaultDimension());
        assertNotNull(skin.getDrawable(R.drawable.btn_normal));
    }

    @Test
    public void nightModeDimsDrawables() {
        // Without night mode the drawable carries no color filter. With night mode on, a filter is
        // set, and that filter is the dimming.
        assertNull(skin.getDrawable(R.drawable.menubar_bg).getColorFilter());
        BrowserPreferences.getInstance().nightMode = true;
        Drawable dimmed = skin.getDrawable(R.drawable.menubar_bg);
        assertNotNull(dimmed.getColorFilter());
    }
}
