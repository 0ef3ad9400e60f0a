package account;

import java.util.List;

/**
 * Xiaomi accounts cache.
 */
public class AccountCache {
    /**
     * Null means never set or cleared. The lists are stored as passed.
     */
    private List phoneAccounts;
    private List oslAccounts;

    public List getPhoneAccounts() {
        return phoneAccounts;
    }

    public List getOslAccounts() {
        return oslAccounts;
    }

    /**
     * The accounts the one-step login offers: the phone and other-app account items that the OSL
     * loader saved.
     */
    public List getAccountItems() {
        return oslAccounts;
    }

    /**
     * Resets both lists to null.
     */
    public void clear() {
        phoneAccounts = null;
        oslAccounts = null;
    }

    /**
     * Set phone accounts cache.
     *
     * @param accounts Phone accounts.
     */
    void setPhoneAccounts(List accounts) {
        phoneAccounts = accounts;
    }

    /**
     * Set OSL accounts cache.
     *
     * @param accounts OSL accounts.
     */
    void setOslAccounts(List accounts) {
        oslAccounts = accounts;
    }
}
