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

        /**
         * The entries of a bind list stored as JSON text (an array of the server's entry maps);
         * empty for none or for text that is no such array.
         */
        public static java.util.List<SnsListUtils> parseSnsList(String json) {
            java.util.List<SnsListUtils> list = new java.util.ArrayList<>();
            if (json == null || json.isEmpty()) {
                return list;
            }
            try {
                org.json.JSONArray array = new org.json.JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    org.json.JSONObject entry = array.optJSONObject(i);
                    if (entry != null) {
                        list.add(new SnsListUtils(entry.optInt("snsType", -1), entry.optString("snsNickName", null),
                                entry.optBoolean("bound", true)));
                    }
                }
            } catch (org.json.JSONException e) {
                return list;
            }
            return list;
        }

        /** The bound entry of the platform {@code snsType} in {@code list}, or null. */
        public static SnsListUtils findById(java.util.List<SnsListUtils> list, int snsType) {
            if (list != null) {
                for (SnsListUtils entry : list) {
                    if (entry.snsType == snsType && entry.bound) {
                        return entry;
                    }
                }
            }
            return null;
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
