/*
 * Base Runnable carrying a native handle, plus an optional connection id and object, for a
 * subclass's run; fields that a constructor leaves unset stay 0 or null.
 */
package ai.nreal.framework.net.binder;

abstract public class EventLoopRunnable implements Runnable {
    protected long handler;
    protected int connId;
    protected Object object;

    public EventLoopRunnable(long handler) {
        this.handler = handler;
    }

    public EventLoopRunnable(long handler, int connId) {
        this.handler = handler;
        this.connId = connId;
    }

    public EventLoopRunnable(long handler, Object object) {
        this.handler = handler;
        this.object = object;
    }

    public EventLoopRunnable(long handler, int connId, Object object) {
        this.handler = handler;
        this.connId = connId;
        this.object = object;
    }
};
