/*
 * Exercises downloads against local HTTP servers. Before each test, VideoServisi serves the
 * catalogue and audio and is handed to NewPipe through Downloader.init. One test starts a download
 * from a search row and checks the saved bytes, the row icons, the cleared thread records and the
 * DownloadRecord SOAP call. The other tests call DownloadManager directly through indir, which
 * configures it, starts one request and waits for Olaylar to record a completion or a failure.
 * They cover a server that ignores ranges, resuming from stored thread info, and a missing
 * resource.
 */
package peltevel.conductorlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.schabi.newpipe.extractor.NewPipe;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import peltevel.conductorlite.Activity.MainActivity;
import peltevel.conductorlite.Adapter.NetworkMusicsAdapter;
import peltevel.conductorlite.DownloadLibrary.CallBack;
import peltevel.conductorlite.DownloadLibrary.DownloadConfiguration;
import peltevel.conductorlite.DownloadLibrary.DownloadException;
import peltevel.conductorlite.DownloadLibrary.DownloadManager;
import peltevel.conductorlite.DownloadLibrary.DownloadRequest;
import peltevel.conductorlite.DownloadLibrary.db.ThreadInfoDao;
import peltevel.conductorlite.Model.MusicItem;
import peltevel.conductorlite.NewPipe.Downloader;
import peltevel.conductorlite.Stub.Baslatici;
import peltevel.conductorlite.Stub.SoapServisi;
import peltevel.conductorlite.Stub.VideoServisi;

@RunWith(RobolectricTestRunner.class)
public class IndirmeTest {
    VideoServisi video;
    MainActivity main;
    /**
     * All files in these tests are written to and read from the public Downloads directory of
     * Robolectric's external storage.
     */
    File indirilenler;

