/*
 * Drives MainActivity's mini player and notification against the local video server. ilkSonucuCal
 * searches, drops any cached page for the first result, taps it, checks the loading state and
 * waits until loading ends. Later tests check the title, duration and notification, that only one
 * noisy-audio receiver is registered and that listener calls stop after destruction. They also
 * cover the buttons, the noisy broadcast, audio focus and seeking, tracks that cannot be resolved
 * or opened, and playback from a downloaded file. BasePlayer.player and MainActivity.player are
 * static, so state carries across steps within one test.
 */
package peltevel.conductorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.schabi.newpipe.extractor.NewPipe;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import peltevel.conductorlite.Activity.MainActivity;
import peltevel.conductorlite.Adapter.NetworkMusicsAdapter;
import peltevel.conductorlite.BroadcastReceiver.NoisyAudioStreamReceiver;
import peltevel.conductorlite.Interface.OnPlayerListener;
import peltevel.conductorlite.Model.MusicItem;
import peltevel.conductorlite.Model.PlayItem;
import peltevel.conductorlite.NewPipe.Downloader;
import peltevel.conductorlite.NewPipe.InfoCache;
import peltevel.conductorlite.Stub.Baslatici;
import peltevel.conductorlite.Stub.VideoServisi;

@RunWith(RobolectricTestRunner.class)
public class OynatmaTest {
    VideoServisi video;
    /**
     * The controller is kept so tests can pause, resume and destroy the activity.
     */
    ActivityController<MainActivity> kontrol;
    MainActivity main;
    TextView baslik;
    NotificationManager bildirimler;

