/*
 * Drives GirisActivity's permission flow under Robolectric. Clicking the first dialog's positive
 * button leads to a request with code 1905 for write and read external storage. A denied result
 * shows a second dialog and never starts MainActivity. A granted result starts MainActivity after
 * five seconds of main-looper time and finishes the splash, while a splash destroyed after the
 * grant starts nothing. anaEkranAcildi consumes the started-activity queue, so each check sees
 * only launches since the previous one.
 */
package peltevel.conductorlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import peltevel.conductorlite.Activity.GirisActivity;
import peltevel.conductorlite.Activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GirisActivityTest {

    @Test
    public void izinIstenirReddedilinceTekrarSorulurVerilinceBesSaniyedeAnaEkranAcilir() {
        GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work first, so anything the click leads to has happened
        // before the last permission request is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest istek = shadowOf(giris).getLastRequestedPermission();
        assertEquals(1905, istek.requestCode);
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                istek.requestedPermissions);

        giris.onRequestPermissionsResult(Constant.dosya_izin_kodu, istek.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog tekrar = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, tekrar);
        assertTrue(tekrar.isShowing());
        // Six seconds is past the five-second launch delay, so a denial that still scheduled the
        // launch would be caught here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse("no start while denied", anaEkranAcildi(giris));

        // A fresh splash gets the granted result directly, with no dialog click, so this half of
        // the test does not depend on the dialog state left by the denial above.
        giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        giris.onRequestPermissionsResult(Constant.dosya_izin_kodu, istek.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The waits total 4.9 s and then 5.1 s, so the launch must land after 4.9 s and no later
        // than 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse("not before five ticks", anaEkranAcildi(giris));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(anaEkranAcildi(giris));
        assertTrue(giris.isFinishing());

        // A splash left before the launch opens nothing later.
        ActivityController<GirisActivity> birakilan = Robolectric.buildActivity(GirisActivity.class).setup();
        birakilan.get().onRequestPermissionsResult(Constant.dosya_izin_kodu, istek.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The splash is destroyed before any looper time passes, so a launch still pending from
        // the grant would have to survive destruction to show up below.
        birakilan.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(anaEkranAcildi(birakilan.get()));
    }

    private static boolean anaEkranAcildi(GirisActivity giris) {
        // Each getNextStartedActivity call removes the intent it returns. The loop therefore
        // drains earlier starts until the first MainActivity intent, and stops there.
        for (Intent acilan; (acilan = shadowOf(giris).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are skipped rather than
            // dereferenced.
            if (acilan.getComponent() != null && MainActivity.class.getName().equals(acilan.getComponent().getClassName()))
                return true;
        }
        return false;
    }
}
