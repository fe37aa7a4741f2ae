/*
 * Shows the shared AppConstants.cropBitmap in a CropImageView, with a horizontal list of crop
 * options below it. onCreate sets up the toolbar, then the crop view, and then the list; the list
 * must come after the crop view because setupCropView assigns recyclerView. Tapping an option
 * highlights it and sets the crop view's ratio lock. The crop button starts an asynchronous crop,
 * and its result arrives in onCropImageComplete. The result is handed back through the static
 * croppedBitmap field, not through an Intent.
 */
package com.galvabex.collage.maker.photo.editor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.model.Crop;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

/**
 * Crops AppConstants.cropBitmap. On success it stores the result in croppedBitmap and finishes with
 * RESULT_OK.
 */
public class Image_Crop_Activity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * The field is static so the caller can read it after this activity has finished; it keeps its
     * last value until the next successful crop.
     */
    public static Bitmap croppedBitmap;
    CropImageView cropImageView;
    CropAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArrayList<Crop> crops = new ArrayList<>();
    /**
     * Listener classes use this reference as the context for the dialog and the toast.
     */
    Activity activity = this;
    Button cropButton;

    // tint colors for the unselected and selected crop options
    int unselectedColor = R.color.off_white;
    /**
     * Both fields hold resource ids, not colour values; onBindViewHolder resolves them through
     * ContextCompat.getColor.
     */
    int selectedColor = R.color.white;
    /**
     * The selection is stored as a string and parsed with Integer.parseInt; "0" highlights the
     * first option, the free-form one, at start, and "" highlights none.
     */
    String selectedIndex = "0";

    private void setupCropView() {
        recyclerView = findViewById(R.id.recyclerView_crop);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        cropButton = findViewById(R.id.txtCrop);
        cropImageView = findViewById(R.id.cropImageView);
        // The crop view starts free-form, which matches the initially selected option 0.
        cropImageView.setFixedAspectRatio(false);
        cropImageView.setShowCropOverlay(true);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        this.cropImageView.setOnSetImageUriCompleteListener(this);
        this.cropImageView.setOnCropImageCompleteListener(this);

        // AppConstants.cropBitmap must be set before this activity starts.
        cropImageView.setImageBitmap(AppConstants.cropBitmap);

        cropButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cropped bitmap is delivered later through onCropImageComplete.
                cropImageView.getCroppedImageAsync();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The default title is blanked because the custom txtToolbarTitle view shows the title
        // instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtToolbarTitle = findViewById(R.id.txtToolbarTitle);
        txtToolbarTitle.setText("Crop Image");
    }

    private void loadCrops() {
        crops.clear();
        // The adapter is given the list returned by getCropList.
        crops = ColorUtils.getCropList();

        adapter = new CropAdapter(getApplicationContext(), crops);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // When loading fails, a dialog that cannot be cancelled is shown, and pressing Ok closes
        // the activity; when error is null, nothing happens.
        if (error != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(getResources().getString(R.string.sdcard_error));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // A null getError() is taken as success; otherwise the user sees a toast and the activity stays
        // open.
        if (result.getError() == null) {
            Bitmap cropped = result.getBitmap();
            // For an oval crop shape, the rectangular result is converted to an oval bitmap.
            if (this.cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
                cropped = CropImage.toOvalBitmap(cropped);
            }
            croppedBitmap = cropped;
            // The result is set before finish so the caller receives RESULT_OK; the back path
            // never sets a result, so it leaves the Activity default of RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(activity, "Image crop failed.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        setupToolbar();
        setupCropView();
        loadCrops();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up button is handled, and it goes through the back path; any other
        // item returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }


    /**
     * As an inner class, the adapter reads and updates the activity's selectedIndex, colours and
     * cropImageView directly.
     */
    public class CropAdapter extends RecyclerView.Adapter<CropAdapter.CropViewHolder> {
        ArrayList<Crop> crops;
        Context context;


        public CropAdapter(Context context, ArrayList<Crop> crops) {
            this.crops = crops;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(final CropViewHolder holder, final int position) {
            // A row is highlighted only when its position equals the parsed selectedIndex.
            if (selectedIndex.equals("") || position != Integer.parseInt(selectedIndex)) {
                holder.icon.setColorFilter(ContextCompat.getColor(context, unselectedColor));
                holder.label.setTextColor(ContextCompat.getColor(context, unselectedColor));
            } else {
                holder.icon.setColorFilter(ContextCompat.getColor(context, selectedColor));
                holder.label.setTextColor(ContextCompat.getColor(context, selectedColor));
            }
            holder.icon.setImageResource(crops.get(position).getImage());
            holder.label.setText(crops.get(position).getText());

            // The listener captures the position at bind time; notifyDataSetChanged rebinds every
            // row, so the captured positions stay current.
            holder.border.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = String.valueOf(position);
                    // Rebinding all rows moves the highlight from the old option to the tapped
                    // one.
                    notifyDataSetChanged();
                    // Option 0 is free-form; every other option locks the ratio and passes the
                    // item's aspect ratio terms to setAspectRatio.
                    if (position == 0) {
                        cropImageView.setFixedAspectRatio(false);
                    } else {
                        cropImageView.setFixedAspectRatio(true);
                        // The item's ratio terms lock the crop window; for example, aspectX 16 and
                        // aspectY 9 keep it at 16:9 while it is resized.
                        cropImageView.setAspectRatio(crops.get(position).getAspectX(), crops.get(position).getAspectY());
                    }
                }
            });
        }

        @Override
        public CropViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with the parent to get its layout params but is not attached,
            // because RecyclerView attaches it itself.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_crop, parent, false);
            CropViewHolder holder = new CropViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            return crops.size();
        }

        public class CropViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;
            LinearLayout border;

            public CropViewHolder(View view) {
                super(view);
                // The views are looked up once here, so onBindViewHolder does no findViewById
                // calls.
                icon = (ImageView) view.findViewById(R.id.cropImage);
                label = (TextView) view.findViewById(R.id.cropText);
                border = (LinearLayout) view.findViewById(R.id.border);
            }
        }
    }
}
