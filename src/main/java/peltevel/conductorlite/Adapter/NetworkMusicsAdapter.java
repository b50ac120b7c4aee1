/*
 * Builds each search-result row from a MusicItem in musicList and wires two taps on it. Tapping
 * the row hands the whole list and the tapped index to MainActivity.SongGetir. Tapping the
 * download control starts a MusicDownloader whose listener drives the row's progress bar.
 * musicList is kept by reference, so both the rows and the play list reflect whatever it holds
 * when they are used. When a download ends, the item's downloaded flag and notifyDataSetChanged
 * make getView redraw the row, and getView is the only place that decides the row's visibilities.
 */
package peltevel.conductorlite.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import peltevel.conductorlite.Activity.MainActivity;
import peltevel.conductorlite.Constant;
import peltevel.conductorlite.DownloadLibrary.DownloadException;
import peltevel.conductorlite.Interface.OnDownloaderListener;
import peltevel.conductorlite.Methods;
import peltevel.conductorlite.Model.MusicItem;
import peltevel.conductorlite.Model.PlayItem;
import peltevel.conductorlite.MusicDownloader;
import peltevel.conductorlite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search results: name, uploader, duration, thumbnail and a mark for a downloaded
 * track. Tapping a row plays it; the download control of a row not yet downloaded downloads it.
 */
public class NetworkMusicsAdapter extends BaseAdapter {

    /**
     * The list is typed Object, but every element is cast to MusicItem in getView and in the row
     * tap, so any other element throws ClassCastException there.
     */
    Activity activity;
    List<Object> musicList;

    public NetworkMusicsAdapter(Activity activity, List<Object> musicList) {
        this.activity = activity;
        this.musicList = musicList;
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when musicList changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps everything the previous item set on it, which is why every text
            // and visibility below is set again each time.
            convertView = LayoutInflater.from(activity).inflate(R.layout.satir_muzik, parent, false);
        }
        final MusicItem musicItem = (MusicItem) musicList.get(position);
        final ProgressBar ilerleme = convertView.findViewById(R.id.satir_muzik_ilerleme);
        final View indir = convertView.findViewById(R.id.satir_muzik_indir);

        ((TextView) convertView.findViewById(R.id.satir_muzik_isim)).setText(musicItem.getName());
        ((TextView) convertView.findViewById(R.id.satir_muzik_yukleyen)).setText(musicItem.getUploaderName());
        ((TextView) convertView.findViewById(R.id.satir_muzik_sure)).setText(Methods.ConvertLongToDateAdapter(musicItem.getDuration()));
        Picasso.with(activity).load(musicItem.getImageUrl()).into((ImageView) convertView.findViewById(R.id.satir_muzik_resim));
        // The mark and the download control never show together: a downloaded item shows the mark
        // and hides the control, so the row cannot download it again. The progress bar always
        // starts hidden, which is what lets notifyDataSetChanged after a cancel or a failure bring
        // the control back.
        convertView.findViewById(R.id.satir_muzik_indirildi).setVisibility(musicItem.isIndirilmisMi() ? View.VISIBLE : View.GONE);
        indir.setVisibility(musicItem.isIndirilmisMi() ? View.GONE : View.VISIBLE);
        ilerleme.setVisibility(View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play list is copied from musicList at tap time, not when the row was drawn.
                List<MusicItem> parcalar = new ArrayList<>();
                for (Object music : musicList) {
                    parcalar.add((MusicItem) music);
                }
                // position can index parcalar directly because the copy keeps musicList's order.
                MainActivity.SongGetir(new PlayItem(parcalar, position, MainActivity.songQuery, Constant.NormalOynat, false));
            }
        });

        indir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MusicDownloader(activity, new OnDownloaderListener() {
                    @Override
                    public void onStarted() {
                        // Hiding the control as soon as the download starts keeps a second tap
                        // from starting another download of the same track.
                        indir.setVisibility(View.GONE);
                        ilerleme.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onConnecting() {
                    }

                    @Override
                    public void onConnected(long total, boolean isRangeSupport) {
                    }

                    @Override
                    public void onProgress(long finished, long total, int progress) {
                        ilerleme.setProgress(progress);
                    }

                    @Override
                    public void onCompleted(String path) {
                        // The flag is set before notifyDataSetChanged, so the redraw shows the
                        // mark and hides both the control and the bar.
                        musicItem.setIndirilmisMi(true);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onDownloadPaused(String url) {
                    }

                    @Override
                    public void onDownloadCanceled(String url) {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(DownloadException e, String url) {
                        // The item stays unmarked, so the redraw hides the bar and shows the
                        // control again for another try, and the snackbar reports the error.
                        notifyDataSetChanged();
                        Methods.SnackbarOluştur(activity, activity.getResources().getString(R.string.indirme_hatasi));
                    }
                }).SongGetir(musicItem);
            }
        });
        return convertView;
    }
}
