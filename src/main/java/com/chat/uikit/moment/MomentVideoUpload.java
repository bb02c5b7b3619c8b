/*
 * Chooses which video file to upload and returns either a usable path or an error message. A
 * requested compressed output wins if it is a readable file that SocialMediaPolicy.validOutput
 * accepts. Otherwise the original must pass validDuration and be at most 100 MB. Durations come
 * from the injected DurationReader.
 */
package com.chat.uikit.moment;

import com.chat.uikit.social.SocialMediaPolicy;

import java.io.File;

final class MomentVideoUpload {
    interface DurationReader { long read(String path); }
    static final class Result {
        /**
         * Exactly one of path and error is non-empty: path on success, error on failure.
         * compressed tells which file was chosen.
         */
        final String path; final boolean compressed; final String error;
        Result(String path, boolean compressed, String error) { this.path = path; this.compressed = compressed; this.error = error; }
    }

    static Result prepare(String original, String compressedPath, boolean wantCompress, DurationReader reader) {
        // A null original becomes File(""), which is not a file, so it fails the read check.
        File source = new File(original == null ? "" : original);
        if (!source.isFile() || !source.canRead() || source.length() <= 0) {
            return new Result("", false, "视频文件无法读取，草稿已保留，请重新选择");
        }
        // Use the compressed file when it exists and passes validation; otherwise fall back to the original.
        File candidate = new File(compressedPath == null ? "" : compressedPath);
        // Comparing against source stops the original from being mistaken for its own compressed
        // output. The duration and size checks below apply only when this branch is not taken.
        if (wantCompress && !source.equals(candidate) && candidate.isFile() && candidate.canRead()
                && SocialMediaPolicy.validOutput(reader.read(candidate.getPath()), candidate.length(), source.length(), true, true)) {
            return new Result(candidate.getPath(), true, "");
        }
        if (!SocialMediaPolicy.validDuration(reader.read(source.getPath()))) {
            return new Result("", false, "视频无法读取或超过 60 秒，草稿已保留，请重新选择");
        }
        // 104857600 is 100 × 1024 × 1024 bytes. For example, a 120 MB original fails here even if
        // it passed the duration check.
        if (source.length() > 104857600L) {
            return new Result("", false, "视频处理后仍超过 100MB，草稿已保留，请降低清晰度后重新选择");
        }
        return new Result(source.getPath(), false, "");
    }

    private MomentVideoUpload() {}
}
