/*
 * Request body for creating a moment. Both lists start empty and location_name starts as an empty
 * string, so none of them is null unless reassigned.
 */
package com.chat.uikit.moment;

import java.util.ArrayList;
import java.util.List;

public class MomentCreateRequest {
    public int media_type;
    public String content;
    public List<String> media_urls = new ArrayList<>();
    public int visibility;
    public List<String> audience_uids = new ArrayList<>();
    public String location_name = "";
    public String client_request_id;
}
