/*
 * Stand-in for the maker's system API miui.cloud.finddevice.LockMessage (not served): what a
 * locked phone shows, a prompt and a phone number to call.
 */
package miui.cloud.finddevice;

public class LockMessage {
    public String prompt;
    public String phone;
}
