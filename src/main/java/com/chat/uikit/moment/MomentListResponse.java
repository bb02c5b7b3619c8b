/*
 * One page from the list endpoint, plus a next_before_id value.
 */
package com.chat.uikit.moment;

import java.util.List;

public class MomentListResponse {
    public List<MomentItem> list;
    public long next_before_id;
}
