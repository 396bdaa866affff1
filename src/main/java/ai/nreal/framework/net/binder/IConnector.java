/*
 * A ServiceConnection base that stores the server name and native connector handle for its
 * subclass's callbacks to use after binding.
 */
package ai.nreal.framework.net.binder;

import android.content.ServiceConnection;

public abstract class IConnector implements ServiceConnection {
    protected byte[] serverName = null;
    protected long connectorHandle = 0;

    public IConnector(byte[] serverName, long connectorHandle) {
        this.serverName = serverName;
        this.connectorHandle = connectorHandle;
    }
}
