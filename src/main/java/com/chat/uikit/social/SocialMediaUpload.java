/*
 * Uploads a media file as a multipart POST and measures a local video's duration. upload builds
 * the request and hands the Observable to SocialRequest.request, which reports the parsed Asset or
 * a failure to the listener on the main thread. duration opens the file with MediaExtractor,
 * checks every video track, and returns the longest track duration in whole milliseconds, or 0 on
 * any failure. An over-limit duration is only logged, so callers must still apply
 * SocialMediaPolicy.validDuration themselves.
 */
package com.chat.uikit.social;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.chat.base.base.WKBaseModel;
import com.chat.base.net.IRequestResultListener;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public final class SocialMediaUpload extends WKBaseModel {

    /**
     * Retrofit interface; the instance comes from createService, and each call yields one parsed
     * Asset.
     */
    interface Service {
        @Multipart
        @POST("social/media/upload")
        Observable<Asset> upload(@Part("scope") RequestBody scope,
                                 @Part MultipartBody.Part file);
    }

    public static class Asset {
        public String asset_id;
        public String path;
        public String cover_url;
        public long duration_ms;
        public long size_bytes;
        public int media_type;
    }

    /**
     * Uploads the file with the "moment" scope.
     */
    public void upload(String filePath, boolean videoCandidate, IRequestResultListener<Asset> listener) {
        File file = new File(filePath);
        // The declared type depends only on the flag, not on the file contents: video candidates
        // go as video/mp4, everything else as application/octet-stream.
        RequestBody body = RequestBody.create(file,
                MediaType.parse(videoCandidate ? "video/mp4" : "application/octet-stream"));
        // The scope part is the plain text "moment", and the file part is named "file" and carries
        // the on-disk file name.
        SocialRequest.request(createService(Service.class)
                .upload(RequestBody.create("moment", MediaType.parse("text/plain")),
                        MultipartBody.Part.createFormData("file", file.getName(), body)), listener);
    }

    /**
     * Reads the longest video track duration in microseconds and rounds it up to
     * whole milliseconds. Every video track must have samples; returns 0 when the
     * file cannot be read or has no usable video track.
     */
    public static long duration(String filePath) {
        MediaExtractor extractor = new MediaExtractor();
        // These counters are declared outside the try so the failure log can show how far the scan
        // got before the exception.
        long durationUs = 0L;
        int videoTracks = 0;
        long samples = 0L;
        try {
            extractor.setDataSource(filePath);
            int tracks = extractor.getTrackCount();
            for (int index = 0; index < tracks; index++) {
                MediaFormat format = extractor.getTrackFormat(index);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    // A track without a MIME type aborts the whole read, so the method returns 0
                    // instead of skipping it.
                    throw new IllegalArgumentException("Missing track type");
                }
                // Audio and other non-video tracks are skipped and have no effect on the result.
                if (!mime.startsWith("video/")) {
                    continue;
                }
                if (!format.containsKey(MediaFormat.KEY_DURATION)) {
                    throw new IllegalArgumentException("Missing video duration");
                }
                long trackDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                if (trackDurationUs <= 0) {
                    throw new IllegalArgumentException("Invalid video duration");
                }
                durationUs = Math.max(durationUs, trackDurationUs);
                videoTracks++;
                // With only this track selected, getSampleTrackIndex reports this index when the
                // track has samples and a different value when it has none. Unselecting in finally
                // leaves no track selected before the next one is checked.
                extractor.selectTrack(index);
                try {
                    if (extractor.getSampleTrackIndex() != index) {
                        throw new IllegalArgumentException("Video track has no samples");
                    }
                    // Counts tracks that passed the sample check, so on success it equals
                    // videoTracks.
                    samples++;
                } finally {
                    extractor.unselectTrack(index);
                }
            }
            if (videoTracks == 0) {
                throw new IllegalArgumentException("No video track");
            }
            // Ceiling division: 1500 µs becomes 1 + 1 = 2 ms, while 60_000_000 µs becomes exactly
            // 60000 ms.
            long ceiledMs = durationUs / 1000L + (durationUs % 1000L == 0L ? 0L : 1L);
            // Out-of-range values are only logged and still returned; for example 61_000_000 µs
            // yields 61000.
            if (!SocialMediaPolicy.validDuration(ceiledMs)) {
                Log.w("SocialMediaDuration", "video_tracks=" + videoTracks
                        + ";duration_us=" + durationUs + ";duration_ms=" + ceiledMs + ";reason=over_limit");
            } else {
                Log.i("SocialMediaDuration", "video_tracks=" + videoTracks
                        + ";duration_us=" + durationUs + ";duration_ms=" + ceiledMs + ";samples=" + samples);
            }
            return ceiledMs;
        } catch (Exception error) {
            Log.w("SocialMediaDuration", "video_tracks=" + videoTracks
                    + ";duration_us=" + durationUs + ";samples=" + samples
                    + ";exception=" + error.getClass().getSimpleName());
            return 0L;
        } finally {
            // A failure while releasing is swallowed so it cannot replace the value already
            // returned or chosen.
            try {
                extractor.release();
            } catch (Exception ignored) {
            }
        }
    }

}
