/*
 * Gives XML element nodes a common view in which a subclass supplies the name, attribute map,
 * child list and text, and every final method here is built from those four. Serialization hands
 * the node to a NodeWriter with a flag set that depends on the entry point. describe() builds a
 * message label from the open tag, or from the escaped text, plus the source location. Child
 * lookups scan getChildNodes() linearly and cast each child to XmlNodeView, so child lists must
 * hold only such views. Lookup failures raise MessageException located at this node.
 */
package prirono.util.xml;

import prirono.jvmstats.util.CircularArray;
import prirono.jvmstats.util.Collection;
import prirono.jvmstats.util.Comparators;
import prirono.jvmstats.util.Handler;
import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.IMapIterator;
import prirono.jvmstats.util.MapCollection;
import prirono.jvmstats.util.ReadableList;
import prirono.jvmstats.util.WritableList;
import prirono.util.AbstractTextAppender;
import prirono.util.ByteConstants;
import prirono.util.ByteStrings;
import prirono.util.CharArrayBuilder;
import prirono.util.CharReader;
import prirono.util.Location2;
import prirono.util.MessageException;
import prirono.util.TextAppendable;

/**
 * Common view of an XML element node: name, attributes, children and text.
 */
public abstract class XmlNodeView implements XmlAttributes, CharReader, TextAppendable
{
    public abstract String getName();
    public abstract MapCollection getAttributes();
    public abstract ReadableList getChildNodes();
    public abstract String getText();
    
    @Override
    public final String describe()
    {
        return describeLocation(null);
    }
    
    /**
     * Describes this node, and optionally one of its attributes, for use in messages.
     */
    private String describeLocation(String attr)
    {
        final Location2 source = getSource();
        final CharArrayBuilder out = new CharArrayBuilder();
        String text = getText();
        // A node with no text is shown by its open tag. Attributes are written only when no real
        // source location is known, so that the message still singles out the node.
        if (text == null) writeOpenTag(out, source == null || source == XmlParser.UNSPECIFIED_SOURCE);
        else out.appendString(ByteStrings.escape(text));
        
        if (attr != null)
        {
            out.appendString(" attribute '");
            out.appendString(attr);
            out.pushChar('\'');
        }
        
        // The " at location" suffix is added only when a source exists, so an unlocated node gives
        // just the tag, for example "<item/>".
        if (source != null) out.appendString(" at ").append(source);
        return out.toString();
    }
    
    /**
     * Lets other classes in the package get a node label that names one of its attributes, without
     * making describeLocation public.
     */
    static String describeFor(XmlNodeView node, String attr)
    {
        return node.describeLocation(attr);
    }
    
    public final String toXmlString () { return writeTo(new CharArrayBuilder()).toString(); }
    
    public final AbstractTextAppender writeTo(final AbstractTextAppender out)
    {
        // Writes with a fixed flag set, unlike writeContent, which uses the writer's default
        // flags, and toPrettyString, which passes 16.
        new NodeWriter(out, 195)
            .accept(this);
        return out;
    }
    
    public final String toPrettyString()
    {
        return toFormattedString (16);
    }
    
    public final String toFormattedString (final int flags)
    {
        final CharArrayBuilder out = new CharArrayBuilder();
        writeWithFlags(flags, out);
        // Trims the leading and trailing whitespace the formatting writer emits around the
        // element.
        out.trim();
        return out.toString();
    }
    
    public final AbstractTextAppender writeWithFlags(int flags, final AbstractTextAppender out)
    {
        new NodeWriter(out, flags).accept(this);
        return out;
    }
    
    public final AbstractTextAppender writeOpenTag (final AbstractTextAppender out, final boolean forError)
    {
        out.appendChar ('<').appendString(getName());
        
        if (forError)
        {
            final MapCollection att = getAttributes();
            final int n = att.size();
            // Copies the keys and sorts them as strings so attributes print in a fixed order,
            // whatever the map's iteration order is.
            final String[] keys = new String[n];
            att.keys (keys);
            ByteConstants.sort(Comparators.STRING, keys);
            for (int i = 0; i < n; ++i)
            {
                out.appendChar (' ');
                out.appendString (keys[i]);
                out.appendChar ('=');
                AttributeWriter.writeValue(out, (String) att.get(keys[i]), false, null);
            }
        }
        
        // A node with no children prints as self-closing, for example "<br/>". A node with
        // children prints only "<name>", without its content.
        if (getChildNodes().isEmpty()) out.appendChar ('/');
        out.appendChar ('>');
        return out;
    }
    
