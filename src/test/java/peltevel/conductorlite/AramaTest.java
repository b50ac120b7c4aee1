/*
 * Robolectric tests of the search screen. Each test starts VideoServisi with KATALOG, builds
 * MainActivity and routes the extractor through a Downloader made from video.yonlendiren(). The
 * tests then drive the search field and check the list's adapter, its items and the rows it draws.
 * Each step that depends on the screen passes a condition to Baslatici.bekle before asserting. The
 * last two tests check Methods' time texts and the JSON from MusicItem.toString directly.
 */
package peltevel.conductorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.schabi.newpipe.extractor.NewPipe;

import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import peltevel.conductorlite.Activity.MainActivity;
import peltevel.conductorlite.Adapter.NetworkMusicsAdapter;
import peltevel.conductorlite.Adapter.NetworkSearchedAdapter;
import peltevel.conductorlite.Database.SearchDatabase;
import peltevel.conductorlite.Model.MusicItem;
import peltevel.conductorlite.Model.NetworkSearchSuggestion;
import peltevel.conductorlite.NewPipe.Downloader;
import peltevel.conductorlite.Stub.Baslatici;
import peltevel.conductorlite.Stub.VideoServisi;

@RunWith(RobolectricTestRunner.class)
public class AramaTest {
    VideoServisi video;
    MainActivity main;
    EditText alan;
    ListView liste;

    @Before
    public void baslat() throws Exception {
        video = VideoServisi.baslat(VideoServisi.KATALOG);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Extractor requests go through the OkHttp client built from video.yonlendiren(); the
        // third test replaces it partway through.
        NewPipe.init(Downloader.init(video.yonlendiren()));
        alan = (EditText) main.findViewById(R.id.fragment_arama_edittext);
        liste = (ListView) main.findViewById(R.id.search_listview);
    }

    @After
    public void durdur() {
        // The service is stopped after every test, so each test starts it afresh.
        video.durdur();
    }

    @Test
    public void yazarkenOncekiAramalarSonraServisinOnerileriListelenir() throws Exception {
        SearchDatabase db = new SearchDatabase(main);
        db.Open();
        // gece is saved before deniz, so deniz is the newest entry in the history.
        db.AramaKaydet("gece");
        db.AramaKaydet("deniz");
        db.Close();

        // With the field still empty, the two stored searches are all that is listed.
        alan.requestFocus();
        Baslatici.bekle(() -> liste.getAdapter() instanceof NetworkSearchedAdapter && liste.getAdapter().getCount() == 2);
        ListAdapter ilkOneriler = liste.getAdapter();
        alan.setText("gece");
        // Typing gece gives three rows: the stored gece (deniz does not contain it) and two from
        // the service.
        Baslatici.bekle(() -> liste.getAdapter() instanceof NetworkSearchedAdapter && liste.getAdapter().getCount() == 3);
        // The suggestions shown before keep their list.
        assertEquals(2, ilkOneriler.getCount());

        NetworkSearchSuggestion ilk = (NetworkSearchSuggestion) liste.getAdapter().getItem(0);
        assertEquals("gece", ilk.getText());
        assertEquals(Constant.SearchDatabase_Local, ilk.getType());
        // The type of item 1 is not checked; item 2 must come from the service.
        assertEquals("Gece Yolculuğu", ((NetworkSearchSuggestion) liste.getAdapter().getItem(1)).getText());
        assertEquals(Constant.SearchDatabase_Network, ((NetworkSearchSuggestion) liste.getAdapter().getItem(2)).getType());

        // A picked suggestion is stored and searched.
        liste.getAdapter().getView(1, null, liste).performClick();
        // Picking row 1 puts its text into the field and searches it, and the result list holds
        // one track.
        Baslatici.bekle(() -> liste.getAdapter() instanceof NetworkMusicsAdapter && liste.getAdapter().getCount() == 1);
        assertEquals("Gece Yolculuğu", alan.getText().toString());
        db.Open();
        // An empty query lists newest first, so the picked suggestion is at index 0.
        assertEquals("Gece Yolculuğu", db.GetSearchSuggestionsLocal("").get(0).getText());
        db.Close();
    }

