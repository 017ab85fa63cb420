/*
 * Lets the user pick one regular file from the public Movies directory and saves its name under
 * the "movie" key for the dream service to play. onCreate starts an interstitial ad load. It then
 * calls makeList directly when read permission is already held, or waits for
 * onRequestPermissionsResult to report a grant. makeList fills sItems and the single-choice list
 * in the same sorted order, so a checked row position indexes sItems directly in onClickOk.
 * getCurrent is the shared reader, also called from the dream service with an application context.
 */
package asia.remix.daydreammoviefree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Daydream screen saver setting ( make movie selection screen) (FREE)
 */
@SuppressWarnings("ConstantConditions")
public class ConfigActivity extends Activity {

    /**
     * Also serves as the SharedPreferences file name in getPref and setPref, so renaming it loses
     * every saved selection.
     */
    private static final String TAG = "ConfigActivity";
    private static final String PREF_KEY = "movie";
    private ListView listView;
    /**
     * File names in the same order as the list rows; null until makeList gets past its early
     * exits.
     */
    private String[] sItems;
    /**
     * Application context, used for preference access so reads and writes go to the same file the
     * dream service reads.
     */
    private Context context;
    private InterstitialAd interstitialAd;

    // load interstitial
    private void loadInterstitial() {
        // A new request is built only when no ad is pending or already waiting; otherwise a toast
        // is shown and nothing is requested.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("f66cb9ef")
                    .build();
            interstitialAd.loadAd(adRequest);

        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
        }
    }

    // AdListener
    private class MyAdListener extends AdListener{
        @Override
        public void onAdLoaded() {
            Log.d(TAG, "●AdListener.onAdLoaded()");
            // Shows the interstitial as soon as it finishes loading, with no user action needed.
            interstitialAd.show();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.d(TAG, "●AdListener.onAdFailedToLoad()");
        }

        @Override
        public void onAdClosed() {
            Log.d(TAG, "●AdListener.onAdClosed()");
        }
    }

    /**
     * Get a value from a common setting file
     * @param context Context
     * @param key key
     * @param defStr Default string
     * @return string
     */
    public static String getPref(Context context, String key, String defStr) {
        // getString returns defStr when the key has never been written to this private file.
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return sp.getString(key, defStr);
    }

    /**
     * Save values to a common setting file
     * @param context Context
     * @param key key
     * @param val value
     */
    public static void setPref(Context context, String key, String val) {
        SharedPreferences sp = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, val);
        // commit writes synchronously, so the value is stored before onClickOk calls finish.
        editor.commit();
    }

    /**
     * Get the registered movie file name
     */
    public static String getCurrent(Context context, String defStr) {
        // Returns defStr until OK has been pressed with a row checked; the stored value is a bare
        // file name, not a path.
        return getPref(context, PREF_KEY, defStr);
    }

    // Click on OK
    @SuppressWarnings("unused")
    public void onClickOk(View v) {
        // Save movie selection status
        int pos = listView.getCheckedItemPosition();
        // getCheckedItemPosition gives -1 when no row is checked, so nothing is saved and the
        // previous choice stays.
        if (pos >= 0 && pos < sItems.length) {
            String fileName = sItems[pos];
            setPref(context, PREF_KEY, fileName);
        }
        finish();
    }

    // Click on CANCEL
    @SuppressWarnings("unused")
    public void onClickCancel(View v) {
        finish();
    }

    // Make movie selection screen
    private void makeList() {
        // get movie directory
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // A null directory means the Movies folder cannot be resolved, so the activity closes with
        // the permission message.
        if (dir == null) {
            Toast.makeText(this, R.string.msgPermitStorageReadable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Get a list of files
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read.
        if (files == null) {
            Toast.makeText(this, R.string.msgRequireFileMovie, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        List<File> regularFiles = new ArrayList<>();
        for (File f : files) {
            // Subdirectories are skipped because the dream service resolves only names directly
            // inside Movies.
            if (f.isFile()) {
                regularFiles.add(f);
            }
        }

        if (1 > regularFiles.size()) {
            Toast.makeText(this, R.string.msgRequireFileMovie, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // sort
        Collections.sort(regularFiles, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                String name1 = file1.getName();
                String name2 = file2.getName();
                // String.compareTo is case-sensitive, so "Zoo.mp4" sorts before "alpha.mp4".
                return name1.compareTo(name2);
            }
        });

        // Set it in list
        sItems = new String[regularFiles.size()];
        for (int i = 0; i < regularFiles.size(); i++) {
            sItems[i] = regularFiles.get(i).getName(); // 表示用
        }

        // Pack in list
        this.listView = findViewById(R.id.listView);
        ArrayAdapter<String > adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, sItems);
        listView.setAdapter(adapter);

        // Initial selection
        String current = getCurrent(context, "sample.mp4");
        // Matching ignores case, so a saved "SAMPLE.MP4" still checks a "sample.mp4" row; if
        // nothing matches, no row starts checked.
        for (int i = 0; i < regularFiles.size(); i++) {
            if (current.equalsIgnoreCase(sItems[i])) {
                listView.setItemChecked(i, true);
            }
        }
     }

    // onCreate()
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configure);
        Log.d(TAG, "★onCreate()");

        this.context = getApplicationContext();

        // interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new MyAdListener());
        // The ad load starts before the permission check, so it runs even when the list is never
        // built.
        loadInterstitial();

        // Permission check
        if (isPermitStorage(REQUEST_PERMIT_STORAGE_READ)) {
            makeList();
        }
    }

    /**
     * Check for read permit storage
     * @return true : you have storage permission
     */
    private final int REQUEST_PERMIT_STORAGE_READ = 2000;
    public boolean isPermitStorage(int requestCode) {
        // No permission check below API 23.
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            return true;
        }

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {

            // Request permission
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Both branches send the same request with the same request code; the other branch
                // only adds a toast first.
                android.support.v4.app.ActivityCompat
                        .requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                requestCode); //yes, no

            } else {
                Toast.makeText(this, R.string.msgPermitStorageReadable, Toast.LENGTH_SHORT).show();
                android.support.v4.app.ActivityCompat
                        .requestPermissions(this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                requestCode); // only yes
            }

            // False tells onCreate not to build the list yet; the user's answer arrives in
            // onRequestPermissionsResult.
            return false;
        }
    }

    // onRequestPermissionsResult()
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        // An empty grantResults means the request was interrupted, which is handled like a denial:
        // toast and close.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_PERMIT_STORAGE_READ) {
                makeList();
            }
        } else {
            Toast.makeText(this, R.string.msgPermitStorageReadable, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

}