    @Before
    public void baslat() throws Exception {
        video = VideoServisi.baslat(VideoServisi.KATALOG);
        kontrol = Robolectric.buildActivity(MainActivity.class).setup();
        main = kontrol.get();
        NewPipe.init(Downloader.init(video.yonlendiren()));
        baslik = (TextView) main.findViewById(R.id.mini_player_textview);
        bildirimler = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void durdur() {
        video.durdur();
    }

    private boolean gorunur(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Searches, taps the first result and waits until it plays. */
    private void ilkSonucuCal(String sorgu) throws Exception {
        ((EditText) main.findViewById(R.id.fragment_arama_edittext)).setText(sorgu);
        ListView liste = (ListView) main.findViewById(R.id.search_listview);
        // Both conditions are needed: the progress bar hides when the search ends, and the results
        // must come from a NetworkMusicsAdapter before row 0 is cast to MusicItem.
        Baslatici.bekle(() -> !gorunur(R.id.search_pb) && liste.getAdapter() instanceof NetworkMusicsAdapter);
        // A page cached by an earlier test names that test's stopped server.
        InfoCache.getInstance().removeInfo(0, ((MusicItem) liste.getAdapter().getItem(0)).getUrl());
        liste.getAdapter().getView(0, null, liste).performClick();

        // Right after the tap, the mini player shows its progress bar, hides play/pause and shows
        // "-" until the track's title arrives.
        assertTrue(gorunur(R.id.mini_player_ex));
        assertTrue(gorunur(R.id.mini_player_progress));
        assertFalse(gorunur(R.id.mini_player_play_pause));
        assertEquals("-", baslik.getText().toString());
        Baslatici.bekle(() -> !gorunur(R.id.mini_player_progress));
    }

    @Test
    public void dokunulanSonucMiniOynatıcıdaCalarVeBildirimGosterir() throws Exception {
        // The last track of the catalogue has no next video.
        ilkSonucuCal("yaz yağmuru");

        assertEquals("Yaz Yağmuru", baslik.getText().toString());
        assertTrue(gorunur(R.id.mini_player_play_pause));
        assertTrue(BasePlayer.player.getPlayWhenReady());
        // 48000 ms is the catalogue's 48-second length for this track.
        assertEquals(48000, BasePlayer.player.getDuration());
        Notification bildirim = shadowOf(bildirimler).getAllNotifications().get(0);
        // bigContentView is a RemoteViews, so it is inflated into real views before its text can
        // be read.
        View buyuk = bildirim.bigContentView.apply(main.getApplication(), null);
        assertEquals("Yaz Yağmuru", ((TextView) buyuk.findViewById(R.id.textSongName)).getText().toString());

        // Coming back to the screen does not listen for unplugged headphones twice.
        kontrol.pause().resume();
        // After a pause and resume, exactly one NoisyAudioStreamReceiver may be registered, not
        // one per resume.
        assertEquals(1, shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(kayit -> kayit.broadcastReceiver instanceof NoisyAudioStreamReceiver).count());

        kontrol.pause().stop().destroy();
        Baslatici.bekle(() -> shadowOf(bildirimler).getAllNotifications().isEmpty());
        // Once stopped, the progress loop ends.
        AtomicInteger cagrilar = new AtomicInteger();
        // The proxy counts every listener callback. The counter is reset after SetListener so that
        // only calls during the next two seconds of looper time are counted, and these must be
        // zero.
        MainActivity.player.SetListener((OnPlayerListener) Proxy.newProxyInstance(OnPlayerListener.class.getClassLoader(),
                new Class<?>[]{OnPlayerListener.class}, (vekil, metot, argumanlar) -> {
                    cagrilar.incrementAndGet();
                    return null;
                }));
        cagrilar.set(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, cagrilar.get());
    }

    @Test
    public void dugmelerCubukBildirimOdakVeKulaklikCalmayiYonetir() throws Exception {
        ilkSonucuCal("eski plak");
        View bildirim = shadowOf(bildirimler).getAllNotifications().get(0).bigContentView.apply(main.getApplication(), null);

        // The mini-player button is checked immediately, but the notification buttons are checked
        // only after waiting.
        main.findViewById(R.id.mini_player_play_pause).performClick();
        assertFalse(BasePlayer.player.getPlayWhenReady());
        bildirim.findViewById(R.id.btnPlay).performClick();
        Baslatici.bekle(() -> BasePlayer.player.getPlayWhenReady());
        bildirim.findViewById(R.id.btnPause).performClick();
        Baslatici.bekle(() -> !BasePlayer.player.getPlayWhenReady());

        main.findViewById(R.id.mini_player_play_pause).performClick();
        // Playback is resumed first, so the noisy broadcast has something to pause.
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Baslatici.bekle(() -> !BasePlayer.player.getPlayWhenReady());

        main.findViewById(R.id.mini_player_play_pause).performClick();
        AudioManager ses = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the last focus request, which the resume just above leads to.
        AudioManager.OnAudioFocusChangeListener odak = shadowOf(ses).getLastAudioFocusRequest().listener;
        odak.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Two seconds of looper time let any queued volume change run before the volume is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A transient loss that allows ducking lowers the volume to 0.2 and keeps playing. Gaining
        // focus back restores 1.0, and a full loss pauses.
        assertEquals(0.2f, BasePlayer.player.getVolume(), 0.001f);
        assertTrue(BasePlayer.player.getPlayWhenReady());
        odak.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1f, BasePlayer.player.getVolume(), 0.001f);
        odak.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(BasePlayer.player.getPlayWhenReady());

        SeekBar cubuk = (SeekBar) main.findViewById(R.id.mini_player_seekbar);
        cubuk.setProgress(120000);
        // The seek is checked after onStopTrackingTouch, the point where a user's drag ends.
        // 120000 ms is two minutes.
        shadowOf(cubuk).getOnSeekBarChangeListener().onStopTrackingTouch(cubuk);
        assertEquals(120000, BasePlayer.player.getCurrentPosition());

        // Tapping the notification body must start MainActivity through the application.
        bildirim.performClick();
        Baslatici.bekle(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

        bildirim.findViewById(R.id.btnDelete).performClick();
        Baslatici.bekle(() -> shadowOf(bildirimler).getAllNotifications().isEmpty());
    }

    @Test
    public void cozulemeyenParcaHataVerirYuklemeyiBitirir() throws Exception {
        MusicItem yok = new MusicItem(video.adres() + "/izle?v=yok", "Yok", "", "", "", 0, false);
        MainActivity.SongGetir(new PlayItem(Collections.singletonList(yok), 0, "", 0, false));
        // An unknown video id must end with the music_hata error and hide both the progress bar
        // and the mini player.
        Baslatici.bekle(() -> main.getString(R.string.music_hata).equals(MainActivity.player.error));
        assertFalse(gorunur(R.id.mini_player_progress));
        assertFalse(gorunur(R.id.mini_player_ex));

        // So does a file that the player cannot open.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Bozuk.mp3").mkdirs();
        MusicItem bozuk = new MusicItem("", "Bozuk", video.adres() + "/?resim=plk07", "", "", 0, true);
        MainActivity.SongGetir(new PlayItem(Collections.singletonList(bozuk), 0, "", 0, false));
        // The progress bar shows at once and must hide again after the player fails.
        assertTrue(gorunur(R.id.mini_player_progress));
        Baslatici.bekle(() -> !gorunur(R.id.mini_player_progress));
        assertFalse(gorunur(R.id.mini_player_ex));
    }

    @Test
    public void indirilmisParcaDosyadanCalar() throws Exception {
        File indirilenler = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        indirilenler.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(indirilenler, "Yerel Parça.mp3"))) {
            // The file holds two seconds of zero bytes at BAYT_SANIYE bytes per second, which
            // matches the 2000 ms duration asserted below.
            out.write(new byte[2 * VideoServisi.BAYT_SANIYE]);
        }
        // The server is stopped before playing, so the track can only come from the local file.
        video.durdur();
        MusicItem yerel = new MusicItem(video.adres() + "/izle?v=plk07", "Yerel Parça", video.adres() + "/?resim=plk07", "", "", 2, true);
        MainActivity.SongGetir(new PlayItem(Collections.singletonList(yerel), 0, "", 0, false));

        Baslatici.bekle(() -> !gorunur(R.id.mini_player_progress));
        assertEquals("Yerel Parça", baslik.getText().toString());
        assertEquals(2000, BasePlayer.player.getDuration());
    }
}
