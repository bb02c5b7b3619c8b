/*
 * Builds a short list of live-room highlights from two public JSON feeds on an https origin taken
 * from a configured URL: up to two rooms with an active session, then up to two sessions scheduled
 * within a day of a given time. load drives the flow: origin reduces the base URL, readArray
 * fetches and parses each feed under size and redirect limits, and item builds each entry with a
 * room link on that origin. Rooms from the first feed are indexed so that schedule rows can borrow
 * their host name and cover. If the rooms feed fails, the error reaches the caller; if the
 * schedules feed fails, the live rooms already chosen are returned.
 */
package com.chat.uikit.live;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveHighlightsClient {

    /**
     * 86,400,000 ms, added to startMillis to close the schedule window.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    /**
     * 262,144 bytes, the most readArray buffers per response.
     */
    private static final int MAX_RESPONSE_BYTES = 256 * 1024;

    private LiveHighlightsClient() {
    }

    /**
     * Live entries carry scheduledAt 0, and scheduled entries carry live false.
     */
    public static final class Item {
        public final String roomId;
        public final String title;
        public final String host;
        public final String cover;
        public final String roomUrl;
        public final boolean live;
        public final long scheduledAt;

        private Item(String roomId, String title, String host, String cover, String roomUrl,
                     boolean live, long scheduledAt) {
            this.roomId = roomId;
            this.title = title;
            this.host = host;
            this.cover = cover;
            this.roomUrl = roomUrl;
            this.live = live;
            this.scheduledAt = scheduledAt;
        }
    }

    // Up to two live rooms, then up to two rooms scheduled within a day of startMillis.
    public static List<Item> load(String moduleBaseUrl, long startMillis) throws IOException, JSONException {
        URI base = origin(moduleBaseUrl);
        JSONArray rooms = readArray(base.resolve("/api/public/rooms").toURL());
        Map<String, JSONObject> index = new HashMap<>();
        List<Item> selected = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < rooms.length(); i++) {
            JSONObject room = rooms.optJSONObject(i);
            if (room == null) continue;
            String roomId = room.optString("id");
            if (!validRoomId(roomId)) continue;
            // Every valid room is indexed, even after two are selected, so schedule rows can look
            // up any of them; a repeated id overwrites the earlier room.
            index.put(roomId, room);
            // A room counts as live only when active_session_id is present, not JSON null and not
            // empty.
            if (selected.size() >= 2 || room.isNull("active_session_id") ||
                    room.optString("active_session_id").isEmpty()) continue;
            selected.add(item(base, roomId, room.optString("title"), room.optString("host_name"),
                    image(room), true, 0L));
            // Recording the id stops a schedule row for the same room from adding it a second
            // time.
            seen.add(roomId);
        }
        JSONArray schedules;
        try {
            schedules = readArray(base.resolve("/api/public/schedules?offset=0&limit=20").toURL());
        } catch (IOException | JSONException ignored) {
            return selected;
        }
        int scheduled = 0;
        // The scheduled counter caps schedule entries at two, whatever the live count was.
        for (int i = 0; i < schedules.length() && scheduled < 2; i++) {
            JSONObject row = schedules.optJSONObject(i);
            if (row == null || !"SCHEDULED".equals(row.optString("state"))) continue;
            long time = row.optLong("scheduled_at");
            // The window is inclusive at both ends; with startMillis 1,000, times from 1,000
            // through 86,401,000 pass. A missing scheduled_at reads as 0.
            if (time < startMillis || time > startMillis + DAY_MS) continue;
            String roomId = row.optString("room_id");
            // seen.add returns false for an id already taken, which also drops repeated schedule
            // rows for one room.
            if (!validRoomId(roomId) || !seen.add(roomId)) continue;
            JSONObject room = index.get(roomId);
            String host = row.optString("host_name");
            // Falls back to the indexed room's host when the schedule row has none.
            if (host.isEmpty() && room != null) host = room.optString("host_name");
            selected.add(item(base, roomId, row.optString("title"), host,
                    room == null ? "" : image(room), false, time));
            scheduled++;
        }
        return selected;
    }

    private static Item item(URI base, String roomId, String title, String host, String cover,
                             boolean live, long scheduledAt) throws IOException {
        try {
            // Only scheme, host and port are kept from base; roomId is limited to letters, digits
            // and hyphens, so the path needs no escaping.
            URI room = new URI(base.getScheme(), null, base.getHost(), base.getPort(),
                    "/rooms/" + roomId, null, null);
            return new Item(roomId, title, host, cover, room.toASCIIString(), live, scheduledAt);
        } catch (URISyntaxException ex) {
            throw new IOException("Invalid room identifier", ex);
        }
    }

    private static String image(JSONObject room) {
        String cover = room.optString("cover");
        // A cover is used only if it starts with https; otherwise the avatar string is returned as
        // is, possibly empty.
        return cover.startsWith("https://") ? cover : room.optString("avatar");
    }

    private static boolean validRoomId(String roomId) {
        // Needs 1 to 64 characters, so the empty string that optString returns for a missing id
        // fails.
        return roomId.matches("[A-Za-z0-9-]{1,64}");
    }

    // Reduces the configured URL to its bare https origin.
    private static URI origin(String moduleBaseUrl) throws IOException {
        try {
            URI raw = new URI(moduleBaseUrl.trim());
            if (!"https".equalsIgnoreCase(raw.getScheme()) || raw.getHost() == null ||
                    raw.getRawUserInfo() != null) {
                throw new IOException("Invalid live module origin");
            }
            return new URI("https", null, raw.getHost(), raw.getPort(), "/", null, null);
        } catch (URISyntaxException | NullPointerException ex) {
            throw new IOException("Invalid live module origin", ex);
        }
    }

    private static JSONArray readArray(URL url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects are not followed, so a 3xx response fails the status check below.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(4000);
        connection.setReadTimeout(4000);
        connection.setRequestProperty("Accept", "application/json");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Live public feed unavailable");
            }
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checks before writing, so the buffer never passes the cap; 260,000 buffered
                    // bytes plus a 4,096-byte read aborts.
                    if (output.size() + read > MAX_RESPONSE_BYTES) {
                        throw new IOException("Live public feed too large");
                    }
                    output.write(buffer, 0, read);
                }
                // A body that is not a JSON array makes this constructor throw JSONException.
                return new JSONArray(new String(output.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs on success and on every exception thrown above.
            connection.disconnect();
        }
    }
}
