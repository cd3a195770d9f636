package prirono;

import prirono.platform.Credentials;
import prirono.util.CharArrayBuilder;

/**
 * A connection strategy to a peer: a set of techniques to attempt the
 * connection with, or a list of child methods.
 */
public final class ConnectionMethod
{
    /**
     * Pure TCP stream connection.
     */
    public final boolean pureTcp;
    /**
     * HTTP/1.0 connect.
     */
    public final boolean http10;
    /**
     * HTTP/1.1 connect.
     */
    public final boolean http11;
    /**
     * When false, packets are delayed.
     */
    public final boolean delay;

    /**
     * Authentication to use over this channel, or null.
     */
    public final Credentials auth;
    /**
     * Proxy address used by the proxy tunnel or HTTP proxy.
     */
    public final Endpoint proxyAddress;
    /**
     * Local address to bind to.
     */
    public final LocalAddress localAddress;
    /**
     * Whether to connect through a proxy tunnel or an HTTP proxy.
     */
    public final boolean proxyTunnel, httpProxy;

    /**
     * List of child methods
     */
    /*package*/ final ConnectionMethod[] children;

    /**
     * Shared sentinel, recognized by identity in toString and in ConnectStrategy.resolve.
     */
    public final static ConnectionMethod DIRECT = new ConnectionMethod(null);

    ConnectionMethod(ConnectionMethod[] children) {
        this.httpProxy = this.proxyTunnel = false;
        auth = null;
        this.localAddress = null;
        this.proxyAddress = null;
        // Every technique is enabled by default; children, when set, take precedence in toString.
        this.pureTcp = this.http10 = this.http11 = this.delay = true;
        this.children = children;
    }

    @Override
    public String toString()
    {
        if (this == DIRECT) return "direct";
        CharArrayBuilder buf = new CharArrayBuilder();
        if (children != null) {
            for (ConnectionMethod cm : children) {
                // The first element opens the list with '['; later ones are separated by ','. An
                // empty children array gives "]".
                buf.appendChar(buf.isEmpty() ? '[' : ',').appendValue(cm);
            }
            buf.appendChar(']');
            return buf.toString();
        }
        if (pureTcp) buf.append("/pureTcp");
        if (http10) buf.append("/http10");
        if (http11) buf.append("/http11");
        // delay is printed only when false.
        if (!delay) buf.append("/delay");
        if (auth != null) buf.append("/auth");
        if (proxyTunnel) buf.append("/proxytunnel:" + proxyAddress);
        if (httpProxy) buf.append("/httpproxy:" + proxyAddress);
        if (localAddress != null) buf.append("/local:" + localAddress);
        if (buf.length() == 0) return "noconnection";
        // Drops the leading '/' of the first flag.
        return buf.toString().substring(1);
    }
}
