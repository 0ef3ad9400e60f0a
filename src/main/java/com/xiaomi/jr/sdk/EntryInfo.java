/*
 * Describes one entry to display: its link, the icon's source and local path, its texts, and
 * whether to show a red dot badge. createTime marks a version of the server data.
 */
package com.xiaomi.jr.sdk;

public class EntryInfo {
    public String url;
    public String iconUrl;
    public String iconPath;
    public String title;
    public String summary;
    public String createTime; // important! eigenvalue
    public boolean showRedDot;

    @Override
    public String toString() {
        return "EntryInfo{" +
                "url='" + url + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", createTime='" + createTime + '\'' +
                ", showRedDot=" + showRedDot +
                '}';
    }
}
