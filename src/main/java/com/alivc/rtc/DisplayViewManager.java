/*
 * Tracks which canvas shows each user's camera or screen track and turns that canvas into an
 * AliRendererConfig for the native engine. The public entry points are setLocalViewConfig and
 * setRemoteViewConfig, which record the canvas on a RemoteParticipant. Those then call the add or
 * remove window methods, which keep a SophonViewStatus for each uid and track. Every change ends
 * in processDisplayWindowInternal, which builds the config and picks the native call while holding
 * a lock. The local user is stored under uid "0" in the same maps as remote users. A second,
 * separate part manages debug text overlays in static fields shared by every instance.
 */
package com.alivc.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alivc.rtc.internal.AliRendererConfig;
import com.alivc.rtc.internal.DebugInfo;
import com.alivc.rtc.log.AlivcLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceTextureFakeView;

/**
 * Bookkeeping is done in plain HashMaps, so only the native calls are serialised by the lock, not
 * the map updates.
 */
class DisplayViewManager {
    private final int version = 3;
    /**
     * Native engine handle; a value of 0 makes every add, remove and render method return early,
     * and makes buildRendererConfig return null.
     */
    private long engineHandle = 0;

    /**
     * The three debug text views and their container are static, so a setDebugView on one instance
     * affects showDebugInfo for all of them.
     */
    private static TextView audioDebugView;
    private static TextView videoDebugView;
    private static TextView networkDebugView;
    private static ViewGroup debugContainer;
    /**
     * Maps uid to its camera and screen canvases; "0" is the local user; used to detect one view
     * bound to both tracks and to answer the canvas getters.
     */
    Map<String, RemoteParticipant> participants = new HashMap<>();

    /**
     * Live-streaming statuses for each uid; addLiveDisplayWindow always stores under the camera
     * track key.
     */
    private Map<String, Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>> liveViewStatuses = new HashMap<>();
    private Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> localViewStatuses = new HashMap<>();
    private Map<String, Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>> remoteViewStatuses = new HashMap<>();
    /**
     * Serialises the native render-config calls; taken with a 3 second timeout in
     * processDisplayWindowInternal.
     */
    private final ReentrantLock processDisplayLock = new ReentrantLock();

    public DisplayViewManager(long handle) {
        engineHandle = handle;
    }

    /**
     * Does nothing until setDebugView has set a container; showType 0 empties the container and
     * drops the views so they are rebuilt on the next call.
     */
    static void showDebugInfo(Context context, int showType, DebugInfo info) {
        if (debugContainer == null)
            return;

        if (showType == 0) {
            debugContainer.removeAllViews();
            audioDebugView = null;
            videoDebugView = null;
            networkDebugView = null;
            return;
        }

        if (audioDebugView == null) {
            audioDebugView = new TextView(context);
            // -1 is the ARGB int for opaque white.
            audioDebugView.setTextColor(-1);
        }

        if (videoDebugView == null) {
            videoDebugView = new TextView(context);
            videoDebugView.setTextColor(-1);
        }

        if (networkDebugView == null) {
            networkDebugView = new TextView(context);
            networkDebugView.setTextColor(-1);
        }

        // Clearing only works when the container is attached; otherwise each view is detached
        // below before addView, which throws if a child still has a parent.
        if (debugContainer.getParent() != null) {
            debugContainer.removeAllViews();
        }
        // Sections are appended in the order audio, video, network, and a section with empty text
        // is left out.
        if (!TextUtils.isEmpty(info.audioInfo) && debugContainer != null) {
            if (audioDebugView.getParent() != null)
                ((ViewGroup) audioDebugView.getParent()).removeView(audioDebugView);
            audioDebugView.setText("AudioDebugInfo:" + info.audioInfo);
            debugContainer.addView(audioDebugView);
        }
        if (!TextUtils.isEmpty(info.videoInfo) && debugContainer != null) {
            if (videoDebugView.getParent() != null)
                ((ViewGroup) videoDebugView.getParent()).removeView(videoDebugView);
            videoDebugView.setText("VideoDebugInfo:" + info.videoInfo);
            debugContainer.addView(videoDebugView);
        }
        if (!TextUtils.isEmpty(info.networkInfo) && debugContainer != null) {
            if (networkDebugView.getParent() != null)
                ((ViewGroup) networkDebugView.getParent()).removeView(networkDebugView);
            networkDebugView.setText("NetWorkDebugInfo:" + info.networkInfo);
            debugContainer.addView(networkDebugView);
        }
    }

