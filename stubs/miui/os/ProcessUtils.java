/*
 * Stand-in for the maker's system API miui.os.ProcessUtils (not served).
 */
package miui.os;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ProcessUtils {
    /** The process's name: this app's process name for its own pid, else /proc/pid/cmdline; null if unknown. */
    public static String getProcessNameByPid(int pid) {
        if (pid == android.os.Process.myPid()) {
            String name = android.app.Application.getProcessName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            if (length <= 0) {
                return null;
            }
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
