/*
 * Splash screen. If a push token is stored but not yet marked as recorded, it sends the token once
 * through Methods.DeviceRecord. On Android 6.0 and later it asks for external storage read and
 * write permission. It then polls once a second until at least five ticks have passed and storage
 * is permitted, and only then opens MainActivity and finishes. storagePermitted links the
 * permission flow to the polling loop: onCreate sets it when both permissions are already held,
 * onRequestPermissionsResult sets or clears it from the user's answer, and the loop reads it, so a
 * refusal keeps the splash waiting.
 */
package peltevel.conductorlite.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import peltevel.conductorlite.Constant;
import peltevel.conductorlite.Methods;
import peltevel.conductorlite.R;

public class GirisActivity extends AppCompatActivity
{
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /**
     * The runnable reschedules itself on this handler, which is created on the main thread in
     * onCreate, and counts its runs in elapsedSeconds.
     */
    Handler handler = null;
    Runnable splashRunnable = null;
    int elapsedSeconds = 0;

    /**
     * The loop launches only while this is true, and sets it back to false at the moment of
     * launch.
     */
    boolean storagePermitted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giris);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();

        // Both conditions are needed: a token must be stored and not yet flagged as recorded. This
        // method never sets the flag itself.
        if (!preferences.getBoolean(Constant.SP_FirebaseKaydedildiMi, false) && !preferences.getString(Constant.SP_FirebaseToken, "").isEmpty())
            Methods.DeviceRecord(getApplicationContext(), preferences.getString(Constant.SP_FirebaseToken, ""));

        // Runtime permission checks apply from API 23. Below that, or when both permissions are
        // already granted, storage counts as permitted at once and no dialog appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
        {
            AlertDialog.Builder izinBuilder = new AlertDialog.Builder(GirisActivity.this);
            izinBuilder.setIcon(getResources().getDrawable(R.drawable.ic_permission_folder));
            izinBuilder.setTitle(getResources().getString(R.string.dosya_izni_title));
            izinBuilder.setMessage(getResources().getString(R.string.dosya_izni_message));
            // The dialog cannot be cancelled, so its button, which starts the system request, is
            // the only way out.
            izinBuilder.setCancelable(false);
            izinBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // The user's answer returns in onRequestPermissionsResult under
                    // Constant.dosya_izin_kodu.
                    ActivityCompat.requestPermissions(GirisActivity.this, Constant.dosya_izinleri, Constant.dosya_izin_kodu);
                }
            });
            izinBuilder.show();
        }
        else
        {
            storagePermitted = true;
        }

        handler = new Handler();
        splashRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Worked trace with permission already held: the first run happens inside onCreate
                // with elapsedSeconds at 0, and the runs for 0 to 4 each increment and repost. The
                // sixth run, about five seconds later, sees 5 and launches. If permission is
                // granted later, the launch happens on the first tick after that.
                if (elapsedSeconds >= 5 && storagePermitted)
                {
                    storagePermitted = false;

                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();

                    // Drops any pending post of this runnable, so no further tick is queued after
                    // the launch.
                    handler.removeCallbacks(splashRunnable);
                    return;
                }

                elapsedSeconds++;
                handler.postDelayed(splashRunnable, 1000);
            }
        };
        // It is called directly rather than posted, so the first tick, and the first reschedule,
        // happen during onCreate.
        splashRunnable.run();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A splash that is left before the launch ends its loop, so it opens nothing later.
        handler.removeCallbacks(splashRunnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] izinler, @NonNull int[] sonuclar)
    {
        super.onRequestPermissionsResult(requestCode, izinler, sonuclar);

        if (requestCode == Constant.dosya_izin_kodu)
        {
            // Only the first result is checked, which answers the first permission in
            // Constant.dosya_izinleri.
            if (sonuclar.length > 0 && sonuclar[0] == PackageManager.PERMISSION_GRANTED)
            {
                storagePermitted = true;
            }
            else
            {
                // Keeps the splash loop waiting, then shows the same non-cancelable dialog again,
                // so the user is asked until permission is granted.
                storagePermitted = false;
                Methods.SnackbarOluştur(this, getResources().getString(R.string.dosya_permission));

                AlertDialog.Builder izinBuilder = new AlertDialog.Builder(GirisActivity.this);
                izinBuilder.setIcon(getResources().getDrawable(R.drawable.ic_permission_folder));
                izinBuilder.setTitle(getResources().getString(R.string.dosya_izni_title));
                izinBuilder.setMessage(getResources().getString(R.string.dosya_izni_message));
                izinBuilder.setCancelable(false);
                izinBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        ActivityCompat.requestPermissions(GirisActivity.this, Constant.dosya_izinleri, Constant.dosya_izin_kodu);
                    }
                });
                izinBuilder.show();
            }
        }
    }
}
