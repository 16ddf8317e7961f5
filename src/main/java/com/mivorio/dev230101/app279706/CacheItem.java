package com.mivorio.dev230101.app279706;

/**
 * One entry of the audio cache.
 */
public class CacheItem {
    public enum DownloadState {
        DOWNLOADED
    }

    String path;
    boolean cached;
    DownloadState downloadState;
}
