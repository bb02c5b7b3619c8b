/*
 * Result of a help query: whether it matched, the answer, a support handoff, the matched article
 * and suggested articles.
 */
package com.chat.uikit.enity;

import java.util.List;

public class HelpQueryEntity {
    public boolean matched;
    public String answer;
    public int transfer_to_support;
    public String support_uid;
    public HelpArticleEntity article;
    public List<HelpArticleEntity> suggestions;
}
