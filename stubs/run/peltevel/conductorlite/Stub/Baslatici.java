/*
 * The start command's launcher (not part of the app): under Robolectric it does the phone's part
 * and no more. It starts the video and SOAP stand-ins and points the app at them (Constant.URL and
 * NewPipe's downloader), gives the phone an Android ID, lets the Firebase stand-in deliver its
 * token as the host does, launches GirisActivity as the home screen would, taps "Tamam" and allows
 * the permission as the user and the system would, lets the splash run until it asks for
 * MainActivity, starts that, and writes a PNG screenshot of the main screen.
 * Run it with: mvn -B -q test -Dtest=Baslatici -Dsurefire.failIfNoSpecifiedTests=false
 */
package peltevel.conductorlite.Stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.schabi.newpipe.extractor.NewPipe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import peltevel.conductorlite.Activity.GirisActivity;
import peltevel.conductorlite.Activity.MainActivity;
import peltevel.conductorlite.Constant;
import peltevel.conductorlite.Firebase.MyFirebaseInstanceIDService;
import peltevel.conductorlite.NewPipe.Downloader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Baslatici {
    /** The phone's Android ID, which the app sends as DeviceIMEI. */
    public static final String ANDROID_ID = "7b3c1f0e9a2d4c58";

    @Test
    public void baslat() throws Exception {
        VideoServisi video = VideoServisi.baslat(VideoServisi.KATALOG);
        SoapServisi soap = SoapServisi.baslat();
        Constant.URL = soap.adres();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);

        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT)).create().startCommand(0, 1);

        GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        izinVer(giris);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The permission request went to the system's controller; the splash's own request names MainActivity.
        Intent istenen = shadowOf(giris).getNextStartedActivity();
        while (istenen.getComponent() == null) istenen = shadowOf(giris).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, istenen).setup().get();
        NewPipe.init(Downloader.init(video.yonlendiren()));

        arkaPlanBitti();
        System.out.println("SOAP stand-in's calls: " + soap.cagrilar());
        View ekran = main.getWindow().getDecorView();
        Bitmap resim = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
        ekran.draw(new Canvas(resim));
        File png = new File("target/ekran.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            resim.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the main screen: " + png);
        soap.durdur();
        video.durdur();
    }

    /** Taps "Tamam" on the permission dialog and grants what it asked for, as the system would. */
    private static void izinVer(Activity giris) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest istek = shadowOf(giris).getLastRequestedPermission();
        shadowOf(giris.getApplication()).grantPermissions(istek.requestedPermissions);
        // A new int array holds only zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // permission asked for is reported as granted. On a phone the system makes this call
        // itself once the user answers; here it is made directly, after the shadow application has
        // been told to grant the same permissions.
        giris.onRequestPermissionsResult(istek.requestCode, istek.requestedPermissions, new int[istek.requestedPermissions.length]);
    }

    /** Waits until what AsyncTask.execute took before this call has run. */
    public static void arkaPlanBitti() throws InterruptedException {
        CountDownLatch bitti = new CountDownLatch(1);
        AsyncTask.execute(bitti::countDown);
        if (!bitti.await(30, TimeUnit.SECONDS)) throw new AssertionError("AsyncTask did not finish");
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, 30 seconds at most. */
    public static void bekle(BooleanSupplier kosul) throws InterruptedException {
        long son = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (kosul.getAsBoolean()) return;
            if (System.currentTimeMillis() > son) throw new AssertionError("Timed out waiting");
            Thread.sleep(10);
        }
    }
}
