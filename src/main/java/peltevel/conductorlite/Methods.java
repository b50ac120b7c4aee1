/*
 * Static helpers shared across the app: DeviceRecord and DownloadRecord report device details,
 * plus track metadata for downloads, to the SOAP service through Service.ServiceConnection on a
 * background thread, and the device getters below supply those report fields. Two formatters turn
 * durations into clock-style text, one from milliseconds and one from seconds. Other helpers check
 * connectivity, load and blur an image into an ImageView, hide the keyboard or show a Snackbar,
 * decode Base64 text, and test whether a named track is already in the public Downloads folder. No
 * state is kept between calls apart from the flag DeviceRecord writes to the default shared
 * preferences.
 */
package peltevel.conductorlite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import peltevel.conductorlite.Model.KSoapParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Methods {


    /**
     * Sends the Firebase token and the device fields to the service on an AsyncTask thread and
     * returns at once. The preference flag becomes true when the reply's ErrorCode is 0 and false
     * for any other code. A reply that is not JSON, such as the "ERROR" text Service returns on
     * failure, or one without ErrorCode, throws JSONException and leaves the flag as it was.
     */
    public static void DeviceRecord(Context context, String firebaseToken) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The editor is taken on the calling thread but used only inside the task, where commit's
        // synchronous write happens off the main thread.
        SharedPreferences.Editor editor = sharedPref.edit();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The service receives these parameters under these exact keys, and Service adds
                // them to the SOAP request in this list order.
                List<KSoapParameters> Parametreler = new ArrayList<KSoapParameters>();
                Parametreler.add(new KSoapParameters("mToken", Constant.Token));
                Parametreler.add(new KSoapParameters("FirebaseToken", firebaseToken));
                Parametreler.add(new KSoapParameters("TimeZone", getTimeZone()));
                Parametreler.add(new KSoapParameters("IsletimSistemi", Constant.IsletimSistemi));
                Parametreler.add(new KSoapParameters("VersionCode", getVersionCode()));
                Parametreler.add(new KSoapParameters("Language", getLanguage()));
                Parametreler.add(new KSoapParameters("Surumu", getDeviceAndroidVersion()));
                Parametreler.add(new KSoapParameters("DeviceName", getDeviceName()));
                Parametreler.add(new KSoapParameters("DeviceModel", getDeviceModel()));
                Parametreler.add(new KSoapParameters("DeviceIMEI", getDeviceIMEI(context)));
                Parametreler.add(new KSoapParameters("Country", getCountry()));

                String result = Service.ServiceConnection(Constant.METHOD_DeviceRecord, Parametreler);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("ErrorCode") == 0) {
                        editor.putBoolean(Constant.SP_FirebaseKaydedildiMi, true);
                    } else {
                        editor.putBoolean(Constant.SP_FirebaseKaydedildiMi, false);
                    }
                    editor.commit();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports one download with the track metadata and the same device fields as DeviceRecord. It
     * runs on an AsyncTask thread and the reply is ignored, so a failed report has no effect on
     * the caller or on the download itself.
     */
    public static void DownloadRecord(Context context, String Tur, String Name, String UploaderName, String URL, long IzlenmeSayisi, long BegeniSayisi, long Duration, String ImageURL) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<KSoapParameters> Parametreler = new ArrayList<KSoapParameters>();
                Parametreler.add(new KSoapParameters("mToken", Constant.Token));
                Parametreler.add(new KSoapParameters("Tur", Tur));
                Parametreler.add(new KSoapParameters("Name", Name));
                Parametreler.add(new KSoapParameters("UploaderName", UploaderName));
                Parametreler.add(new KSoapParameters("URL", URL));
                Parametreler.add(new KSoapParameters("IzlenmeSayisi", IzlenmeSayisi));
                Parametreler.add(new KSoapParameters("BegeniSayisi", BegeniSayisi));
                Parametreler.add(new KSoapParameters("Duration", Duration));
                Parametreler.add(new KSoapParameters("ImageURL", ImageURL));
                Parametreler.add(new KSoapParameters("TimeZone", getTimeZone()));
                Parametreler.add(new KSoapParameters("IsletimSistemi", Constant.IsletimSistemi));
                Parametreler.add(new KSoapParameters("VersionCode", getVersionCode()));
                Parametreler.add(new KSoapParameters("Language", getLanguage()));
                Parametreler.add(new KSoapParameters("Surumu", getDeviceAndroidVersion()));
                Parametreler.add(new KSoapParameters("DeviceName", getDeviceName()));
                Parametreler.add(new KSoapParameters("DeviceModel", getDeviceModel()));
                Parametreler.add(new KSoapParameters("DeviceIMEI", getDeviceIMEI(context)));
                Parametreler.add(new KSoapParameters("Country", getCountry()));
                Service.ServiceConnection(Constant.METHOD_DownloadRecord, Parametreler);
            }
        });
    }

    /**
     * Formats a duration in milliseconds as clock text with a UTC SimpleDateFormat. Tracing 195000
     * gives 0 days and 0 hours, so "mm:ss" yields "03:15". Tracing 3725000 gives 1 hour, so
     * "HH:mm:ss" yields "01:02:05". Any exception returns the raw number as text.
     */
    public static String ConvertLongToDate(long sure) {

        try {
            int gun = (int) TimeUnit.MILLISECONDS.toDays(sure);
            long saat = TimeUnit.MILLISECONDS.toHours(sure) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(sure));
            long dakika = TimeUnit.MILLISECONDS.toMinutes(sure) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(sure));
            long saniye = TimeUnit.MICROSECONDS.toSeconds(sure) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sure));

            String format;

            // A nonzero hour count and a count of one day or more both take the three-part
            // pattern, so only a value under one hour drops the hours field.
            if (gun == 0 && saat != 0) {
                format = "HH:mm:ss";

            } else if (gun == 0 && saat == 0) {
                format = "mm:ss";
            } else {
                format = "HH:mm:ss";
            }

            // Formatted in UTC, so the device's time zone adds no offset to the duration.
            SimpleDateFormat bicim = new SimpleDateFormat(format, Locale.US);
            bicim.setTimeZone(TimeZone.getTimeZone("UTC"));
            return bicim.format(new Date(sure));

        } catch (Exception e) {
            return String.valueOf(sure);
        }
    }

    /**
     * Takes a duration in seconds, not milliseconds, and builds each part itself instead of using
     * a date formatter, so days appear as a fourth leading field. For example, 90061 seconds is 1
     * day, 1 hour, 1 minute and 1 second, which gives "1:01:01:01".
     */
    public static String ConvertLongToDateAdapter(long sure) {
        int gun = (int) TimeUnit.SECONDS.toDays(sure);
        long saat = TimeUnit.SECONDS.toHours(sure) - TimeUnit.DAYS.toHours(TimeUnit.SECONDS.toDays(sure));
        long dakika = TimeUnit.SECONDS.toMinutes(sure) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(sure));
        long saniye = TimeUnit.SECONDS.toSeconds(sure) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(sure));

        String gunS = String.valueOf(gun);
        // Hours are padded to two digits only when a day field comes before them, and minutes only
        // when days or hours come before them. Seconds always take two digits.
        String saatS = gun != 0 ? String.format(Locale.US, "%02d", saat) : String.valueOf(saat);
        String dakikaS = gun != 0 || saat != 0 ? String.format(Locale.US, "%02d", dakika) : String.valueOf(dakika);
        String saniyeS = String.format(Locale.US, "%02d", saniye);

        String sonuc = "";

        // All parts zero gives an empty string. Otherwise the leading part is unpadded and the
        // others take two digits: 195 gives "3:15", 3725 gives "1:02:05".
        if (gun == 0 && saat == 0 && dakika == 0 && saniye == 0) {
            sonuc = "";
        } else if (gun == 0 && saat == 0) {
            sonuc = dakikaS + ":" + saniyeS;
        } else if (gun == 0) {
            sonuc = saatS + ":" + dakikaS + ":" + saniyeS;
        } else {
            sonuc = gunS + ":" + saatS + ":" + dakikaS + ":" + saniyeS;
        }
        return sonuc;
    }

    /**
     * The Android ID is sent to the service under the DeviceIMEI key.
     */
    public static String getDeviceIMEI(Context context) {// Cihazın Android ID bilgisi
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * When the model string begins with the manufacturer name, the model is returned capitalized
     * word by word. Otherwise the raw model is returned. The prefix test is case sensitive, so
     * manufacturer "abc" with model "ABC x1" takes the second branch.
     */
    public static String getDeviceModel() {// Cihaz model bilgisi
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return model;
        }
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves every other
     * character unchanged. Only a letter clears the flag, so leading digits or symbols pass
     * through: "1st run" becomes "1St Run". Null or empty input is returned as given.
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder newstr = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                newstr.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                newstr.append(c);
            }
        }
        return newstr.toString();
    }

    /**
     * Gives the DeviceName field the capitalized model when it already starts with the
     * manufacturer, and otherwise the capitalized manufacturer alone.
     */
    public static String getDeviceName() {// Cihaz marka bilgisi
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer);
        }
    }

    public static String getDeviceAndroidVersion() {// Cihazın işletim sistemi versiyonu
        return Build.VERSION.RELEASE;
    }

    /**
     * Fixed value that does not read package info, so every report sends VersionCode 1.
     */
    public static int getVersionCode() {// İlgili program versiyon kodu
        return 1;
    }

    /**
     * Short display name of the default zone. The false argument ignores daylight saving, and the
     * wording depends on the default locale.
     */
    public static String getTimeZone() {// Cihazın bulunduğu saat dilimi
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Read from the default locale rather than from any location source, so it is an empty string
     * for a locale without a region.
     */
    public static String getCountry() {// Cihazın bulunduğu ülke
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {// Cihazın dil ayarı
        return Locale.getDefault().getLanguage();
    }

    public static boolean WifiControl(Context context) {// Wifi bağlantısı kontrolü
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device without Wi-Fi has no such network info.
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * A network that is still connecting counts as available, and no active network returns false.
     */
    public static boolean InternetControl(Context context) {// İnternet bağlantısı kontrolü
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Loads the image at url with Picasso and shows a blurred copy in imageView. The radius is
     * clamped to 0.1..25, then divided by 3 when the bitmap arrives, so the applied blur ranges
     * from about 0.03 to about 8.33. For example, a request of 30 becomes 25 and then 8.33. A
     * failed load leaves the view unchanged.
     */
    public static void FluResim(String url, ImageView imageView, Context context, float blurRadius) {
        if (blurRadius > 25)
            blurRadius = 25;
        else if (blurRadius <= 0)
            blurRadius = 0.1f;

        final float finalBlurRadius = blurRadius;

        Target loadedTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                float yeniBlurRadius = finalBlurRadius / 3;
                // The blur is computed on the main thread, where Picasso delivers this callback,
                // before the result is set on the view.
                imageView.setImageBitmap(createBlurBitmap(bitmap, yeniBlurRadius, context));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Picasso keeps a Target only weakly, so the ImageView's tag holds it until it is loaded.
        imageView.setTag(loadedTarget);
        Picasso.with(context).load(url).into(loadedTarget);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, holding a blur of the input computed by
     * RenderScript's intrinsic blur. The radius is clamped again because the intrinsic accepts
     * only values above 0 and up to 25. Each call creates its own RenderScript context and
     * destroys it before returning.
     */
    public static Bitmap createBlurBitmap(Bitmap alinanBitmap, float radius, Context context) {

        if (radius <= 0)
            radius = 0.1f;
        else if (radius > 25)
            radius = 25;

        int width = alinanBitmap.getWidth();
        int height = alinanBitmap.getHeight();

        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(rs, alinanBitmap);
        final Allocation output = Allocation.createFromBitmap(rs, outBitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // U8_4 means four 8-bit channels per pixel, the layout of an ARGB_8888 bitmap.
            final ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            intrinsicBlur.setInput(input);
            intrinsicBlur.setRadius(radius);
            intrinsicBlur.forEach(output);
        }
        // The result is copied back into the bitmap before rs.destroy, because both allocations
        // belong to that context.
        output.copyTo(outBitmap);
        rs.destroy();
        return outBitmap;
    }

    /**
     * Hides the soft keyboard for the focused view. Any exception, such as getCurrentFocus
     * returning null when nothing has focus, is turned into a Snackbar with the hata_uyarisi
     * string.
     */
    public static void KlavyeKapat(final Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Methods.SnackbarOluştur(activity, activity.getResources().getString(R.string.hata_uyarisi));
        }
    }

    /**
     * Shows a short Snackbar anchored on the focused view. Any exception, including one caused by
     * having no focused view, is swallowed and nothing is shown.
     */
    public static void SnackbarOluştur(Activity activitiy, String string) {
        try {
            Snackbar.make(activitiy.getCurrentFocus(), string, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    /**
     * Decodes Base64 text into a UTF-8 string, and the API 19 requirement comes from
     * StandardCharsets. Malformed input makes Base64.decode throw IllegalArgumentException, which
     * is not caught here.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static String SifreCoz(String veri) {
        byte[] data = Base64.decode(veri, Base64.DEFAULT);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Scans only the top level of the public Downloads folder, where MusicDownloader saves tracks
     * as a sanitized name plus Constant.MusicUzantisi. A file matches when its name ends with that
     * extension and, with the extension text removed, equals the search term ignoring case. A
     * listing that returns null, as for a missing or unreadable folder, gives false.
     */
    public static boolean IndirilmisMi(String aramaTerimi) {
        // Aranan isimli müzik indirilmiş mi karar veriyoruz
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] klasor = directory.listFiles();
        if (klasor == null) {
            return false;
        }

        for (int tek = 0; tek < klasor.length; tek++) {
            if (klasor[tek].getName().endsWith(Constant.MusicUzantisi)) {
                if (aramaTerimi.equalsIgnoreCase(klasor[tek].getName().replace(Constant.MusicUzantisi, ""))) {
                    return true;
                }
            }
        }

        return false;

    }

}
