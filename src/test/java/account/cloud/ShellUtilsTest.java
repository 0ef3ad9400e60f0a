package account.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A command that prints more than a pipe holds still ends, whether its output is wanted or not. */
public class ShellUtilsTest {
    @Test(timeout = 20000)
    public void aCommandWithLongOutputEnds() {
        ShellUtils.CommandResult wanted = ShellUtils.runCommand("seq 1 100000", false);
        assertEquals(0, wanted.exitCode);
        assertEquals(100000, wanted.output.split("\n").length);

        ShellUtils.CommandResult dropped = ShellUtils.runCommands(new String[]{"seq 1 100000"}, false, false);
        assertEquals(0, dropped.exitCode);
        assertNull(dropped.output);
    }
}
