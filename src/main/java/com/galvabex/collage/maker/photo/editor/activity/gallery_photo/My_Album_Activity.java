/*
 * Shows the image files from a folder named after the app on external storage as a grid, newest
 * listing last shown first, and lets the user open, share, delete or inspect them. Each onResume
 * rebuilds the path list and a fresh adapter through loadImages. Tapping a cell opens the
 * full-screen viewer, first through an interstitial ad when one is loaded, whose close listener
 * performs the same launch. A long-press starts a multi-choice action mode whose per-position
 * flags in the adapter drive ShareImagesTask and DeleteImagesTask. Each cell's more button records
 * currentPosition for the bottom sheet's share, delete and details rows handled in onClick, and
 * deletions end by restarting the activity so the grid reloads.
 */
package com.galvabex.collage.maker.photo.editor.activity.gallery_photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class My_Album_Activity extends AppCompatActivity implements View.OnClickListener {

    GridView gridView;
    TextView emptyView;
    /**
     * Folder scanned by loadImages: the external storage root plus the app_name string as a
     * subfolder.
     */
    File albumDir;
    /**
     * Absolute paths in listFiles order; filled only when albumDir is a directory.
     */
    String[] filePaths;
    PhotoAdapter adapter;
    private ActionMode actionMode;
    int lastCheckedPosition;

    /**
     * Summed by getView with the length of every rendered cell's file, and overwritten with one
     * file's length by the details branch of onClick.
     */
    long totalSize;
    /**
     * currentFile and fileName are scratch values written by getView for whichever cell it
     * rendered last.
     */
    File currentFile;
    /**
     * Index into imagePaths of the cell whose more button was tapped last; the bottom sheet's
     * share, delete and details actions all act on it.
     */
    int currentPosition;
    String fileName;
    Activity activity;
    BottomSheetDialog bottomSheetDialog;
    BottomSheetBehavior bottomSheetBehavior;
    ImageView shareIcon;
    ImageView deleteIcon;
    ImageView detailsIcon;
    TextView shareText;
    TextView deleteText;
    TextView detailsText;
    /**
     * The same list instance is handed to PhotoAdapter, so clearing or reversing it here changes
     * what the adapter shows.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    Parcelable shareUri;
    /**
     * Written on every grid tap. It is static, so it holds the last tapped index across instances
     * of this activity.
     */
    public static int clickedPosition;
    /**
     * Left null when the activity was started with EXTRA_AD_PENDING set to true.
     */
    private InterstitialAd interstitialAd;
    SpotsDialog loadingDialog;


    public My_Album_Activity() {
        // Kept so anonymous listeners and the inner tasks can reach the activity without
        // qualifying this.
        activity = this;
        totalSize = 0;
    }

    /**
     * Rebuilds the grid from disk. It runs from onResume, so it runs on first display and on every
     * return. A new adapter replaces the old one each time, which drops any selection. If the
     * folder is missing, imagePaths stays empty and the empty view is shown.
     */
    private void loadImages() {
        imagePaths.clear();
        gridView = findViewById(R.id.gvMyalbum);
        emptyView = findViewById(R.id.no_data);
        albumDir = new File(Environment.getExternalStorageDirectory().getPath()
                + "/" + getResources().getString(R.string.app_name));
        if (albumDir.isDirectory()) {
            File[] files = albumDir.listFiles();
            filePaths = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                filePaths[i] = files[i].getAbsolutePath();
                imagePaths.add(filePaths[i]);
            }
        }
        gridView.setEmptyView(emptyView);
        // Reverses the listing order, so a listing of a, b, c is shown as c, b, a.
        Collections.reverse(imagePaths);
        adapter = new PhotoAdapter(activity, imagePaths);
        gridView.setAdapter(adapter);
        // In modal multi-choice mode a long-press starts the action mode below instead of an item
        // click.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                Drawable backIcon = getResources().getDrawable(R.drawable.ic_back);
                getSupportActionBar().setHomeAsUpIndicator(backIcon);
                mode.setTitle(gridView.getCheckedItemCount() + " Selected");
                adapter.setItemChecked(position, checked);
                lastCheckedPosition = position;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The action mode is created before the first check callback arrives.
                // initSelectionState must size the arrays here, or setItemChecked would write into
                // null arrays.
                actionMode = mode;
                adapter.initSelectionState();
                mode.getMenuInflater().inflate(R.menu.menu_setting, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Both tasks read adapter.checkedStates off the UI thread and finish the action
                // mode themselves when done.
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        new DeleteImagesTask().execute();
                        break;
                    case R.id.menu_share:
                        new ShareImagesTask().execute();
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

                for (int n = 0; n < adapter.checkedStates.length; n++) {
                    adapter.checkedStates[n] = false;
                }
                adapter.clearSelection();
                actionMode = null;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedPosition = position;
                // When an ad is ready, the viewer is opened later by the ad's onAdClosed listener
                // rather than here.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    showInterstitialThenOpen();
                } else {
                    try {
                        Intent intent = new Intent(activity, Full_Screen_Photo_Activity.class);
                        intent.putStringArrayListExtra(AppConstants.EXTRA_IMAGE_PATHS, imagePaths);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Installs the layout's toolbar as the action bar with an up button, and sets a fixed
     * "Gallery" title.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Gallery");

    }

    /**
     * Collapses and dismisses the sheet, then resets all three icons and labels to the footer
     * color, undoing the highlight that onClick applied.
     */
    private void hideBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheetDialog.dismiss();
        shareIcon.setColorFilter(activity.getResources().getColor(R.color.footer_color));
        detailsIcon.setColorFilter(activity.getResources().getColor(R.color.footer_color));
        deleteIcon.setColorFilter(activity.getResources().getColor(R.color.footer_color));

        shareText.setTextColor(getResources().getColor(R.color.footer_color));
        detailsText.setTextColor(getResources().getColor(R.color.footer_color));
        deleteText.setTextColor(getResources().getColor(R.color.footer_color));
    }

    /**
     * Shows the single dialog built in setupBottomSheet; the tapped position is stored separately
     * by the cell's click listener.
     */
    private void showBottomSheet(int position) {
        bottomSheetDialog.show();
    }

    /**
     * Builds the bottom sheet once, from onCreate, before any cell can open it. Its three rows
     * route to this activity's onClick.
     */
    private void setupBottomSheet() {
        final View sheetView = LayoutInflater.from(activity).inflate(R.layout.layout_bottomsheet_dialog, null);
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(sheetView);
        deleteIcon = bottomSheetDialog.findViewById(R.id.ivdelet);
        detailsIcon = bottomSheetDialog.findViewById(R.id.ivdetails);
        shareIcon = bottomSheetDialog.findViewById(R.id.ivshare);
        deleteText = bottomSheetDialog.findViewById(R.id.txtdelt);
        detailsText = bottomSheetDialog.findViewById(R.id.txtdetails);
        shareText = bottomSheetDialog.findViewById(R.id.txtshare);

        // BottomSheetDialog wraps the content in its own sheet container, so the behavior is taken
        // from sheetView's parent, which exists only after setContentView.
        bottomSheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
        BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A swipe down to the hidden state dismisses the dialog as well.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetDialog.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        };
        bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Returns the sheet to collapsed on every dismissal so the next show starts from
                // the same state.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
        bottomSheetDialog.findViewById(R.id.llDialogdelete).setOnClickListener(this);
        bottomSheetDialog.findViewById(R.id.llDialogDetails).setOnClickListener(this);
        bottomSheetDialog.findViewById(R.id.llDialogshare).setOnClickListener(this);
    }

    /**
     * Creates the interstitial with the ad unit id from resources and starts loading it. Its
     * listener opens the viewer only after the ad is closed.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.main_screen_interstitial_placement));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("");
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                try {
                    // Same launch as the direct path in the grid's click listener, with the full
                    // path list as the extra.
                    Intent intent = new Intent(activity, Full_Screen_Photo_Activity.class);
                    intent.putStringArrayListExtra(AppConstants.EXTRA_IMAGE_PATHS, imagePaths);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Deletes rows in MediaStore's external Files table whose _data column equals the file's
     * canonical path. If none matched and the absolute path differs, as when the path runs through
     * a symbolic link, it retries with the absolute path. If getCanonicalPath throws, both paths
     * are the absolute one, so the retry is skipped.
     */
    public void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        String absolutePath;
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
            absolutePath = file.getAbsolutePath();
        } catch (IOException e) {
            absolutePath = file.getAbsolutePath();
            canonicalPath = absolutePath;
        }
        Uri filesUri = MediaStore.Files.getContentUri("external");
        if (contentResolver.delete(filesUri, "_data=?", new String[]{canonicalPath}) == 0 && !absolutePath.equals(canonicalPath)) {
            contentResolver.delete(filesUri, "_data=?", new String[]{absolutePath});
        }
    }

    /**
     * Checks again that the ad is loaded, shows the loading dialog for 1000 ms, then dismisses it
     * and shows the ad. The Handler is created on the click's UI thread, so the runnable runs
     * there.
     */
    public void showInterstitialThenOpen() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            loadingDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppConstants.dismissDialog(loadingDialog);
                    interstitialAd.show();
                }
            }, 1000);
        }
    }

    /**
     * Collects URIs for the checked positions in the background, then sends them all in one
     * ACTION_SEND_MULTIPLE intent.
     */
    private class ShareImagesTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ArrayList<Uri> shareUris = new ArrayList<>();

        private ShareImagesTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so it stays up until onPostExecute
            // dismisses it.
            progressDialog = new Dialog(
                    My_Album_Activity.this.activity, R.style.CustomDialog);
            this.progressDialog.setContentView(R.layout.custom_progress_dialog);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            shareUris.clear();
        }

        protected Void doInBackground(Void... voids) {
            int i = 0;
            try {
                // Indexes into checkedStates match imagePaths, because initSelectionState sized
                // the array from this list.
                while (i < adapter.checkedStates.length) {
                    if (adapter.checkedStates[i]) {
                        File file = new File(imagePaths.get(i));
                        try {
                            // Uses the FileProvider content URI under the given authority. If
                            // getUriForFile throws, for example for a file outside the provider's
                            // configured roots, it falls back to a file URI.
                            shareUris.add(FileProvider.getUriForFile(My_Album_Activity.this.activity,
                                    "com.galvabex.collage.maker.photo.editor.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            shareUris.add(Uri.fromFile(file));
                        }
                    }
                    i++;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            AppConstants.dismissDialog(progressDialog);
            // The action mode is finished only after every URI is collected, because
            // onDestroyActionMode clears the flags read above.
            if (actionMode != null) {
                actionMode.finish();
            }
            if (shareUris != null) {
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                My_Album_Activity.this.activity.startActivity(intent);
            }
        }
    }

    /**
     * One cell per path. checkedStates, indexed by position, drives the selection overlay and is
     * read by both tasks, and selectedItems holds only the checked positions. initSelectionState
     * must run before setItemChecked or clearSelection, since both arrays start null.
     */
    public class PhotoAdapter extends BaseAdapter {
        public boolean[] checkedStates;
        Activity context;
        private SparseBooleanArray selectedItems;
        LayoutInflater inflater;
        ArrayList<String> paths;

        public PhotoAdapter(Activity activity, ArrayList<String> paths) {
            this.context = activity;

            this.paths = paths;

            this.inflater = LayoutInflater.from(activity);


        }

        public void clearSelection() {

            selectedItems.clear();
            notifyDataSetChanged();
        }

        public void initSelectionState() {
            // Sized from imagePaths, which is the same list as paths here.
            this.checkedStates = new boolean[My_Album_Activity.this.imagePaths.size()];
            this.selectedItems = new SparseBooleanArray();
        }

        /**
         * Checking position 3 sets checkedStates[3] to true and puts key 3 into selectedItems;
         * unchecking it sets false and deletes the key. The grid then redraws to show or hide
         * overlays.
         */
        public void setItemChecked(int position, boolean checked) {
            checkedStates[position] = checked;
            if (checked) {
                selectedItems.put(position, checked);
            } else {
                selectedItems.delete(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the path.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.adapter_myphoto, null, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumbnail = itemView.findViewById(R.id.imageView);
            viewHolder.nameText = itemView.findViewById(R.id.txtimgname);
            viewHolder.moreButton = itemView.findViewById(R.id.imgMore);
            viewHolder.selectedOverlay = itemView.findViewById(R.id.llSelected);

            Glide.with(context).load(paths.get(position)).into(viewHolder.thumbnail);

            // Besides setting the label, this writes the activity's currentFile and fileName and
            // adds the file's length to totalSize.
            currentFile = new File(paths.get(position));
            My_Album_Activity.this.totalSize += currentFile.length();
            fileName = currentFile.getName();
            viewHolder.nameText.setText(fileName);

            // The overlay shows only while an action mode is active and this position is checked.
            // Testing actionMode first keeps checkedStates from being read before the first action
            // mode has created it.
            if ((actionMode == null || !checkedStates[position])) {
                viewHolder.selectedOverlay.setVisibility(View.GONE);
            } else {
                viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
            }

            // The listener captures this cell's position, so the sheet actions later act on the
            // file that was tapped.
            viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    My_Album_Activity.this.showBottomSheet(position);
                    currentPosition = position;
                }
            });
            return itemView;
        }

        /**
         * Groups one cell's thumbnail, name label, more button and selection overlay.
         */
        public class ViewHolder {
            ImageView thumbnail;
            TextView nameText;
            ImageView moreButton;
            RelativeLayout selectedOverlay;

            public ViewHolder() {
            }
        }
    }

    /**
     * Walks the checked positions from last to first and removes the MediaStore rows of each file
     * that still exists. A failure on one file is printed and the loop continues.
     */
    private class DeleteImagesTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        private DeleteImagesTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(My_Album_Activity.this.activity, R.style.CustomDialog);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected Void doInBackground(Void... voids) {
            try {
                for (int i = adapter.checkedStates.length - 1; i >= 0; i--) {
                    if (adapter.checkedStates[i]) {
                        File file = new File(imagePaths.get(i));
                        if (file.exists()) {
                            try {
                                deleteFromMediaStore(My_Album_Activity.this.getContentResolver(), file);
                                // notifyDataSetChanged must run on the UI thread, so it is posted
                                // from the background loop.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Dismisses the progress dialog and ends the action mode before the restart below.
            super.onPostExecute(aVoid);

            AppConstants.dismissDialog(progressDialog);

            if (actionMode != null) {
                actionMode.finish();
            }
            adapter.notifyDataSetChanged();
            // The grid is rebuilt by restarting this activity with no transition. The same intent
            // is reused, so EXTRA_AD_PENDING and any other extras carry over to the new instance.
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llDialogDetails:

                shareText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                detailsText.setTextColor(getResources().getColor(R.color.Button_Selected_Color));
                deleteText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                shareIcon.setColorFilter(activity.getResources().getColor(R.color.transparent));
                detailsIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Selected_Color));
                deleteIcon.setColorFilter(activity.getResources().getColor(R.color.transparent));

                // Shows the file's name, its size formatted by AppConstants.formatSize, and its
                // absolute path, with a close button that dismisses the dialog.
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_for_album_detail);

                final File currentFile = new File(imagePaths.get(currentPosition));
                totalSize = currentFile.length();
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText(currentFile.getName());

                TextView txtSize = (TextView) dialog.findViewById(R.id.txtSize);
                txtSize.setText(AppConstants.formatSize(totalSize));

                TextView txtPath = (TextView) dialog.findViewById(R.id.txtPath);
                txtPath.setText(currentFile.getAbsolutePath());

                dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.dismissDialog(dialog);
                    }
                });

                dialog.show();
                break;

            case R.id.llDialogdelete:
                shareText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                detailsText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                deleteText.setTextColor(getResources().getColor(R.color.Button_Selected_Color));
                shareIcon.setColorFilter(activity.getResources().getColor(R.color.transparent));
                detailsIcon.setColorFilter(activity.getResources().getColor(R.color.transparent));
                deleteIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Selected_Color));

                // Builds a confirmation that cannot be cancelled, so only Yes or No closes it.
                // hideBottomSheet runs right after show, before the user answers.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                builder.setMessage("Are you sure want to delete this image?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On Yes, removes the file's MediaStore rows if it exists, then restarts
                        // the activity with its own intent and no transition, as DeleteImagesTask
                        // does.
                        File file = new File(imagePaths.get(currentPosition));
                        if (file.exists()) {
                            deleteFromMediaStore(getContentResolver(), file);
                        }
                        adapter.notifyDataSetChanged();
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                        return;

                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setCancelable(false);
                builder.show();
                break;

            case R.id.llDialogshare:
                shareIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Selected_Color));
                detailsIcon.setColorFilter(activity.getResources().getColor(R.color.transparent));
                deleteIcon.setColorFilter(activity.getResources().getColor(R.color.transparent));

                shareText.setTextColor(getResources().getColor(R.color.Button_Selected_Color));
                detailsText.setTextColor(getResources().getColor(R.color.white));
                deleteText.setTextColor(getResources().getColor(R.color.white));
                // Shares the single file through a FileProvider URI, with AppConstants.SHARE_TEXT
                // as EXTRA_TEXT, through a chooser titled "Share Image". Unlike ShareImagesTask,
                // there is no catch around getUriForFile here.
                File file = new File(imagePaths.get(currentPosition));
                shareUri = FileProvider.getUriForFile(activity,
                        "com.galvabex.collage.maker.photo.editor.provider", file);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setData(Uri.parse(""));
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                break;


            default:
                return;
        }
        hideBottomSheet();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        setupToolbar();
        setupBottomSheet();
        // Ads and their loading dialog are set up only when the caller did not pass EXTRA_AD_PENDING
        // as true; otherwise both stay null.
        if (!getIntent().getBooleanExtra(AppConstants.EXTRA_AD_PENDING, false)) {
            loadingDialog = new SpotsDialog(My_Album_Activity.this, "Showing Ads...", R.style.Custom);
            loadInterstitialAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadImages();
    }
}
