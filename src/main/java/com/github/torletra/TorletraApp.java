/*
 * Sets up process-wide state when the application starts, then returns without waiting for the
 * heavy work. It points the image loader at a covers folder and gives the HTTP client holder an
 * application context. It starts daemon threads that run StartupTask with codes 0, 1 and 2, and a
 * DelayedAction for downloads. The download thread starts only when DownloadManager reports it is
 * neither restored nor already warmed up. Last, it wraps the existing default uncaught-exception
 * handler in a CrashHandler and registers an AppInitializer with DownloadManager.
 */
package com.github.torletra;

import app.work.DelayedAction;

import app.core.AppInitializer;
import app.core.CrashHandler;

import android.app.Application;
import android.content.Context;

import app.download.cache.HttpClientHolder;

import app.playback.PlaybackController;

import java.io.File;
import java.util.LinkedHashSet;

import app.content.ImageCache;
import app.content.ImageLoader;
import app.podcast.EpisodeStateStore;
import app.podcast.PlayQueue;
import app.podcast.StartupTask;
import app.download.DownloadManager;

/**
 * Process-wide entry point. Prepares the cover cache directory, schedules the
 * background warm-up of each app subsystem, installs the {@link CrashHandler}
 * and registers an {@link AppInitializer} with the download manager.
 */
public final class TorletraApp extends Application
{
    public static final int INITIAL_STATE = 0;
    
    @Override
    public final void onCreate()
    {
        super.onCreate();
        
        // Reading the static field forces the image loader to initialise
        ImageCache imageCache = ImageLoader.memoryCache;
        // Creates the covers folder inside the app cache directory when it is missing, then gives
        // it to ImageLoader as its disk cache location.
        File coverDir = new File( getApplicationContext().getCacheDir(), "covers" );
        if ( !coverDir.exists() )
        {
            coverDir.mkdirs();
        }
        ImageLoader.cacheDir = coverDir;
        
        Context holderContext = HttpClientHolder.appContext;
        // Sets the context only when none is set yet, so a context stored earlier in this process
        // is kept.
        if ( HttpClientHolder.appContext == null )
        {
            HttpClientHolder.appContext = getApplicationContext();
        }
        
        Thread subscriptionWarmThread = new Thread(
            new StartupTask( this, 2 ), "torletra-subscription-warm" );
        // Daemon threads do not keep the JVM alive, so a warm-up still running never blocks
        // process exit.
        subscriptionWarmThread.setDaemon( true );
        subscriptionWarmThread.start();
        
        LinkedHashSet pendingDownloads = DownloadManager.supportedExtensions;
        Context applicationContext = getApplicationContext();
        Object downloadLock = DownloadManager.lock;
        boolean startDownloadWarm = false;
        // The check and the setting of warmedUp happen under the same lock, so at most one caller
        // sees both flags false and starts the download warm-up.
        synchronized ( downloadLock )
        {
            // Only the first caller starts the warm-up, and only if nothing is loaded yet
            if ( !DownloadManager.restored && !DownloadManager.warmedUp )
            {
                DownloadManager.warmedUp = true;
                DownloadManager.context = applicationContext;
                startDownloadWarm = true;
            }
        }
        // The thread is started after the lock is released, so DownloadManager.lock is not held
        // while the thread is created.
        if ( startDownloadWarm )
        {
            Thread downloadWarmThread = new Thread(
                new DelayedAction( applicationContext, 2 ), "torletra-download-warm" );
            downloadWarmThread.setDaemon( true );
            downloadWarmThread.start();
        }
        
        EpisodeStateStore episodeStateStore = EpisodeStateStore.instance;
        Thread stateWarmThread = new Thread(
            new StartupTask( this, 0 ), "torletra-state-warm" );
        stateWarmThread.setDaemon( true );
        stateWarmThread.start();
        
        // Reading a static field makes the JVM initialise PlayQueue, so that runs before the queue
        // warm-up thread starts.
        Object playQueueLock = PlayQueue.lock;
        Thread playQueueWarmThread = new Thread(
            new StartupTask( this, 1 ), "torletra-queue-warm" );
        playQueueWarmThread.setDaemon( true );
        playQueueWarmThread.start();
        
        PlaybackController.warmUp( this );
        
        // The previous default handler is passed to CrashHandler instead of being dropped.
        Thread.UncaughtExceptionHandler systemHandler =
                                         Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                                         new CrashHandler( this, systemHandler ) );
        AppInitializer appInitializer = new AppInitializer();
        // addIfAbsent skips the add when an equal listener is already in the list.
        DownloadManager.listeners.addIfAbsent( appInitializer );
    }
}