    @Before
    public void baslat() throws Exception {
        video = VideoServisi.baslat(VideoServisi.KATALOG);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // NewPipe is initialised after the activity is set up and before any search, so searches
        // use the Downloader built from this server's yonlendiren.
        NewPipe.init(Downloader.init(video.yonlendiren()));
        indirilenler = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @After
    public void durdur() {
        video.durdur();
    }

    @Test
    public void satirdanIndirilenParcaIndirilenlereKaydedilirVeIndirildiGorunur() throws Exception {
        SoapServisi soap = SoapServisi.baslat();
        // Constant.URL is static, so it stays pointed at this SOAP server for whatever runs later
        // in the same process.
        Constant.URL = soap.adres();
        // The last track of the catalogue has no next video.
        ((EditText) main.findViewById(R.id.fragment_arama_edittext)).setText("yaz yağmuru");
        ListView liste = (ListView) main.findViewById(R.id.search_listview);
        // A gone progress bar is taken as the end of the search before row 0 is read.
        Baslatici.bekle(() -> main.findViewById(R.id.search_pb).getVisibility() == View.GONE);
        View satir = liste.getAdapter().getView(0, null, liste);
        satir.findViewById(R.id.satir_muzik_indir).performClick();

        // The saved file is named from the track title plus ".mp3".
        File dosya = new File(indirilenler, "Yaz Yağmuru.mp3");
        MusicItem parca = (MusicItem) liste.getAdapter().getItem(0);
        Baslatici.bekle(parca::isIndirilmisMi);
        assertArrayEquals(video.ses("ygm06"), Files.readAllBytes(dosya.toPath()));
        // Passing the old row as convertView rebinds it, so the visibility checks below reflect
        // the state after the download.
        View yeniden = liste.getAdapter().getView(0, satir, liste);
        assertEquals(View.VISIBLE, yeniden.findViewById(R.id.satir_muzik_indirildi).getVisibility());
        assertEquals(View.GONE, yeniden.findViewById(R.id.satir_muzik_indir).getVisibility());

        // No thread records may remain for a finished download, or the next download under that
        // name would resume from them.
        assertTrue(new ThreadInfoDao(main).getThreadInfos("Yaz Yağmuru").isEmpty());

        Baslatici.arkaPlanBitti();
        SoapServisi.Cagri kayit = soap.cagrilar().get(0);
        assertEquals("DownloadRecord", kayit.metot);
        assertEquals("Yaz Yağmuru", kayit.parametreler.get("Name"));
        // 48 is the same track's length that OynatmaTest sees as 48000 ms from the player.
        assertEquals("48", kayit.parametreler.get("Duration"));
        assertEquals("1210", kayit.parametreler.get("IzlenmeSayisi"));
        soap.durdur();
    }

    /** Records what the manager reports. */
    static class Olaylar implements CallBack {
        final List<String> olaylar = new ArrayList<>();
        boolean aralikDestegi = true;
        int ilerleme = -1;

        public void onStarted() { }
        public void onConnecting() { }
        public void onConnected(long total, boolean isRangeSupport) { aralikDestegi = isRangeSupport; }
        public void onProgress(long finished, long total, int progress) { ilerleme = progress; }
        public void onCompleted() { olaylar.add("bitti"); }
        public void onDownloadPaused() { }
        public void onDownloadCanceled() { }
        public void onFailed(DownloadException e) { olaylar.add("hata"); }
    }

    /**
     * Re-initialises the singleton manager on every call, with at most 10 threads and 3 per
     * download. ad serves as the request name, the tag and the file name in indirilenler. The
     * method returns once the first completion or failure is recorded.
     */
    private Olaylar indir(String adres, String ad) throws Exception {
        DownloadConfiguration ayar = new DownloadConfiguration();
        ayar.setMaxThreadNum(10);
        ayar.setThreadNum(3);
        DownloadManager.getInstance().init(main, ayar);
        Olaylar olaylar = new Olaylar();
        DownloadManager.getInstance().download(new DownloadRequest.Builder().setName(ad).setUri(adres).setFolder(indirilenler).build(), ad, olaylar);
        Baslatici.bekle(() -> !olaylar.olaylar.isEmpty());
        return olaylar;
    }

    @Test
    public void araligiYoksayanSunucudanTekIstekteTumDosyaGelir() throws Exception {
        byte[] icerik = video.ses("ygm06");
        AtomicInteger istekler = new AtomicInteger();
        // Port 0 picks a free port. The handler answers every request with status 200 and the
        // whole body, whatever Range header it gets.
        HttpServer sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sunucu.createContext("/", istek -> {
            istekler.incrementAndGet();
            istek.sendResponseHeaders(200, icerik.length);
            try (OutputStream out = istek.getResponseBody()) {
                out.write(icerik);
            }
        });
        sunucu.start();
        Olaylar olaylar = indir("http://127.0.0.1:" + sunucu.getAddress().getPort() + "/parca", "Tek.mp3");
        sunucu.stop(0);

        assertEquals("[bitti]", olaylar.olaylar.toString());
        assertFalse(olaylar.aralikDestegi);
        assertEquals(100, olaylar.ilerleme);
        // With a plain 200, the manager must report no range support and finish with exactly one
        // request instead of splitting the file across its 3 threads.
        assertEquals(1, istekler.get());
        assertArrayEquals(icerik, Files.readAllBytes(new File(indirilenler, "Tek.mp3").toPath()));
    }

    @Test
    public void yarimKalanIndirmeKaldigiYerdenSurer() throws Exception {
        byte[] ses = video.ses("ygm06");
        String adres = video.adres() + "/?ses=ygm06";
        File dosya = new File(indirilenler, "Yarim.mp3");
        indirilenler.mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(dosya, "rw")) {
            // The file is pre-sized to the full length, so its first half stays zero-filled.
            out.setLength(ses.length);
        }
        // The first half is stored as written (here as zeros), so only the second half is fetched.
        ThreadInfoDao dao = new ThreadInfoDao(main);
        int yarim = ses.length / 2;
        // For a 1000-byte track, yarim is 500: thread 0 covers 0–499 with 500 bytes done, and
        // thread 1 covers 500–999 with none done.
        dao.insert(new ThreadInfoDao.ThreadInfo("Yarim.mp3", adres, 0, 0, yarim - 1, yarim));
        dao.insert(new ThreadInfoDao.ThreadInfo("Yarim.mp3", adres, 1, yarim, ses.length - 1, 0));

        assertEquals("[bitti]", indir(adres, "Yarim.mp3").olaylar.toString());
        byte[] beklenen = ses.clone();
        // Zeros in the first half prove that range was not fetched again. The second half must
        // equal the served audio.
        Arrays.fill(beklenen, 0, yarim, (byte) 0);
        assertArrayEquals(beklenen, Files.readAllBytes(dosya.toPath()));
        assertTrue(dao.getThreadInfos("Yarim.mp3").isEmpty());
    }

    @Test
    public void bulunamayanAdresHataVerirDosyaBirakmaz() throws Exception {
        // The missing track must give a failure and leave no partial file behind.
        Olaylar olaylar = indir(video.adres() + "/?ses=yok", "Yok.mp3");
        assertEquals("[hata]", olaylar.olaylar.toString());
        assertFalse(new File(indirilenler, "Yok.mp3").exists());
    }
}
