package accountitem;

/**
 * An account offered on the one-step login page: its icon URL, title and summary, and the login
 * it starts when picked.
 */
public abstract class AccountItem {
    public abstract String getIcon();

    public abstract String getTitle();

    public abstract String getSummary();

    public abstract void performAction();
}
