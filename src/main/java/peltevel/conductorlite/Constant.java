/*
 * Holds shared static settings: the web service endpoint and SOAP names, preference keys, content
 * type labels, the extension that MusicOynat appends to downloaded names, and the storage
 * permissions requested with code 1905. The fields are not final, so code can reassign them at
 * runtime.
 */
package peltevel.conductorlite;

public class Constant {
    //Genel
    public static String IsletimSistemi = "Android";

    public static String SP_FirebaseToken = "SP_FirebaseToken";
    public static String ALBUM_URL = "http://203.0.113.2/plesk-site-preview/service.example/album.png";

    public static String SP_FirebaseKaydedildiMi = "SP_FirebaseKaydedildiMi";
    public static String TurVideo = "Video";
    public static String TurMusic = "Music";


    public static int TimeOut = 90000;
    public static String CHARSET_UTF_8 = "UTF-8";

    /**
     * Nothing assigns this, so it stays 0.
     */
    public static int NormalOynat;

    public static String URL = "http://203.0.113.2/plesk-site-preview/service.example/service1.asmx";
    public static String NAMESPACE = "http://tempuri.org/";
    public static String SOAP_ACTION = "http://tempuri.org/";
    //Methodlar
    public static String METHOD_DownloadRecord = "DownloadRecord";
    public static String METHOD_DeviceRecord = "LiteDeviceRecord";

    public static String SearchDatabase_Network = "Network";
    public static String SearchDatabase_Local = "Local";


    /**
     * BasePlayer.MusicOynat appends this to a track name to build the local file path.
     */
    public static String MusicUzantisi = ".mp3";

    public static String Token = "TOKEN_PLACEHOLDER";
    public static int dosya_izin_kodu = 1905;
    public static String[] dosya_izinleri = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
}
