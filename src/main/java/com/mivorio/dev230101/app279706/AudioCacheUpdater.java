/*
 * Records, on a background worker, that one audio item has been downloaded. It loads a cache map
 * from a named file, sets the item's path, cached flag and DOWNLOADED state, writes the map back,
 * and then sends a SAVED, ERROR or CANCELLED local broadcast that carries the request's extras.
 * Callers use the two static starters, which start the service in the foreground. onStartCommand
 * runs on the main thread, shows the notification and acts on cancel at once, while onHandleIntent
 * runs queued requests one at a time on the worker thread. The two threads share cancelHandle,
 * isForeground and the pendingIntents counter.
 */
package com.mivorio.dev230101.app279706;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AudioCacheUpdater extends IntentService {
    /**
     * The action strings route an intent in both onStartCommand and onHandleIntent.
     */
    private static final String ACTION_SET_DOWNLOADED = "com.mivorio.dev230101.app279706.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String ACTION_CANCEL = "com.mivorio.dev230101.app279706.AudioCacheUpdater.action.CANCEL";

    /**
     * All three extras must be non-null and non-empty, or onHandleIntent broadcasts ERROR without
     * reading the cache file. They also travel back, because every broadcast copies the request's
     * extras.
     */
    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.mivorio.dev230101.app279706.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.mivorio.dev230101.app279706.extra.KEY";
    private static final String EXTRA_PATH = "com.mivorio.dev230101.app279706.extra.PATH";

    /**
     * onCreate creates this channel on Android O and later, and the notification built in
     * onStartCommand uses it. Every startForeground call reuses NOTIFICATION_ID, so each request
     * replaces the same notification instead of adding one.
     */
    private static String CHANNEL_ID = "audio_cache";
    private static int NOTIFICATION_ID = R.id.audio_cache_save_notification;


    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * Starts the service to mark the key as downloaded to the path in the named cache file.
     */
    public static void startActionSetDownloaded(Context context, String audioCacheFilename, String key, String path) {
        Intent intent = new Intent(context, AudioCacheUpdater.class);
        intent.setAction(ACTION_SET_DOWNLOADED);
        intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, audioCacheFilename);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_PATH, path);
        // On Android O and later, startForegroundService obliges the service to call
        // startForeground soon after it starts. onStartCommand does this for every non-null
        // intent.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Starts the service to cancel the load or save in progress.
     */
    public static void startActionCancel(Context context) {
        Intent intent = new Intent(context, AudioCacheUpdater.class);
        intent.setAction(ACTION_CANCEL);
        // Cancel also goes through a foreground start, so it reaches onStartCommand on the main
        // thread at once instead of waiting behind the queued save.
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Holds the handle of the load or save in progress so a cancel request or onDestroy can stop
     * it; it is reset to null after each step. It is volatile and read once into a local by the
     * main thread, since the worker thread may reset it at any time.
     */
    private volatile CancelHandle cancelHandle;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
    	localBroadcastManager = LocalBroadcastManager.getInstance(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and startForeground is not called on older versions
        // either. Low importance, with lights, vibration, badge and lock-screen display turned
        // off, keeps the notice quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);

            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        final CancelHandle handle = cancelHandle;
        if (handle != null) {
            // The handle stays, so the worker still sees that its load or save was cancelled.
            handle.cancel();
        }
        // Leaves the foreground only if a request put it there and neither a cancel nor the last
        // request has already left it.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }


    private boolean isForeground;
    /**
     * Counts the intents passed to onStartCommand that onHandleIntent has not finished, so the
     * foreground is left only after the last of them.
     */
    private final AtomicInteger pendingIntents = new AtomicInteger();
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The count is raised before anything else, even for a null intent, because
        // super.onStartCommand queues every intent and onHandleIntent decrements once per call.
        pendingIntents.incrementAndGet();
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                // This runs for each request, even when the service is already in the foreground,
                // so every foreground start is answered. The flag is set first so onDestroy and
                // onHandleIntent know stopForeground is still due.
                isForeground = true;
                startForeground(NOTIFICATION_ID, notification);
            }

            final String action = intent.getAction();
            if (action != null) {
                // Cancel is acted on here on the main thread, because the worker may still be busy
                // with the load or save being cancelled and would reach this intent only after it.
                if (action.equals(ACTION_CANCEL)) {
                    final CancelHandle handle = cancelHandle;
                    if (handle != null) {
                        handle.cancel();
                    }

                    stopForeground(true);
                    isForeground = false;
                    // stopSelf ends the service, and onDestroy then cancels whichever handle is
                    // current at that moment.
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // The labelled block lets each early outcome send its one broadcast and jump straight
            // to the foreground bookkeeping at the end.
            handling:
            if (ACTION_SET_DOWNLOADED.equals(action)) {
                final String param_audioCache_filename = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
                if ((param_audioCache_filename == null) || (param_audioCache_filename.length() == 0)) {
                    sendErrorBroadcast(intent);
                    break handling;
                }
                final String param_key = intent.getStringExtra(EXTRA_KEY);
                if ((param_key == null) || (param_key.length() == 0)) {
                    sendErrorBroadcast(intent);
                    break handling;
                }
                final String param_path = intent.getStringExtra(EXTRA_PATH);
                if ((param_path == null) || (param_path.length() == 0)) {
                    sendErrorBroadcast(intent);
                    break handling;
                }

                // A fresh map is made for each request, so the file on disk is the only state kept
                // between requests and each save re-reads it first.
                AudioCacheMap audioCacheMap = new AudioCacheMap();

                // The handle is published before the load so a cancel arriving meanwhile can stop
                // it; loadFromFile receives the same handle.
                cancelHandle = new CancelFlag();

                try {
                    audioCacheMap.loadFromFile(this, param_audioCache_filename, cancelHandle);
                    // A cancelled load ends the request with a CANCELLED broadcast, and nothing is
                    // saved.
                    if ((cancelHandle != null) && cancelHandle.isCancelled()) {
                        sendCancelledBroadcast(intent);
                        cancelHandle = null;
                        break handling;
                    }
                    cancelHandle = null;
                } catch (FileNotFoundException e) {
                    // no cache file yet, no problem
                } catch (IOException e) {
                    // Any other read failure ends the request with ERROR and leaves the file
                    // unchanged.
                    e.printStackTrace();
                    sendErrorBroadcast(intent);
                    cancelHandle = null;
                    break handling;
                }

                // These three updates are the whole change this request makes to the loaded map
                // before it is written back.
                audioCacheMap.setPath(param_key, param_path);
                audioCacheMap.setCached(param_key, true);
                audioCacheMap.setDownloadState(param_key, CacheItem.DownloadState.DOWNLOADED);

                if ((param_audioCache_filename != null) && (param_audioCache_filename.length() > 0)) {
                    // A new handle for the save means a cancel seen during the load does not carry
                    // over, while one arriving now stops the write.
                    cancelHandle = new CancelFlag();

                    try {
                        audioCacheMap.saveToFile(this, param_audioCache_filename, cancelHandle);
                        if (cancelHandle.isCancelled()) {
                            sendCancelledBroadcast(intent);
                            break handling;
                        }
                        cancelHandle = null;

                        {
                            // On success the request's extras, including key and path, are echoed
                            // so listeners can tell which item was saved.
                            Intent localIntent = new Intent();
                            localIntent.setAction("com.mivorio.dev230101.app279706.AudioCacheUpdater.broadcast.SAVED");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            if (intent != null) {
                                Bundle intentExtras = intent.getExtras();
                                if (intentExtras != null) {
                                    localIntent.putExtras(intentExtras);
                                }
                            }
                            localBroadcastManager.sendBroadcast(localIntent);
                        }
                        // This skips the error broadcast below; an IOException from the save falls
                        // through to it instead.
                        break handling;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // saving failed
                sendErrorBroadcast(intent);
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do here, cancelling is handled in onStartCommand
            }
        }
        // Leave the foreground after the last queued intent. One still queued keeps it, as its
        // onStartCommand has already run.
        if ((pendingIntents.decrementAndGet() == 0) && isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    /**
     * Sends ERROR with a copy of the request's extras so a listener knows which key failed. A null
     * intent gives a broadcast with no extras.
     */
    private void sendErrorBroadcast(Intent intent) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev230101.app279706.AudioCacheUpdater.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                localIntent.putExtras(intentExtras);
            }
        }
        localBroadcastManager.sendBroadcast(localIntent);
    }
    /**
     * Has the same shape as the error broadcast but uses the CANCELLED action. It is sent when a
     * load or save saw its handle cancelled.
     */
    private void sendCancelledBroadcast(Intent intent) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev230101.app279706.AudioCacheUpdater.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            Bundle intentExtras = intent.getExtras();
            if (intentExtras != null) {
                localIntent.putExtras(intentExtras);
            }
        }
        localBroadcastManager.sendBroadcast(localIntent);
    }
}
