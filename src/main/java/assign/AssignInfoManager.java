package assign;

import java.util.HashMap;
import java.util.Map;

/**
 * The assign info of this process (the values that account-update broadcasts carry). It starts
 * empty; each read returns a copy.
 */
public class AssignInfoManager {
    private static final AssignInfoManager sInstance = new AssignInfoManager();

    private final Map<String, String> mAssignInfo = new HashMap<>();

    public static AssignInfoManager getInstance() {
        return sInstance;
    }

    public synchronized Map<String, String> getAssignInfo() {
        return new HashMap<>(mAssignInfo);
    }
}
