/*
 * Builds the photo list once in onCreate by walking the public DCIM and Pictures folders. The list
 * is shown in a GridView whose adapter reads photoPaths and selectedPaths directly, and every tap
 * goes through onPhotoClick. selectedPaths keeps the order of ticking and is capped at maxImages;
 * each change redraws the grid and the count text. The editor picker subclasses this screen and
 * replaces only onPhotoClick.
 */
package com.galvabex.collage.maker.photo.editor.activity.collage_photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the photos in the device's DCIM and Pictures folders. The user ticks up to "noOfImage"
 * (a String extra) photos and goes on to Photo_Collage_Grid_Activity with them as
 * "selectedImgList". With "noOfImage" "1" a tap picks the photo: it is put in
 * AppConstants.selectedImagePath and the screen returns RESULT_OK.
 */
public class ImageSelectForCollageActivity extends AppCompatActivity {
    /**
     * Every image found, in folder-walk order; a grid position indexes into this list.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    /**
     * Ticked paths in the order they were ticked, with no duplicates and at most maxImages of
     * them.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    int maxImages;
    TextView countText;
    PhotoGridAdapter photoGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        // The extra is required: parseInt throws if it is missing or not a number.
        maxImages = Integer.parseInt(getIntent().getStringExtra("noOfImage"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(maxImages == 1 ? R.string.picker_title_editor : R.string.picker_title_collage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs in onCreate, on the main thread, before the grid appears; DCIM photos come first in
        // the list.
        collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        GridView photoGrid = (GridView) findViewById(R.id.grid_photos);
        // The empty view appears when neither folder held an image or could be read.
        photoGrid.setEmptyView(findViewById(R.id.txt_no_photos));
        photoGridAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(photoGridAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to photoPaths, because the adapter uses the same
                // list.
                onPhotoClick(photoPaths.get(position));
            }
        });

        countText = (TextView) findViewById(R.id.txt_count);
        // Shows zero ticked out of maxImages before any tap.
        updateCount();
        // A single photo is picked by its tap, so the bar with Next is not needed.
        if (maxImages == 1) {
            findViewById(R.id.ll_next_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the image files under dir and its sub-folders; hidden folders (thumbnails) are skipped.
     */
    void collectPhotos(File dir) {
        // listFiles returns null for a missing or unreadable folder, which quietly ends that
        // branch of the walk.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so that endings such as .JPG or .Png match as well.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (!name.startsWith(".")) {
                    collectPhotos(file);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photoPaths.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * A tap ticks or unticks the photo; a tick past the limit only tells the user.
     */
    protected void onPhotoClick(String path) {
        // In single mode nothing is ticked: the path goes into the shared field, and the caller
        // reads it after RESULT_OK.
        if (maxImages == 1) {
            AppConstants.selectedImagePath = path;
            setResult(RESULT_OK);
            finish();
            return;
        }
        // contains and remove compare strings by equality, so the same path can never be ticked
        // twice.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() >= maxImages) {
            Toast.makeText(this, getString(R.string.picker_limit, maxImages), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedPaths.add(path);
        }
        // The whole grid is rebound so the tapped cell's tick shows or hides.
        photoGridAdapter.notifyDataSetChanged();
        updateCount();
    }

    void updateCount() {
        // Fills the picker_count format with the ticked count and the limit, for example 2 and 4.
        countText.setText(getString(R.string.picker_count, selectedPaths.size(), maxImages));
    }

    /**
     * The Next button's onClick: opens the collage with the ticked photos in the order ticked.
     */
    public void goNext(View view) {
        if (selectedPaths.isEmpty()) {
            Toast.makeText(this, R.string.picker_none, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, Photo_Collage_Grid_Activity.class);
        intent.putStringArrayListExtra("selectedImgList", new ArrayList<>(selectedPaths));
        // This screen is not finished, so Back from the collage returns here with the ticks still
        // in place.
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Reads the activity's lists directly, so it only needs notifyDataSetChanged after they
     * change.
     */
    class PhotoGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return photoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so both the image and the tick are set on every bind; otherwise
            // a reused cell would show its old photo or tick.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
            }
            String path = photoPaths.get(position);
            // Glide loads and scales the file off the main thread and replaces any load still
            // pending on a reused ImageView.
            Glide.with(ImageSelectForCollageActivity.this).load(new File(path)).into((ImageView) convertView.findViewById(R.id.img_photo));
            convertView.findViewById(R.id.txt_tick).setVisibility(selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
