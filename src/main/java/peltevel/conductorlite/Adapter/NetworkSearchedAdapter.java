/*
 * Renders each NetworkSearchSuggestion as a text row whose icon depends on its type, and turns
 * every row into a shortcut for a search. A tap writes the text to SearchDatabase first, so the
 * history already holds it when the search starts. After that, the field loses focus and
 * MainActivity.Copy receives the text.
 */
package peltevel.conductorlite.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import peltevel.conductorlite.Activity.MainActivity;
import peltevel.conductorlite.Constant;
import peltevel.conductorlite.Database.SearchDatabase;
import peltevel.conductorlite.Model.NetworkSearchSuggestion;
import peltevel.conductorlite.R;

import java.util.List;

/**
 * Rows of the search suggestions; local history and the network's suggestions show different
 * icons. Tapping a row stores it in the history and searches it.
 */
public class NetworkSearchedAdapter extends BaseAdapter {

    Activity activity;
    List<NetworkSearchSuggestion> suggestionList;

    public NetworkSearchedAdapter(Activity activity, List<NetworkSearchSuggestion> suggestionList) {
        this.activity = activity;
        this.suggestionList = suggestionList;
    }

    @Override
    public int getCount() {
        return suggestionList.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.satir_arama, parent, false);
        }
        // suggestion is final so that the click listener reads this row's item. Calling equals on
        // the constant means a null type falls through to the search icon.
        final NetworkSearchSuggestion suggestion = suggestionList.get(position);
        ((TextView) convertView.findViewById(R.id.satir_arama_text)).setText(suggestion.getText());
        ((ImageView) convertView.findViewById(R.id.satir_arama_tur)).setImageResource(
                Constant.SearchDatabase_Local.equals(suggestion.getType()) ? android.R.drawable.ic_menu_recent_history : android.R.drawable.ic_menu_search);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A SearchDatabase is opened and closed around this single save, so no connection
                // stays open between taps. Saving text that is already stored moves it back to the
                // top.
                SearchDatabase searchDatabase = new SearchDatabase(activity);
                searchDatabase.Open();
                searchDatabase.AramaKaydet(suggestion.getText());
                searchDatabase.Close();
                // Once the search field has lost focus, the text that Copy puts in it starts the
                // search instead of new suggestions.
                activity.findViewById(R.id.fragment_arama_edittext).clearFocus();
                MainActivity.Copy(suggestion.getText());
            }
        });
        return convertView;
    }
}
