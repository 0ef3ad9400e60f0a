package account.sns;

import java.util.Map;

/** The social accounts (WeChat, QQ, ...) that the server lists as bound to the account. */
public final class SnsHelper {
    private SnsHelper() {
    }

    /** One entry of the server's bind list: which social platform, its nick name, whether it is bound. */
    public static class SnsListUtils {
        private final int snsType;
        private final String snsNickName;
        private final boolean bound;

        public SnsListUtils(int snsType, String snsNickName, boolean bound) {
            this.snsType = snsType;
            this.snsNickName = snsNickName;
            this.bound = bound;
        }

        /** An entry from the answer's map: "snsType" (number), "snsNickName", "bound" (absent = bound). */
        public static SnsListUtils fromMap(Map map) {
            Object type = map.get("snsType");
            Object name = map.get("snsNickName");
            Object bound = map.get("bound");
            return new SnsListUtils(type instanceof Number ? ((Number) type).intValue() : -1,
                    name instanceof String ? (String) name : null, !(bound instanceof Boolean) || (Boolean) bound);
        }

        public int getSnsType() {
            return snsType;
        }

        public String getSnsNickName() {
            return snsNickName;
        }

        public boolean isBound() {
            return bound;
        }
    }
}
