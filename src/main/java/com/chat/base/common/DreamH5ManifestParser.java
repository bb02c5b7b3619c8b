/*
 * Turns manifest JSON into DreamH5Nodes using fastjson. Unparseable or null input yields null.
 * When entryMode is "priority", primaryNodeId, each backupNodeIds entry and each node id must be
 * positive integers, and any violation yields an empty priority manifest rather than null. Other
 * modes are bound without these checks.
 */
package com.chat.base.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.entity.DreamH5Nodes;

import java.math.BigDecimal;
import java.util.Collections;

/** Parses the H5 node manifest. */
public final class DreamH5ManifestParser {
    private DreamH5ManifestParser() {
    }

    /** Returns null for malformed manifests, or an empty priority manifest when priority validation fails. */
    public static DreamH5Nodes parse(String json) {
        final JSONObject root;
        try {
            root = JSON.parseObject(json);
        } catch (Exception ignored) {
            return null;
        }
        if (root == null) return null;
        // A non-boolean cfCandidatePoolEnabled rejects the manifest as an empty priority one
        // whatever the entry mode.
        if (root.containsKey("cfCandidatePoolEnabled")
                && !(root.get("cfCandidatePoolEnabled") instanceof Boolean)) {
            return invalidPriority();
        }
        final boolean priority = "priority".equals(root.get("entryMode"));
        try {
            if (priority) {
                positiveInteger(root.get("primaryNodeId"));
                final Object source = root.get("backupNodeIds");
                final Object nodes = root.get("nodes");
                if (!(source instanceof JSONArray) || !(nodes instanceof JSONArray)) {
                    return invalidPriority();
                }
                for (Object id : (JSONArray) source) positiveInteger(id);
                for (Object node : (JSONArray) nodes) {
                    if (!(node instanceof JSONObject)) return invalidPriority();
                    positiveInteger(((JSONObject) node).get("id"));
                }
            }
            // A binding failure lands in the catch below and is mapped by mode.
            return JSON.toJavaObject(root, DreamH5Nodes.class);
        } catch (Exception ignored) {
            return priority ? invalidPriority() : null;
        }
    }

    private static long positiveInteger(Object value) {
        if (!(value instanceof Number)) throw new IllegalArgumentException("numeric ID required");
        // longValueExact rejects fractions and out-of-range values: 3.5 or 1e30 throw, while 7 or
        // 7.0 pass.
        final long id = new BigDecimal(value.toString()).longValueExact();
        if (id <= 0) throw new IllegalArgumentException("positive ID required");
        return id;
    }

    private static DreamH5Nodes invalidPriority() {
        final DreamH5Nodes nodes = new DreamH5Nodes();
        nodes.entryMode = "priority";
        // The lists are set empty rather than left null.
        nodes.nodes = Collections.emptyList();
        nodes.backupNodeIds = Collections.emptyList();
        return nodes;
    }
}
