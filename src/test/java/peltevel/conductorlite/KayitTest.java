/*
 * Checks device registration against a local SOAP server, with Constant.URL pointed at it before
 * each test. Opening GirisActivity sends LiteDeviceRecord only when a Firebase token is stored.
 * MyFirebaseInstanceIDService stores a new token and registers it. A reply carrying a non-zero
 * ErrorCode writes the saved flag as false. When the service cannot be reached, the flag is left
 * as it was.
 */
package peltevel.conductorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Map;

import peltevel.conductorlite.Activity.GirisActivity;
import peltevel.conductorlite.Firebase.MyFirebaseInstanceIDService;
import peltevel.conductorlite.Stub.Baslatici;
import peltevel.conductorlite.Stub.SoapServisi;

@RunWith(RobolectricTestRunner.class)
public class KayitTest {
    SoapServisi soap;
    Application uygulama;
    SharedPreferences ayarlar;

    @Before
    public void baslat() throws Exception {
        soap = SoapServisi.baslat();
        Constant.URL = soap.adres();
        uygulama = RuntimeEnvironment.getApplication();
        ayarlar = PreferenceManager.getDefaultSharedPreferences(uygulama);
    }

    @After
    public void durdur() {
        soap.durdur();
    }

    @Test
    public void acilistaKayitliTokenCihaziKaydederTokenYoksaHicbirSeyGondermez() throws Exception {
        Robolectric.buildActivity(GirisActivity.class).setup();
        // With no token in preferences, the splash must send nothing at all.
        Baslatici.arkaPlanBitti();
        assertTrue(soap.cagrilar().isEmpty());

        // The Android ID is set so that DeviceIMEI carries a value, unlike in
        // hataKoduBayragiFalseBirakir.
        Settings.Secure.putString(uygulama.getContentResolver(), Settings.Secure.ANDROID_ID, Baslatici.ANDROID_ID);
        ayarlar.edit().putString(Constant.SP_FirebaseToken, "token-1").commit();
        Robolectric.buildActivity(GirisActivity.class).setup();
        Baslatici.arkaPlanBitti();

        assertEquals(1, soap.cagrilar().size());
        SoapServisi.Cagri cagri = soap.cagrilar().get(0);
        assertEquals("LiteDeviceRecord", cagri.metot);
        // Quotes are stripped so the check holds whether or not the SOAPAction header value is
        // quoted.
        assertEquals("http://tempuri.org/LiteDeviceRecord", cagri.soapAction.replace("\"", ""));
        Map<String, String> p = cagri.parametreler;
        assertEquals("token-1", p.get("FirebaseToken"));
        assertEquals(Baslatici.ANDROID_ID, p.get("DeviceIMEI"));
        assertEquals(Constant.Token, p.get("mToken"));
        assertEquals("Android", p.get("IsletimSistemi"));
        // Exactly 11 parameters are sent, including the four checked above.
        assertEquals(11, p.size());
        assertTrue(ayarlar.getBoolean(Constant.SP_FirebaseKaydedildiMi, false));
    }

    @Test
    public void yeniTokenSaklanirVeKaydedilir() throws Exception {
        Settings.Secure.putString(uygulama.getContentResolver(), Settings.Secure.ANDROID_ID, Baslatici.ANDROID_ID);
        // The flag starts true here, so the final check only shows that registering did not clear
        // it.
        ayarlar.edit().putBoolean(Constant.SP_FirebaseKaydedildiMi, true).commit();
        // Delivers the instance-ID event intent to the service, with start ID 1.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, ayarlar.getString(Constant.SP_FirebaseToken, ""));

        Baslatici.arkaPlanBitti();
        assertEquals(token, soap.cagrilar().get(0).parametreler.get("FirebaseToken"));
        assertTrue(ayarlar.getBoolean(Constant.SP_FirebaseKaydedildiMi, false));
    }

    @Test
    public void hataKoduBayragiFalseBirakir() throws Exception {
        // With no Android ID, DeviceIMEI goes as nil and the service answers a non-zero ErrorCode.
        Methods.DeviceRecord(uygulama, "token-2");
        Baslatici.arkaPlanBitti();
        assertEquals(null, soap.cagrilar().get(0).parametreler.get("DeviceIMEI"));
        // contains proves the flag was written as false. Reading it with a default of true then
        // rules out a missing key.
        assertTrue(ayarlar.contains(Constant.SP_FirebaseKaydedildiMi));
        assertFalse(ayarlar.getBoolean(Constant.SP_FirebaseKaydedildiMi, true));
    }

    @Test
    public void ulasilamayanServisErrorVerirBayragiDegistirmez() throws Exception {
        // Binding port 0 and closing the socket leaves a local port that nothing listens on.
        try (ServerSocket bos = new ServerSocket(0)) {
            Constant.URL = "http://127.0.0.1:" + bos.getLocalPort() + "/service1.asmx";
        }
        // Connection failure is returned as a string starting with "ERROR" rather than thrown.
        assertTrue(Service.ServiceConnection(Constant.METHOD_DeviceRecord, java.util.Collections.emptyList()).startsWith("ERROR"));

        // Starting from true shows that a failed connection does not write false the way an error
        // reply does.
        ayarlar.edit().putBoolean(Constant.SP_FirebaseKaydedildiMi, true).commit();
        Methods.DeviceRecord(uygulama, "token-3");
        Baslatici.arkaPlanBitti();
        assertTrue(ayarlar.getBoolean(Constant.SP_FirebaseKaydedildiMi, false));
    }
}
