/*
 * Loads a frequency list from a bundled JSON asset, shows it in a recycler list, and filters it by
 * city or region as the user types. allFrequencies keeps every loaded entry, while
 * filteredFrequencies holds what is on screen. Each text change clears the list and the filtered
 * entries, then refills them from allFrequencies. refreshRecyclerView renumbers the visible
 * entries from 1 on every rebuild.
 */
package com.beldavan.radyo7;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.jaychang.srv.SimpleRecyclerView;
import com.beldavan.radyo7.model.Frequency;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cells.FrequencyItem;
import data.FrequencyLoader;
import data.DataType;

public class FrequenciesActivity extends BaseActivity {
    private SimpleRecyclerView recyclerView;
    List<Frequency> filteredFrequencies = new ArrayList<>();
    List<Frequency> allFrequencies = new ArrayList<>();

    /**
     * Appends matches to filteredFrequencies without clearing it first, so callers must call
     * clearRecyclerView before it or entries repeat. An empty query matches every entry, because
     * every string contains the empty string.
     */
    private void filterFrequencies(String query) {
        query = query.toLowerCase();

        for(Frequency frequency: allFrequencies) {
            String city = frequency.city.toLowerCase();
            String region = frequency.region.toLowerCase();

            if(city.contains(query) || region.contains(query)) {
                filteredFrequencies.add(frequency);
            }
        }

        refreshRecyclerView();
    }

    /**
     * Shows nothing when error is non-null. Each color is picked once here, so a frequency
     * keeps it across later filtering.
     */
    private void onFrequenciesLoaded(List response, String error, double progress) {
        if(error == null) {
            int[] colors = getResources().getIntArray(R.array.colors);
            // The response is cast to ArrayList, so the loader is expected to deliver Frequency
            // objects in an ArrayList.
            for(Frequency frequency: (ArrayList<Frequency>) response) {
                frequency.color = colors[new Random().nextInt(colors.length)];
                filteredFrequencies.add(frequency);
                allFrequencies.add(frequency);
            }
            refreshRecyclerView();
        }
    }

    private void refreshRecyclerView() {
        List cells = new ArrayList();
        for(int i = 0; i < filteredFrequencies.size(); i++) {
            Frequency frequency = filteredFrequencies.get(i);
            // Ids follow the current filtered order, so an entry's id changes with each filter;
            // for example, the third match gets id 3.
            frequency.id = i + 1;
            cells.add(new FrequencyItem(frequency));
        }
        recyclerView.addCells(cells);
    }

    private void clearRecyclerView() {
        recyclerView.removeAllCells();
        recyclerView.removeAllViewsInLayout();
        filteredFrequencies.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frequencies);

        recyclerView = findViewById(R.id.recyclerView);

        ButterKnife.bind(this);

        String json = this.application.readAssetFile("data/frequencies.json");

        // An empty asset read skips loading, which leaves both lists and the screen empty.
        if(json.length() > 0) {
            new FrequencyLoader(json, DataType.FREQUENCIES, this, (response, error, progress) -> {
                this.onFrequenciesLoaded(response, error, progress);
            });
        }

        EditText searchEditText = findViewById(R.id.search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing must come first because filterFrequencies only appends.
                clearRecyclerView();
                filterFrequencies(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable editable) { }
        });
    }
}
