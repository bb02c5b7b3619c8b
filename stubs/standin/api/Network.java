// Stand-in for the app's HTTP API server (not available here): in-memory state on 127.0.0.1.
package standin.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.api.ApiStandIn.Reply;
import standin.api.ApiStandIn.Request;

/**
 * The route pool's paths (WKNetworkPool): common/network-probe answers the app's identity and
 * echoes the nonce; common/network-nodes serves the node directory a test gave (none until then).
 */
public final class Network {
    private volatile String directory;

    void register(ApiStandIn server) {
        server.routePublic("GET", "common/network-probe", this::probe);
        server.routePublic("GET", "common/network-nodes", r -> directory == null
                ? Reply.error(404, "no directory") : Reply.ok(JSON.parseObject(directory)));
    }

    /** The directory (JSON of the shape NetworkDirectory parses) served from now on. */
    public void setDirectory(String json) {
        directory = json;
    }

    private Reply probe(Request request) {
        JSONObject body = new JSONObject();
        body.put("app", "zhonghe");
        body.put("status", "ok");
        body.put("nonce", request.query.get("nonce"));
        return Reply.ok(body);
    }
}
