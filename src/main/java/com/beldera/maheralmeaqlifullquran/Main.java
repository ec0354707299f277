package com.beldera.maheralmeaqlifullquran;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

/**
 * Home screen: lists the surahs in order. Tapping one opens MainActivity with its name and its
 * stream link, the server setting + the surah's three-digit number + ".mp3".
 */
public class Main extends ListActivity {

    String[] surah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surah = getResources().getStringArray(R.array.surah);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, surah));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(Main.this, MainActivity.class);
        intent.putExtra("nama", surah[position]);
        // Positions start at 0 and surah numbers at 1: position 0 gives "001.mp3", position 113
        // gives "114.mp3". Locale.ROOT keeps ASCII digits in every locale.
        intent.putExtra("key", getString(R.string.server) + String.format(Locale.ROOT, "%03d", position + 1) + ".mp3");
        startActivity(intent);
    }
}
