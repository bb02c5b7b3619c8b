/*
 * Imports audio chosen through the system document picker into private per-owner storage, assigns
 * each file to one of three named slots, and plays one track at a time as an RTC engine audio
 * effect. Commands arrive as JSON through request. "pick" records a pending response and launches
 * the picker, and activityResult finishes that pick. It copies the content on a background thread,
 * then, on the main thread, checks that the same pick, owner and scope still hold before renaming
 * the file into place and storing its id and name in owner-keyed preferences. Playback state lives
 * in a LiveMusicPlayback, while the engine sound id is kept here in soundId and shared by every
 * adapter. Responses are sent only through reply.
 */
package com.chat.base.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.alivc.rtc.AliRtcEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;

/** Owner-scoped picking, storage and playback of background music tracks. */
public final class LiveMusicController {
    /**
     * Request code that activityResult matches to recognise picker results.
     */
    public static final int PICK_REQUEST = 4328;
    /**
     * 30 MiB limit, checked against the provider-reported size and again while counting copied
     * bytes.
     */
    private static final int MAX_BYTES = 30 * 1024 * 1024;
    /**
     * Fixed slot names; each slot stores "<slot>.id" and "<slot>.name" in the owner's preferences.
     */
    private static final String[] SLOTS = {"opening", "transition", "ending"};
    /**
     * Static, so effect ids stay unique across all controller instances in the process.
     */
    private static final AtomicInteger NEXT_SOUND = new AtomicInteger();
    private final Activity activity;
    private final BooleanSupplier trusted;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService imports = Executors.newSingleThreadExecutor();
    private final LiveMusicPlayback playback = new LiveMusicPlayback();
    /**
     * Defaults to an empty string, so ownerKey throws until owner() supplies a non-empty value.
     */
    private Supplier<String> owner = () -> "";
    /**
     * A non-null pending means a pick is in progress; the pendingX fields below belong to that
     * pick.
     */
    private LiveMediaController.Response pending;
    private String pendingOwner;
    private String pendingSlot;
    private BooleanSupplier pendingScope;
    private AliRtcEngine pendingEngine;
    /**
     * Incremented by each pick and by invalidate; an import compares it with the value captured
     * when its result arrived, so any later pick or invalidation makes the import stale.
     */
    private long selection;
    /**
     * Engine effect id of the loaded sound; 0 means none.
     */
    private int soundId;
    private boolean closed;

    public LiveMusicController(Activity activity, BooleanSupplier trusted) {
        this.activity = activity;
        this.trusted = trusted;
    }

    public void owner(Supplier<String> value) {
        owner = value;
    }

    /**
     * Hashes the owner string with SHA-256 and hex-encodes it, giving 32 bytes as 64 lowercase hex
     * characters; this key names the storage directory and the preferences file.
     */
    private String ownerKey() {
        String value = owner.get();
        if (value == null || value.isEmpty()) throw new IllegalStateException("UNTRUSTED_LIVE_ENTRY");
        try {
            StringBuilder output = new StringBuilder();
            for (byte item : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                output.append(String.format(Locale.ROOT, "%02x", item & 0xff));
            }
            return output.toString();
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException("MUSIC_IMPORT_FAILED");
        }
    }

    private SharedPreferences metadata(String token) {
        return activity.getSharedPreferences("live-music-" + token, Context.MODE_PRIVATE);
    }
    /**
     * Creates the owner directory on demand and throws if it cannot be created.
     */
    private File directory(String token) {
        File root = new File(activity.getFilesDir(), "live-music/" + token);
        if (!root.isDirectory() && !root.mkdirs()) throw new IllegalStateException("MUSIC_IMPORT_FAILED");
        return root;
    }
    private static boolean slot(String value) {
        for (String item : SLOTS) if (item.equals(value)) return true;
        return false;
    }
    private File track(String token, String id) {
        // Ids must be 36 characters of lowercase hex and dashes, the shape UUID.toString()
        // produces, so an id cannot add path segments.
        if (id == null || !id.matches("[a-f0-9-]{36}")) throw new IllegalArgumentException("MUSIC_TRACK_NOT_FOUND");
        File candidate = new File(directory(token), id + ".audio");
        if (!candidate.isFile()) throw new IllegalArgumentException("MUSIC_TRACK_NOT_FOUND");
        return candidate;
    }
    /**
     * True only when the id is currently assigned to a slot; imported files outside every slot are
     * not playable.
     */
    private boolean registered(String token, String id) {
        SharedPreferences value = metadata(token);
        for (String item : SLOTS) if (id.equals(value.getString(item + ".id", ""))) return true;
        return false;
    }

    public void request(JSONObject request, LiveMediaController.Response response, AliRtcEngine engine, boolean active)
            throws Exception {
        // Scope check that always passes.
        request(request, response, engine, active, () -> true);
    }

