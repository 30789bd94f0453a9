/*
 * Lists the country_regions string array and, on a tap, returns the part of the chosen entry after
 * its last '+' as the "country_region_code" result, then closes.
 */
package com.zennora.reader.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.novel.reader.lian.R;

/**
 * Picks the country or region of a phone number; hands back its calling code (without "+") as
 * country_region_code.
 */
public class CountryRegionActivity extends BaseActivity {

    @Override
    protected void initContent() {
        setContentView(R.layout.activity_country_region);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(R.string.country_region);
        // Kept final so the listener indexes the same array the adapter displays.
        final String[] regions = getResources().getStringArray(R.array.country_regions);
        ListView list = findViewById(R.id.list_country_region);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, regions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String region = regions[position];
                // For an entry such as "Name +44", lastIndexOf finds the '+' and substring yields
                // "44"; an entry without '+' gives -1, so substring(0) returns the whole entry.
                setResult(RESULT_OK, new Intent().putExtra("country_region_code", region.substring(region.lastIndexOf('+') + 1)));
                finish();
            }
        });
    }
}
