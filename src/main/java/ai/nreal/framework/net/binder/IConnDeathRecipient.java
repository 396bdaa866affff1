/*
 * Reports peer death to the native layer by removing the connection under its own local id.
 */
package ai.nreal.framework.net.binder;

import android.os.IBinder;

public class IConnDeathRecipient implements IBinder.DeathRecipient {
    protected Connection conn = null;

    public IConnDeathRecipient(Connection conn) {
        this.conn = conn;
    }

    public void binderDied() {
        conn.removeConnection(conn.getConnId());
    }
}
