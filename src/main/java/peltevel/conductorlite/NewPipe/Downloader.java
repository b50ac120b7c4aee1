/*
 * Both public download methods build an OkHttp Request and run it synchronously on the calling
 * thread through one shared client. The response is closed by try-with-resources once its body has
 * been read as a string.
 */
package peltevel.conductorlite.NewPipe;

import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;

/**
 * The extractor's Downloader over OkHttp: it fetches a page's text. A 429 answer means the service
 * wants a captcha solved, which is a ReCaptchaException.
 */
public class Downloader implements org.schabi.newpipe.extractor.Downloader {
    private final OkHttpClient client;

    private Downloader(OkHttpClient.Builder builder) {
        this.client = builder.build();
    }

    /**
     * A null builder gives a client with OkHttp's defaults.
     */
    public static Downloader init(@Nullable OkHttpClient.Builder builder) {
        return new Downloader(builder != null ? builder : new OkHttpClient.Builder());
    }

    /**
     * The language is sent as Accept-Language.
     */
    @Override
    public String download(String siteUrl, String language) throws IOException, ReCaptchaException {
        return download(new Request.Builder().url(siteUrl).header("Accept-Language", language).build());
    }

    @Override
    public String download(String siteUrl) throws IOException, ReCaptchaException {
        return download(new Request.Builder().url(siteUrl).build());
    }

    private String download(Request request) throws IOException, ReCaptchaException {
        try (Response response = client.newCall(request).execute()) {
            // 429 is checked before isSuccessful, so it becomes a ReCaptchaException instead of
            // the general IOException.
            if (response.code() == 429) {
                throw new ReCaptchaException("reCaptcha Challenge requested");
            }
            ResponseBody body = response.body();
            // Any other unsuccessful code, or a missing body, becomes an IOException naming the
            // code and the URL.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + ": " + request.url());
            }
            return body.string();
        }
    }
}
