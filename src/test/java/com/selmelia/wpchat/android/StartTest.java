/*
 * Runs the app's start sequence: the Main splash with its version check, the server-address
 * update, the upgrade dialog and the first-start welcome pages. Tests change what the server
 * answers by setting system properties before startMain, and clear them in finally so a failing
 * assertion cannot leak them into later tests. The results are checked through the stored
 * WebsiteConfig, the preferences kept by PreferenceModel and the activity that follows the splash.
 */
package com.selmelia.wpchat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dazzle.bigappleui.viewpage.ViewPage;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.wpchat.android.activity.welcome.WelcomeActivity;
import com.selmelia.wpchat.android.entity.WebsiteConfig;
import com.selmelia.wpchat.android.helper.LocalizationHelper;
import com.selmelia.wpchat.android.model.WebsiteConfigModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Splash and version check, server-address update, upgrade dialog, welcome pages. */
public class StartTest extends AppTestBase {

    @Test
    public void splashChecksVersionStoresServerAddressesAndReachesLogin() {
        Main main = startMain(null);
        assertEquals("V1.0", ((TextView) main.findViewById(R.id.textViewAppNameVersion)).getText().toString());
        follow(LoginActivity.class);
        WebsiteConfig wc = WebsiteConfigModel.instance(main).getWebsiteConfig(LocalizationHelper.getRegionId());
        // The web address stored for the region is built from the store's web port, and the chat
        // address from the chat server's port.
        assertEquals("http://127.0.0.1:" + server.store.webPort, wc.getWebServerUrl());
        assertEquals("127.0.0.1:" + server.chat.getPort(), wc.getWeixinServerUrl());
        // After the update the stored address version is 2; the default 1 would come back only if
        // the key were missing.
        assertEquals(2, PreferenceModel.instance(main).getSystemProperties("wpchat.secondaryVersionCode", 1, Types.INTEGER));
        assertEquals("更新数据库配置成功", ((TextView) main.findViewById(R.id.textViewInit)).getText().toString());

        // a newer address version whose config reply fails keeps the stored addresses and the old version
        System.setProperty("wpchat.server.addressVersion", "3");
        System.setProperty("wpchat.server.regionId", "");
        try {
            startMain(null);
            follow(LoginActivity.class);
        } finally {
            System.clearProperty("wpchat.server.addressVersion");
            System.clearProperty("wpchat.server.regionId");
        }
        wc = WebsiteConfigModel.instance(main).getWebsiteConfig(LocalizationHelper.getRegionId());
        // The earlier address and version 2 are both still stored after the failed update.
        assertEquals("http://127.0.0.1:" + server.store.webPort, wc.getWebServerUrl());
        assertEquals(2, PreferenceModel.instance(main).getSystemProperties("wpchat.secondaryVersionCode", 1, Types.INTEGER));
    }

    @Test
    public void newerVersionShowsUpgradeDialogAndLaterGoesOn() {
        // A server version code of 2 makes the splash show the upgrade prompt.
        System.setProperty("wpchat.server.versionCode", "2");
        try {
            startMain(null);
            waitFor("upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("升级提示", shadowOf(dialog).getTitle().toString());
            // The negative button is the later choice, and after it the splash carries on to
            // login.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertNotNull(nextStarted(LoginActivity.class));
        } finally {
            System.clearProperty("wpchat.server.versionCode");
        }
    }

    @Test
    public void welcomePagesShowOnlyOnFirstStart() {
        startMain(null);
        // On a first start the splash opens the welcome pages before login.
        WelcomeActivity welcome = open(WelcomeActivity.class, nextStarted(WelcomeActivity.class));
        ViewPage pages = welcome.findViewById(R.id.viewPage);
        // The pager holds three welcome pages.
        assertEquals(3, pages.getChildCount());
        welcome.findViewById(R.id.btnInto).performClick();
        assertTrue(welcome.isFinishing());
        nextStarted(LoginActivity.class);
        // The flag is now false; the default of true means a missing key would fail this check.
        assertFalse(PreferenceModel.instance(welcome).getBoolean("is.show.welcome", true));
    }
}
