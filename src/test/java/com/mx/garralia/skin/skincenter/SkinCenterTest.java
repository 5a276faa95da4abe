/*
 * Drives the skin center and the skin store from a started browser and checks each result on
 * SkinResourceManager, SkinPrefs, SkinDatabase and the browser window. The first test installs a
 * prebuilt skin package into the shadow PackageManager, applies it from the grid, and removes it
 * through the uninstall intent plus a removal broadcast sent by hand. The second test picks a
 * saved PNG, passes it through the crop activity and back, and expects it stored and applied as
 * the DIY skin until the built-in skin is chosen again. The third test downloads a store skin
 * through DownloadService and expects it installed and applied once the download completes.
 * Robolectric does not launch started activities, so each intent is captured and its result is fed
 * back by hand.
 */
package com.mx.garralia.skin.skincenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mx.braretro.SkinResourceManager;
import com.mx.camera.CropImageActivity;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.download.DownloadService;
import com.mx.garralia.navigation.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The skin center (main menu, mx://skin): an installed skin package applied and uninstalled, a DIY
 * skin from a picked picture, and a skin from the store installed when its download completes.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinCenterTest {

    /**
     * Package name of the test skin; the uninstall intent's data and the skin's stored name are
     * checked against it.
     */
    private static final String BLUE = "com.mx.garralia.skin.blue";

    /**
     * Application context shared by the package manager, the broadcasts and SkinPrefs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    private static MxBrowserActivity start() {
        MxBrowserActivity activity = Robolectric.buildActivity(MxBrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MxSkinCenterClientView openSkinCenter(MxBrowserActivity activity) {
        // The skin menu command makes the skin center the active client once the main looper is
        // idled.
        activity.handleCommand(R.id.menu_skin, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (MxSkinCenterClientView) activity.getViewManager().getActiveClient();
    }

    /**
     * Depth-first search for the first Button whose text equals the given text; returns null if
     * none matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void anInstalledSkinIsAppliedKeptAndUninstalled() throws Exception {
        // The skin package that pom.xml's test-skin step builds from src/test/skin.
        PackageInfo blue = new PackageInfo();
        blue.packageName = BLUE;
        blue.applicationInfo = new ApplicationInfo();
        blue.applicationInfo.packageName = BLUE;
        // Relative to the working directory, so the APK must already exist at
        // target/blue-skin.apk.
        blue.applicationInfo.sourceDir = new File("target/blue-skin.apk").getAbsolutePath();
        blue.applicationInfo.publicSourceDir = blue.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(blue);

        MxBrowserActivity activity = start();
        MxSkinCenterClientView page = openSkinCenter(activity);
        OfficialSkinViewWrapper skins = page.officialSkins;
        // Three cells in the grid, one of which is the installed skin.
        TestSupport.waitFor(() -> skins.gridView.getChildCount() == 3);
        // Before the click, the built-in skin gives menubar_bg as a BitmapDrawable; after cell 1
        // is applied it comes from the blue skin as a GradientDrawable.
        assertTrue(SkinResourceManager.getInstance().getDrawable(R.drawable.menubar_bg) instanceof BitmapDrawable);
        skins.gridView.performItemClick(TestSupport.cell(skins.gridView, 1), 1, 1);
        assertTrue(SkinResourceManager.getInstance().getDrawable(R.drawable.menubar_bg) instanceof GradientDrawable);
        assertEquals("Blue skin", SkinResourceManager.getInstance().getPackageString(BLUE));
        // The chosen skin is stored under "default_skin_name" so it is kept.
        assertEquals(BLUE, SkinPrefs.getStringPref(app, "default_skin_name", null));

        // The long click opens a popup list, and its row 0 starts the uninstall intent.
        TestSupport.cell(skins.gridView, 1).performLongClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ListPopupContent)).performItemClick(null, 0, 0);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + BLUE, uninstall.getDataString());
        // The shadow does not act on ACTION_DELETE, so the package is deleted and the removal
        // broadcast is sent by hand.
        shadowOf(app.getPackageManager()).deletePackage(BLUE);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + BLUE)));
        // Once the skin list drops to one entry, the resources fall back to the app's own package.
        TestSupport.waitFor(() -> skins.skins.size() == 1);
        assertEquals(app.getPackageName(), SkinResourceManager.getInstance().getSkinPackageName());
    }

    @Test
    public void aPickedPictureIsCroppedStoredAndAppliedAsTheDiySkin() throws Exception {
        File picture = new File(app.getCacheDir(), "picture.png");
        // A 60 by 100 red bitmap saved as a PNG file for the pick to return.
        Bitmap red = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        FileOutputStream out = new FileOutputStream(picture);
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        MxBrowserActivity activity = start();
        MxSkinCenterClientView page = openSkinCenter(activity);
        button(page, app.getString(R.string.skin_pick_image)).performClick();
        // The pick button starts an activity for result; feeding back the file's URI makes the
        // browser start the crop activity for result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        button(cropper.getWindow().getDecorView(), app.getString(R.string.alert_dialog_ok)).performClick();
        // The crop activity's own result code and intent are passed back to the browser, which
        // stores and applies the picture.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        String stored = SkinPrefs.getStringPref(app, "diy_skin_pic", null);
        // The stored path must exist as a file, and the skin database must hold exactly one row.
        assertTrue(new File(stored).isFile());
        Cursor rows = SkinDatabase.queryAll();
        assertEquals(1, rows.getCount());
        rows.close();
        assertTrue(SkinResourceManager.getInstance().isDiySkin());
        assertTrue(page.diySkin.isSelected());
        assertTrue(SkinResourceManager.getInstance().getDiySkinDrawable() instanceof BitmapDrawable);
        // The browser window shows the picture, and the built-in skin brings back its look.
        shadowOf(Looper.getMainLooper()).idle();
        // The DIY skin shows as a BitmapDrawable on the window's background.
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        TestSupport.waitFor(() -> page.officialSkins.gridView.getChildCount() > 0);
        // Cell 0 is the built-in skin; choosing it must clear the bitmap background.
        page.officialSkins.gridView.performItemClick(TestSupport.cell(page.officialSkins.gridView, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void aStoreSkinIsInstalledWhenItsDownloadCompletes() throws Exception {
        MxBrowserActivity activity = start();
        // A fresh temporary directory for each run, so no file from an earlier run is picked up.
        AppConfig.downloadDir = Files.createTempDirectory("downloads").toFile().getPath() + "/";
        activity.openUrl("mx://skstore", false);
        shadowOf(Looper.getMainLooper()).idle();
        MxSkinStoreClientView store = (MxSkinStoreClientView) activity.getViewManager().getActiveClient();
        // The store lists two skins; the first one's URL is kept to find its database row later.
        TestSupport.waitFor(() -> store.skins.size() == 2);
        String url = store.skins.get(0).url;
        store.listView.performItemClick(null, 0, 0);
        // Tapping row 0 queues the download, and starting DownloadService by hand with start id 1
        // runs it.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // On completion the skin is applied as the DIY skin with a bitmap background, and its
        // database row is marked selected.
        TestSupport.waitFor(() -> SkinResourceManager.getInstance().isDiySkin()
                && activity.getWindow().getDecorView().getBackground() instanceof BitmapDrawable);
        assertTrue(new File(SkinPrefs.getStringPref(app, "diy_skin_pic", null)).isFile());
        assertTrue(SkinDatabase.findByUrl(url).selected);
    }
}
