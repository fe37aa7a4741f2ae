/*
 * Fills the about screen's name and version fields, reading the version name from the package
 * manager's record of this app, and closes the screen when the toolbar's up arrow is tapped.
 */
package com.galvabex.collage.maker.photo.editor.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galvabex.collage.maker.photo.editor.R;

/**
 * Shows the app's name and version under a toolbar whose back arrow closes the screen.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.nav_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txt_app_name)).setText(R.string.app_name);
        try {
            // If the lookup fails, the stack trace is printed and the version field keeps whatever
            // text the layout gave it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txt_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish() goes back to the screen below rather than navigating to a parent activity.
        finish();
        return true;
    }
}
