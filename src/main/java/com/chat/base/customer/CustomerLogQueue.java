/*
 * Stores diagnostic lines as one JSONL file per owner in a single directory, and replaces files
 * through .tmp and .bak companions so an interrupted write can be recovered. add appends a line
 * and trims the file to the 128 newest lines. batch reads up to 20 lines from the front, and
 * acknowledge rewrites the file without the uploaded lines. The public methods are synchronized on
 * the instance, so their read-modify-write cycles don't interleave on the same instance.
 */
package com.chat.base.customer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class CustomerLogQueue {
    private final File directory;

    public CustomerLogQueue(File directory) {
        this.directory = directory;
    }

    // one file per owner, named by the SHA-256 of the owner id
    private File file(String owner) throws IOException {
        if (owner == null || owner.isEmpty()) {
            throw new IOException("missing_owner");
        }
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(
                    owner.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte value : bytes) {
                // Each digest byte becomes two lowercase hex digits, giving a 64-character name.
                name.append(String.format("%02x", value));
            }
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("storage_unavailable");
            }
            return new File(directory, name + ".jsonl");
        } catch (NoSuchAlgorithmException error) {
            throw new IOException(error);
        }
    }

    private List<String> read(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        File backup = new File(file.getPath() + ".bak");
        // If an earlier write stopped after moving the file to .bak, the backup is restored first.
        if (!file.exists() && backup.exists() && !backup.renameTo(file)) {
            throw new IOException("storage_recover_failed");
        }
        // A file larger than 262144 bytes reads as empty, so the next write replaces it with only
        // the new data.
        if (!file.exists() || file.length() > 262_144) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            // Reading stops at 128 lines. Empty lines and lines longer than 2048 characters are
            // skipped.
            while ((line = reader.readLine()) != null && lines.size() < 128) {
                if (!line.isEmpty() && line.length() <= 2048) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    // writes to a temporary file, then swaps it in keeping a backup until the swap succeeds
    private void write(File file, List<String> lines) throws IOException {
        File temporary = new File(file.getPath() + ".tmp");
        try (FileOutputStream output = new FileOutputStream(temporary)) {
            for (String line : lines) {
                output.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
            // Syncing forces the data to disk before any rename takes place.
            output.getFD().sync();
        }
        File backup = new File(file.getPath() + ".bak");
        if (backup.exists() && !backup.delete()) {
            throw new IOException("storage_backup_failed");
        }
        if (file.exists() && !file.renameTo(backup)) {
            throw new IOException("storage_backup_failed");
        }
        // If the swap fails, the backup is moved back before the error is thrown.
        if (!temporary.renameTo(file)) {
            backup.renameTo(file);
            throw new IOException("storage_replace_failed");
        }
        //noinspection ResultOfMethodCallIgnored
        backup.delete();
    }

    public synchronized void add(String owner, String line) throws IOException {
        // Null lines, lines longer than 2048 characters, and lines containing a line break are
        // dropped. A break would split the record into two lines when read back.
        if (line == null || line.length() > 2048 || line.contains("\n") || line.contains("\r")) {
            return;
        }
        File file = file(owner);
        List<String> lines = read(file);
        lines.add(line);
        // The oldest lines come first, so trimming removes from the front. With 128 lines stored,
        // adding one drops the first.
        while (lines.size() > 128) {
            lines.remove(0);
        }
        write(file, lines);
        // Only .jsonl files are counted, so .tmp and .bak files are left alone.
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".jsonl"));
        if (files != null && files.length > 4) {
            // keep only the four most recently modified owner files
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int index = 0; index < files.length - 4; index++) {
                //noinspection ResultOfMethodCallIgnored
                files[index].delete();
            }
        }
    }

    public synchronized List<String> batch(String owner) throws IOException {
        List<String> selected = new ArrayList<>();
        int bytes = 0;
        for (String line : read(file(owner))) {
            // Counts UTF-8 bytes plus one for each newline, and stops at 20 lines or before the
            // total passes 16384 bytes. For example, with 900-byte lines the 19th line brings the
            // total to 17119 bytes, so 18 lines are sent.
            bytes += line.getBytes(StandardCharsets.UTF_8).length + 1;
            if (selected.size() == 20 || bytes > 16_384) {
                break;
            }
            selected.add(line);
        }
        return selected;
    }

    public synchronized void acknowledge(String owner, List<String> acceptedLines)
            throws IOException {
        File file = file(owner);
        List<String> remaining = read(file);
        // removeAll removes every equal line, including duplicates that were not part of the
        // uploaded batch.
        remaining.removeAll(acceptedLines);
        write(file, remaining);
    }
}
