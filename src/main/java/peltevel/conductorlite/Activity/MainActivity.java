/*
 * Main screen combining a search box, a result list and a mini player. While the box has focus,
 * each text change lists suggestions through SearchSuggestion, which merges local search history
 * with network suggestions. A text change while the box lacks focus, as from Copy, or the
 * keyboard's search action, runs SearchMusicAsync, which parses a results page with jsoup and the
 * NewPipe extractor into MusicItems. Both tasks are static nested AsyncTasks that reach the UI
 * only through static fields (hostActivity, searchListView, the lists and adapters), so onCreate
 * must set those fields before any search starts. The Player reports back through the
 * OnPlayerListener callbacks, which drive the mini player's title, seek bar, play button and
 * loading state.
 */
package peltevel.conductorlite.Activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.grack.nanojson.JsonArray;
import com.grack.nanojson.JsonParser;
import com.grack.nanojson.JsonParserException;

import peltevel.conductorlite.Adapter.NetworkMusicsAdapter;
import peltevel.conductorlite.Adapter.NetworkSearchedAdapter;
import peltevel.conductorlite.BroadcastReceiver.NoisyAudioStreamReceiver;
import peltevel.conductorlite.Constant;
import peltevel.conductorlite.Database.SearchDatabase;
import peltevel.conductorlite.Interface.OnPlayerListener;
import peltevel.conductorlite.Methods;
import peltevel.conductorlite.Model.MusicItem;
import peltevel.conductorlite.Model.NetworkSearchSuggestion;
import peltevel.conductorlite.Model.PlayItem;
import peltevel.conductorlite.NewPipe.Downloader;
import peltevel.conductorlite.Player;
import peltevel.conductorlite.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.exceptions.ParsingException;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeStreamInfoItemExtractor;

public class MainActivity extends AppCompatActivity implements OnPlayerListener
{
    /**
     * Holds the track list of the item now playing. getCalanItem replaces it with a copy on each
     * call.
     */
    public static List<Object> musicItemList = new ArrayList<>();
    /**
     * Rows for the suggestion list. It is rebuilt as a new list for each suggestion request, first
     * from local history and then from network results.
     */
    public static List<NetworkSearchSuggestion> arananlarListesi = new ArrayList<>();
    /**
     * Current search results. SearchMusicAsync sets this to a fresh empty list in onPreExecute and
     * swaps in the found items in onPostExecute.
     */
    public static List<Object> musicListesi = new ArrayList<>();

    public static Player player;
    public static PlayItem playItem;
    public static SearchSuggestion searchSuggestion = new SearchSuggestion();
    /**
     * Holds the latest task started. SearchMusic and SuggestionListele create a new task each
     * time, because an AsyncTask instance can be executed only once.
     */
    public static SearchMusicAsync searchMusicAsync = new SearchMusicAsync();
    static LinearLayout searchWarningLayout;
    static NetworkMusicsAdapter musicsAdapter;
    static NetworkSearchedAdapter searchedAdapter;
    static EditText searchEditText;
    static Activity hostActivity;
    static ListView searchListView;
    /**
     * Read by SearchMusicAsync in the background. query below plays the same role for
     * SearchSuggestion.
     */
    public static String songQuery;
    static ProgressBar searchProgressBar;
    public static String query = "";
    RelativeLayout searchContainer;
    LinearLayout miniPlayer;
    ImageView playerBackground;
    ExpandableLayout miniPlayerExpandable;
    ProgressBar miniPlayerProgress;
    ImageButton miniPlayerPlayPause;
    TextView miniPlayerText;
    SeekBar miniPlayerSeekBar;
    IntentFilter noisyFilter;
    NoisyAudioStreamReceiver noisyReceiver;
    MediaSessionCompat.Callback headsetCallback;
    ImageButton clearSearchButton;
    /**
     * Mirrors the focus of the search box. onTextChanged uses it to choose between suggestions and
     * a full search.
     */
    boolean searchFocused = false;

