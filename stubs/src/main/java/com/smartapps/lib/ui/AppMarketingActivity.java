// Working replacement for the maker's marketing library (com.smartapps.lib): the more-apps screen.
package com.smartapps.lib.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvabex.collage.maker.photo.editor.R;
import com.smartapps.lib.utils.MarketingConstants;

import marketing.apps.ui.adapter.MoreAppsAdapter;

/**
 * Lists every app of MarketingConstants.appList, loaded by the home screen.
 */
public class AppMarketingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartapps_activity_app_marketing);
        setSupportActionBar((Toolbar) findViewById(R.id.smartapps_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = findViewById(R.id.smartapps_app_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new MoreAppsAdapter(this, MarketingConstants.appList));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
