/*
 * Robolectric tests of the audio cache updater service. Each test starts the service with an
 * intent from its static starter, lets the worker and main loopers run, then checks the JSON in
 * the app's private "audio_cache" file and the local broadcasts caught by a receiver registered
 * before each test. LoadPausingUpdater holds the worker inside openFileInput so that a cancel or a
 * destroy arrives mid-load. startPausedInLoad resets its static latches before each such start.
 * The last test calls AudioCacheMap directly to check that a cancelled save creates no file.
 */
package com.mivorio.dev230101.app279706;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheUpdaterTest {
    /**
     * Prefix of the actions the tests listen for; the suffixes SAVED, ERROR and CANCELLED name the
     * outcomes they check.
     */
    private static final String BROADCAST = "com.mivorio.dev230101.app279706.AudioCacheUpdater.broadcast.";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Lives in the same private files directory that openFileInput and openFileOutput use, so
     * read() sees what the updater wrote.
     */
    private final File cacheFile = new File(context.getFilesDir(), "audio_cache");
    /**
     * Every broadcast received since the test began, in arrival order; the assertions index into
     * it, so an extra or missing broadcast shifts every check after it.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST + "SAVED");
        filter.addAction(BROADCAST + "ERROR");
        filter.addAction(BROADCAST + "CANCELLED");
        // Lets the filter also match broadcasts that carry the default category; one with no
        // category matches either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @Test
    public void setDownloadedStoresTheKeyKeepsOthersAndSendsSaved() throws Exception {
        // Stores a first key, so the second run can show that a save keeps entries it did not
        // touch.
        run(setDownloaded("old", "/old.mp3"));
        Intent request = setDownloaded("new", "/new.mp3");
        // run idles every looper, so the service has finished before the file is read.
        ShadowService service = shadowOf(run(request).get());

        JSONObject cache = new JSONObject(read());
        assertEquals("/old.mp3", cache.getJSONObject("old").getString("path"));
        JSONObject entry = cache.getJSONObject("new");
        assertEquals("/new.mp3", entry.getString("path"));
        assertTrue(entry.getBoolean("cached"));
        assertEquals("DOWNLOADED", entry.getString("downloadState"));

        // The first run's SAVED broadcast comes first; only the second belongs to the request
        // being checked.
        assertEquals(2, broadcasts.size());
        Intent saved = broadcasts.get(1);
        assertEquals(BROADCAST + "SAVED", saved.getAction());
        // The SAVED broadcast must carry back each string extra of the request, so a receiver can
        // tell which key it is for.
        for (String key : request.getExtras().keySet()) {
            assertEquals(request.getStringExtra(key), saved.getStringExtra(key));
        }

        assertTrue(service.isForegroundStopped());
    }

    @Test
    public void anEmptyExtraOrAMalformedFileSendsError() throws Exception {
        // An empty key ends in ERROR before anything is written, so the cache file still does not
        // exist.
        run(setDownloaded("", "/a.mp3"));
        assertFalse(cacheFile.exists());

        // Malformed JSON makes loadFromFile throw IOException; the test expects ERROR and the file
        // left exactly as it was.
        Files.write(cacheFile.toPath(), "not json".getBytes());
        run(setDownloaded("key", "/a.mp3"));
        assertEquals("not json", read());

        assertEquals(2, broadcasts.size());
        assertEquals(BROADCAST + "ERROR", broadcasts.get(0).getAction());
        assertEquals(BROADCAST + "ERROR", broadcasts.get(1).getAction());
    }

    @Test
    public void runsInTheForegroundUntilACancelStopsItsLoad() throws Exception {
        ServiceController<LoadPausingUpdater> controller = startPausedInLoad();
        ShadowService service = shadowOf(controller.get());
        Notification notification = service.getLastForegroundNotification();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(notification.getChannelId()).getImportance());
        assertEquals(context.getString(R.string.audio_notification_saving), notification.extras.getString(Notification.EXTRA_TITLE));

        // The cancel is just another started intent, which Robolectric only records, so the test
        // hands it to the same controller with start id 2.
        AudioCacheUpdater.startActionCancel(context);
        controller.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());

        assertLoadCancelled();
    }

    @Test
    public void destroyingTheServiceCancelsItsLoad() throws Exception {
        // No cancel intent here: destroying the service while the worker waits in openFileInput
        // must cancel the load on its own.
        startPausedInLoad().destroy();
        // the destroyed service's worker looper has quit: its thread ends once the intent is done
        LoadPausingUpdater.resume.countDown();
        // Joining the worker makes sure its broadcast has been posted before assertLoadCancelled
        // idles the main looper.
        LoadPausingUpdater.worker.join(5000);
        assertLoadCancelled();
    }

    private ServiceController<LoadPausingUpdater> startPausedInLoad() throws Exception {
        // An empty JSON object, so finding "{}" unchanged after a cancel shows that nothing was
        // saved.
        Files.write(cacheFile.toPath(), "{}".getBytes());
        // Fresh latches on every start, since the fields are static and shared with the service
        // instance that Robolectric creates.
        LoadPausingUpdater.loading = new CountDownLatch(1);
        LoadPausingUpdater.resume = new CountDownLatch(1);
        ServiceController<LoadPausingUpdater> controller = start(LoadPausingUpdater.class, setDownloaded("key", "/a.mp3"));
        // Returns only once the worker is blocked inside openFileInput, so whatever the caller
        // does next happens mid-load.
        assertTrue(LoadPausingUpdater.loading.await(5, TimeUnit.SECONDS));
        return controller;
    }

    private void assertLoadCancelled() throws Exception {
        // Releases the worker; loadFromFile's read loop then sees the handle already cancelled and
        // returns without parsing, and the test expects CANCELLED in place of a save.
        LoadPausingUpdater.resume.countDown();
        idle();
        assertEquals(1, broadcasts.size());
        assertEquals(BROADCAST + "CANCELLED", broadcasts.get(0).getAction());
        assertEquals("{}", read());
    }

    @Test
    public void aCancelledSaveWritesNothing() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        map.setPath("key", "/a.mp3");
        CancelHandle cancelHandle = new CancelFlag();
        // Cancelled before the call: saveToFile still builds the JSON but returns before
        // openFileOutput, so no file is created.
        cancelHandle.cancel();
        map.saveToFile(context, cacheFile.getName(), cancelHandle);
        assertFalse(cacheFile.exists());
    }

    /** Holds the worker in its load until the test has sent the cancel. */
    public static class LoadPausingUpdater extends AudioCacheUpdater {
        static CountDownLatch loading;
        static CountDownLatch resume;
        static Thread worker;

        @Override
        public FileInputStream openFileInput(String name) throws FileNotFoundException {
            // Recorded so that destroyingTheServiceCancelsItsLoad can join this thread.
            worker = Thread.currentThread();
            loading.countDown();
            try {
                // Bounded wait: if a test never counts down, the worker goes on after five seconds
                // instead of hanging the run.
                resume.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return super.openFileInput(name);
        }
    }

    private Intent setDownloaded(String key, String path) {
        // The starter only calls startService, which Robolectric records without running, so the
        // intent is fetched here for run or start.
        AudioCacheUpdater.startActionSetDownloaded(context, cacheFile.getName(), key, path);
        return shadowOf(context).getNextStartedService();
    }

    private static <T extends AudioCacheUpdater> ServiceController<T> start(Class<T> type, Intent intent) {
        // Creates the service and delivers the intent with flags 0 and start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private static ServiceController<AudioCacheUpdater> run(Intent intent) {
        ServiceController<AudioCacheUpdater> controller = start(AudioCacheUpdater.class, intent);
        idle();
        return controller;
    }

    /** Lets the worker threads finish, then delivers the local broadcasts on the main looper. */
    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String read() throws Exception {
        return new String(Files.readAllBytes(cacheFile.toPath()));
    }
}