    /**
     * Clearing and then appending leaves the cursor at the end of the new text. Both steps go
     * through the TextWatcher: the clear may list suggestions, and the append starts a search when
     * the box lacks focus.
     */
    public static void Copy(final String text)
    {
        searchEditText.setText("");
        searchEditText.append(text);
    }

    public static void OncedenArananlariListele(String query)
    {
        // Opens and closes the database around a single lookup, and replaces arananlarListesi with
        // a new list of the local matches for query.
        SearchDatabase searchDatabase = new SearchDatabase(hostActivity);
        searchDatabase.Open();
        arananlarListesi = new ArrayList<>(searchDatabase.GetSearchSuggestionsLocal(query));
        searchDatabase.Close();
    }

    public static void Pause()
    {
        player.Pause();
    }

    public static void PlayPause()
    {
        player.PlayPause();
    }

    /**
     * The query is stored in a static field before the task runs, because the task reads it from
     * there rather than taking a parameter.
     */
    public static void SearchMusic(String query)
    {
        MainActivity.songQuery = query;
        searchMusicAsync = new SearchMusicAsync();
        searchMusicAsync.execute();
    }

    public static void SeekTo(int time)
    {
        player.SeekTo(time);
    }

    /**
     * Does nothing when no Player exists yet. Stop below has the same guard.
     */
    public static void SongGetir(PlayItem playItem)
    {
        if (player != null)
            player.SongGetir(playItem);
    }

    public static void Stop()
    {
        if (player != null)
            player.Stop();
    }

    public static void SuggestionListele(String query)
    {
        MainActivity.query = query;
        searchSuggestion = new SearchSuggestion();
        searchSuggestion.execute();
    }

    /**
     * NewPipe.init in onCreate installs this downloader, and both search tasks fetch through
     * NewPipe.getDownloader().
     */
    protected Downloader createDownloader()
    {
        return Downloader.init(null);
    }

    /**
     * Calls the callback's onStop, which unregisters noisyReceiver, so initKulaklikDinleyici must
     * have run first.
     */
    public void exitKulaklikDinleyici()
    {
        headsetCallback.onStop();
    }

    @Override
    public void getCalanItem(PlayItem playItem)
    {
        // Copies the list, so later changes to playItem's own list do not alter musicItemList. The
        // current track's image goes to Methods.FluResim with 50 for the background, and its name
        // goes to the title.
        musicItemList = new ArrayList<>(playItem.getMusicItemList());
        // The current track is the element at playItem's position.
        Methods.FluResim(playItem.getMusicItemList().get(playItem.getPosition()).getImageUrl(), this.playerBackground, this, 50);
        miniPlayerText.setText(playItem.getMusicItemList().get(playItem.getPosition()).getName());
        MainActivity.playItem = playItem;
    }

