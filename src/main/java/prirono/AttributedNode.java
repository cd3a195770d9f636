/*
 * Abstract node keyed by Attribute objects whose integer flags decide which entries count for
 * equality, matching, XML output and export. The attributes map is fixed at construction; equals,
 * matchesAttributes, buildXmlNode and exportAttributes each walk it and test different flag bits.
 * Parent links are walked upward for the root, kind, flag and connection queries, and the NAME and
 * LOCATOR attributes feed describe, getLocator and toXml.
 */
package prirono;

import prirono.jvmstats.util.HashMap;
import prirono.jvmstats.util.IMapIterator;
import prirono.jvmstats.util.MMap;
import prirono.jvmstats.util.MapCollection;
import prirono.util.CharReader;
import prirono.util.Location;
import prirono.util.NamedLocation;
import prirono.util.xml.XmlConvertible;
import prirono.util.xml.XmlNode;

/**
 * Base class for all types of nodes in the machine.
 */
public abstract class AttributedNode extends AbstractNode implements XmlConvertible, CharReader {

	/**
	 * Attributes map.
	 */
	public final MapCollection attributes;

	/**
	 * Kept abstract beside a final equals, so each subclass must hash consistently with
	 * matchesValue plus the non-ignored attributes.
	 */
	@Override
	public abstract int hashCode();

	@Override
	public final boolean equals(final Object rhs) {
		if (this == rhs) {
			return true;
		}
		// matchesValue must reject anything that is not an AttributedNode, or the cast below
		// throws.
		if (!matchesValue(rhs)) {
			return false;
		}
		final AttributedNode peer = (AttributedNode) rhs;

		// Attributes with flag bit 1 are ignored on both sides; this pass checks that values here
		// match the peer's.
		for (IMapIterator iterator = attributes.entryIterator(); iterator.hasNext();) {
			final Attribute attr = (Attribute) iterator.next();
			if ((attr.flags & 1) == 0
					&& !iterator.getValue().equals(peer.getAttribute(attr))) {
				return false;
			}
		}
		// Second pass catches keys present only on the peer, so equality holds in both directions.
		for (IMapIterator iterator = peer.attributes.entryIterator(); iterator.hasNext();) {
			final Attribute attr = (Attribute) iterator.next();
			if ((attr.flags & 1) == 0 && !this.attributes.containsKey(attr)) {
				return false;
			}
		}
		return true;
	}

	protected abstract boolean matchesValue(Object obj);

