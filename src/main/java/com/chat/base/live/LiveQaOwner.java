/*
 * Snapshot of the session that started a probe. current is true only when no logout is in
 * progress, the captured uid, token and API base are non-null and non-empty, and all four values
 * still equal the live ones. An empty captured uid fails even when the live uid is also empty.
 */
package com.chat.base.live;

final class LiveQaOwner {
    private final String uid;
    private final String token;
    private final long generation;
    private final String api;

    LiveQaOwner(String ownerUid, String ownerToken, long ownerGeneration, String ownerApi) {
        uid = ownerUid;
        token = ownerToken;
        generation = ownerGeneration;
        api = ownerApi;
    }

    boolean current(String actualUid, String actualToken, long actualGeneration,
                    String actualApi, boolean loggingOut) {
        return !loggingOut && uid != null && !uid.isEmpty() && token != null && !token.isEmpty()
                && api != null && !api.isEmpty() && uid.equals(actualUid)
                && token.equals(actualToken) && generation == actualGeneration && api.equals(actualApi);
    }
}
