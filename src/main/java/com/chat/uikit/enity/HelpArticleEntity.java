/*
 * Plain data holder for one help article: category, question, answer, support-transfer flag, sort
 * order and status.
 */
package com.chat.uikit.enity;

public class HelpArticleEntity {
    public long id;
    public String category;
    public String question;
    public String answer;
    public int transfer_to_support;
    public int sort;
    public int status;
}