    public void request(
            JSONObject request,
            LiveMediaController.Response response,
            AliRtcEngine engine,
            boolean active,
            BooleanSupplier scope) throws Exception {
        // Resolved first, so every command fails without an owner.
        String token = ownerKey();
        String command = request.optString("command");
        // Null when the engine is null; play then fails with MUSIC_NOT_READY, while stop merely
        // resets state.
        LiveMusicPlayback.Engine adapter = adapter(engine);
        if ("pick".equals(command)) {
            // Only one pick may be outstanding.
            if (pending != null) throw new IllegalStateException("MUSIC_PICK_BUSY");
            String value = request.optString("slot");
            if (!slot(value)) throw new IllegalArgumentException("INVALID_MUSIC_SLOT");
            // Set before launching so activityResult finds the pick; the selection increment
            // starts a new turn.
            pending = response; pendingOwner = token; pendingSlot = value; pendingScope = scope; pendingEngine = engine; selection++;
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("audio/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(intent, PICK_REQUEST);
            } catch (RuntimeException error) { pending = null; throw new IllegalStateException("MUSIC_PICK_UNAVAILABLE"); }
            // No reply here; the stored response is answered later by activityResult or
            // invalidate.
            return;
        }
        if ("play".equals(command) || "resume".equals(command)) {
            if (!active) throw new IllegalStateException("MUSIC_REQUIRES_MICROPHONE");
            if ("play".equals(command)) {
                String id = request.optString("trackId");
                if (!registered(token, id)) throw new IllegalArgumentException("MUSIC_TRACK_NOT_FOUND");
                // loop must be a JSON boolean, so the string "true" is rejected.
                if (!(request.opt("loop") instanceof Boolean)) throw new IllegalArgumentException("INVALID_MUSIC_REQUEST");
                playback.play(adapter, id, track(token, id).getAbsolutePath(), request.optBoolean("loop"), LiveMusicPlayback.validVolume(request.opt("volume")));
            } else playback.resume(adapter);
        } else if ("pause".equals(command)) playback.pause(adapter);
        else if ("stop".equals(command)) playback.stop(adapter);
        else if ("volume".equals(command)) playback.volume(adapter, LiveMusicPlayback.validVolume(request.opt("volume")));
        else if (!"status".equals(command)) throw new IllegalArgumentException("INVALID_MUSIC_REQUEST");
        // "status" reaches this line without changing anything, so it only returns the snapshot.
        reply(response, true, "OK", token);
    }

