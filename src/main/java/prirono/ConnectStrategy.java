/*
 * Turns an address node into a ConnectionMethod, and compares and hashes strategies by their XML
 * form. Subclasses supply connectVia for a single node, and resolve applies it to every child of a
 * node, folding the results into one method. equals is final and compares the two toXml() trees
 * with XmlNode.COMPARATOR. Because of that, a subclass hashCode has to depend only on the XML
 * (computeHash does) to keep the equals/hashCode contract.
 */
package prirono;

import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlSerializable;

/**
 * Base of the various connection strategies.
 */
public abstract class ConnectStrategy implements XmlSerializable
{
    public abstract ConnectionMethod connectVia(AttributedNode addr);

    @Override
    public abstract XmlNode toXml();

    @Override
    public abstract String toString();

    /**
     * A leaf node is DIRECT only when its connection method is 1024; otherwise it is logged and
     * gives null. With children [DIRECT, null], canZero goes false at the first child and canOne
     * goes false at the second, so the result is a composite that keeps the null entry. An empty
     * child array leaves both flags true, and the canZero test comes first, so it returns null.
     */
    final ConnectionMethod resolve(AttributedNode addr)
    {
        AttributedNode[] children = addr.getChildren();
        if (children == null) {
            if (addr.getConnectionMethod() == 1024) return ConnectionMethod.DIRECT;
            Logger.log("Don't know how to connect to " + addr, 12, "pe.PxRslt");
            return null;
        }
        ConnectionMethod[] meths = new ConnectionMethod[children.length];
        boolean canZero = true, canOne = true;
        for (int i = 0; i < children.length; i++) {
            ConnectionMethod meth = connectVia(children[i]);
            meths[i] = meth;
            if (meth != null) canZero = false;
            if (meth != ConnectionMethod.DIRECT) canOne = false;
        }
        if (canZero) return null;
        if (canOne) return ConnectionMethod.DIRECT;
        return new ConnectionMethod(meths);
    }

    protected final int computeHash()
    {
        // The result is the XML hash XORed with a constant, so two strategies with the same XML
        // hash give the same value.
        return toXml().hashCode() ^ 0x1e739bbb;
    }

    @Override
    public abstract int hashCode();

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ConnectStrategy)) return false;
        return XmlNode.COMPARATOR.compare(toXml(), ((ConnectStrategy) obj).toXml()) == 0;
    }
}
