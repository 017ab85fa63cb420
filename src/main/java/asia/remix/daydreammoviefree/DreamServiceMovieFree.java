/*
 * Full-screen, non-interactive dream that plays the movie chosen in ConfigActivity with a banner
 * ad on screen. Playback alternates without end: VideoEndListener loads the bundled ad clip and
 * hands completion to VideoEndAdListener, which reloads the chosen movie and hands completion
 * back. Each new source starts playing through VideoPreparedListener once it is prepared. When the
 * chosen file is missing from the Movies directory, a toast names it and the bundled sample clip
 * plays instead. onDreamingStopped stops playback and destroys the banner.
 */
package asia.remix.daydreammoviefree;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.service.dreams.DreamService;
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/**
 * DreamService free version
 */
public class DreamServiceMovieFree extends DreamService {

    private static final String TAG = "DreamServiceMovieFree";
    private VideoView videoView;
    /**
     * Both completion listeners are created once and kept in fields so each can install the other.
     */
    private VideoEndListener videoEndListener;
    private VideoEndAdListener videoEndAdListener;

    // onAttachedToWindow()
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Non-interactive, so user input ends the dream rather than reaching the views.
        setInteractive(false);
        setFullscreen(true);
        setContentView(R.layout.dream_service);
        Log.d(TAG, "●onAttachedToWindow()");
    }

    // onDreamingStarted()
    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        Log.d(TAG, "●onDreamingStarted()");

        // adView
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("f66cb9ef")
                .build();
        adView.loadAd(adRequest);

        // videView
        this.videoView = findViewById(R.id.videoView);
        // setVideoPath and setVideoURI only prepare a source; playback begins in this listener.
        videoView.setOnPreparedListener(new VideoPreparedListener());

        // video end Listener
        this.videoEndListener = new VideoEndListener();
        this.videoEndAdListener = new VideoEndAdListener();
        videoView.setOnCompletionListener(videoEndListener);

        // set up a movie file
        Context context = getApplicationContext();
        // Same preference ConfigActivity writes; "sample.mp4" is used when nothing has been saved.
        String path = ConfigActivity.getCurrent(context, "sample.mp4");

        // read from storage
        File file = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), path);
        // Example: a saved "trip.mp4" resolves to Movies/trip.mp4; if that file was deleted after
        // selection, the raw sample plays.
        if (file.exists()) {
            videoView.setVideoPath(file.toString());

        } else {
            // movie not found
            String format = getResources().getString(R.string.msgFileNotFound);
            String msg = String.format(format, file.getName());
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

            // read from raw resource
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sample);
            videoView.setVideoURI(uri);
        }

    }

    /**
     * VideoPreparedListener
     */
    class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.d(TAG, "●VideoPreparedListener.onPrepared()");
            // Runs after every source change, so both the movie and the ad clip start here.
            videoView.start();
        }
    }

    /**
     * VideoEndListener
     * Play ads just ends playing movie files
     */
    class VideoEndListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.d(TAG, "●VideoEndListener.onCompletion()");

            // The listener swap comes before the new URI so the ad's completion reaches
            // VideoEndAdListener rather than this listener again.
            videoView.setOnCompletionListener(videoEndAdListener);
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ad);
            videoView.setVideoURI(uri);
        }
    }

    /**
     * VideoEndAdListener
     * When an ad finishes playing it returns to the first movie
     */
    class VideoEndAdListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.d(TAG, "●VideoEndListener.onCompletion()");

            // Switching back first makes the next movie end trigger the ad again; the preference
            // is re-read here, so a new choice takes effect after an ad.
            videoView.setOnCompletionListener(videoEndListener);
            // set up a movie file
            Context context = getApplicationContext();
            String path = ConfigActivity.getCurrent(context, "sample.mp4");

            // read from storage
            File file = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), path);
            if (file.exists()) {
                videoView.setVideoPath(file.toString());

            } else {
                // movie not found
                String format = getResources().getString(R.string.msgFileNotFound);
                String msg = String.format(format, file.getName());
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                // read from raw resource
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sample);
                videoView.setVideoURI(uri);
            }
        }
    }

    // onDreamingStopped()
    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();
        Log.d(TAG, "●onDreamingStopped()");
        // videoView is set in onDreamingStarted, which the dream lifecycle runs before this.
        videoView.stopPlayback();
        ((AdView) findViewById(R.id.adView)).destroy();
    }

    // onDetachedFromWindow()
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "●onDetachedFromWindow()");
    }

}
