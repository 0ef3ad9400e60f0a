package assign;

import java.util.Map;

import accountconfig.AccountConfigManager;

/**
 * The assign info that account-update broadcasts carry, as the server's config last gave it.
 */
public class AssignInfoManager {
    private static final AssignInfoManager sInstance = new AssignInfoManager();

    public static AssignInfoManager getInstance() {
        return sInstance;
    }

    public Map<String, String> getAssignInfo() {
        return AccountConfigManager.getInstance().getRegistry().sessionHandler.getAssignInfo();
    }
}
