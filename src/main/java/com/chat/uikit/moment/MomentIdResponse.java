/*
 * Holds the id returned by the create and comment endpoints.
 */
package com.chat.uikit.moment;

public class MomentIdResponse {
    public long id;
}
