package ai.nreal;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.fail;

/**
 * Loads the native runtime stand-in (stubs/native_runtime.c) into the Robolectric sandbox that
 * loads this class, and collects the lines it prints for each call.
 */
public final class NativeRuntime {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        System.load(System.getProperty("native.runtime"));
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true));
    }

    private NativeRuntime() {
    }

    /** Forgets what was printed so far; also loads the stand-in on first use. */
    public static void clear() {
        printed.reset();
    }

    public static String lines() {
        return printed.toString();
    }

    /** Waits up to 5 s for a call that another thread makes. */
    public static void await(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !lines().contains(call); i++) {
            Thread.sleep(50);
        }
        if (!lines().contains(call)) {
            fail("the runtime did not get " + call + " but:\n" + lines());
        }
    }
}