    @Override
    public void getCaliyorMu(boolean playStatus)
    {
        // Shows the pause icon while playing and the play icon otherwise.
        miniPlayerPlayPause.setBackgroundResource(playStatus ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    @Override
    public void getHata(String hata)
    {
        // Any player error collapses the mini player. The error text itself is not shown.
        miniPlayerExpandable.collapse();
    }

    @Override
    public void getSeekBarLive(int value)
    {
        // The position and the maximum come from the player in the same unit, and
        // onStopTrackingTouch hands that unit back to SeekTo.
        miniPlayerSeekBar.setProgress(value);
    }

    @Override
    public void getSeekBarLiveString(String stringValue)
    {
    }

    @Override
    public void getSeekBarMax(int max)
    {
        miniPlayerSeekBar.setMax(max);
    }

    @Override
    public void getSeekBarMaxSring(String stringMax)
    {
    }

    @Override
    public void getYukleniyorMu(boolean loadStatus)
    {
        Log.d("ASDASDASD", String.valueOf(loadStatus));
        // While loading, the mini player is expanded, a spinner replaces the play button, and the
        // title reads "-" until getCalanItem sets the track name. When loading ends, only the
        // spinner and button swap back.
        if (loadStatus)
        {
            miniPlayerExpandable.expand();
            miniPlayerProgress.setVisibility(View.VISIBLE);
            miniPlayerPlayPause.setVisibility(View.GONE);
            miniPlayerText.setText("-");
        }
        else
        {
            miniPlayerProgress.setVisibility(View.GONE);
            miniPlayerPlayPause.setVisibility(View.VISIBLE);
        }
    }

    public void initKulaklikDinleyici()
    {
        // Matches the platform broadcast sent when audio is about to become noisy, such as when
        // headphones are unplugged.
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        noisyReceiver = new NoisyAudioStreamReceiver();
        headsetCallback = new MediaSessionCompat.Callback()
        {
            @Override
            public void onPlay()
            {
                MainActivity.this.registerReceiver(noisyReceiver, noisyFilter);
                Log.d("onAudioFocusChange", "onPlay");
            }

            @Override
            public void onStop()
            {
                MainActivity.this.unregisterReceiver(noisyReceiver);
                Log.d("onAudioFocusChange", "onStop");
            }
        };
        // onPlay is called directly to register the receiver. The callback is not attached to any
        // media session in this code.
        headsetCallback.onPlay();
    }

    @Override
    protected void onCreate(Bundle b)
    {
        super.onCreate(b);
        setContentView(R.layout.activity_main);
        // Must run before any search task, since both fetch through NewPipe.getDownloader().
        NewPipe.init(createDownloader());

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(request);

        miniPlayer = (LinearLayout) findViewById(R.id.mini_player);
        playerBackground = (ImageView) findViewById(R.id.player_background);
        miniPlayerExpandable = (ExpandableLayout) findViewById(R.id.mini_player_ex);
        miniPlayerProgress = (ProgressBar) findViewById(R.id.mini_player_progress);
        miniPlayerPlayPause = (ImageButton) findViewById(R.id.mini_player_play_pause);

        miniPlayerText = (TextView) findViewById(R.id.mini_player_textview);
        miniPlayerText.setSelected(true);

        miniPlayerSeekBar = (SeekBar) findViewById(R.id.mini_player_seekbar);
        miniPlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Seeks only when the user lets go of the thumb, not on every progress change
                // while dragging.
                SeekTo(miniPlayerSeekBar.getProgress());
            }
        });
        player = new Player(this, this, this);
        // The listener is set again in onStart each time the screen returns.
        player.SetListener(this);

        miniPlayerPlayPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PlayPause();
            }
        });

        searchContainer = (RelativeLayout) findViewById(R.id.search_relative);
        // Tapping the area around the search field closes the keyboard.
        searchContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Methods.KlavyeKapat(MainActivity.this);
            }
        });

        // Must be set before any search or history lookup, since the static tasks and helpers use
        // it as their Context and host.
        hostActivity = this;

        searchListView = (ListView) findViewById(R.id.search_listview);
        searchWarningLayout = (LinearLayout) findViewById(R.id.search_uyari);
        searchProgressBar = (ProgressBar) findViewById(R.id.search_pb);
        clearSearchButton = (ImageButton) findViewById(R.id.edittext_temizle);
        searchEditText = (EditText) findViewById(R.id.fragment_arama_edittext);

        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable editable)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                // Empty text hides the clear button, and lists suggestions for the empty query
                // only while the box has focus.
                if (searchEditText.getText().toString().isEmpty())
                {
                    clearSearchButton.setVisibility(View.GONE);
                    if (searchFocused)
                        SuggestionListele(searchEditText.getText().toString());
                    return;
                }

                // Text set while the box is unfocused, for example through Copy, starts a full
                // search instead of listing suggestions.
                if (!searchFocused)
                {

                    // Both branches start the same search. Only when earlier results exist is the
                    // list rebound at once to the new empty list, which clears the old rows while
                    // the search loads.
                    if (!musicListesi.isEmpty())
                    {
                        SearchMusic(searchEditText.getText().toString());
                        // execute() runs onPreExecute synchronously, so musicListesi is already a
                        // new, empty list when this adapter is built.
                        musicsAdapter = new NetworkMusicsAdapter(hostActivity, musicListesi);
                        searchListView.setAdapter(musicsAdapter);
                    }
                    else
                    {
                        SearchMusic(searchEditText.getText().toString());
                    }

                }
                else
                {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    SuggestionListele(searchEditText.getText().toString());
                }
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This goes through the TextWatcher, which hides the clear button for the empty
                // text.
                searchEditText.setText("");
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Gaining focus on an empty box lists suggestions straight away. Any non-empty
                // text shows the clear button, whether focus was gained or lost.
                searchFocused = hasFocus;
                if (hasFocus && searchEditText.getText().toString().isEmpty())
                    SuggestionListele(searchEditText.getText().toString());
                if (!searchEditText.getText().toString().isEmpty())
                {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action is consumed here. Other actions return false
                // and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    Methods.KlavyeKapat(MainActivity.this);
                    SearchMusic(searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // The noisy-audio receiver is registered once here and unregistered in onDestroy.
        initKulaklikDinleyici();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the noisy-audio receiver that onCreate registered, then stops playback.
        exitKulaklikDinleyici();
        player.Stop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Binds this activity as the player's listener again each time the screen comes to the
        // front.
        player.SetListener(this);
    }

    /**
     * Fetches suggestions for the static query in the background and binds them to searchListView
     * in onPostExecute. Each instance runs once.
     */
    public static class SearchSuggestion extends AsyncTask<Void, Void, Void>
    {
        String responseBody;

        @Override
        protected Void doInBackground(Void[] params)
        {
            try
            {

                // Appends the URL-encoded country from Methods.getCountry and then the URL-encoded
                // query as q to the decoded base address.
                responseBody = NewPipe.getDownloader().download(Methods.SifreCoz("aHR0cHM6Ly9zdWdnZXN0cXVlcmllcy5nb29nbGUuY29tL2NvbXBsZXRlL3NlYXJjaD9jbGllbnQ9eW91dHViZSZqc29ucD1KUCZkcz15dCZobD0=") + URLEncoder.encode(Methods.getCountry(), Constant.CHARSET_UTF_8) + "&q=" + URLEncoder.encode(query, Constant.CHARSET_UTF_8));
                // Strip the JSONP wrapper around the JSON array
                responseBody = responseBody.substring(3, responseBody.length() - 1);

                // Element 1 of the parsed array holds the suggestions, and a missing element gives
                // an empty array, so no network rows are added. Example: from ["abc",[["abc
                // song",0],["abc live",0]]], the loop below adds "abc song" and "abc live".
                JsonArray collection = JsonParser.array().from(responseBody).getArray(1, new JsonArray());
                // Local history is loaded first, so network suggestions are appended after it. A new
                // list is filled, because the shown adapter still holds the old one.
                arananlarListesi = new ArrayList<>();
                OncedenArananlariListele(searchEditText.getText().toString());

                for (Object suggestion : collection)
                {
                    // Entries that are not arrays, or have no string at index 0, are skipped.
                    if (!(suggestion instanceof JsonArray))
                        continue;

                    final String suggestionStr = ((JsonArray) suggestion).getString(0);
                    if (suggestionStr == null)
                        continue;

                    // Network rows are tagged with Constant.SearchDatabase_Network, which
                    // separates them from the local history rows loaded above.
                    arananlarListesi.add(new NetworkSearchSuggestion(suggestionStr, Constant.SearchDatabase_Network));
                }

            }
            catch (UnsupportedEncodingException e)
            {
                // On any caught failure the list keeps whatever it held at that point, and
                // onPostExecute still binds it.
                e.printStackTrace();
            }
            catch (ReCaptchaException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JsonParserException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The warning is hidden only when rows exist. An empty result leaves its visibility as
            // it was.
            if (!arananlarListesi.isEmpty())
            {
                searchWarningLayout.setVisibility(View.GONE);
            }
            // A new adapter is created each time, bound to the list built for this request.
            searchedAdapter = new NetworkSearchedAdapter(hostActivity, arananlarListesi);
            searchListView.setAdapter(searchedAdapter);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

    }

    /**
     * Runs a full search for songQuery. onPreExecute clears the results and shows the spinner,
     * doInBackground parses the page into bulunanlar, and onPostExecute publishes them to
     * musicListesi and the list view.
     */
    public static class SearchMusicAsync extends AsyncTask<Void, Void, Void>
    {
        String responseBody;
        // Filled in the background and handed to musicListesi on the UI thread, so no shown
        // adapter's list changes under it.
        List<Object> bulunanlar = new ArrayList<>();

        @Override
        protected void onPostExecute(Void result)
        {
            // Also runs after a failed fetch, so the spinner is hidden and any items found before
            // the failure are shown.
            searchProgressBar.setVisibility(View.GONE);
            musicListesi = bulunanlar;
            if (!musicListesi.isEmpty())
            {
                searchWarningLayout.setVisibility(View.GONE);
            }
            musicsAdapter = new NetworkMusicsAdapter(hostActivity, musicListesi);
            searchListView.setAdapter(musicsAdapter);
        }

        @Override
        protected Void doInBackground(Void[] params)
        {
            try
            {
                // Requests result page 1 for the URL-encoded songQuery, passing
                // Methods.getLanguage() to the downloader with it.
                String url = Methods.SifreCoz("aHR0cHM6Ly93d3cueW91dHViZS5jb20vcmVzdWx0cw==") + "?q=" + URLEncoder.encode(songQuery, Constant.CHARSET_UTF_8) + "&page=" + Integer.toString(1);
                responseBody = NewPipe.getDownloader().download(url, Methods.getLanguage());
                final Document doc = Jsoup.parse(responseBody, url);
                // Takes the first ol whose class attribute is exactly item-section.
                final Element list = doc.select("ol[class=\"item-section\"]").first();
                // A page without the results section has no results.
                if (list == null)
                    return null;

                for (int i = 0; i < list.children().size(); i++)
                {
                    final Element li = list.children().get(i);

                    // Children containing a spell-correction block are skipped. Of the rest, only
                    // those with a div whose class contains yt-lockup-video become items, so other
                    // kinds of entries are dropped.
                    if (li.select("div[class*=\"spell-correction\"]").first() == null)
                    {
                        final Element info = li.select("div[class*=\"yt-lockup-video\"]").first();
                        if (info != null)
                        {
                            // Each field comes from a new extractor on the same element, and the
                            // last argument is Methods.IndirilmisMi applied to the name. A
                            // ParsingException from any getter ends the whole loop, keeping only
                            // the items added before it.
                            bulunanlar.add(new MusicItem(
                                                 new YoutubeStreamInfoItemExtractor(info).getUrl(),
                                                 new YoutubeStreamInfoItemExtractor(info).getName(),
                                                 new YoutubeStreamInfoItemExtractor(info).getThumbnailUrl(),
                                                 new YoutubeStreamInfoItemExtractor(info).getUploadDate(),
                                                 new YoutubeStreamInfoItemExtractor(info).getUploaderName(),
                                                 new YoutubeStreamInfoItemExtractor(info).getDuration(),
                                                 Methods.IndirilmisMi(new YoutubeStreamInfoItemExtractor(info).getName()))
                                            );
                        }
                    }
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (ReCaptchaException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ParsingException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before the background step: it closes the keyboard and shows
            // the spinner.
            Methods.KlavyeKapat(hostActivity);
            searchProgressBar.setVisibility(View.VISIBLE);
            // Emptied on the UI thread before the background step runs, so results never mix with a
            // previous search. A new list leaves the one a shown adapter holds as it is.
            musicListesi = new ArrayList<>();
        }

    }

}
