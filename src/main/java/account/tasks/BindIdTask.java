package account.tasks;

/** The holder of what the server tells about an id to bind (a phone): who uses it, since when, how often it was bound. */
public final class BindIdTask {
    private BindIdTask() {
    }

    public static class BindIdData {
        public final String userId;
        public final long ts;
        public final int times;

        public BindIdData(String userId, long ts, int times) {
            this.userId = userId;
            this.ts = ts;
            this.times = times;
        }
    }
}
