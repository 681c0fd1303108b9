package com.mimetra.c6.c6sdk;

/**
 * Handed in by the game's lua side through SdkMgr.SetSdkMgrInit; SdkMgr.Call sends every reply
 * ({"cmd":..,"cxt":..} as JSON text) through OnCall.
 */
public interface ISdkBridgeCallback {
    void OnCall(String json);
}
