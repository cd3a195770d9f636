// Stand-in for ExoPlayer r2.x's DefaultDrmSessionManager.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * One key request per session, sent through the callback; the license goes to the DRM module.
 */
public class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {

    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
            EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public final void setPropertyString(String key, String value) {
        mediaDrm.setPropertyString(key, value);
    }

    /**
     * Blocks and throws on failure, with no DRM session opened and no provisioning; ExoPlayer's
     * manager opens a session and fetches keys asynchronously, reporting errors through the
     * DrmSession it returns.
     */
    @Override
    public void acquireSession(byte[] initData) throws DrmSession.DrmSessionException {
        try {
            byte[] request = mediaDrm.getKeyRequest(initData, optionalKeyRequestParameters);
            mediaDrm.provideKeyResponse(callback.executeKeyRequest(uuid, request));
        } catch (Exception e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onDrmSessionManagerError(e));
            }
            throw new DrmSession.DrmSessionException(e);
        }
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(eventListener::onDrmKeysLoaded);
        }
    }
}
