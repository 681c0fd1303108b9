package com.mimetra.c6.c6sdk;

/**
 * Handed in by the game through BackgroundDownloadMgr.UnityBackgroundDownloadInit; tells the game
 * whether the background download runs (1) or was paused by the app (0).
 */
public interface IBackgroundBridgeCallback {
    void Sendunity3dSetDownloadState(int state);
}
