/*
 * Converts JSON text between a web page and the native player bridge in both directions. `request`
 * parses a command envelope strictly: each field is taken only if it has the exact JSON type,
 * otherwise it becomes null or a sentinel. The bridge then receives the parsed Command together
 * with a flag saying whether the envelope held only allowed keys. Any runtime exception while
 * parsing yields a fixed INVALID_COMMAND reply, and the bridge is not called. The bridge's Ack,
 * and backend events via `event`, are serialized with null values kept. Payload parsing fans out
 * into media, source, intent, gesture and layout parsers, and each of these returns null when its
 * shape checks fail.
 */
package com.chat.base.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ShortDramaPlayerTransport {
    /**
     * Closed set of keys a gesture payload may carry; parseGesture returns null if any other key
     * appears, so a payload with extra layout or intent keys is never read as a gesture.
     */
    private static final Set<String> GESTURE_PAYLOAD_FIELDS = new HashSet<String>(Arrays.asList(
            "phase", "axis", "primaryDy", "incomingDy", "incomingEpisodeId", "settleMs", "cancelled"));

    private final ShortDramaPlayerBridge bridge;

    public ShortDramaPlayerTransport(ShortDramaPlayerBridge bridge) {
        if (bridge == null) throw new IllegalArgumentException("bridge");
        this.bridge = bridge;
    }

    /**
     * Only getCapabilities is built with a null token; every other command gets a Token even when
     * its fields are missing, with null strings and -1 for sourceGeneration, so judging validity
     * is left to the bridge.
     */
    public String request(String requestJson) {
        ShortDramaPlayerBridge.Command command;
        try {
            JSONObject root = JSON.parseObject(requestJson);
            // Covers text that parses to no object at all; malformed text that throws is handled
            // by the catch below.
            if (root == null) return invalidResponse("");
            String commandName = exactString(root.get("command"));
            PlayerSession.Token token = "getCapabilities".equals(commandName) ? null : new PlayerSession.Token(
                    exactString(root.get("pageSessionId")),
                    exactString(root.get("mediaSessionId")),
                    exactLong(root.get("sourceGeneration"), -1L),
                    exactString(root.get("episodeId")));
            JSONObject payloadObject = exactObject(root.get("payload"));
            command = new ShortDramaPlayerBridge.Command(
                    exactInt(root.get("protocolVersion"), -1),
                    exactString(root.get("requestId")),
                    exactLongOrNull(root.get("transitionId")),
                    commandName, token, parsePayload(payloadObject), hasValidEnvelopeFields(root, commandName));
        } catch (RuntimeException ignored) {
            // The request id is not echoed here because parsing failed before it could be read
            // reliably.
            return invalidResponse("");
        }
        // The bridge call sits outside the try, so an exception thrown by the bridge reaches the
        // caller instead of becoming INVALID_COMMAND.
        return response(bridge.request(command));
    }

    /**
     * Builds an event envelope with the same key names as a request. requestId is written as an
     * explicit null, which survives because of WriteMapNullValue. The detail object holds only the
     * fields the event actually sets, while the metrics fields are all written together, nulls
     * included, whenever a metrics object exists.
     */
    public static String event(AliyunPlayerAdapter.BackendEvent backendEvent, long eventSeq, long monotonicMs) {
        // The true flag makes the object keep insertion order, so keys serialize in the order they
        // are put.
        JSONObject root = new JSONObject(true);
        root.put("protocolVersion", 1);
        root.put("requestId", null);
        root.put("pageSessionId", backendEvent.token.pageSessionId);
        root.put("mediaSessionId", backendEvent.token.mediaSessionId);
        root.put("sourceGeneration", backendEvent.token.sourceGeneration);
        root.put("episodeId", backendEvent.token.episodeId);
        root.put("transitionId", backendEvent.transitionId);
        root.put("eventSeq", eventSeq);
        root.put("monotonicMs", monotonicMs);
        root.put("clockDomain", "native");
        root.put("name", backendEvent.name);
        JSONObject detail = new JSONObject(true);
        if (backendEvent.errorCode != null) detail.put("errorCode", backendEvent.errorCode);
        // retryable is written for every event named "error", whatever its value, and for no other
        // event.
        if ("error".equals(backendEvent.name)) detail.put("retryable", backendEvent.retryable);
        if (backendEvent.audioLeaseId != null) detail.put("audioLeaseId", backendEvent.audioLeaseId);
        // Negative position and duration values are treated as absent and omitted; 0 is still
        // written.
        if (backendEvent.positionMs >= 0) detail.put("positionMs", backendEvent.positionMs);
        if (backendEvent.durationMs >= 0) detail.put("durationMs", backendEvent.durationMs);
        if (backendEvent.evidence != null) detail.put("evidence", backendEvent.evidence);
        if (backendEvent.visible != null) detail.put("visible", backendEvent.visible);
        if (backendEvent.metrics != null) {
            detail.put("sourceAuthMs", backendEvent.metrics.sourceAuthMs);
            detail.put("prepareMs", backendEvent.metrics.prepareMs);
            detail.put("firstFrameMs", backendEvent.metrics.firstFrameMs);
            detail.put("bufferedAheadMs", backendEvent.metrics.bufferedAheadMs);
            detail.put("readyAheadMs", backendEvent.metrics.readyAheadMs);
            detail.put("prewarmHit", backendEvent.metrics.prewarmHit);
            detail.put("fallbackReason", backendEvent.metrics.fallbackReason);
            detail.put("videoWidth", backendEvent.metrics.videoWidth);
            detail.put("videoHeight", backendEvent.metrics.videoHeight);
            detail.put("bitrateBps", backendEvent.metrics.bitrateBps);
            detail.put("trackIndex", backendEvent.metrics.trackIndex);
        }
        root.put("detail", detail);
        return JSON.toJSONString(root, SerializerFeature.WriteMapNullValue);
    }

    /**
     * Every Ack yields requestId, accepted and errorCode. The capability block is appended only
     * when the Ack carries capabilities, mixing fixed host values with ones taken from the Ack and
     * the bridge.
     */
    private String response(ShortDramaPlayerBridge.Ack ack) {
        JSONObject root = new JSONObject(true);
        root.put("requestId", ack.requestId);
        root.put("accepted", ack.accepted);
        root.put("errorCode", ack.errorCode);
        if (ack.capabilities != null) {
            root.put("protocolVersion", 1);
            root.put("hostApp", "shortDrama");
            root.put("platform", "android");
            root.put("hostVersion", ack.capabilities.hostVersion);
            root.put("sdkVersion", ack.capabilities.sdkVersion);
            root.put("loaderVersion", null);
            root.put("supported", ack.capabilities.supported);
            root.put("ready", ack.capabilities.ready);
            root.put("unavailableReason", ack.capabilities.unavailableReason);
            // sourceKinds is an empty array rather than null when the host is not supported, and
            // ["url"] when it is.
            JSONArray sourceKinds = new JSONArray();
            if (ack.capabilities.supported) sourceKinds.add("url");
            root.put("sourceKinds", sourceKinds);
            root.put("preload", ack.capabilities.preload);
            // Both mediaPrefetch and retainedPlayback come from the same bridge check.
            root.put("mediaPrefetch", bridge.mediaPrefetchSupported());
            root.put("retainedPlayback", bridge.mediaPrefetchSupported());
            root.put("preRender", false);
            root.put("frameClockLayout", ack.capabilities.supported);
            root.put("videoScaleMode", ack.capabilities.supported ? "aspect-fit" : null);
            root.put("layoutProtocolVersion", ack.capabilities.layoutProtocolVersion);
            // Example: supported=true gives surfaceLayoutVersion 2, and false gives 0.
            root.put("surfaceLayoutVersion", ack.capabilities.supported ? 2 : 0);
            root.put("gestureOwner", ack.capabilities.gestureOwner);
            root.put("gestureFollow", ack.capabilities.gestureFollow);
            root.put("gestureApiVersion", ack.capabilities.gestureApiVersion);
            root.put("maxDecoders", ack.capabilities.maxDecoders);
        }
        return JSON.toJSONString(root, SerializerFeature.WriteMapNullValue);
    }

    /**
     * Fixed rejection reply; none of its values is null, so plain toJSONString is enough here.
     */
    private static String invalidResponse(String requestId) {
        JSONObject root = new JSONObject(true);
        root.put("requestId", requestId);
        root.put("accepted", false);
        root.put("errorCode", "INVALID_COMMAND");
        return root.toJSONString();
    }

    /**
     * Example: 3.0 gives 3, 2.5 gives the fallback, and 3e10 gives the fallback because it is an
     * integer but lies outside the int range.
     */
    private static int exactInt(Object value, int fallback) {
        long exact = exactLong(value, fallback);
        return exact < Integer.MIN_VALUE || exact > Integer.MAX_VALUE ? fallback : (int) exact;
    }

    /**
     * Accepts a Number only when its double and long views agree. Example: 7 gives 7, while 7.5
     * gives the fallback because doubleValue 7.5 differs from longValue 7. A value beyond the long
     * range also fails, and a string "7" gives the fallback because no coercion is done.
     */
    private static long exactLong(Object value, long fallback) {
        if (!(value instanceof Number)) return fallback;
        Number number = (Number) value;
        double decimal = number.doubleValue();
        long integer = number.longValue();
        return !Double.isFinite(decimal) || decimal != integer ? fallback : integer;
    }

    /**
     * Same test as exactLong, but it returns null instead of a sentinel, so callers can tell a
     * missing or non-integer value from any real number.
     */
    private static Long exactLongOrNull(Object value) {
        if (!(value instanceof Number)) return null;
        Number number = (Number) value;
        double decimal = number.doubleValue();
        long integer = number.longValue();
        return !Double.isFinite(decimal) || decimal != integer ? null : integer;
    }

    private static String exactString(Object value) {
        return value instanceof String ? (String) value : null;
    }

    /**
     * With no payload object, the Payload is marked absent with size 0 and all values null.
     * Otherwise the key count is passed on, and gesture and layout parsing both receive the whole
     * payload. For audioLeaseId, presence is recorded separately from its string value, so an
     * explicit null stays distinguishable from a missing key.
     */
    private static ShortDramaPlayerBridge.Payload parsePayload(JSONObject payload) {
        if (payload == null) return new ShortDramaPlayerBridge.Payload(false, 0, null, null, null, false, null, null, null);
        return new ShortDramaPlayerBridge.Payload(
                true, payload.size(), exactString(payload.get("h5Version")),
                parseMedia(exactObject(payload.get("media"))),
                parseIntent(exactObject(payload.get("intent"))),
                payload.containsKey("audioLeaseId"), exactString(payload.get("audioLeaseId")),
                exactLongOrNull(payload.get("budgetBytes")), exactLongOrNull(payload.get("maxDurationMs")),
                parseGesture(payload), parseLayout(payload));
    }

    /**
     * A gesture needs phase, axis and primaryDy present and no key outside GESTURE_PAYLOAD_FIELDS.
     * phase and axis are only checked for presence; a non-string value becomes null. Example:
     * {"phase":"move","axis":"y","primaryDy":12.5} yields a Gesture with only those three set,
     * while adding "foo":1 yields null.
     */
    private static ShortDramaPlayerBridge.Gesture parseGesture(JSONObject payload) {
        if (!payload.containsKey("phase") || !payload.containsKey("axis") || !payload.containsKey("primaryDy")) return null;
        for (String field : payload.keySet()) {
            if (!GESTURE_PAYLOAD_FIELDS.contains(field)) return null;
        }
        Double primaryDy = finiteDouble(payload.get("primaryDy"));
        if (primaryDy == null) return null;
        Double incomingDy = payload.containsKey("incomingDy") ? finiteDouble(payload.get("incomingDy")) : null;
        // A non-numeric incomingDy rejects the whole gesture instead of being silently dropped.
        if (payload.containsKey("incomingDy") && !(payload.get("incomingDy") instanceof Number)) return null;
        String incomingEpisodeId = exactString(payload.get("incomingEpisodeId"));
        // incomingEpisodeId must be a string and needs a numeric incomingDy alongside it, whereas
        // incomingDy may appear alone.
        if (payload.containsKey("incomingEpisodeId") && (incomingDy == null || incomingEpisodeId == null)) return null;
        Long settleMs = exactLongOrNull(payload.get("settleMs"));
        if (payload.containsKey("settleMs") && settleMs == null) return null;
        Boolean cancelled = null;
        if (payload.containsKey("cancelled")) {
            if (!(payload.get("cancelled") instanceof Boolean)) return null;
            cancelled = (Boolean) payload.get("cancelled");
        }
        return new ShortDramaPlayerBridge.Gesture(
                exactString(payload.get("phase")), exactString(payload.get("axis")), primaryDy,
                incomingDy, incomingEpisodeId, settleMs, cancelled);
    }

    /**
     * Size 7 plus the six numeric keys and frames means the payload must hold exactly these keys.
     * Range checks such as non-negative offsets are left to SurfaceLayout.isValid; here only types
     * and counts are enforced. Example: a sampleId of 1.5 fails exactLongOrNull, so the layout is
     * null.
     */
    private static SurfaceLayout parseLayout(JSONObject payload) {
        if (payload.size() != 7 || !(payload.get("frames") instanceof JSONArray)) return null;
        Long sampleId = exactLongOrNull(payload.get("sampleId"));
        Double cssWidth = finiteDouble(payload.get("cssWidth"));
        Double left = finiteDouble(payload.get("left"));
        Double top = finiteDouble(payload.get("top"));
        Double width = finiteDouble(payload.get("width"));
        Double height = finiteDouble(payload.get("height"));
        if (sampleId == null || cssWidth == null || left == null || top == null ||
                width == null || height == null) return null;
        JSONArray frameArray = (JSONArray) payload.get("frames");
        if (frameArray.size() > 3) return null;
        List<SurfaceLayout.Frame> frames = new ArrayList<SurfaceLayout.Frame>();
        for (Object item : frameArray) {
            JSONObject frame = exactObject(item);
            // Each frame must hold exactly x, y and episodeId, since the size is 3 and all three
            // must be non-null.
            if (frame == null || frame.size() != 3) return null;
            Double x = finiteDouble(frame.get("x"));
            Double y = finiteDouble(frame.get("y"));
            String episodeId = exactString(frame.get("episodeId"));
            if (x == null || y == null || episodeId == null) return null;
            frames.add(new SurfaceLayout.Frame(episodeId, x, y));
        }
        return new SurfaceLayout(sampleId, cssWidth, left, top, width, height, frames);
    }

    /**
     * play, muted, rate and positionMs are required, and the object may have 4 or 5 keys.
     * positionMs only has to be present: a non-integer value becomes a null position.
     */
    private static ShortDramaPlayerBridge.PlaybackIntent parseIntent(JSONObject intent) {
        if (intent == null || (intent.size() != 4 && intent.size() != 5)
                || !intent.containsKey("play") || !(intent.get("play") instanceof Boolean)
                || !intent.containsKey("muted") || !(intent.get("muted") instanceof Boolean)
                || !intent.containsKey("rate") || !(intent.get("rate") instanceof Number)
                || !intent.containsKey("positionMs")) return null;
        if (intent.containsKey("seek") && !(intent.get("seek") instanceof Boolean)) return null;
        // This cast is guaranteed to work by the instanceof Number check above; a NaN or infinite
        // rate becomes null rather than rejecting the intent.
        double rate = ((Number) intent.get("rate")).doubleValue();
        return new ShortDramaPlayerBridge.PlaybackIntent(
                (Boolean) intent.get("play"), (Boolean) intent.get("muted"),
                Double.isFinite(rate) ? rate : null, exactLongOrNull(intent.get("positionMs")),
                intent.containsKey("seek") ? (Boolean) intent.get("seek") : null);
    }

    /**
     * Requires exactly 9 keys, with coverUrl present as a string or null and contentRect present.
     * The id and policy strings and the source are read leniently, as null when they have the
     * wrong type.
     */
    private static ShortDramaPlayerBridge.Media parseMedia(JSONObject media) {
        if (media == null || media.size() != 9 || !media.containsKey("coverUrl") ||
                (media.get("coverUrl") != null && !(media.get("coverUrl") instanceof String)) ||
                !media.containsKey("contentRect")) return null;
        // A malformed source yields null here, but the Media is still built around it.
        ShortDramaPlayerBridge.Source source = parseSource(exactObject(media.get("source")));
        return new ShortDramaPlayerBridge.Media(
                exactString(media.get("episodeId")), exactString(media.get("dramaId")),
                exactString(media.get("vodVideoId")), exactString(media.get("mediaRevision")),
                exactString(media.get("rendition")), exactString(media.get("sourcePolicy")), source,
                isContentRectValid(media.get("contentRect")));
    }

    /**
     * The kind and the key count pick the variant: "url" needs 4 keys and "vidAuth" needs 5. The
     * other key names are not checked, so a misnamed key just becomes a null field. Any other kind
     * or count returns null.
     */
    private static ShortDramaPlayerBridge.Source parseSource(JSONObject source) {
        if (source == null) return null;
        String kind = exactString(source.get("kind"));
        if ("url".equals(kind) && source.size() == 4) {
            return new ShortDramaPlayerBridge.Source(kind, exactString(source.get("url")),
                    exactString(source.get("format")), null, null, null, exactLongOrNull(source.get("expiresAtMs")));
        }
        if ("vidAuth".equals(kind) && source.size() == 5) {
            return new ShortDramaPlayerBridge.Source(kind, null, null,
                    exactString(source.get("videoId")), exactString(source.get("playAuth")),
                    exactString(source.get("regionId")), exactLongOrNull(source.get("expiresAtMs")));
        }
        return null;
    }

    /**
     * A null rect counts as valid. Otherwise the rect is a normalized box of exactly 4 finite
     * keys, lying within 0..1 with positive size. Example: x 0.25 with width 0.75 reaches exactly
     * 1 and passes, while width 0.8 reaches 1.05 and fails.
     */
    private static boolean isContentRectValid(Object value) {
        if (value == null) return true;
        if (!(value instanceof JSONObject)) return false;
        JSONObject rect = (JSONObject) value;
        if (rect.size() != 4) return false;
        Double x = finiteDouble(rect.get("x"));
        Double y = finiteDouble(rect.get("y"));
        Double width = finiteDouble(rect.get("width"));
        Double height = finiteDouble(rect.get("height"));
        return !(x == null || y == null || width == null || height == null || x < 0 || y < 0
                || width <= 0 || height <= 0 || x + width > 1 || y + height > 1);
    }

    /**
     * Strings are rejected even when they hold digits, and NaN or infinite values give null.
     */
    private static Double finiteDouble(Object value) {
        if (!(value instanceof Number)) return null;
        double decimal = ((Number) value).doubleValue();
        return Double.isFinite(decimal) ? decimal : null;
    }

    /**
     * JSON arrays, scalars and null all give null.
     */
    private static JSONObject exactObject(Object value) {
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * Only rejects unknown keys; it does not require any of the listed keys, so a missing field
     * still passes this check.
     */
    private static boolean hasValidEnvelopeFields(JSONObject root, String command) {
        if ("getCapabilities".equals(command)) return containsOnly(root,
                "protocolVersion", "requestId", "command", "payload");
        return containsOnly(root, "protocolVersion", "requestId", "transitionId", "command",
                "pageSessionId", "mediaSessionId", "sourceGeneration", "episodeId", "payload");
    }

    /**
     * An empty object passes, since no key is found outside the allowed list.
     */
    private static boolean containsOnly(JSONObject object, String... allowed) {
        for (String name : object.keySet()) {
            boolean found = false;
            for (String allowedName : allowed) {
                if (allowedName.equals(name)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }
}
