/*
 * Completes an outgoing connection attempt for a ConnectionSession. run first reports that the
 * attempt finished. If the Request2 is connected, it builds a MessageChannel over its Connection,
 * stores it as the session's channel and task target, attaches a HandshakeListener (with url and
 * port) and a DisconnectListener, starts the channel and sends a prirono-connect node offering
 * version v1; otherwise it reports the failure.
 */
package prirono.osa2;

import prirono.Connection;
import prirono.Request2;
import prirono.TaskTarget;
import prirono.util.OctoBuffer;
import prirono.util.xml.XmlNode;

public class ConnectRunnable implements Runnable{
    final ConnectionSession session;
    private final Request2 connection;
    private final String url;
    private final int port;
    @Override
    public void run() {
        ConnectionSession.connectAttemptFinished(session);
        if (connection.isConnected()) {
            OsaClient.log("We are connected (SocketConnection).", 15, "scon");
            final Connection socketConnection = connection.getConnection();
            // Create the message channel for the new connection.
            ConnectionSession.setChannel(session, new MessageChannel(this, session.component, new OctoBuffer(), socketConnection, "josa2"));
            // The channel just stored also serves as the task target, so this cast holds only
            // while MessageChannel implements TaskTarget.
            ConnectionSession.setTaskTarget(session, (TaskTarget) ConnectionSession.getChannel(session));
            ConnectionSession.getChannel(session).addMessageListener(
                    new HandshakeListener(this, url, port));
            ConnectionSession.getChannel(session).setCloseListener(
                    new DisconnectListener(this));
            // The channel is started only after both listeners are set, and before the first send.
            ConnectionSession.getChannel(session).start();
            // send initial message
            ConnectionSession.getChannel(session).send(
                    new XmlNode("prirono-connect")
                                    .setAttribute("supportedversions","v1"));
        } else {
            ConnectionSession.connectFailed(session);
        }
    }
    ConnectRunnable(ConnectionSession session,
                   	Request2 connection,
                    String url,
                    int port) {
        this.session = session;
        this.connection = connection;
        this.url = url;
        this.port = port;
    }
    static ConnectionSession getSessionOf(
    		ConnectRunnable ConnectRunnable) {
        return ConnectRunnable.session;
    }
}
