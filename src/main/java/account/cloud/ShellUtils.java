/*
 * Runs shell commands in one child shell, su or sh, by writing each command to its standard input
 * followed by exit. It then collects the output text and the exit code into a CommandResult.
 * runCommand wraps a single command and always asks for the text. Exceptions are printed rather
 * than thrown, and the finally block always releases the streams and the process.
 */
package account.cloud;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class ShellUtils {
    public static CommandResult runCommand(String command, boolean isRoot) {
        return runCommands(new String[]{command}, isRoot, true);
    }

    public static CommandResult runCommands(String[] commands, boolean isRoot, boolean needResultMsg) {
        String line;
        DataOutputStream os = null;
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        // Stays -1 if anything throws before waitFor returns.
        int result = -1;
        // Null or empty input returns exit code -1 with null texts and starts no process.
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, null, null);
        }
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // Null entries are skipped; the rest are sent one per line, in array order, with a
                // flush after each.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            // exit ends the shell after the last command, so the reads below reach end of stream
            // and waitFor can return.
            os.writeBytes("exit\n");
            os.flush();
            // The output is read before waitFor, so that a command cannot block on a full pipe.
            // When false, output and errorOutput stay null rather than empty.
            if (needResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while (true) {
                    line = successResult.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line gets a newline added back, so output lines a and b give a,
                    // newline, b, newline.
                    successMsg.append(line).append("\n");
                }
                while (true) {
                    line = errorResult.readLine();
                    if (line == null) {
                        break;
                    }
                    errorMsg.append(line).append("\n");
                }
            } else {
                // Output is still drained byte by byte and discarded, so the process can finish
                // writing.
                while (process.getInputStream().read() != -1) {
                }
                while (process.getErrorStream().read() != -1) {
                }
            }
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (successResult != null) {
                try {
                    successResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (errorResult != null) {
                try {
                    errorResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // destroy runs even after a normal exit, so no child process is left behind.
                process.destroy();
            }
        }
        // If an exception stops the reads partway, any text already read is returned with exit
        // code -1.
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    /**
     * Plain holder with public, mutable fields that are filled once by the constructor.
     */
    public static class CommandResult {
        public int exitCode;
        public String output;
        public String errorOutput;

        public CommandResult(int result, String commandOutput, String commandError) {
            this.exitCode = result;
            this.output = commandOutput;
            this.errorOutput = commandError;
        }
    }
}
