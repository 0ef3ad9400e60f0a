package b6;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands sign-in events to the open sign-in screens that registered for them.
 */
public class AccountEventManager {
    private static final CopyOnWriteArrayList<AccountEventListener> sListeners = new CopyOnWriteArrayList<>();

    public interface AccountEventListener {
        /**
         * An account signed in somewhere else that no screen has taken yet.
         */
        void onReceiveUnhandledAccountInfoLoginEvent(AccountInfo accountInfo, boolean passwordLogin);
    }

    public static void register(AccountEventListener listener) {
        sListeners.addIfAbsent(listener);
    }

    public static void unregister(AccountEventListener listener) {
        sListeners.remove(listener);
    }
}
