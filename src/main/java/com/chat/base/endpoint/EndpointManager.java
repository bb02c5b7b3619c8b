package com.chat.base.endpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Joins the modules: a module registers a handler under an id (and optionally a category), and any
 * other part invokes it by id, or every handler of a category at once, without knowing the module.
 */
public class EndpointManager {
    /**
     * A concurrent map lets modules register and invoke from different threads. Keys are ids
     * alone, so an id is unique across all categories.
     */
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

    private EndpointManager() {
    }

    private static class EndpointManagerBinder {
        static final EndpointManager instance = new EndpointManager();
    }

    public static EndpointManager getInstance() {
        return EndpointManagerBinder.instance;
    }

    private static final class Endpoint {
        final String category;
        final int sort;
        final EndpointHandler handler;

        Endpoint(String category, int sort, EndpointHandler handler) {
            this.category = category;
            this.sort = sort;
            this.handler = handler;
        }
    }

    public void setMethod(String sid, EndpointHandler handler) {
        // Empty category: invoke reaches the handler, and invokes reaches it only when asked for
        // "".
        setMethod(sid, "", 0, handler);
    }

    public void setMethod(String sid, String category, EndpointHandler handler) {
        setMethod(sid, category, 0, handler);
    }

    /** A later registration under the same id replaces the earlier one; a higher sort comes first in invokes. */
    public void setMethod(String sid, String category, int sort, EndpointHandler handler) {
        // A null category is stored as "", so invokes can call equals on it without a null check.
        endpoints.put(sid, new Endpoint(category == null ? "" : category, sort, handler));
    }

    public void remove(String sid) {
        endpoints.remove(sid);
    }

    /** Runs the handler registered under sid; null when there is none. */
    public Object invoke(String sid, Object param) {
        Endpoint endpoint = endpoints.get(sid);
        return endpoint == null ? null : endpoint.handler.invoke(param);
    }

    /** Runs every handler of the category, highest sort first, and returns their non-null answers. */
    @SuppressWarnings("unchecked")
    public <K> List<K> invokes(String category, Object param) {
        List<Endpoint> list = new ArrayList<>();
        // The view is weakly consistent: a handler added or removed during the loop may or may not
        // be run.
        for (Endpoint endpoint : endpoints.values()) {
            if (endpoint.category.equals(category)) list.add(endpoint);
        }
        // The sort is stable, but map order is unspecified, so handlers with equal sort run in no
        // set order.
        list.sort((a, b) -> Integer.compare(b.sort, a.sort));
        List<K> results = new ArrayList<>();
        for (Endpoint endpoint : list) {
            Object result = endpoint.handler.invoke(param);
            // Unchecked cast: an answer of another type fails only when the caller reads that
            // element.
            if (result != null) results.add((K) result);
        }
        return results;
    }
}
