/*
 * Edits the map's charger filter: four charger levels, an available-only switch and a free-only
 * switch. The incoming Filter arrives as JSON under "filter" and sets the check boxes. The Apply
 * menu item copies the boxes back and returns the filter as JSON with canFilter true. Back or up
 * returns canFilter false and no filter. Both paths set the same result code, so the caller tells
 * them apart only by the canFilter extra.
 */
package com.nortetix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.nortetix.Class.Filter;
import com.nortetix.Utils.AppConfig;
import com.google.gson.Gson;

public class FilterActivity extends AppCompatActivity {

    /**
     * Replaced by the filter parsed from the intent. It keeps this default only if parsing throws.
     */
    private Filter filter = new Filter();

    private CheckBox checkBoxLChargerTypeLevel1;
    private CheckBox checkBoxLChargerTypeLevel2;
    private CheckBox checkBoxLChargerTypeLevel3;
    private CheckBox checkBoxLChargerTypeLevel4;
    private CheckBox checkBoxStatusAvailable;
    private CheckBox checkBoxPriceFree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Shows the up arrow and hides the icon with a transparent drawable. The up arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        try {
            filter = new Gson().fromJson(getIntent().getExtras().getString("filter"), Filter.class);
        } catch (Exception ex) {
        }

        checkBoxLChargerTypeLevel1 = findViewById(R.id.checkBoxLChargerTypeLevel1);
        checkBoxLChargerTypeLevel2 = findViewById(R.id.checkBoxLChargerTypeLevel2);
        checkBoxLChargerTypeLevel3 = findViewById(R.id.checkBoxLChargerTypeLevel3);
        checkBoxLChargerTypeLevel4 = findViewById(R.id.checkBoxLChargerTypeLevel4);
        checkBoxStatusAvailable = findViewById(R.id.checkBoxStatusAvailable);
        checkBoxPriceFree = findViewById(R.id.checkBoxPriceFree);

        // Reads the nested connectorType, status and price objects, so the incoming filter must
        // have all three set.
        checkBoxLChargerTypeLevel1.setChecked(filter.connectorType.level1);
        checkBoxLChargerTypeLevel2.setChecked(filter.connectorType.level2);
        checkBoxLChargerTypeLevel3.setChecked(filter.connectorType.level3);
        checkBoxLChargerTypeLevel4.setChecked(filter.connectorType.level4);
        checkBoxStatusAvailable.setChecked(filter.status.available);
        checkBoxPriceFree.setChecked(filter.price.free);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.nav_apply:

                // Only Apply writes the boxes back into the filter. Leaving by back or up drops
                // any toggles made on this screen.
                filter.connectorType.level1 = checkBoxLChargerTypeLevel1.isChecked();
                filter.connectorType.level2 = checkBoxLChargerTypeLevel2.isChecked();
                filter.connectorType.level3 = checkBoxLChargerTypeLevel3.isChecked();
                filter.connectorType.level4 = checkBoxLChargerTypeLevel4.isChecked();
                filter.status.available = checkBoxStatusAvailable.isChecked();
                filter.price.free = checkBoxPriceFree.isChecked();

                Intent intent = new Intent();
                intent.putExtra("canFilter", true);
                intent.putExtra("filter", new Gson().toJson(filter));
                // Passes MAP_FILTER_REQUEST_CODE as the result code, the same value onBackPressed
                // uses.
                setResult(AppConfig.MAP_FILTER_REQUEST_CODE, intent);
                finish();

                break;
        }

        // Returns true for every item, so the event counts as handled even for ids the switch does
        // not list.
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("canFilter", false);
        setResult(AppConfig.MAP_FILTER_REQUEST_CODE, intent);

        super.onBackPressed();
        finish();
    }
}
