/*
 * Stand-in for the maker's vendor hardware interface type
 * vendor.xiaomi.hardware.aidl.mtdservice.MTServiceResult (not served): a = result code (0 success),
 * b = the data read.
 */
package vendor.xiaomi.hardware.aidl.mtdservice;

public class MTServiceResult {
    public int a;
    public byte[] b;
}