	/**
	 * Bit 0x20 on this node's side, or 0x10 on the other node's side, fails the match outright;
	 * only bit 8 attributes are compared by value and presence.
	 */
	public final boolean matchesAttributes(AttributedNode node) {
		for (IMapIterator iterator = this.attributes.entryIterator(); iterator.hasNext();) {
			final Attribute attr = (Attribute) iterator.next();
			if ((attr.flags & 0x20) != 0) {
				return false;
			}
			if ((attr.flags & 8) != 0 && !iterator.getValue().equals(node.getAttribute(attr))) {
				return false;
			}
		}
		for (IMapIterator iterator2 = node.attributes.entryIterator(); iterator2.hasNext();) {
			final Attribute attribute = (Attribute) iterator2.next();
			if ((attribute.flags & 0x10) != 0) {
				return false;
			}
			if ((attribute.flags & 8) != 0 && !this.attributes.containsKey(attribute)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Climbs to the topmost ancestor; there getChildren yields null in this class, so the result
	 * is false unless a subclass overrides this method.
	 */
	public boolean isFlagged() {
		final AttributedNode parent = getParent();
		if (parent != null) {
			return parent.isFlagged();
		}
		final AttributedNode[] children = getChildren();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isFlagged()) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Provides the xml element representing this node.
	 * 
	 * @param internalAttributes Map of internally-recognized attributes. The actual node attributes can be accessed using
	 *          {@link #getAttribute(Attribute)}
	 * @return The node
	 * @see #buildXmlNode
	 */
	protected abstract XmlNode buildXml(prirono.jvmstats.util.HashMap internalAttributes);

	/**
	 * Bit 0x40 keeps an attribute out of the XML; the rest are keyed by attribute.key with values
	 * passed through resolveValue.
	 */
	public final XmlNode buildXmlNode() {
		prirono.jvmstats.util.HashMap map = new prirono.jvmstats.util.HashMap();
		for (IMapIterator iterator = this.attributes.entryIterator(); iterator.hasNext();) {
			final Attribute attribute = (Attribute) iterator.next();
			if ((attribute.flags & 0x40) == 0) {
				map.put(attribute.key, attribute.resolveValue(iterator.getValue()));
			}
		}
		return buildXml(map);
	}

	/**
	 * Return the topmost node above this object
	 * 
	 * @return The topmost node
	 */
	public final AttributedNode getRoot() {
		// With getChildren returning null, this walk ends at the topmost ancestor.
		AttributedNode current = this;
		AttributedNode parent = current.getParent();
		while (parent != null) {
			current = parent;
			parent = current.getParent();
		}
		final AttributedNode[] children = current.getChildren();
		if (children == null || children.length == 0) {
			return current;
		}
		final AttributedNode child = children[0];
		return child.getRoot();
	}

	public abstract AttributedNode getParent();

	public final AttributedNode[] getChildren() {
		return null;
	}

	@Override
	public final String describe() {

		Object name = this.getAttribute(Attribute.NAME);
		CharReader location = (CharReader) this.getAttribute(Attribute.LOCATOR);
		// Example: NAME "n1" with a locator gives "n1 at " plus the locator's description; without
		// one it gives "n1 as " plus toString.
		if (name != null) {
			String nameString = name.toString();
			if (location != null) {
				return nameString + " at " + location.describe();
			}
			return nameString + " as " + this;

		} else if (location != null) {
			return location.describe();
		}
		return "Anonymous " + this;
	}

	public final Object getAttribute(Attribute key) {
		return this.attributes.get(key);
	}

	/** Combined connection method flags of the underlying nodes */
	public int getConnectionMethod() {
		final AttributedNode parent = getParent();
		if (parent != null) {
			return parent.getConnectionMethod();
		}

		final AttributedNode[] children = getChildren();
		if (children == null) {
			Assertions.check(false, "getUnderlyingConnectionMethod: " + getClass());
		}

		int connectMethod = 0;
		for (int i = 0; i < children.length; i++) {
			final AttributedNode peers = children[i];
			connectMethod |= peers.getConnectionMethod();
		}

		return connectMethod;
	}

	@Override
	public final Location getLocator() {
		// LOCATOR, when present, must hold a CharReader; otherwise the name, or the class when
		// unnamed, becomes the location text.
		CharReader lookupAttribute = (CharReader) getAttribute(Attribute.LOCATOR);

		if (lookupAttribute != null) {
			return lookupAttribute.getLocator();
		}

		Object nName = getAttribute(Attribute.NAME);
		if (nName == null) {
			nName = getClass();
		}
		return new NamedLocation(nName.toString());
	}

	/**
	 * Unnamed nodes are built from their attributes; named nodes use the default representation.
	 */
	@Override
	public final XmlNode toXml() {
		if (!this.attributes.containsKey(Attribute.NAME)) {
			return buildXmlNode();
		}
		return super.toXml();
	}

	/**
	 * Only bit 0x20 attributes are copied out, the same bit that makes matchesAttributes fail on
	 * this side.
	 */
	protected final void exportAttributes(MMap target) {
		for (IMapIterator iterator = this.attributes.entryIterator(); iterator.hasNext();) {
			final Attribute attr = (Attribute) iterator.next();
			if ((attr.flags & 0x20) != 0) {
				target.put(attr.key, attr.resolveValue(iterator.getValue()));
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param params Initial map of attribute keys. Can be null, in which case the empty map is used.
	 */
	protected AttributedNode(MapCollection params) {
		// The given map is stored as-is, so later changes by the caller show through this node.
		this.attributes = params != null ? params : MapCollection.EMPTY;
	}

	public void appendXml(AttributedNode par, XmlNode builder) {
		builder.addChild(buildXmlNode());
	}

	public final String getName() {
		// Throws ClassCastException if NAME holds a non-String value.
		return (String) attributes.get(Attribute.NAME);
	}

	/**
	 * Returns the kind of the root node, or {@link Endpoint#EMPTY} if this node is the root.
	 * 
	 * @return Kind of the root node
	 */
	public Endpoint getKind() {
		// The recursion stops because the root's own getRoot returns itself, so this base version
		// yields EMPTY at every node.
		AttributedNode root = this.getRoot();
		if (root != this) {
			return root.getKind();
		}
		return Endpoint.EMPTY;
	}

	@Override
	public final AttributedNode[] asArray() {
		return new AttributedNode[] { this };
	}

}