    @Test
    public void aramaSonuclariIsimYukleyenVeSureyleListelenir() throws Exception {
        alan.requestFocus();
        alan.setText("rüzgar");
        // The keyboard's search action is what starts this search.
        alan.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Baslatici.bekle(() -> liste.getAdapter() instanceof NetworkMusicsAdapter && liste.getAdapter().getCount() == 2);

        MusicItem ilk = (MusicItem) liste.getAdapter().getItem(0);
        assertEquals("Sabah Rüzgarı", ilk.getName());
        // Only the end of the url is checked.
        assertTrue(ilk.getUrl().endsWith("?v=sbh01"));
        View satir = liste.getAdapter().getView(0, null, liste);
        assertEquals("Sabah Rüzgarı", ((TextView) satir.findViewById(R.id.satir_muzik_isim)).getText().toString());
        assertEquals("Ayşe Kara", ((TextView) satir.findViewById(R.id.satir_muzik_yukleyen)).getText().toString());
        // A duration of 195 seconds shows as 3:15, as sureMetni also checks.
        assertEquals("3:15", ((TextView) satir.findViewById(R.id.satir_muzik_sure)).getText().toString());
        // A track that was never downloaded shows no mark.
        assertEquals(View.GONE, satir.findViewById(R.id.satir_muzik_indirildi).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.search_uyari).getVisibility());

        // The results shown keep their list while a new search runs.
        ListAdapter ilkSonuclar = liste.getAdapter();
        alan.setText("mavi");
        alan.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait is for a new adapter instance, not for a new count.
        Baslatici.bekle(() -> liste.getAdapter() instanceof NetworkMusicsAdapter && liste.getAdapter() != ilkSonuclar);
        assertEquals(1, liste.getAdapter().getCount());
        assertEquals(2, ilkSonuclar.getCount());
    }

    @Test
    public void eslesmeyenAramaBosListeVeUyariBirakir() throws Exception {
        // Text is set without focus or a search action, and the wait is for search_pb to become
        // hidden.
        alan.setText("hiçbirşey");
        Baslatici.bekle(() -> main.findViewById(R.id.search_pb).getVisibility() == View.GONE);
        assertTrue(liste.getAdapter() instanceof NetworkMusicsAdapter);
        assertEquals(0, liste.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_uyari).getVisibility());

        // So does a page without the results section.
        NewPipe.init(Downloader.init(new OkHttpClient.Builder().addInterceptor(zincir -> new Response.Builder()
                .request(zincir.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/html"), "<html><body></body></html>")).build())));
        alan.setText("rüzgar");
        Baslatici.bekle(() -> main.findViewById(R.id.search_pb).getVisibility() == View.GONE);
        assertEquals(0, liste.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_uyari).getVisibility());
    }

    @Test
    public void sureMetni() {
        // The adapter text takes seconds: 195 gives 3:15, 3725 gains an hour field, and 0 gives an
        // empty text.
        assertEquals("3:15", Methods.ConvertLongToDateAdapter(195));
        assertEquals("3:00", Methods.ConvertLongToDateAdapter(180));
        assertEquals("1:02:05", Methods.ConvertLongToDateAdapter(3725));
        assertEquals("", Methods.ConvertLongToDateAdapter(0));

        // The player's times are durations, whatever the device's time zone.
        TimeZone yerel = TimeZone.getDefault();
        // A zone with a half-hour offset would shift the text if the milliseconds were formatted
        // as a time of day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // ConvertLongToDate takes milliseconds and pads every field: 212000 is 212 seconds,
            // which gives 03:32.
            assertEquals("03:32", Methods.ConvertLongToDate(212000));
            assertEquals("01:02:05", Methods.ConvertLongToDate(3725000));
        } finally {
            // The default zone is restored in finally so that the other tests run with it.
            TimeZone.setDefault(yerel);
        }
    }

    @Test
    public void muzikKaydiGecerliJsonVerir() throws Exception {
        // The name holds quotes and a backslash, and it must come back unchanged when toString is
        // parsed as JSON.
        MusicItem parca = new MusicItem("u", "Ezgi \"Canlı\" \\ 2", "", "", "Ali", 195, false);
        assertEquals("Ezgi \"Canlı\" \\ 2", new JSONObject(parca.toString()).getString("name"));
    }
}
