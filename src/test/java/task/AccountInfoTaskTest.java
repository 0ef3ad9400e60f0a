package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/** A background source's result or failure reaches the callbacks on the main thread, and a cancelled task reaches none. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTaskTest {

    /** Runs the main looper until a callback has set seen (done() posts only after get() can return). */
    private static void awaitCallback(AtomicReference<?> seen) throws InterruptedException {
        for (int i = 0; i < 500 && seen.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void resultGoesToTheCallbackAndFailureToTheErrorCallbackOnTheMainThread() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        new AccountInfoTask<String>(() -> "done", r -> {
            result.set(r);
            thread.set(Thread.currentThread());
        }, error::set).start();
        awaitCallback(thread);
        assertEquals("done", result.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertNull(error.get());

        IOException failure = new IOException("offline");
        result.set(null);
        new AccountInfoTask<String>(() -> {
            throw failure;
        }, result::set, error::set).start();
        awaitCallback(error);
        assertSame(failure, error.get());
        assertNull(result.get());
    }

    @Test
    public void aCancelledTaskCallsNeitherCallback() throws Exception {
        AtomicReference<Object> seen = new AtomicReference<>();
        AccountInfoTask<String> task = new AccountInfoTask<>(() -> "late", seen::set, seen::set);
        task.cancel();
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(seen.get());
    }
}
