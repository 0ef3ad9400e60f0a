package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's part of the account home page: a header and groups of items, each item opening the
 * first of its links whose app is there.
 */
public class AccountSettingsData {
    public AccountHeader header;
    public List<AccountGroup> groups = new ArrayList<>();

    public static class AccountHeader {
        public String title;
    }

    public static class AccountGroup {
        public String title;
        public List<AccountItem> items = new ArrayList<>();
    }

    public static class AccountItem {
        public String title;
        public String summary;
        /** The item's own link, whose keys its stats use. */
        public AccountLink link;
        /** The links to try in turn when the item is clicked. */
        public List<AccountLink> links = new ArrayList<>();
    }

    public static class AccountLink {
        public String packageName;
        public String statKey;
        public String exposeKey;
    }

    /**
     * Reads {"header":{"title"},"groups":[{"title","items":[{"title","summary","link","links":[]}]}]},
     * where a link is {"packageName","statKey","exposeKey"}. Missing parts stay empty.
     */
    public static AccountSettingsData fromJson(JSONObject json) {
        AccountSettingsData data = new AccountSettingsData();
        data.header = new AccountHeader();
        JSONObject header = json.optJSONObject("header");
        data.header.title = header == null ? "" : header.optString("title");
        JSONArray groups = json.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject groupJson = groups.optJSONObject(i);
            AccountGroup group = new AccountGroup();
            group.title = groupJson.optString("title");
            JSONArray items = groupJson.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject itemJson = items.optJSONObject(j);
                AccountItem item = new AccountItem();
                item.title = itemJson.optString("title");
                item.summary = itemJson.optString("summary");
                item.link = linkFromJson(itemJson.optJSONObject("link"));
                JSONArray links = itemJson.optJSONArray("links");
                for (int k = 0; links != null && k < links.length(); k++) {
                    item.links.add(linkFromJson(links.optJSONObject(k)));
                }
                group.items.add(item);
            }
            data.groups.add(group);
        }
        return data;
    }

    private static AccountLink linkFromJson(JSONObject json) {
        AccountLink link = new AccountLink();
        if (json != null) {
            link.packageName = json.optString("packageName");
            link.statKey = json.optString("statKey");
            link.exposeKey = json.optString("exposeKey");
        }
        return link;
    }
}
