/*
 * An immutable record of one stored news push: its title, subtitle, link and timestamp, all fixed
 * by the constructor with no setters.
 */
package com.ixvovan.e_running.entity;

/**
 * A stored news push (NewsRepository).
 */
public class PushMessage {
    private String title;
    private String subtitle;
    private String url;
    private long timestamp;

    public PushMessage(String title, String subtitle, String url, long timestamp) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