    /**
     * The None type sets the container to null, which turns showDebugInfo into a no-op; the old
     * container is emptied first so stale overlays do not stay on screen.
     */
    public void setDebugView(ViewGroup view, int type, String uid, AliRtcEngineImpl engine) {
        if (debugContainer != null) {
            debugContainer.removeAllViews();
        }
        debugContainer = (type == AliRtcEngine.AliEngineShowDebugViewType.AliEngineShowTypeNone.getValue()) ? null : view;
        engine.nativeShowDebugView(engineHandle, uid, type);
    }

    /**
     * A canvas needs a positive textureId or a non-null view; a new status replaces any earlier
     * one for the same track under uid "0".
     */
    void addLocalDisplayWindow(final AliRtcEngine.AliRtcVideoCanvas videoCanvas, final AliRtcEngine.AliRtcVideoTrack track, AliRtcEngineImpl engine) {
        if (videoCanvas == null || (videoCanvas.textureId <= 0 && videoCanvas.view == null)) {
            AlivcLogger.info("AliRtcViewManager", "addLocalDisplayWindow: canvas is null");
            return;
        }

        if (engineHandle == 0) {
            return;
        }
        AlivcLogger.info("AliRtcViewManager", "addLocalDisplayWindow: VideSource_Type:" + track + "&&config:" + videoCanvas.toString());
        SophonViewStatus viewStatus = new SophonViewStatus();
        viewStatus.view = new WeakReference<>(videoCanvas.view);
        viewStatus.setVideoCanvas(videoCanvas);
        viewStatus.setVideoTrack(track);
        viewStatus.setUid("0");
        localViewStatuses.put(track, viewStatus);
        // A positive textureId and a present view lead to the same ADD_LOCAL call;
        // buildRendererConfig then prefers the texture.
        if (videoCanvas.textureId > 0) {
            viewStatus.setAddDisplayWindow(true);
            processDisplayWindowInternal(null, track, videoCanvas, RenderAction.ADD_LOCAL, engine);
        } else if (videoCanvas.view != null) {
            viewStatus.setAddDisplayWindow(true);
            processDisplayWindowInternal(null, track, videoCanvas, RenderAction.ADD_LOCAL, engine);
        } else {
            AlivcLogger.error("AliRtcViewManager", "addLocalDisplayWindow error,videoCanvas.view == null");
        }
    }

