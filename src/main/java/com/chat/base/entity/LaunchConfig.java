/*
 * Launch splash settings: image, display time and skip permission.
 */
package com.chat.base.entity;

public class LaunchConfig {
    public int enabled;

    public String image_url;

    public int duration_ms = 3000;

    public int skippable = 1;
}
