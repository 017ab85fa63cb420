/*
 * Checks the settings screen that lists the public Movies folder and stores the chosen file name.
 * Each test creates files in that folder, opens the activity with Robolectric's full lifecycle,
 * then reads the list, toasts, preferences or log lines that result. Storage permission is granted
 * before each test, so a test that needs it denied must deny it after setUp. The interstitial ad
 * library in this build logs its calls and posts each load to the main thread, which the last test
 * counts on.
 */
package asia.remix.daydreammoviefree;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * Opens the settings screen as the system's Daydream settings does.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * One Robolectric application serves every helper below, so preferences written through it are
     * the ones the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

    @Before
    public void setUp() {
        // Without this grant the activity asks for permission and shows an empty list, as the
        // permission test shows.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
    }

    /**
     * Creates empty files only; the activity lists names, so their content does not matter.
     */
    private void put(String... names) throws IOException {
        movies.mkdirs();
        for (String name : names) {
            new File(movies, name).createNewFile();
        }
    }

    private ConfigActivity open() {
        // setup() drives create, start and resume, so the returned activity has already filled its
        // list.
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    private static ListView list(ConfigActivity activity) {
        return activity.findViewById(R.id.listView);
    }

    /**
     * Reads the adapter's items in list order, which is the order the activity sorted them into.
     */
    private static String[] items(ListView listView) {
        String[] items = new String[listView.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) listView.getItemAtPosition(i);
        }
        return items;
    }

    @Test
    public void listsRegularFilesSortedWithChoiceChecked() throws IOException {
        // The folder created next must not appear, so only regular files are listed.
        put("B.mp4", "a.mp4", "Sample.MP4");
        new File(movies, "folder").mkdirs();
        ListView listView = list(open());
        // The order is by character code, so capitals come first: 'B' (66) < 'S' (83) < 'a' (97).
        assertArrayEquals(new String[]{"B.mp4", "Sample.MP4", "a.mp4"}, items(listView));
        // No choice has been saved, yet "Sample.MP4" is checked: the default name "sample.mp4" is
        // matched without regard to case.
        assertEquals(1, listView.getCheckedItemPosition());

        ConfigActivity.setPref(app, "movie", "A.MP4");
        // "A.MP4" also matches without regard to case, here against "a.mp4" at index 2.
        assertEquals(2, list(open()).getCheckedItemPosition());
    }

    @Test
    public void okSavesCheckedNameAndCancelSavesNothing() throws IOException {
        put("a.mp4", "b.mp4");
        ConfigActivity activity = open();
        activity.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
        // Neither file matches the default name, and pressing OK unchanged leaves the preference
        // unset.
        assertNull(ConfigActivity.getPref(app, "movie", null));

        activity = open();
        list(activity).setItemChecked(1, true);
        activity.findViewById(R.id.buttonCancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(ConfigActivity.getPref(app, "movie", null));

        activity = open();
        list(activity).setItemChecked(1, true);
        activity.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("b.mp4", ConfigActivity.getCurrent(app, "sample.mp4"));
        // Reads the raw store directly: file "ConfigActivity", private mode 0, key "movie".
        assertEquals("b.mp4", app.getSharedPreferences("ConfigActivity", 0).getString("movie", null));
    }

    @Test
    public void closesWhenMoviesIsMissingOrHoldsNoFile() {
        // The folder must be absent, or empty enough for delete() to remove it.
        assertTrue(!movies.exists() || movies.delete());
        assertTrue(open().isFinishing());
        assertEquals(app.getString(R.string.msgRequireFileMovie), ShadowToast.getTextOfLatestToast());

        new File(movies, "folder").mkdirs();
        // Clears the first toast so the next assertion must see a new one raised by the
        // folder-only case.
        ShadowToast.reset();
        assertTrue(open().isFinishing());
        assertEquals(app.getString(R.string.msgRequireFileMovie), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForStoragePermissionAndActsOnTheAnswer() throws IOException {
        put("a.mp4");
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        ConfigActivity activity = open();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code 2000 must match the one passed back to onRequestPermissionsResult
        // below.
        assertEquals(2000, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertEquals(app.getString(R.string.msgPermitStorageReadable), ShadowToast.getTextOfLatestToast());
        // The list stays empty while the answer is pending.
        assertEquals(0, list(activity).getCount());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2000, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, list(activity).getCount());
        assertTrue(!activity.isFinishing());

        activity.onRequestPermissionsResult(2000, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // The flag stays set from the denial above; without this reset the next assertion would
        // pass however the activity acted.
        shadowOf(activity).resetIsFinishing();
        // Empty arrays arrive when the request is cancelled; that also closes the screen.
        activity.onRequestPermissionsResult(2000, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialIsRequestedOnceAndShownWhenLoaded() throws IOException {
        put("a.mp4");
        open();
        // Exactly one load: a second request while one is loading or loaded would make the count
        // 2.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").stream()
                .filter(log -> log.msg.startsWith("loadAd")).count());
        // The load posted to the main thread has already run when setup() returns, so the listener
        // has heard it.
        assertTrue(ShadowLog.getLogsForTag("ConfigActivity").stream()
                .anyMatch(log -> log.msg.equals("●AdListener.onAdLoaded()")));
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream()
                .anyMatch(log -> log.msg.startsWith("show")));
    }
}
