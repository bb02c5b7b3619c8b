/*
 * Result of a media pick: file path, trace id and model.
 */
package com.chat.base.glide;

public class ChooseResult {
    public String path;
    public String mediaTraceId;
    public ChooseResultModel model;
}
