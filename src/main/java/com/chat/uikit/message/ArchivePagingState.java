/*
 * Tracks paging through archived history for one conversation at a time, keyed by owner, peer,
 * channel type and session. begin hands out at most one in-flight Request that carries the current
 * before cursor, and changing any key value resets all state. A reply is checked with current,
 * numbered with nextDisplayOrder, and then released by complete or fail. complete moves the cursor
 * only when the reply gives a new, non-empty before id. Every method synchronizes on the instance.
 */
package com.chat.uikit.message;

public final class ArchivePagingState {
    private long order;
    private String before = "";
    private String boundP;
    private long boundS;
    private byte boundT;
    private String boundO;
    private Request active;

    public synchronized Request begin(
        String owner,
        String peer,
        byte channelType,
        long session
    ) {
        // Owner and peer must be non-null. After reset the bound fields are null or zero, so the
        // first call always rebinds and clears the cursor and order.
        if (!owner.equals(boundO)
                || !peer.equals(boundP)
                || channelType != boundT
                || session != boundS) {
            reset();
            boundO = owner;
            boundP = peer;
            boundT = channelType;
            boundS = session;
        }
        // A second begin while a request is still outstanding returns null instead of starting a
        // parallel request.
        if (active != null) return null;
        active = new Request(owner, peer, channelType, session, before);
        return active;
    }

    public synchronized boolean current(
        Request request,
        String owner,
        String peer,
        byte channelType,
        long session
    ) {
        return request != null
                && active == request
                && request.owner.equals(owner)
                && request.peer.equals(peer)
                && request.type == channelType
                && request.session == session;
    }

    public synchronized long nextDisplayOrder(Request request) {
        if (request != active) {
            throw new IllegalStateException("stale archive reply");
        }
        // Counts down from zero: after a reset the first call returns -1 and the next returns -2,
        // so items loaded later get smaller order values.
        return --order;
    }

    public synchronized boolean complete(
        Request request,
        String nextBefore,
        boolean more
    ) {
        if (request != active) return false;
        active = null;
        boolean advanced = nextBefore != null
                && !nextBefore.isEmpty()
                && !nextBefore.equals(before);
        if (advanced) before = nextBefore;
        return more && advanced;
    }

    public synchronized void fail(Request request) {
        if (active == request) active = null;
    }

    public synchronized void reset() {
        active = null;
        before = "";
        order = 0;
        boundO = null;
        boundP = null;
        boundT = 0;
        boundS = 0;
    }

    public static final class Request {
        public final String owner;
        public final String peer;
        public final byte type;
        public final long session;
        public final String before;

        private Request(
            String owner,
            String peer,
            byte type,
            long session,
            String before
        ) {
            this.owner = owner;
            this.peer = peer;
            this.type = type;
            this.session = session;
            this.before = before;
        }
    }
}