    public boolean activityResult(int request, int result, Intent data) {
        // false lets the caller route other request codes elsewhere; true is returned even when no
        // pick is pending.
        if (request != PICK_REQUEST) return false;
        LiveMediaController.Response current = pending;
        if (current == null) return true;
        // turn is compared with selection again once the background copy finishes.
        String token = pendingOwner; String slot = pendingSlot; long turn = selection;
        try {
            // The pick is dropped with STALE_MUSIC_SCOPE if the controller is closed, untrusted,
            // owned by someone else, or out of scope, or if any check throws.
            if (closed || !trusted.getAsBoolean() || !token.equals(ownerKey()) || !pendingScope.getAsBoolean()) { invalidate(); return true; }
        } catch (RuntimeException error) { invalidate(); return true; }
        if (result != android.app.Activity.RESULT_OK || data == null || data.getData() == null) {
            // A cancelled picker counts as success, with code CANCELLED plus the status snapshot.
            pending = null; reply(current, true, "CANCELLED", token); return true;
        }
        Uri uri = data.getData();
        if (!"content".equals(uri.getScheme())) { pending = null; reply(current, false, "MUSIC_IMPORT_FAILED", token); return true; }
        // The single-thread executor runs imports one at a time off the main thread; the result is
        // handed back through main.post.
        imports.execute(() -> {
            String id = UUID.randomUUID().toString(); File part = null; String name = "音频"; String error = null;
            try {
                String mime = activity.getContentResolver().getType(uri);
                if (mime == null || !mime.startsWith("audio/")) throw new IllegalArgumentException();
                try (Cursor cursor = activity.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnSize = cursor.getColumnIndex(OpenableColumns.SIZE);
                        int columnName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // Rejects early when the provider reports an oversized file; a missing
                        // size is caught by the byte count during the copy.
                        if (columnSize >= 0 && !cursor.isNull(columnSize) && cursor.getLong(columnSize) > MAX_BYTES) throw new IllegalArgumentException("MUSIC_FILE_TOO_LARGE");
                        if (columnName >= 0) {
                            String raw = cursor.getString(columnName);
                            // Control characters and slashes become underscores; the name is then
                            // cut to 120 characters.
                            if (raw != null && !raw.isEmpty()) name = raw.replaceAll("[\\p{Cntrl}/\\\\]", "_");
                        }
                    }
                }
                if (name.length() > 120) name = name.substring(0, 120);
                // Written as .part, so cleanup, which matches only .audio names, never touches a
                // file that is still being copied.
                part = new File(directory(token), id + ".part");
                long copied = 0;
                try (InputStream input = activity.getContentResolver().openInputStream(uri);
                     FileOutputStream output = new FileOutputStream(part)) {
                    if (input == null) throw new IllegalArgumentException();
                    byte[] buffer = new byte[16384]; int count;
                    while ((count = input.read(buffer)) != -1) {
                        // Counts the bytes actually read, because the reported size may be absent;
                        // for example, 31457281 bytes exceeds 31457280 and aborts the copy.
                        copied += count; if (copied > MAX_BYTES) throw new IllegalArgumentException("MUSIC_FILE_TOO_LARGE");
                        output.write(buffer, 0, count);
                    }
                    // Empty content is rejected, and sync flushes the data to disk before the
                    // later rename.
                    if (copied == 0) throw new IllegalArgumentException();
                    output.getFD().sync();
                }
                MediaMetadataRetriever probe = new MediaMetadataRetriever();
                try {
                    probe.setDataSource(part.getAbsolutePath());
                    String duration = probe.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The file must report a positive duration and an audio track.
                    if (duration == null || Long.parseLong(duration) <= 0 || !"yes".equals(probe.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) throw new IllegalArgumentException();
                } finally { probe.release(); }
            } catch (Exception failure) { error = "MUSIC_FILE_TOO_LARGE".equals(failure.getMessage()) ? "MUSIC_FILE_TOO_LARGE" : "MUSIC_IMPORT_FAILED"; }
            File finalPart = part; String finalError = error; String finalName = name;
            main.post(() -> {
                // If pending is no longer current, invalidate has already answered it, so only the
                // part file is deleted.
                if (closed || pending != current || turn != selection || !trusted.getAsBoolean()) { if (finalPart != null) finalPart.delete(); if (pending == current) { pending = null; reply(current, false, "STALE_MUSIC_SCOPE", token); } return; }
                try {
                    if (!token.equals(ownerKey()) || !pendingScope.getAsBoolean()) { if (finalPart != null) finalPart.delete(); if (pending == current) { pending = null; reply(current, false, "STALE_MUSIC_SCOPE", token); } return; }
                } catch (RuntimeException stale) { if (finalPart != null) finalPart.delete(); if (pending == current) { pending = null; reply(current, false, "STALE_MUSIC_SCOPE", token); } return; }
                // Cleared before replying, so the callback can start a new pick.
                pending = null;
                if (finalError != null) {
                    if (finalPart != null) finalPart.delete(); reply(current, false, finalError, token); return;
                }
                SharedPreferences values = metadata(token); File finalFile = new File(directory(token), id + ".audio");
                // If this slot's current track is playing, it is stopped first, because cleanup
                // below deletes the old file once the slot points elsewhere.
                if (values.getString(slot + ".id", "").equals(playback.trackId())) {
                    try {
                        playback.stop(adapter(pendingEngine));
                    } catch (RuntimeException stop) {
                        // Do not replace an unknown playback source for the selected slot.
                        finalPart.delete();
                        reply(current, false, "MUSIC_SDK_FAILED", token);
                        return;
                    }
                }
                // The rename comes before the synchronous commit; if either fails, both files are
                // removed so the slot keeps its old entry.
                if (!finalPart.renameTo(finalFile) || !values.edit().putString(slot + ".id", id).putString(slot + ".name", finalName).commit()) { finalPart.delete(); finalFile.delete(); reply(current, false, "MUSIC_IMPORT_FAILED", token); return; }
                // Deletes the replaced track unless it is still playing.
                cleanup(token); reply(current, true, "OK", token);
            });
        });
        return true;
    }

