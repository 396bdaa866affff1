/*
 * Provides a lazily created, process-wide event loop: one HandlerThread started in the
 * constructor, plus a Handler on its looper, built by the holder class on the first getInstance.
 */
package ai.nreal.framework.net.binder;

import android.os.Handler;
import android.os.HandlerThread;

public class EventLoop {
    private final static String TAG = "EventLoop";
    private HandlerThread handlerThread = null;
    private Handler handler = null;

    private EventLoop() {
        handlerThread = new HandlerThread("EventLoop");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    public static EventLoop getInstance() {
        return EventLoopLoader.INSTANCE;
    }

    /**
     * Quits the looper. The singleton is never rebuilt, so anything posted afterwards does not
     * run.
     */
    public static void StopEventLoop() {
        getInstance().getHandlerThread().quit();
    }

    private static class EventLoopLoader {
        private static final EventLoop INSTANCE = new EventLoop();
    }
}
