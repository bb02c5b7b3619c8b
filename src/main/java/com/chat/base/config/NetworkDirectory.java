/*
 * Holds the API and IM endpoint lists, plus the timing limits used to pick and switch endpoints. A
 * directory comes either from built-in defaults, which seed origins can replace for API nodes, or
 * from strict JSON parsing. The parser throws IllegalArgumentException for any out-of-range field,
 * malformed host or non-public IP. Fields are final and the lists are exposed read-only; addingApi
 * returns a new directory instead of changing this one.
 */
package com.chat.base.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class NetworkDirectory {
    static final long BOOTSTRAP_VERSION = 3L;

    /**
     * One candidate endpoint; for API nodes, origin is the https scheme plus authority, and for
     * parsed IM nodes it stays empty.
     */
    public static final class Node {
        public final String id;
        public final String origin;
        public final String connectIP;
        public final String host;
        public final int port;
        public final int priority;

        public Node(String id, String origin, String connectIP, String host, int port, int priority) {
            this.id = id;
            this.origin = origin;
            this.connectIP = connectIP;
            this.host = host;
            this.port = port;
            this.priority = priority;
        }

        /**
         * A node counts as direct when it is reached by IP, either through an explicit connect IP
         * or because its host is an IP literal.
         */
        public boolean direct() {
            return !connectIP.isEmpty() || isLiteral(host);
        }

        /**
         * Joins every identifying field with a pipe, so two nodes with the same id but a different
         * address get different keys.
         */
        public String key() {
            return id + "|" + origin + "|" + connectIP + "|" + host + "|" + port;
        }
    }

    public final long version;
    public final int ttlSeconds;
    public final int cooldownSeconds;
    public final int probeTimeoutMs;
    public final int selectionTimeoutMs;
    public final int maxSwitches;
    public final List<Node> api;
    public final List<Node> im;

    private NetworkDirectory(long version, int ttlSeconds, int cooldownSeconds, int probeTimeoutMs,
                             int selectionTimeoutMs, int maxSwitches,
                             List<Node> api, List<Node> im) {
        this.version = version;
        this.ttlSeconds = ttlSeconds;
        this.cooldownSeconds = cooldownSeconds;
        this.probeTimeoutMs = probeTimeoutMs;
        this.selectionTimeoutMs = selectionTimeoutMs;
        this.maxSwitches = maxSwitches;
        this.api = Collections.unmodifiableList(api);
        this.im = Collections.unmodifiableList(im);
    }

    /**
     * The merged list is not re-sorted, so the added nodes follow all existing API nodes in list
     * order, whatever their priority.
     */
    public NetworkDirectory addingApi(List<Node> additions) {
        List<Node> mergedApi = new ArrayList<>(api);
        mergedApi.addAll(additions);
        return new NetworkDirectory(version, ttlSeconds, cooldownSeconds, probeTimeoutMs,
                selectionTimeoutMs, maxSwitches, mergedApi, im);
    }

    public static NetworkDirectory bootstrap() {
        List<Node> api = new ArrayList<Node>();
        // The setting chat.net.seeds (comma-separated origins) replaces the seed API nodes.
        String seeds = System.getProperty("chat.net.seeds", "");
        // Each seed gets its id and priority from its position, so the third seed becomes seed-2
        // with priority 20; a missing port defaults to 443.
        for (String origin : seeds.isEmpty() ? new String[0] : seeds.split(",")) {
            URI uri = URI.create(origin.trim());
            api.add(new Node("seed-" + api.size(), origin.trim(), "", uri.getHost(),
                    uri.getPort() < 0 ? 443 : uri.getPort(), api.size() * 10));
        }
        // The built-in API defaults apply only when no seed was given.
        if (api.isEmpty()) {
            api.add(new Node("domain-primary", "https://api.service.example",
                    "", "api.service.example", 443, 0));
            api.add(new Node("ip-primary", "https://api.service.example",
                    "203.0.113.10", "api.service.example", 443, 10));
            api.add(new Node("api-https-backup", "https://relay.example",
                    "", "relay.example", 443, 20));
        }
        // IM nodes are always the built-in ones; seeds do not affect them.
        List<Node> im = new ArrayList<Node>();
        im.add(new Node("im-domain", "", "", "wss.service.example", 5100, 0));
        im.add(new Node("im-ip", "", "", "203.0.113.10", 5100, 10));
        im.add(new Node("im-independent-backup", "", "", "203.0.113.20", 5101, 20));
        return new NetworkDirectory(BOOTSTRAP_VERSION, 600, 300, 5000, 8000, 2, api, im);
    }

    public static NetworkDirectory parse(String source) {
        if (source == null || source.length() > 65536) {
            throw new IllegalArgumentException("directory size");
        }
        JSONObject object = JSON.parseObject(source);
        // Only schema_version 1 is accepted, and version must be at least 1; a missing field reads
        // as 0 and fails.
        if (object == null || object.getIntValue("schema_version") != 1 || object.getLongValue("version") < 1L) {
            throw new IllegalArgumentException("directory version");
        }
        int ttl = bounded(object, "ttl_seconds", 60, 3600);
        int cooldown = bounded(object, "cooldown_seconds", 30, 1800);
        int probeTimeout = bounded(object, "probe_timeout_ms", 1000, 5000);
        // The lower bound is the parsed probe timeout, so selection never allows less time than
        // one probe; probe 3000 with selection 2000 throws.
        int selectionTimeout = bounded(object, "selection_timeout_ms", probeTimeout, 15000);
        int switches = bounded(object, "max_switches", 1, 3);
        // The set is shared by both lists, so an id may appear only once across API and IM nodes
        // together.
        Set<String> ids = new HashSet<String>();
        List<Node> api = parseNodes(object.getJSONArray("api_nodes"), true, ids);
        List<Node> im = parseNodes(object.getJSONArray("im_nodes"), false, ids);
        return new NetworkDirectory(object.getLongValue("version"), ttl, cooldown,
                probeTimeout, selectionTimeout, switches, api, im);
    }

    private static List<Node> parseNodes(JSONArray array, boolean api, Set<String> ids) {
        // Each list must hold 1 to 24 entries.
        if (array == null || array.isEmpty() || array.size() > 24) {
            throw new IllegalArgumentException("node count");
        }
        List<Node> result = new ArrayList<Node>();
        for (int index = 0; index < array.size(); index++) {
            JSONObject object = array.getJSONObject(index);
            String id = object.getString("id");
            // An id must be 1 to 64 letters, digits, underscores or hyphens, and a repeat fails
            // because Set.add returns false.
            if (id == null || !id.matches("[A-Za-z0-9_-]{1,64}") || !ids.add(id)) {
                throw new IllegalArgumentException("node id");
            }
            int priority = bounded(object, "priority", 0, 999);
            String origin = "";
            String connectIP = "";
            String host;
            int port;
            if (api) {
                URI uri = URI.create(object.getString("url"));
                host = uri.getHost();
                port = uri.getPort() < 0 ? 443 : uri.getPort();
                // An API URL must be a plain https origin on a domain name, with no credentials,
                // query, fragment or path beyond a single slash.
                if (!"https".equals(uri.getScheme()) || !domain(host) || uri.getUserInfo() != null || uri.getQuery() != null
                        || uri.getFragment() != null || (!uri.getPath().isEmpty() && !"/".equals(uri.getPath()))
                        || port < 1 || port > 65535) {
                    throw new IllegalArgumentException("API origin");
                }
                origin = "https://" + uri.getRawAuthority();
                String requestedIP = object.getString("connect_ip");
                connectIP = requestedIP != null ? requestedIP : "";
                // An absent connect_ip leaves the node domain-routed; a given one must be a public
                // IP literal.
                if (!connectIP.isEmpty() && !publicIP(connectIP)) {
                    throw new IllegalArgumentException("connect IP");
                }
            } else {
                host = object.getString("host");
                port = bounded(object, "port", 1, 65535);
                // An IM host may be either a domain name or a public IP literal.
                if (!domain(host) && !publicIP(host)) {
                    throw new IllegalArgumentException("IM host");
                }
            }
            // Only an explicit JSON true enables a node; a missing or false value skips it after
            // validation, and its id stays reserved.
            if (Boolean.TRUE.equals(object.getBoolean("enabled"))) {
                result.add(new Node(id, origin, connectIP, host, port, priority));
            }
        }
        if (result.isEmpty()) {
            throw new IllegalArgumentException("no active node");
        }
        // Lower priority values come first, and the sort is stable, so equal priorities keep their
        // JSON order.
        result.sort((Comparator<Node>) (first, second) -> Integer.compare(first.priority, second.priority));
        return result;
    }

    private static int bounded(JSONObject object, String name, int minimum, int maximum) {
        Object value = object.get(name);
        // Rejects missing, non-numeric and fractional values, and values outside int range: 2.5
        // has doubleValue 2.5 but intValue 2, so it throws, as does 10000000000, whose int
        // conversion differs.
        if (!(value instanceof Number) || ((Number) value).doubleValue() != ((Number) value).intValue()) {
            throw new IllegalArgumentException(name);
        }
        int result = ((Number) value).intValue();
        if (result < minimum || result > maximum) {
            throw new IllegalArgumentException(name);
        }
        return result;
    }

    static boolean isLiteral(String value) {
        return value != null && (value.contains(":") || value.matches("[0-9.]+"));
    }

    private static boolean domain(String value) {
        if (value != null) value = value.toLowerCase(Locale.ROOT);
        // Requires 3 to 253 characters that start and end with a letter or digit, at least one
        // dot, no empty label, and no .local or .localhost suffix.
        return value != null && !isLiteral(value) && value.matches("(?i)[a-z0-9][a-z0-9.-]{1,251}[a-z0-9]")
                && value.contains(".") && !value.contains("..") && !value.endsWith(".local") && !value.endsWith(".localhost");
    }

    private static boolean publicIP(String value) {
        // Only literals reach getByName, so no name lookup is made.
        if (!isLiteral(value)) return false;
        try {
            InetAddress address = InetAddress.getByName(value);
            byte[] bytes = address.getAddress();
            // IPv6 unique local addresses (fc00::/7)
            boolean ula = bytes.length == 16 && (bytes[0] & 0xfe) == 0xfc;
            // Wildcard, loopback, link-local, site-local and multicast addresses are rejected as
            // well.
            return !ula && !address.isAnyLocalAddress() && !address.isLoopbackAddress()
                    && !address.isLinkLocalAddress() && !address.isSiteLocalAddress()
                    && !address.isMulticastAddress();
        } catch (Exception ignored) {
            // A literal that cannot be parsed counts as not public.
            return false;
        }
    }
}
