/*
 * Drives the dream service the way the system starts it. First it finds the service through its
 * intent action and binds it, then it attaches it through the binder. It catches the DreamActivity
 * intent that the attach sends to the dream manager and builds that activity. Each test then
 * checks the window, the banner or the VideoView that the service set up. The chosen movie comes
 * from the same preference the settings screen writes. Playback is traced by firing the
 * VideoView's prepared and completion listeners by hand.
 */
package asia.remix.daydreammoviefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;
import android.view.WindowManager;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Starts the dream as the system does: bound, attached, its DreamActivity created, then detached.
 */
@RunWith(RobolectricTestRunner.class)
public class DreamServiceMovieFreeTest {

    /**
     * Prefix of a raw-resource URI for this package; the tests append the resource id, so
     * R.raw.sample with id 42 would give ".../42".
     */
    private static final String RAW = "android.resource://asia.remix.daydreammoviefree/";
    /**
     * Set only by the dream manager registered in setUp, and checked after attach.
     */
    private Intent dreamActivityIntent;
    private DreamServiceMovieFree dream;
    private IDreamService binder;
    private ServiceInfo info;

    @Before
    public void setUp() {
        // The host's dream manager, which starts the dream's window.
        ShadowServiceManager.addBinderService("dreams", IDreamManager.class, new IDreamManager.Default() {
            @Override
            public void startDreamActivity(Intent intent) {
                dreamActivityIntent = intent;
            }
        });
    }

    private ShadowVideoView startDream() throws Exception {
        // The system finds the dream by its action, then binds it.
        info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent(DreamService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0).serviceInfo;
        Intent intent = new Intent(DreamService.SERVICE_INTERFACE).setClassName(info.packageName, info.name);
        assertEquals(DreamServiceMovieFree.class.getName(), info.name);
        dream = Robolectric.buildService(DreamServiceMovieFree.class, intent).create().get();
        binder = IDreamService.Stub.asInterface(dream.onBind(intent));
        // The flags passed here are both false; the callback ignores its result.
        binder.attach(new Binder(), false, false, new IRemoteCallback.Stub() {
            @Override
            public void sendResult(Bundle data) {
            }
        });
        // Attach does its work through the main looper; until it idles, the dream manager has not
        // received the activity intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dreamActivityIntent);
        // Creating the DreamActivity gives the dream its window; the second idle lets the work it
        // posts finish before views are looked up.
        Robolectric.buildActivity(DreamActivity.class, dreamActivityIntent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((VideoView) dream.findViewById(R.id.videoView));
    }

    private static File movie(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    @Test
    public void startShowsLayoutFullScreenAndRequestsBanner() throws Exception {
        startDream();
        assertEquals(Manifest.permission.BIND_DREAM_SERVICE, info.permission);
        assertEquals(new ComponentName(dream, ConfigActivity.class),
                DreamService.getDreamMetadata(dream, info).settingsActivity);
        assertFalse(dream.isInteractive());
        assertTrue((dream.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(dream.findViewById(R.id.videoView));
        assertTrue(dream.findViewById(R.id.adView) instanceof AdView);
        // One log line from the banner means it was asked to load once and has not yet been
        // destroyed.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test
    public void playsChosenMovieOncePrepared() throws Exception {
        File file = movie("clip.mp4");
        ConfigActivity.setPref(RuntimeEnvironment.getApplication(), "movie", "clip.mp4");
        ShadowVideoView video = startDream();
        // The path is the file's absolute path under Movies, built from the saved name.
        assertEquals(file.toString(), video.getVideoPath());
        // Playback waits for the prepared callback, so it must not have started yet.
        assertNotEquals(ShadowVideoView.START, video.getCurrentVideoState());
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void missingMoviePlaysBundledSample() throws Exception {
        ShadowVideoView video = startDream();
        // With nothing saved, the default name "sample.mp4" is looked for in Movies and reported
        // missing.
        assertEquals(dream.getString(R.string.msgFileNotFound, "sample.mp4"), ShadowToast.getTextOfLatestToast());
        assertEquals(RAW + R.raw.sample, video.getVideoURIString());
        InputStream in = dream.getContentResolver().openInputStream(Uri.parse(video.getVideoURIString()));
        // Reading one byte shows that the fallback URI resolves to a real, non-empty resource.
        assertTrue(in.read() >= 0);
    }

    @Test
    public void loopsThroughClipAndRereadsChoiceUntilStopped() throws Exception {
        movie("first.mp4");
        File second = movie("second.mp4");
        ConfigActivity.setPref(RuntimeEnvironment.getApplication(), "movie", "first.mp4");
        ShadowVideoView video = startDream();
        // Finishing the movie switches to the bundled ad clip.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(RAW + R.raw.ad, video.getVideoURIString());
        // The choice is changed while the ad plays; the next completion must pick it up instead of
        // replaying "first.mp4".
        ConfigActivity.setPref(RuntimeEnvironment.getApplication(), "movie", "second.mp4");
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(second.toString(), video.getVideoPath());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(RAW + R.raw.ad, video.getVideoURIString());

        // Detaching through the binder ends the dream; the idle lets the posted stop reach the
        // video.
        binder.detach();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }
}