    /**
     * Each call returns a new adapter, but all of them read and write the shared soundId, so they
     * address the same sound.
     */
    private LiveMusicPlayback.Engine adapter(AliRtcEngine engine) {
        if (engine == null) return null;
        return new LiveMusicPlayback.Engine() {
            @Override public int play(String path, boolean loop, int volume) {
                // A loaded sound is stopped first; if that stop fails, the new sound is not
                // started.
                if (soundId != 0 && stop() != 0) throw new IllegalStateException("MUSIC_SDK_FAILED");
                // 0 means no sound, so ids must be positive; after int overflow, -1 is returned
                // and playback reports an SDK failure.
                int id = NEXT_SOUND.incrementAndGet(); if (id <= 0) return -1;
                AliRtcEngine.AliRtcAudioEffectConfig config = new AliRtcEngine.AliRtcAudioEffectConfig();
                // loop maps to loopCycles -1, otherwise 1; the effect is published to the channel
                // and played locally at the same volume.
                config.needPublish = true; config.loopCycles = loop ? -1 : 1; config.startPosMs = 0;
                config.publishVolume = volume; config.playoutVolume = volume;
                // soundId is set before the call and reset, with the effect unloaded, when the
                // call fails.
                soundId = id; int result = engine.playAudioEffect(id, path, config);
                if (result != 0) { soundId = 0; engine.unloadAudioEffect(id); }
                return result;
            }
            @Override public int pause() { return engine.pauseAudioEffect(soundId); }
            @Override public int resume() { return engine.resumeAudioEffect(soundId); }
            // The id is cleared and unloaded only after a successful engine stop, so a failed stop
            // keeps the id for another attempt.
            @Override public int stop() { int old = soundId; if (old == 0) return 0; int result = engine.stopAudioEffect(old); if (result == 0) { soundId = 0; engine.unloadAudioEffect(old); } return result; }
            // Sets both volumes and returns the publish error if there is one, otherwise the
            // playout result.
            @Override public int volume(int volume) { int publish = engine.setAudioEffectPublishVolume(soundId, volume); int play = engine.setAudioEffectPlayoutVolume(soundId, volume); return publish == 0 ? play : publish; }
        };
    }

    public boolean picking() { return pending != null; }
    /**
     * Callbacks for other ids or for 0 are ignored, so a late finish from a replaced sound leaves
     * the current playback alone.
     */
    public void effectFinished(AliRtcEngine engine, int id) { if (id == soundId && id != 0) { soundId = 0; playback.ended(); engine.unloadAudioEffect(id); } }
    /**
     * Deletes .audio files that are neither playing nor assigned to a slot; other names are
     * skipped.
     */
    private void cleanup(String token) {
        File[] files = directory(token).listFiles(); if (files == null) return;
        for (File candidate : files) {
            String name = candidate.getName(); if (!name.matches("[a-f0-9-]{36}\\.audio")) continue;
            String id = name.substring(0, 36);
            if (!id.equals(playback.trackId()) && !registered(token, id)) candidate.delete();
        }
    }
    /**
     * Tries a normal stop first; on failure it falls back to stopping all effects and unloading
     * the old id. It returns whether the sound is known to be stopped, and only then resets state
     * and runs cleanup, ignoring owner errors there.
     */
    public boolean stop(AliRtcEngine engine) {
        int old = soundId; boolean safe;
        try { playback.stop(adapter(engine)); safe = true; }
        catch (RuntimeException e) {
            try { safe = engine != null && engine.stopAllAudioEffects() == 0; } catch (Throwable failure) { safe = false; }
            if (safe && old != 0) { try { engine.unloadAudioEffect(old); } catch (Throwable ignored) { } }
        }
        if (safe) { soundId = 0; playback.ended(); try { cleanup(ownerKey()); } catch (RuntimeException ignored) { } }
        return safe;
    }
    /**
     * Forgets the sound without any engine call.
     */
    public void retired() { soundId = 0; playback.ended(); }
    /**
     * Bumping selection makes any running import stale; the pending response gets
     * STALE_MUSIC_SCOPE.
     */
    public void invalidate() { selection++; LiveMediaController.Response current = pending; pending = null; if (current != null) reply(current, false, "STALE_MUSIC_SCOPE", pendingOwner); }
    /**
     * A queued import may still finish, but its main-thread step sees closed and deletes the part
     * file.
     */
    public void close() { closed = true; invalidate(); imports.shutdown(); }
    /**
     * Failures carry only the code; success adds the slots whose files exist plus the playback
     * state. Exceptions are swallowed so a failed callback does not propagate.
     */
    private void reply(LiveMediaController.Response response, boolean success, String code, String token) {
        if (response == null) return;
        try {
            if (!success) { response.onCallBack(new JSONObject().put("success", false).put("protocolVersion", 1).put("code", code).toString()); return; }
            JSONArray tracks = new JSONArray(); SharedPreferences values = metadata(token);
            for (String item : SLOTS) {
                String id = values.getString(item + ".id", "");
                if (!id.isEmpty() && new File(directory(token), id + ".audio").isFile()) tracks.put(new JSONObject().put("id", id).put("name", values.getString(item + ".name", "音频")).put("slot", item));
            }
            JSONObject music = new JSONObject().put("state", playback.state()).put("volume", playback.volume()).put("loop", playback.loop()).put("tracks", tracks);
            if (playback.trackId() != null) music.put("trackId", playback.trackId());
            response.onCallBack(new JSONObject().put("success", success).put("protocolVersion", 1).put("code", code).put("music", music).toString());
        } catch (Exception ignored) { }
    }
}