    @Override
    public final String getRequiredAttribute(final String name) throws MessageException
    {
        // A missing attribute and an attribute whose getAttribute result is null both raise the
        // error.
        String value = getAttribute(name, null);
        if (value == null) throw new MessageException(this, "A '" + name + "' attribute is required in <" + getName() + ">");
        return value;
    }
    
    @Override
    public final String toString()
    {
        CharArrayBuilder out = new CharArrayBuilder();
        writeContent(out);
        out.trim();
        return out.toString();
    }
    
    public final XmlNodeView findChild (final String name, final XmlNodeView def)
    {
        // A null name matches no child, so the default is returned.
        if (name == null) return def;
        for (IIterator n = getChildNodes().iterator(); n.hasNext();)
        {
            final XmlNodeView obj = (XmlNodeView) n.next();
            if (name.equals(obj.getName())) return obj;
        }
        return def;
    }
    
    public final XmlNodeView findParent()
    {
        return ParentFinder.find(this);
    }
    
    public final boolean hasChild (final String name)
    {
        for (IIterator n = getChildNodes().iterator(); n.hasNext();)
            if (name.equals(((XmlNodeView) n.next()).getName())) return true;
        return false;
    }
    
    public final int childCount()
    {
        return getChildNodes().size();
    }
    
    public IIterator childIterator()
    {
        return getChildNodes().iterator();
    }
    
    public final WritableList getChildren (final String name)
    {
        // A null name selects every child, not just those with a null name.
        if (name == null) return new CircularArray(getChildNodes());
        else
        {
            final IIterator entries = getChildNodes().iterator();
            // Matches are collected in order of appearance. The capacity of 4 is only a starting
            // size.
            final WritableList result = new CircularArray(4);
            while (entries.hasNext())
            {
                final XmlNodeView obj = (XmlNodeView) entries.next();
                if (name.equals(obj.getName())) result.add(obj);
            }
            return result;
        }
    }
    
    public final XmlNodeView getUniqueChild(final String name, final XmlNodeView def) throws MessageException
    {
        // With a null name this checks every child, so it then requires zero or one child overall.
        final Collection children = getChildren(name);
        if (children.size() == 0) return def;
        else if (children.size() > 1) throw new MessageException(this, "This element <" + getName() + "> should have at most one child with name <" + name + ">");
        else return (XmlNodeView) children.getFirstKey();
    }
    
    public final XmlNodeView getOnlyChild() throws MessageException
    {
        // The message gives the actual child count, for example "not 3".
        if (getChildNodes().size() != 1) throw new MessageException(this, "This element <" + getName() + "> should have exactly one child, not " + childCount());
        else return (XmlNodeView) getChildNodes().getFirstKey();
    }
    
    public IMapIterator attributeIterator()
    {
        return getAttributes().iterator_2();
    }
    
    @Override
    public final CharReader withName (String name)
    { 
        // A null name yields this node itself. Any other name is wrapped in a NamedChildView.
        if (name == null) return this;
        else return new NamedChildView(this, name);
    }
    
    @Override
    public final AbstractTextAppender writeContent(final AbstractTextAppender out)
    {
        new NodeWriter(out).accept(this);
        return out;
    }
    
    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onClose (boolean optional)
    {
    }
    
    public final void requireName (final String name) throws MessageException
    {
        // The reference test skips equals when both strings are the same object. name must be
        // non-null, otherwise equals fails. onClose(false) runs only after the name matches.
        if (name != getName() && !name.equals(getName())) throw new MessageException(this, "This should be a <" + name + "> node");
        onClose(false);
    }

    /**
     * Shared Handler instance for callers that need one that ignores its input.
     */
    public static final Handler EMPTY_HANDLER = new EmptyHandler();
}
