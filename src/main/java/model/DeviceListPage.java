package model;

/**
 * What one page of the bound-device list says beyond its devices: whether a next page exists, and
 * the position across all pages of the device that a push named (-1 when it is not on this page).
 */
public class DeviceListPage {
    public final boolean hasNext;
    public final int newDevicePosition;

    private DeviceListPage(Builder builder) {
        hasNext = builder.hasNext;
        newDevicePosition = builder.targetIndex;
    }

    public static class Builder {
        private boolean hasNext;
        private int targetIndex = -1;

        public Builder setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
            return this;
        }

        public Builder setTargetIndex(int targetIndex) {
            this.targetIndex = targetIndex;
            return this;
        }

        public DeviceListPage build() {
            return new DeviceListPage(this);
        }
    }
}
