/*
 * Takes the saved image's path from the intent and decodes the file into the preview. When Share
 * is tapped, it wraps the same file in a content URI from the FileProvider under the app's
 * authority and grants the receiving app permission to read it. imagePath is the state that
 * onCreate and shareImage share.
 */
package com.galvabex.collage.maker.photo.editor.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;

import java.io.File;

/**
 * Shows the image an editor has just saved, whose path arrives under AppConstants.imagePathKey,
 * and shares it through the app's FileProvider. Back returns to the editor.
 */
public class Photo_Share_Activity extends AppCompatActivity {
    /**
     * Set in onCreate; shareImage relies on it still naming the file.
     */
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.share_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // decodeFile returns null if the file is missing or is not an image, which leaves the
        // preview empty.
        imagePath = getIntent().getStringExtra(AppConstants.imagePathKey);
        ((ImageView) findViewById(R.id.img_saved)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    /**
     * The Share button's onClick: sends the image to an app the user picks.
     */
    public void shareImage(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.galvabex.collage.maker.photo.editor.provider", new File(imagePath)));
        // Without this flag the chosen app could not open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