    /**
     * Sends REMOVE_LOCAL with the stored canvas before the status is dropped, because the config
     * is rebuilt from that canvas.
     */
    void removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack track, AliRtcEngineImpl engine) {
        if (engineHandle == 0) {
            return;
        }
        AlivcLogger.info("AliRtcViewManager", "addLocalDisplayWindow: VideSource_Type:" + track);

        SophonViewStatus viewStatus = localViewStatuses.get(track);
        if (viewStatus != null) {
            viewStatus.setAddDisplayWindow(false);
            processDisplayWindowInternal("0", track, viewStatus.videoCanvas, RenderAction.REMOVE_LOCAL, engine);
            // The view is held weakly, so get() may be null after collection, and instanceof is
            // then false.
            if (viewStatus.view.get() instanceof IVideoRenderSink) {
                ((IVideoRenderSink) viewStatus.view.get()).setSophonViewStatus(null);
                ((IVideoRenderSink) viewStatus.view.get()).removeListener();
                AlivcLogger.info("AliRtcViewManager", "removeLocalDisplayWindow: removeListener");
            }
            localViewStatuses.remove(track);
        }

        // The local participant entry is dropped only when the other track has no canvas; for
        // example, removing the camera while a screen canvas exists keeps "0".
        RemoteParticipant participant = participants.get("0");
        if (participant != null) {
            if ((track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && participant.getScreenCanvas() == null) || (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && participant.getCameraCanvas() == null)) {
                participants.remove("0");
            }
        }

    }

    /**
     * The guard checks textureId == 0 rather than <= 0; a negative textureId with no view passes
     * the guard, stores a status, and returns at the else branch without any native call.
     */
    void innerAddRemoteDisplayWindow(String uid, final AliRtcEngine.AliRtcVideoCanvas videoCanvas, final AliRtcEngine.AliRtcVideoTrack track, AliRtcEngineImpl engine) {
        if (videoCanvas == null || (videoCanvas.textureId == 0 && videoCanvas.view == null)) {
            AlivcLogger.info("AliRtcViewManager", "addRemoteDisplayWindow: canvas is null");
            return;
        }

        if (engineHandle == 0) {
            return;
        }

        // One inner map for each uid, created on first use, keyed by track.
        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> viewStatusHashMap = remoteViewStatuses.get(uid);
        if (viewStatusHashMap == null) {
            viewStatusHashMap = new HashMap<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>();
            remoteViewStatuses.put(uid, viewStatusHashMap);
        }
        SophonViewStatus viewStatus = new SophonViewStatus();
        // The status view stays null when only a texture is given, so the remove path checks
        // status.view before calling get().
        if (videoCanvas.view != null)
            viewStatus.view = new WeakReference<>((videoCanvas.view));
        viewStatus.setVideoCanvas(videoCanvas);
        viewStatus.setVideoTrack(track);
        viewStatus.setUid(uid);
        viewStatusHashMap.put(track, viewStatus);
        if (videoCanvas.view != null) {
            AlivcLogger.info("AliRtcViewManager", "innerAddRemoteDisplayWindow: displayView != null displayView  is isCreate ");
        } else if (videoCanvas.textureId > 0) {
            AlivcLogger.info("AliRtcViewManager", "innerAddRemoteDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + videoCanvas.textureId);
        } else {
            return;
        }
        viewStatus.setAddDisplayWindow(true);
        // Sink views receive the status object; removeRemoteDisplayWindow sets it back to null.
        if (videoCanvas.view instanceof IVideoRenderSink) {
            ((IVideoRenderSink) (videoCanvas.view)).setSophonViewStatus(viewStatus);
        }
        processDisplayWindowInternal(uid, track, videoCanvas, RenderAction.ADD_REMOTE, engine);
    }


    /**
     * Live statuses are always keyed by the camera track, and the track is not set on the status.
     */
    void addLiveDisplayWindow(String uid, final AliRtcEngine.AliRtcVideoCanvas videoCanvas, AliRtcEngineImpl engine) {
        if (videoCanvas == null || (videoCanvas.textureId == 0 && videoCanvas.view == null)) {
            AlivcLogger.error("AliRtcViewManager", "addLiveDisplayWindow: canvas is null");
            return;
        }

        if (engineHandle == 0) {
            return;
        }

        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> viewStatusHashMap = liveViewStatuses.get(uid);
        if (viewStatusHashMap == null) {
            viewStatusHashMap = new HashMap<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>();
            liveViewStatuses.put(uid, viewStatusHashMap);
        }
        SophonViewStatus viewStatus = new SophonViewStatus();
        viewStatus.view = new WeakReference<>((videoCanvas.view));
        viewStatus.setVideoCanvas(videoCanvas);
        viewStatus.setUid(uid);
        viewStatusHashMap.put(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, viewStatus);
        if (videoCanvas.view != null) {
            AlivcLogger.info("AliRtcViewManager", "addLiveDisplayWindow: displayView != null displayView  is isCreate ");
        } else if (videoCanvas.textureId > 0) {
            AlivcLogger.info("AliRtcViewManager", "addLiveDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + videoCanvas.textureId);
        } else {
            return;
        }
        viewStatus.setAddDisplayWindow(true);
        // ADD_LIVE reaches the native engine only when uid is non-empty, even though the uid is
        // not passed along.
        processDisplayWindowInternal(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, videoCanvas, RenderAction.ADD_LIVE, engine);
    }

    /**
     * Does nothing for an unknown uid or track; the native removal runs before the status is
     * marked as removed.
     */
    void removeRemoteDisplayWindow(String uid, AliRtcEngine.AliRtcVideoTrack track, AliRtcEngineImpl engine) {
        if (engineHandle == 0) {
            return;
        }

        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> viewStatusHashMap = this.remoteViewStatuses.get(uid);
        if (viewStatusHashMap != null) {
            SophonViewStatus viewStatus = viewStatusHashMap.get(track);
            if (viewStatus != null) {
                processDisplayWindowInternal(uid, track, viewStatus.videoCanvas, RenderAction.REMOVE_REMOTE, engine);
                viewStatus.setAddDisplayWindow(false);

                if (viewStatus.view != null && viewStatus.view.get() != null) {
                    // Sink views are detached from the status and their listener; fake
                    // surface-texture views are released instead.
                    if (viewStatus.view.get() instanceof IVideoRenderSink) {
                        ((IVideoRenderSink) viewStatus.view.get()).setSophonViewStatus(null);
                        ((IVideoRenderSink) viewStatus.view.get()).removeListener();
                        AlivcLogger.info("AliRtcViewManager", "removeRemoteDisplayWindow: removeListener");
                    } else if (viewStatus.view.get() instanceof SophonSurfaceTextureFakeView) {
                        ((SophonSurfaceTextureFakeView) viewStatus.view.get()).Release();
                    }
                }

                viewStatusHashMap.remove(track);
                // The uid entry and its participant are considered only once the uid has no tracks
                // left; the participant goes only if the other track has no canvas.
                if (viewStatusHashMap.isEmpty()) {
                    this.remoteViewStatuses.remove(uid);

                    RemoteParticipant participant = participants.get(uid);
                    if (participant != null) {
                        if ((track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera && participant.getScreenCanvas() == null) || (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen && participant.getCameraCanvas() == null)) {
                            participants.remove(uid);
                        }
                    }
                }

            }
        }
    }

    /**
     * A null canvas, or one with textureId 0 and no view, unbinds the track and returns -1;
     * otherwise the result is 0.
     */
    int setRemoteViewConfig(final AliRtcEngine.AliRtcVideoCanvas videoCanvas, String uid, final AliRtcEngine.AliRtcVideoTrack track, AliRtcEngineImpl engine) {
        if (videoCanvas == null || (videoCanvas.textureId == 0 && videoCanvas.view == null)) {
            AlivcLogger.info("AliRtcViewManager", "[API][End][Result]setRemoteViewConfig: canvas is null:-1");
            removeRemoteDisplayWindow(uid, track, engine);
            return -1;
        }

        RemoteParticipant participant = participants.get(uid);

        if (participant != null) {
            // One view may show only one track: if the screen canvas already uses this view and
            // the camera is being set, the screen window is removed first, and the reverse for the
            // screen track.
            if (participant.getScreenCanvas() != null && track.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() && participant.getScreenCanvas().view == videoCanvas.view) {
                removeRemoteDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen, engine);
            }

            if (participant.getCameraCanvas() != null && track.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() && participant.getCameraCanvas().view == videoCanvas.view) {
                removeRemoteDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, engine);
            }

        } else {
            // Unknown uid: a fresh participant is created; it is stored only for the camera and
            // screen tracks.
            participant = new RemoteParticipant();
        }
        if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
            participant.setCameraCanvas(videoCanvas);
            // put re-inserts the participant even if the removal above dropped it from the map.
            participants.put(uid, participant);
        } else if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) {
            participant.setScreenCanvas(videoCanvas);
            participants.put(uid, participant);
        }

        // innerAddRemoteDisplayWindow runs for every track value, including ones not stored on the
        // participant.
        innerAddRemoteDisplayWindow(uid, videoCanvas, track, engine);
        return 0;
    }

    /**
     * Unlike the remote version, it returns 0 both when the canvas is applied and when an empty
     * canvas unbinds the track.
     */
    int setLocalViewConfig(final AliRtcEngine.AliRtcVideoCanvas videoCanvas, final AliRtcEngine.AliRtcVideoTrack track, AliRtcEngineImpl engine) {
        if (videoCanvas == null || (videoCanvas.textureId == 0 && videoCanvas.view == null)) {
            AlivcLogger.info("AliRtcViewManager", "[API][End][Result]setLocalViewConfig:view is null:-1");
            removeLocalDisplayWindow(track, engine);
            return 0;
        }

        // the local user is kept in the participant map under uid "0"
        RemoteParticipant participant = participants.get("0");

        if (participant != null) {
            if (participant.getScreenCanvas() != null && track.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() && participant.getScreenCanvas().view == videoCanvas.view) {
                removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen, engine);
            }

            if (participant.getCameraCanvas() != null && track.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() && participant.getCameraCanvas().view == videoCanvas.view) {
                removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, engine);
            }
        }

        // Reuses the stored local participant so the other track's canvas stays recorded.
        RemoteParticipant localParticipant = participants.get("0");
        // The removals above can drop the "0" entry; a fresh participant then records only this
        // track's canvas.
        if (localParticipant == null) {
            localParticipant = new RemoteParticipant();
        }
        if (track.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()) {
            localParticipant.setCameraCanvas(videoCanvas);
            participants.put("0", localParticipant);
        } else if (track.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue()) {
            localParticipant.setScreenCanvas(videoCanvas);
            participants.put("0", localParticipant);
        }

        addLocalDisplayWindow(videoCanvas, track, engine);
        return 0;
    }

    /**
     * Returns null when the uid has no participant or no camera canvas.
     */
    AliRtcEngine.AliRtcVideoCanvas getRemoteCameraCanvas(String uid) {
        if (participants.get(uid) == null) {
            return null;
        }
        return participants.get(uid).getCameraCanvas();
    }

    /**
     * Returns null when the uid has no participant or no screen canvas.
     */
    AliRtcEngine.AliRtcVideoCanvas getRemoteScreenCanvas(String uid) {
        if (participants.get(uid) == null) {
            return null;
        }
        return participants.get(uid).getScreenCanvas();
    }

    boolean hasRemoteParticipant(String uid) {
        return participants.get(uid) != null;
    }

    /**
     * Returns null only when engineHandle is 0; a null canvas yields a config with default fields.
     */
    AliRendererConfig buildRendererConfig(final AliRtcEngine.AliRtcVideoCanvas videoCanvas) {
        AliRendererConfig aliRendererConfig = new AliRendererConfig();
        if (engineHandle == 0) {
            return null;
        }

        if (videoCanvas != null) {
            // A positive textureId wins over any view, and renderId becomes the texture id; view
            // branches use the view's hashCode as renderId.
            if (videoCanvas.textureId > 0) {
                AlivcLogger.info("AliRtcViewManager", "addRemoteDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + videoCanvas.textureId + "aliRendererConfig.sharedContext" + videoCanvas.sharedContext);
                aliRendererConfig.textureId = videoCanvas.textureId;
                aliRendererConfig.textureWidth = videoCanvas.textureWidth;
                aliRendererConfig.textureHeight = videoCanvas.textureHeight;
                aliRendererConfig.sharedContext = videoCanvas.sharedContext;
                aliRendererConfig.renderId = aliRendererConfig.textureId;

            } else if (videoCanvas.view instanceof SurfaceView) {
                SurfaceView displayView = (SurfaceView) (videoCanvas.view);
                if (displayView != null) {
                    aliRendererConfig.displayView = displayView;
                    aliRendererConfig.renderId = displayView.hashCode();
                    // Width and height are the laid-out size, so they are 0 if the view has not
                    // been measured yet.
                    aliRendererConfig.width = displayView.getWidth();
                    aliRendererConfig.height = displayView.getHeight();
                }


            } else if (videoCanvas.view instanceof TextureView) {
                TextureView textureView = (TextureView) (videoCanvas.view);
                if (textureView != null) {
                    aliRendererConfig.displayView = textureView;
                    aliRendererConfig.renderId = aliRendererConfig.displayView.hashCode();
                    aliRendererConfig.width = textureView.getWidth();
                    aliRendererConfig.height = textureView.getHeight();
                }
            } else if (videoCanvas.view instanceof SophonSurfaceTextureFakeView) {
                // The fake view renders into a surface texture, so its size comes from the canvas
                // texture dimensions rather than the view.
                aliRendererConfig.displayView = videoCanvas.view;
                aliRendererConfig.renderToSurfaceTexture = true;
                aliRendererConfig.renderId = aliRendererConfig.displayView.hashCode();
                aliRendererConfig.width = videoCanvas.textureWidth;
                aliRendererConfig.height = videoCanvas.textureHeight;
            }
            // These fields apply to every kind of target; mirror mode is sent as its enum ordinal,
            // and a null rotation mode becomes 0.
            aliRendererConfig.displayMode = videoCanvas.renderMode.getValue();
            aliRendererConfig.sharedContext = videoCanvas.sharedContext;
            aliRendererConfig.backgroundColor = videoCanvas.backgroundColor;
            aliRendererConfig.mirrorMode = videoCanvas.mirrorMode.ordinal();
            aliRendererConfig.rotationMode = videoCanvas.rotationMode != null ? videoCanvas.rotationMode.getValue() : 0;
        }
        return aliRendererConfig;
    }

    /**
     * Clears only the Java-side maps; it makes no native calls and leaves the static debug views
     * as they are.
     */
    public void clearAll() {
        if (participants != null) {
            participants.clear();
        }

        if (remoteViewStatuses != null) {
            remoteViewStatuses.clear();
        }

        if (localViewStatuses != null) {
            localViewStatuses.clear();
        }

        if (liveViewStatuses != null) {
            liveViewStatuses.clear();
        }
    }

    /**
     * Builds one config from the canvas and sends it to the native call chosen by the action; uid
     * may be null for local actions.
     */
    private void processDisplayWindowInternal(
            final String uid,
            final AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack,
            final AliRtcEngine.AliRtcVideoCanvas canvas,
            final RenderAction action,
            AliRtcEngineImpl engine) {
        if (engineHandle == 0) {
            return;
        }
        try {
            // Logs the action, the view and its current size, or "null" when there is no canvas or
            // view.
            AlivcLogger.info("AliRtcViewManager", "processDisplayWindowInternal: uid:" + uid + " ," + "aliRtcVideoTrack:" + aliRtcVideoTrack + " ," + "pw:" + action.name() + " ," + "aliVideoCanvas.displayWindow:" + ((canvas == null) ? "null" : canvas.view) + "," + "width*height:" + ((canvas == null || canvas.view == null) ? "null" : (canvas.view.getWidth() + "*" + canvas.view.getHeight())));
            // Waits up to 3 seconds for the lock; on timeout it only logs, so that render change
            // is not applied.
            if (processDisplayLock.tryLock(3, TimeUnit.SECONDS)) {
                // The handle is checked again after the lock is held, as it is read again at this
                // point.
                if (engineHandle != 0) {
                    AliRendererConfig renderConfig = buildRendererConfig(canvas);
                    switch (action) {
                        case ADD_REMOTE: {
                            if (renderConfig != null && !TextUtils.isEmpty(uid)) {
                                engine.nativeSetRemoteRenderConfig(engineHandle, renderConfig, uid, aliRtcVideoTrack.getValue());
                            }
                        }
                        break;
                        case ADD_LOCAL: {
                            if (renderConfig != null) {
                                engine.nativeSetLocalRenderConfig(engineHandle, renderConfig, aliRtcVideoTrack.getValue());
                            }
                        }
                        break;
                        // A removal reuses the built config with displayView cleared and renderId
                        // 0, keeping fields such as textureId and display mode.
                        case REMOVE_REMOTE: {
                            if (!TextUtils.isEmpty(uid) && renderConfig != null) {
                                if (renderConfig.displayView != null) {
                                    renderConfig.displayView = null;
                                    renderConfig.renderId = 0;
                                }
                                engine.nativeSetRemoteRenderConfig(engineHandle, renderConfig, uid, aliRtcVideoTrack.getValue());
                            }
                        }
                        break;
                        case REMOVE_LOCAL: {
                            if (renderConfig != null) {
                                if (renderConfig.displayView != null) {
                                    renderConfig.displayView = null;
                                    renderConfig.renderId = 0;
                                }
                            }

                            // Unlike remote removal, this native call runs even when renderConfig
                            // is null, which happens when the stored canvas is null.
                            engine.nativeSetLocalRenderConfig(engineHandle, renderConfig, aliRtcVideoTrack.getValue());
                        }
                        break;
                        // Sends the config without a uid or a track.
                        case UPDATE: {
                            if (renderConfig != null) {
                                engine.nativeUpdateRenderConfig(engineHandle, renderConfig);
                            }
                        }
                        break;
                        case ADD_LIVE: {
                            // uid must be non-empty here, but only the config is passed to the
                            // native engine.
                            if (renderConfig != null && !TextUtils.isEmpty(uid)) {
                                engine.nativeSetLiveStreamingRenderConfig(engineHandle, renderConfig);
                            }
                        }
                        break;

                        case REMOVE_LIVE: {
                            if (renderConfig != null) {
                                if (renderConfig.displayView != null) {
                                    renderConfig.displayView = null;
                                    renderConfig.renderId = 0;
                                }
                            }
                            // The native call runs even if renderConfig is null, like
                            // REMOVE_LOCAL.
                            engine.nativeSetLiveStreamingRenderConfig(engineHandle, renderConfig);
                        }
                        break;
                        case UPDATE_LIVE: {
                            // The only live action that passes the uid to the native engine.
                            if (renderConfig != null && !TextUtils.isEmpty(uid)) {
                                engine.nativeUpdateLiveStreamingRenderConfig(engineHandle, renderConfig, uid);
                            }
                        }
                        break;

                        default: {
                            break;
                        }
                    }
                }
            } else {
                Log.e("AliRtcViewManager", "processDisplayWindowInternal: mProcessDisplayLock.tryLock time out !!");
                AlivcLogger.info("AliRtcViewManager", "processDisplayWindowInternal: mProcessDisplayLock.tryLock time out !!");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Unlocks only if this thread holds the lock, since tryLock may have timed out or been
            // interrupted.
            if (processDisplayLock.isHeldByCurrentThread()) {
                processDisplayLock.unlock();
            }
        }
    }

    /**
     * Picks the native call in processDisplayWindowInternal; the REMOVE_ actions send a config
     * with its display view cleared.
     */
    enum RenderAction {
        ADD_REMOTE, ADD_LOCAL, REMOVE_REMOTE, REMOVE_LOCAL, UPDATE, ADD_LIVE, REMOVE_LIVE, UPDATE_LIVE
    }
}
