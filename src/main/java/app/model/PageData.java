/*
 * Mutable holder for a page's title, subtitle, content text and extras map, with plain getters and
 * setters. Every field starts null, and the extras map is kept by reference rather than copied.
 */
package app.model;

import java.util.Map;

public class PageData {
    private String content;
    private Map extras;
    private String subtitle;
    private String title;

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String pageContent) {
        this.content = pageContent;
    }

    public Map getExtras() {
        return this.extras;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }
}
