/*
 * Stand-in for the video service (a server that can't be had here): a small HTTP server on
 * 127.0.0.1 that answers from a catalogue file (stubs/run/katalog.tsv, or the file that the
 * "katalog" system property names). It routes on the plain parameters that the app appends:
 *   q and page  a results page: ol.item-section with one li per matching entry;
 *   q alone     suggestions, the JSON array [q, [[title], ...]] inside "cb(" and ")";
 *   v           the watch page of an entry (see StreamInfo in stubs/main), the next entry as next video
 *               (none for the last entry);
 *   ses         the entry's audio: bytes made here, 128 kbit/s for its length, Range honoured;
 *   resim       the entry's thumbnail, a small PNG in a colour of its own.
 * An entry matches when its title or uploader holds every word of the query, case ignored.
 */
package peltevel.conductorlite.Stub;

import com.grack.nanojson.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.jsoup.nodes.Entities;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class VideoServisi {
    public static final File KATALOG = new File(System.getProperty("katalog", "stubs/run/katalog.tsv"));
    /** 128 kbit/s, the rate at which the player stand-in counts a length. */
    public static final int BAYT_SANIYE = 16000;

    private final HttpServer server;
    /** id, title, uploader, date, seconds, views, likes */
    private final List<String[]> katalog = new ArrayList<>();

    private VideoServisi(File katalogDosyasi) throws IOException {
        for (String satir : Files.readAllLines(katalogDosyasi.toPath(), StandardCharsets.UTF_8)) {
            if (!satir.isEmpty() && !satir.startsWith("#")) katalog.add(satir.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::cevapla);
        server.start();
    }

    public static VideoServisi baslat(File katalogDosyasi) throws IOException {
        return new VideoServisi(katalogDosyasi);
    }

    public String adres() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void durdur() {
        server.stop(0);
    }

    /** A client builder whose requests all come here, with their path and query kept. */
    public OkHttpClient.Builder yonlendiren() {
        HttpUrl buraya = HttpUrl.get(adres());
        return new OkHttpClient.Builder().addInterceptor(zincir -> zincir.proceed(zincir.request().newBuilder()
                .url(zincir.request().url().newBuilder().scheme("http").host(buraya.host()).port(buraya.port()).build())
                .build()));
    }

    /** The audio bytes of an entry, as served. */
    public byte[] ses(String id) {
        byte[] ses = new byte[(int) (Long.parseLong(bul(id)[4]) * BAYT_SANIYE)];
        for (int i = 0; i < ses.length; i++) ses[i] = sesBayti(id, i);
        return ses;
    }

    private static byte sesBayti(String id, long i) {
        return (byte) (i * 31 + id.hashCode() + (i >> 10));
    }

    private String[] bul(String id) {
        for (String[] kayit : katalog) if (kayit[0].equals(id)) return kayit;
        return null;
    }

    private void cevapla(HttpExchange istek) throws IOException {
        try {
            Map<String, String> p = parametreler(istek.getRequestURI().getRawQuery());
            String[] kayit = bul(p.getOrDefault("ses", p.getOrDefault("resim", p.get("v"))));
            if (kayit != null && p.containsKey("ses")) sesGonder(istek, kayit);
            else if (kayit != null && p.containsKey("resim")) resimGonder(istek, kayit);
            else if (kayit != null) izlemeSayfasi(istek, kayit);
            else if (p.containsKey("q") && p.containsKey("page")) sonuclar(istek, p.get("q"));
            else if (p.containsKey("q")) oneriler(istek, p.get("q"));
            else gonder(istek, 404, "text/plain", "bulunamadi".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The client went away (the player stand-in and the downloader stop reading early).
        } finally {
            istek.close();
        }
    }

    private static Map<String, String> parametreler(String sorgu) {
        Map<String, String> p = new HashMap<>();
        if (sorgu == null) return p;
        for (String cift : sorgu.split("&")) {
            int esittir = cift.indexOf('=');
            String ad = esittir < 0 ? cift : cift.substring(0, esittir);
            String deger = esittir < 0 ? "" : cift.substring(esittir + 1);
            p.put(URLDecoder.decode(ad, StandardCharsets.UTF_8), URLDecoder.decode(deger, StandardCharsets.UTF_8));
        }
        return p;
    }

    private List<String[]> eslesenler(String sorgu) {
        List<String> kelimeler = new ArrayList<>();
        for (String kelime : sorgu.toLowerCase(Locale.ROOT).split("\\s+")) if (!kelime.isEmpty()) kelimeler.add(kelime);
        List<String[]> sonuc = new ArrayList<>();
        if (kelimeler.isEmpty()) return sonuc;
        for (String[] kayit : katalog) {
            String metin = (kayit[1] + " " + kayit[2]).toLowerCase(Locale.ROOT);
            boolean hepsi = true;
            for (String kelime : kelimeler) hepsi &= metin.contains(kelime);
            if (hepsi) sonuc.add(kayit);
        }
        return sonuc;
    }

    private void sonuclar(HttpExchange istek, String sorgu) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><ol class=\"item-section\">");
        for (String[] kayit : eslesenler(sorgu)) html.append("<li>").append(kutu(kayit)).append("</li>");
        html.append("</ol></body></html>");
        gonder(istek, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void oneriler(HttpExchange istek, String sorgu) throws IOException {
        List<Object> basliklar = new ArrayList<>();
        for (String[] kayit : eslesenler(sorgu)) basliklar.add(Collections.singletonList(kayit[1]));
        String json = JsonWriter.string(Arrays.asList(sorgu, basliklar));
        gonder(istek, 200, "text/javascript; charset=utf-8", ("cb(" + json + ")").getBytes(StandardCharsets.UTF_8));
    }

    private void izlemeSayfasi(HttpExchange istek, String[] kayit) throws IOException {
        int sonraki = katalog.indexOf(kayit) + 1;
        String html = "<html><body><div id=\"izle\" data-goruntulenme=\"" + kayit[5] + "\" data-begeni=\"" + kayit[6] + "\">"
                + kutu(kayit) + "<audio src=\"" + adres() + "/?ses=" + kayit[0] + "\"></audio></div>"
                + (sonraki < katalog.size() ? "<div id=\"sonraki\">" + kutu(katalog.get(sonraki)) + "</div>" : "") + "</body></html>";
        gonder(istek, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The element that YoutubeStreamInfoItemExtractor reads. */
    private String kutu(String[] kayit) {
        long saniye = Long.parseLong(kayit[4]);
        String sure = saniye >= 3600
                ? String.format(Locale.ROOT, "%d:%02d:%02d", saniye / 3600, saniye / 60 % 60, saniye % 60)
                : String.format(Locale.ROOT, "%d:%02d", saniye / 60, saniye % 60);
        return "<div class=\"yt-lockup-video\" data-id=\"" + kayit[0] + "\">"
                + "<a class=\"baslik\" href=\"/izle?v=" + kayit[0] + "\">" + Entities.escape(kayit[1]) + "</a>"
                + "<img class=\"resim\" src=\"" + adres() + "/?resim=" + kayit[0] + "\">"
                + "<span class=\"yukleyen\">" + Entities.escape(kayit[2]) + "</span>"
                + "<span class=\"tarih\">" + Entities.escape(kayit[3]) + "</span>"
                + "<span class=\"sure\">" + sure + "</span></div>";
    }

    private void sesGonder(HttpExchange istek, String[] kayit) throws IOException {
        long toplam = Long.parseLong(kayit[4]) * BAYT_SANIYE;
        long bas = 0;
        long son = toplam - 1;
        int kod = 200;
        String aralik = istek.getRequestHeaders().getFirst("Range");
        if (aralik != null && aralik.startsWith("bytes=")) {
            String[] ucler = aralik.substring(6).split("-", 2);
            bas = Long.parseLong(ucler[0].trim());
            if (!ucler[1].trim().isEmpty()) son = Math.min(Long.parseLong(ucler[1].trim()), toplam - 1);
            if (bas > son) {
                istek.getResponseHeaders().set("Content-Range", "bytes */" + toplam);
                istek.sendResponseHeaders(416, -1);
                return;
            }
            istek.getResponseHeaders().set("Content-Range", "bytes " + bas + "-" + son + "/" + toplam);
            kod = 206;
        }
        istek.getResponseHeaders().set("Accept-Ranges", "bytes");
        // The body is labelled audio/mpeg, but it holds bytes that sesBayti works out from the id
        // and the position, not encoded audio. Only its size follows a real 128 kbit/s stream: an
        // entry of 200 seconds gives 200 × 16000 = 3,200,000 bytes.
        if (!baslik(istek, kod, "audio/mpeg", son - bas + 1)) return;
        try (OutputStream out = istek.getResponseBody()) {
            byte[] tampon = new byte[16 * 1024];
            for (long i = bas; i <= son; ) {
                int n = (int) Math.min(tampon.length, son - i + 1);
                for (int j = 0; j < n; j++) tampon[j] = sesBayti(kayit[0], i + j);
                out.write(tampon, 0, n);
                i += n;
            }
        }
    }

    private void resimGonder(HttpExchange istek, String[] kayit) throws IOException {
        BufferedImage resim = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        int renk = kayit[0].hashCode() & 0x7f7f7f | 0x404040;
        for (int x = 0; x < 32; x++) for (int y = 0; y < 24; y++) resim.setRGB(x, y, renk);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(resim, "png", png);
        gonder(istek, 200, "image/png", png.toByteArray());
    }

    /** Sends the status and headers; false for a HEAD request, which gets no body. */
    private static boolean baslik(HttpExchange istek, int kod, String tur, long uzunluk) throws IOException {
        istek.getResponseHeaders().set("Content-Type", tur);
        if ("HEAD".equals(istek.getRequestMethod())) {
            istek.getResponseHeaders().set("Content-Length", String.valueOf(uzunluk));
            istek.sendResponseHeaders(kod, -1);
            return false;
        }
        istek.sendResponseHeaders(kod, uzunluk);
        return true;
    }

    private static void gonder(HttpExchange istek, int kod, String tur, byte[] govde) throws IOException {
        if (baslik(istek, kod, tur, govde.length)) {
            try (OutputStream out = istek.getResponseBody()) {
                out.write(govde);
            }
        }
    }
}
