/*
 * Overriding onPhotoClick skips all ticking and the limit, so nothing is ever ticked here. The
 * picker is not finished, so Back from the editor returns to the grid.
 */
package com.galvabex.collage.maker.photo.editor.activity.editor_photo;

import android.content.Intent;

import com.galvabex.collage.maker.photo.editor.activity.collage_photo.ImageSelectForCollageActivity;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;

/**
 * The collage picker's photo grid, where a tap opens Photo_Editor_Activity on the photo. The
 * editor reads its photo from AppConstants.selectedImagePath.
 */
public class ImageSelectionForEditorActivity extends ImageSelectForCollageActivity {

    @Override
    protected void onPhotoClick(String path) {
        AppConstants.selectedImagePath = path;
        startActivity(new Intent(this, Photo_Editor_Activity.class));
    }
}
