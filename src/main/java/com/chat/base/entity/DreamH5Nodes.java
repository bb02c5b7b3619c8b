/*
 * Entry node list with cache lifetime, fallback address, primary and backup node ids, plus
 * entry-mode flags.
 */
package com.chat.base.entity;

import java.util.List;

public class DreamH5Nodes {
    public String version;
    public int ttlSeconds;
    public String fallbackUrl;
    public long primaryNodeId;
    public List<Long> backupNodeIds;
    public List<Node> nodes;

    /**
     * One reachable node, with a probe address for checking it and a sort order.
     */
    public static class Node {
        public long id;
        public String name;
        public String url;
        public String probeUrl;
        public int sort;
    }

    public String entryMode;
    public boolean cfCandidatePoolEnabled;
}
