/*
 * Declares a supplier of device identifiers, each returned as an immutable pair of the id string
 * and the DeviceIdSource it came from.
 */
package account.deviceid;

public interface DeviceIdProvider {

    DeviceId getDeviceId();

    class DeviceId {
        public final String id;
        public final DeviceIdSource source;

        public DeviceId(String id, DeviceIdSource source) {
            this.id = id;
            this.source = source;
        }

        @Override
        public String toString() {
            // The source prints by enum name, e.g. DeviceId{id='abc', source=SDK_LOCAL_FROM_OAID}.
            return "DeviceId{" +
                    "id='" + id + '\'' +
                    ", source=" + source +
                    '}';
        }
    }
}
