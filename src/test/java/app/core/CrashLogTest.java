/*
 * Checks the app's crash handling. At start-up the default uncaught-exception handler must be a
 * CrashHandler tied to the running application. A separately built CrashHandler must then write
 * each throwable to crash.log in the app's external files directory, in arrival order, and pass
 * every throwable on to the handler it wraps.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.github.torletra.TorletraApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's crash handler appends each crash to crash.log and hands it on. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void crashesAreAppendedToTheLogAndHandedToThePreviousHandler() throws Exception {
        TorletraApp app = (TorletraApp) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);
        assertSame(app, ((CrashHandler) installed).app);

        List<Throwable> handedOn = new ArrayList<>();
        // The lambda given as the wrapped handler records each throwable, so the test can count
        // what is passed on.
        CrashHandler handler = new CrashHandler(app, (thread, error) -> handedOn.add(error));
        Thread thread = new Thread("worker-7");
        IllegalStateException first = new IllegalStateException("first crash");
        handler.uncaughtException(thread, first);
        handler.uncaughtException(thread, new ArithmeticException("second crash"));

        String log = new String(Files.readAllBytes(new File(app.getExternalFilesDir(null), "crash.log").toPath()),
                StandardCharsets.UTF_8);
        // Both crashes are in one file with the first before the second, so each crash is appended
        // and never overwrites the log.
        assertTrue(log.indexOf("first crash") < log.indexOf("second crash"));
        assertTrue(log.contains("version: 1.0"));
        assertTrue(log.contains("thread: worker-7"));
        // The stack trace is written as well: the first exception was created inside this test
        // method, so a frame from this class appears.
        assertTrue(log.contains("at app.core.CrashLogTest"));
        assertEquals(2, handedOn.size());
        assertSame(first, handedOn.get(0));
    }
}
