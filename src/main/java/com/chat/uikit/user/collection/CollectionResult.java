/*
 * Paged response for the favorites query; the fragment reads only result.
 */
package com.chat.uikit.user.collection;

import java.util.List;

public class CollectionResult {
    public int page_index;
    public int page_size;
    public int total;
    public List<CollectionEntity> result;
}
