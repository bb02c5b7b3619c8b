/*
 * Validates a presentation request: the value must be a Boolean, and true is accepted only when
 * the stream URL's path is /rooms/ followed by a UUID-style hex id, with an optional trailing
 * slash.
 */
package com.chat.base.live;

import java.net.URI;

public final class LivePresentationPolicy {

    private LivePresentationPolicy() {}

    public static boolean request(Object comfortable, String streamUrl) {
        if (!(comfortable instanceof Boolean)) {
            throw new IllegalArgumentException("INVALID_REQUEST");
        }
        boolean requested = (boolean) comfortable;
        if (requested && !isRoom(streamUrl)) {
            throw new IllegalArgumentException("INVALID_REQUEST");
        }
        return requested;
    }

    /**
     * A null or malformed URL throws inside the try and yields false.
     */
    public static boolean isRoom(String streamUrl) {
        try {
            String path = new URI(streamUrl).getRawPath();
            return path != null && path.matches(
                "/rooms/[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}/?");
        } catch (Exception error) {
            return false;
        }
    }
}
