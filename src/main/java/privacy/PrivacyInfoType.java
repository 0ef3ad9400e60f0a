package privacy;

/**
 * The privacy-sensitive device ids that {@link PrivacyInfoProvider} reads.
 */
public enum PrivacyInfoType {
    ANDROID_ID,
    OAID,
    DEVICE_ID
}
