package onestep;

/**
 * What an account card shows (an icon from a URL or a drawable, a title and a subtitle) and what
 * tapping it runs.
 */
public class DisplayInfo {
    public final String iconUrl;
    public final Integer iconResId;
    public final String title;
    public final String subtitle;
    public final Runnable action;

    public DisplayInfo(int iconResId, String title, String subtitle, Runnable action) {
        this(null, iconResId, title, subtitle, action);
    }

    public DisplayInfo(String iconUrl, String title, String subtitle, Runnable action) {
        this(iconUrl, null, title, subtitle, action);
    }

    private DisplayInfo(String iconUrl, Integer iconResId, String title, String subtitle, Runnable action) {
        this.iconUrl = iconUrl;
        this.iconResId = iconResId;
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
    }
}
