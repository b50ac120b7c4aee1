/*
 * Handles a refreshed Firebase instance token: stores it in the default shared preferences with
 * the SP_FirebaseKaydedildiMi flag reset to false, then hands it to Methods.DeviceRecord only when
 * Methods.InternetControl returns true.
 */
package peltevel.conductorlite.Firebase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import peltevel.conductorlite.Constant;
import peltevel.conductorlite.Methods;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Token: " + refreshedToken);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        editor.putBoolean(Constant.SP_FirebaseKaydedildiMi,false);
        editor.putString(Constant.SP_FirebaseToken, refreshedToken);
        // commit writes synchronously, so the new token and the reset flag are already saved
        // before the registration step below runs.
        editor.commit();
        sendRegistrationToServer(refreshedToken);

    }
    private void sendRegistrationToServer(String token){
        if (Methods.InternetControl(this)){
            Methods.DeviceRecord(this,token);
        }
    }
}
