/*
 * Shows one sticker pack's details, puts its download behind a rewarded video ad, then downloads
 * the pack's zip with a progress dialog and unpacks it into app-private storage. A download tap
 * goes from btnDownload to startDownload. That method shows a loaded ad, downloads directly if the
 * ad failed to load, or shows a spinner until onRewardedVideoAdLoaded calls it again. After a
 * fully watched video, onRewardedVideoAdClosed builds the progress dialog and runs DownloadTask,
 * whose onPostExecute hands off to ExtractTask and ZipExtractor. The dialog views, downloadTask
 * and zipDirectory are fields shared by UI callbacks and these background tasks.
 */
package com.galvabex.collage.maker.photo.editor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dmax.dialog.SpotsDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Sticker_Download_From_Server_Activity extends AppCompatActivity implements RewardedVideoAdListener {

    Activity activity = this;
    TextView stickerNameText;
    TextView stickerSizeText;
    /**
     * Replaced on every start; the cancel handlers read this field when tapped, not when they are
     * attached.
     */
    DownloadTask downloadTask;

    ImageView stickerBannerView;
    Button downloadButton;
    Button applyButton;
    String stickerDirectoryName;
    /**
     * Index into AppConstants.cachedItems; bindViews reads the name, description and banner at
     * this index, so it must be a valid position.
     */
    int stickerPosition;
    /**
     * One fixed path for the downloaded archive, so each download overwrites the previous one and
     * ExtractTask always reads from this same file.
     */
    String downloadedZipPath = Environment.getExternalStorageDirectory() + "/DownloadedZip";
    /**
     * Recreated on every start; the done and cancel handlers dismiss whichever dialog this field
     * holds at tap time.
     */
    Dialog progressDialog;

    /**
     * These are looked up in the dialog's layout each time a dialog is built, so they always point
     * at the current dialog's views.
     */
    LinearLayout progressLayout;
    LinearLayout doneLayout;
    ProgressBar progressBar;
    TextView progressText;
    TextView cancelText;
    Button doneButton;
    TextView downloadedText;
    RelativeLayout blurLayout;

    // ad
    private RewardedVideoAd rewardedAd;
    /**
     * Set by onRewardedVideoCompleted and not reset in this class, so after one completed video
     * every later ad close also starts a download.
     */
    private boolean rewardEarned = false;
    /**
     * Once true, startDownload skips the ad whenever none is loaded and downloads straight away.
     */
    private boolean rewardAdFailedToLoad = false;
    /**
     * Shown while the user waits for an ad; its showing state tells onRewardedVideoAdLoaded that a
     * download tap is pending.
     */
    SpotsDialog spinnerDialog;


    /**
     * The intent extras must be read before bindViews, which needs stickerPosition. The ad
     * listener is attached before the first load so load callbacks reach this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_download);
        spinnerDialog = new SpotsDialog(Sticker_Download_From_Server_Activity.this, "Showing Rewarded Video Ads...", R.style.Custom);
        Intent intent = getIntent();
        stickerDirectoryName = intent.getStringExtra("stickerdirectoryname");
        stickerPosition = intent.getIntExtra("stickerDirectoryposition", 4);
        bindViews();
        setupToolbar();
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();

    }

    @Override
    protected void onDestroy() {
        rewardedAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Needs zipDirectory from an earlier DownloadTask run. The trailing slash matters because
     * ZipExtractor joins targetDir and entry names by plain string concatenation, and the
     * canonical path matches the canonical entry paths it compares against.
     */
    public void extractZip() throws IOException {
        new ExtractTask().execute(downloadedZipPath, zipDirectory.getCanonicalPath() + "/");
    }

    /**
     * Checks connectivity only; the ad gate and the progress dialog are handled in startDownload.
     */
    public void btnDownload(View v) {
            if (ColorUtils.isNetworkAvailable(this)) {
                startDownload();
            } else {
                Toast.makeText(this, "Please check your internet connection !", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Returns RESULT_OK with an empty intent, so the result carries no data beyond the result
     * code.
     */
    public void btnApply(View v) {
        try {
            Intent intent = new Intent();
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindViews(){
        stickerNameText = (TextView)findViewById(R.id.txtstickername);
        stickerSizeText = (TextView)findViewById(R.id.txtstickerSize);

        downloadButton = (Button)findViewById(R.id.btnDownloadSticker);
        applyButton = (Button)findViewById(R.id.btnApplySticker);

        stickerBannerView = (ImageView) findViewById(R.id.Sticker_Banner_Imageview);
        stickerNameText.setText(AppConstants.cachedItems.get(stickerPosition).getStickerName());
        stickerSizeText.setText(AppConstants.cachedItems.get(stickerPosition).getStickerDescription());
        stickerBannerView.setImageResource(AppConstants.cachedItems.get(stickerPosition).getStickerBanner());

    }

    /**
     * The action bar title is cleared and a text view inside the toolbar shows the title; the up
     * arrow is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        toolbarTitle.setText("Stickers");
    }

    //AdMethods
    private void loadRewardedAd() {
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(getResources().getString(R.string.sticker_download_revered_video),
                    new AdRequest.Builder().build());

        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {

        // A showing spinner means a download tap arrived with no ad ready. Dismissing it and
        // calling startDownload again finds the ad loaded and shows it. Without a pending tap the
        // ad just stays loaded.
        if (spinnerDialog.isShowing()) {
            spinnerDialog.dismiss();
            startDownload();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Builds the same progress dialog as the no-ad branch of startDownload, but only after a
        // completed video. The next ad is loaded in either case.
        if (rewardEarned) {
            progressDialog = new Dialog(activity, R.style.Custom_Dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progrees1);

            WindowManager.LayoutParams param = progressDialog.getWindow().getAttributes();
            param.gravity = Gravity.CENTER;
            progressDialog.show();
            blurLayout = activity.findViewById(R.id.blur_layout);

            blurLayout.setVisibility(View.VISIBLE);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            if (!progressDialog.isShowing())
                progressDialog.show();


            progressLayout = progressDialog.findViewById(R.id.llProgress);
            doneLayout = progressDialog.findViewById(R.id.llDone);
            progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            progressText = (TextView) progressDialog.findViewById(R.id.txtProgress);
            cancelText = (TextView) progressDialog.findViewById(R.id.txtCancel);
            doneButton = progressDialog.findViewById(R.id.txtDone);
            downloadedText = progressDialog.findViewById(R.id.txtDownloadedText);


            // Stays indeterminate until DownloadTask.onPreExecute switches it to percentages.
            progressBar.setIndeterminate(true);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // running turns false only through stopDownload. The first tap cancels the
                        // task and flags the copy loop, and onCancelled then closes the dialog
                        // through onPostExecute.
                        if(downloadTask.running){
                            downloadTask.cancel(true);
                            downloadTask.stopDownload();
                        }else{
                            AppConstants.dismissDialog(progressDialog);
                            blurLayout.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }

                }
            });


            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConstants.dismissDialog(progressDialog);
                    blurLayout.setVisibility(View.GONE);
                }
            });





            // A new task is created each time because an AsyncTask instance can execute only once.
            downloadTask = new DownloadTask();
            downloadTask.execute();
        }
        loadRewardedAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {


    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (spinnerDialog.isShowing()){
            spinnerDialog.dismiss();
        }
        // From here on startDownload downloads without an ad whenever none is loaded.
        rewardAdFailedToLoad = true;
    }

    @Override
    public void onRewardedVideoCompleted() {
        // A completed video, not onRewarded, is what unlocks the download in
        // onRewardedVideoAdClosed.
        rewardEarned = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int menuItemId = menuItem.getItemId();

        if (menuItemId != android.R.id.home){
            return super.onOptionsItemSelected(menuItem);
        }

        finish();
        return true;
    }

    /**
     * Assigned in DownloadTask's background step and read later by extractZip.
     */
    File zipDirectory;

    /**
     * Downloads the pack's zip to downloadedZipPath with percentage progress, then reports
     * success, failure or cancellation in the dialog and starts extraction on success.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Volatile because stopDownload writes it on the UI thread while the copy loop reads it on
         * the background thread.
         */
        private volatile boolean running = true;
        int contentLength;
        /**
         * "true" only when the copy reached end of stream without a stop. It stays empty when the
         * length is not positive, and onPostExecute treats that as failure.
         */
        String status = "";

        @Override
        protected void onPreExecute() {
            progressBar.setIndeterminate(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // If the name matches any cached item's directory name, files go into a folder named
            // "stickers"; otherwise the name itself is the folder. The URL still uses the original
            // name.
            String directoryName = stickerDirectoryName;

            for (int i = 0; i < AppConstants.cachedItems.size(); i++) {
                if (directoryName.equals(AppConstants.cachedItems.get(i).getStickerDirectoryName())) {
                    directoryName = "stickers";
                    break;
                }
            };

            // Lives under app-private files storage; mkdir creates only this last folder level.
            zipDirectory = new File(String
                    .valueOf(getFilesDir() ), directoryName);
            if (!zipDirectory.exists()) {
                zipDirectory.mkdir();
            }
            try {
                // The URL is the base from AppConstants.downloadUrl plus the directory name plus
                // ".zip", so a name "love" requests ".../love.zip".
                URL url = new URL(AppConstants.downloadUrl("http://stickers.example/ARM/app/PhotoCollagePhotoEditor/StickersZip/")+stickerDirectoryName+".zip");
                Log.d("DownloadUrl",""+url);
                URLConnection connection = url.openConnection();
                // This connection is used only for the length; url.openStream below opens a second
                // connection to read the body.
                connection.connect();

                // this will be useful so that you can show a tipical 0-100% progress bar
                contentLength = connection.getContentLength();
                Log.d("lenghtOfFile",""+contentLength);

                // A server that sends no length (-1) skips the copy entirely, leaving status
                // empty.
                if (contentLength > 0){
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(downloadedZipPath);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;

                    // A cancel stops the copy, and a stopped copy is not a finished download.
                    while (running && (count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / contentLength));
                        output.write(data, 0, count);
                    }

                    output.close();
                    input.close();
                    // Tells apart a loop that ended at end of stream from one ended by
                    // stopDownload.
                    status = running ? "true" : "false";
                }


            } catch (Exception e) {
                // Any network or file error marks the download as failed.
                status = "false";

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressBar.setProgress(values[0]);
            progressText.setText(values[0]+" %");

        }

        /**
         * After cancel(true) AsyncTask calls this instead of onPostExecute. Forwarding gives one
         * cleanup path, and stopDownload has already cleared running, so the dismiss branch runs.
         */
        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            onPostExecute(aVoid);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setIndeterminate(true);
            progressText.setVisibility(View.GONE);
            // running still true means the task ended by itself, successfully or not; false means
            // the user cancelled.
            if (running){
                if (status.equals("true")) {
                    cancelText.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    doneLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelText.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    doneLayout.setVisibility(View.VISIBLE);
                    downloadedText.setText("Some Issue In Download! Try Again.");
                }
            }else {
                AppConstants.dismissDialog(progressDialog);
                blurLayout.setVisibility(View.GONE);
            }
            // Extraction starts only on success; a stopped copy has status "false".
            if (status.equalsIgnoreCase("true")){
                try {
                    extractZip();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        public void stopDownload() {
            running = false;
        }

    }

    /**
     * Unpacks every entry of the zip into targetDir, creating folders as needed and skipping
     * entries that resolve outside it. targetDir must end with a separator because paths are built
     * by concatenation.
     */
    public class ZipExtractor {

        private String zipPath;
        private String targetDir;

        public ZipExtractor(String zipPath, String targetDir) {
            this.zipPath = zipPath;
            this.targetDir = targetDir;
            // Creates the target folder itself, since an empty relative path resolves to
            // targetDir.
            ensureDirectory("");
        }

        /**
         * path is relative to targetDir; mkdirs also creates any missing parent folders.
         */
        private void ensureDirectory(String path) {
            File dir = new File(targetDir + path);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
        }

        public void unzip() throws IOException {
            try {

                FileInputStream fis = new FileInputStream(zipPath);
                ZipInputStream zis = new ZipInputStream(fis);
                ZipEntry ze = null;
                while ((ze = zis.getNextEntry()) != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName());

                    File zipfile = new File(targetDir, ze.getName());

                    // The canonical form resolves ".." segments, so an entry named "../x.png"
                    // lands beside the target folder and fails the prefix check.
                    String filePath = zipfile.getCanonicalPath();

                    // skip entries that would be written outside the target directory
                    if (!filePath.startsWith(targetDir)){
                        // The entry's data is left unread; the next getNextEntry moves past it.
                        Log.d("SecurityException","");
                    }else {
                        if (ze.isDirectory()) {
                            ensureDirectory(ze.getName());
                        } else {
                            // An archive may list files without their folders' own entries.
                            zipfile.getParentFile().mkdirs();
                            // This concatenated path is the same file as zipfile as long as
                            // targetDir ends with a separator.
                            FileOutputStream fout = new FileOutputStream(targetDir + ze.getName());
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = zis.read(buffer)) != -1) {
                                fout.write(buffer, 0, len);
                            }
                            fout.close();
                            zis.closeEntry();
                        }
                    }
                }
                zis.close();
            } catch (Exception e) {
                // The error is logged and rethrown so ExtractTask reports failure.
                Log.e("Decompress", "unzip", e);
                throw e;
            }
        }

    }


    /**
     * Runs ZipExtractor off the UI thread; the first parameter is the zip path and the second is
     * the target folder.
     */
    private class ExtractTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            String zipPath = params[0];
            String targetPath = params[1];


            try {
                ZipExtractor extractor = new ZipExtractor(zipPath, targetPath);
                extractor.unzip();
            } catch (Exception e) {
                // Any failure, including a failed target folder lookup inside unzip, is reported
                // as false.
                return false;
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // A failed extraction keeps the download button for another try.
            if (!result) {
                downloadedText.setText("Some Issue In Download! Try Again.");
                return;
            }
            // Success swaps the download button for apply, which returns the result to the caller.
            downloadButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);



        }
    }

    /**
     * Picks one of three paths: show a loaded ad, download at once after a failed ad load, or show
     * the spinner and wait for the ad to load.
     */
    public void startDownload(){
        if(rewardedAd.isLoaded()){
            rewardedAd.show();
        }
        else if(rewardAdFailedToLoad) {
            // No ad is available, so the progress dialog and download start without the reward
            // step, using the same dialog setup as onRewardedVideoAdClosed.
            progressDialog = new Dialog(activity, R.style.Custom_Dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.layout_progrees1);
            WindowManager.LayoutParams param = progressDialog.getWindow().getAttributes();
            param.gravity = Gravity.CENTER;
            progressDialog.show();
            blurLayout = activity.findViewById(R.id.blur_layout);
            blurLayout.setVisibility(View.VISIBLE);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            if (!progressDialog.isShowing())
                progressDialog.show();

            progressLayout = progressDialog.findViewById(R.id.llProgress);
            doneLayout = progressDialog.findViewById(R.id.llDone);
            progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            progressText = (TextView) progressDialog.findViewById(R.id.txtProgress);
            cancelText = (TextView) progressDialog.findViewById(R.id.txtCancel);
            doneButton = progressDialog.findViewById(R.id.txtDone);
            downloadedText = progressDialog.findViewById(R.id.txtDownloadedText);
            progressBar.setIndeterminate(true);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if(downloadTask.running){
                            downloadTask.cancel(true);
                            downloadTask.stopDownload();
                        }else{
                            AppConstants.dismissDialog(progressDialog);
                            blurLayout.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConstants.dismissDialog(progressDialog);
                    blurLayout.setVisibility(View.GONE);
                }
            });
            downloadTask = new DownloadTask();
            downloadTask.execute();
        }else {
            // Waiting for the ad. A successful load resumes through onRewardedVideoAdLoaded; a
            // failed load only dismisses the spinner, so the user must tap download again.
            spinnerDialog.show();
        }
    }
}
