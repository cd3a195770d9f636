/*
 * Reads XML text into XmlNode trees by recursive descent over a CharStreamReader, where current is
 * the lookahead character, advance() returns it and moves on, and 0xFFFE marks end of input. The
 * public parse methods build a parser and call parseRootElement, which uses parseDocument to load
 * the default entities and run parseContent. parseContent calls itself once per element and
 * returns the name of the closing tag that ended it, or null at end of input. A string-valued
 * entity reference is expanded by a sub-parser that reads the replacement text, shares the
 * parent's entity map, and is linked to its parent so that recursive expansion can be caught.
 * Errors raise MessageException carrying a source location.
 */
package prirono.util.xml;

import java.io.File;
import java.io.UnsupportedEncodingException;

import prirono.Assertions;
import prirono.jvmstats.util.HashMap;
import prirono.jvmstats.util.SmallMap;
import prirono.util.CharArrayBuilder;
import prirono.util.CharReader;
import prirono.util.CharSource;
import prirono.util.CharStreamReader;
import prirono.util.FileDefaults;
import prirono.util.HtmlTags;
import prirono.util.Location2;
import prirono.util.MessageException;
import prirono.util.NamedLocation;
import prirono.util.StringCharSource;
import prirono.util.ByteStrings;

/**
 * Implements an XML reader that does not do full XML 1.0, but does most of
 * it: handles &amp; entities, comments, CDATA sections, entity declarations,
 * processing instructions, etc.
 */
public final class XmlParser extends CharStreamReader
{
    /**
     * Source given to parse(String). XmlNodeView compares against this object to decide whether
     * node labels need their attributes.
     */
    public static final NamedLocation UNSPECIFIED_SOURCE = new NamedLocation("Unspecified XML stream");
    
    /**
     * Parent directory of the source file, or the current directory when the file has no parent.
     * It stays null for sources without a file.
     */
    private File baseDirectory;
    /**
     * In lenient mode, holds the element whose closing tag was missing. parseEpilog uses it to
     * word its error. Reading any closing tag or reaching end of input clears it.
     */
    private String unclosedElement;
    /**
     * Maps an entity name to a Character, or to a String of replacement text, for &name;
     * references.
     */
    private HashMap entities;
    private boolean htmlMode;
    private boolean keepComments;
    private boolean lenient;
    /**
     * Parser whose entity expansion created this one, and the replacement text this parser is
     * reading. Both are null for the top-level parser.
     */
    private XmlParser parent;
    private Object expansion;

    
    private XmlParser(Location2 source, CharSource reader) throws MessageException
    {
        super(source, reader, true);
        // Stores the source again through setSource so that baseDirectory is derived from it.
        setSource(this.source);
    }
    
    private XmlParser(XmlParser parent, CharSource reader) throws MessageException
    {
        this(parent.source, reader);
        // The same map object is shared, so entities seen by the parent are visible during
        // expansion.
        this.entities = parent.entities;
    }
    
    private XmlParser entitySubParser(Object text) throws MessageException
    {
        // Walks up the chain of expansions. If any ancestor is already reading this same text,
        // expanding it again would never end. For example, <!ENTITY a "&a;"> fails at the first
        // nested &a;. Texts are compared, not entity names.
        for (XmlParser p = this; p != null; p = p.parent)
            if (text.equals(p.expansion)) throw new MessageException(source, "Recursive entity reference");
        XmlParser sub = new XmlParser(this, new StringCharSource((String) text));
        sub.parent = this;
        sub.expansion = text;
        return sub;
    }
    
    private void setSource(Location2 newValue)
    {
        source = newValue;
        // A null file means there is no directory to resolve against, so baseDirectory is left
        // unchanged.
        File file = newValue.getFile();
        if (file != null)
        {
            baseDirectory = file.getParentFile();
            if (baseDirectory == null) baseDirectory = FileDefaults.CURRENT_DIRECTORY;
        }
    }
    
    public static XmlNode parse (String text) throws MessageException
    {
        return parse(UNSPECIFIED_SOURCE, new StringCharSource(text));
    }
    
    public static XmlNode parse(Location2 source, CharSource reader) throws MessageException
    {
        return parseXml(source, reader, false);
    }
    

    /**
     * When keepComments is true, comments become "!--" nodes with a "text" attribute. Otherwise
     * they are dropped.
     */
    public static XmlNode parseXml (Location2 source, CharSource r, boolean keepComments)
            throws MessageException
    {
        XmlParser parser = new XmlParser(source, r);
        parser.keepComments = keepComments;
        return parser.parseRootElement();
    }
    
    private XmlNode parseRootElement() throws MessageException
    {
        Document doc = parseDocument();
        // Processing instructions ("?name") and kept comments ("!--") may stand beside the root
        // element; they are not counted as elements.
        int elements = 0, root = 0;
        // Processing instructions and kept comments are skipped. Because the loop runs backwards,
        // root ends at the lowest index of a counted child. This only matters when the count is
        // not 1, and then an exception is thrown anyway.
        for (int i = doc.children.size() - 1; i >= 0; i--)
        {
            Object child = doc.children.get(i);
            String name = child instanceof XmlNodeView ? String.valueOf(((XmlNodeView) child).getName()) : "";
            if (!name.startsWith("?") && !name.equals("!--")) { elements++; root = i; }
        }
        // Two top-level elements give "XML file has 2 elements". An empty document gives "0
        // elements".
        if (elements != 1)
        {
            CharReader errorSource = this.source;
            // The error points at the first child when it can report its own position, otherwise
            // at the parser's current source.
            if (doc.children.size() > 0 && doc.children.get(0) instanceof CharReader) errorSource = (CharReader) doc.children.get(0);
            throw new MessageException(errorSource, "XML file has " + elements + " elements");
        }
        return (XmlNode) doc.children.get(root);
    }
    
    private Document parseDocument() throws MessageException
    {
        Document doc = new Document();
        ContentList newList = new ContentList(this);
        // Loads the default entities before any content is read. DOCTYPE entity declarations are
        // then added to the same map.
        initEntities();
        
        parseEpilog(doc, newList);
        doc.children = newList.build();
        
        return doc;
    }
    
    private void parseEpilog(Document doc, ContentList newList) throws MessageException
    {
        // parseContent returns null only at end of input, so any name means a closing tag at top
        // level with no matching element.
        String closeName = parseContent(doc, newList);
        if (closeName != null)
        {
            if (unclosedElement != null) throw new MessageException(source, "Expected </" + unclosedElement + ">, not </" + closeName + ">");
            else throw new MessageException(source, "Expected EOF, not </" + closeName + ">");
        }
    }
    
    private String parseContent (Document doc, ContentList out) throws MessageException
    {
        for (;;)
        {
            switch (current)
            {
                case ' ':
                case '\t':
                case '\r':
                case '\n':
                    // Whitespace is added one character at a time, separately from other text
                    // runs.
                    out.add(advance());
                    break;
                
                case '&':
                {
                    advance();
                    // A numeric reference such as &#65; becomes its code point. readCharReference
                    // consumes the '#'.
                    if (current == '#') out.startText(source).appendCodePointChars(readCharReference());
                    else
                    {
                        Object obj = readEntityReference();
                        if (obj instanceof Character) out.startText(source).pushChar(((Character) obj).charValue());
                        else
                        {
                            // String entities are parsed as markup by a sub-parser with no
                            // document. Their nodes and text go into this same list, and inside
                            // them a DOCTYPE is rejected as being inside an element.
                            XmlParser sub = entitySubParser(obj);
                            sub.parseEpilog(null, out);
                        }
                    }
                    break;
                }
                
                case '<': // May be tag, comment, CDATA section, or processing instruction
                {
                    advance();
                    // The position after '<' is used for node locations and for errors about
                    // unterminated constructs.
                    Location2 start = source;
                    switch (current)
                    {
                        case '/':
                        {
                            advance();
                            // "</>" gives an empty name, which the caller accepts as closing any
                            // element.
                            String closeName = "";
                            if (current != '>') closeName = readName();
                            unclosedElement = null;
                            return closeName;
                        }
                        
                        case '?':
                        {
                            advance();
                            String name = readName();
                            if (name.equals("xml"))
                            {
                                HashMap att;
                                // The declaration's attributes are stored on the document only at
                                // top level. Inside an entity expansion they go into a throwaway
                                // map.
                                if (doc != null) att = doc.attributes;
                                else att = new HashMap(8);
                                
                                readAttributes(att);
                                // The '?' is consumed before any re-encoding and the final '>'
                                // after it, so the rest of the input is read through the new
                                // reader.
                                expect("<?xml...", '?');
                                
                                // See if we should reencode the rest of the document...
                                if (reader.isReencodable())
                                {
                                    Object val = att.get("encoding");
                                    if (val instanceof String)
                                        try
                                        {
                                            CharSource reader2 = reader.reencode((String) val);
                                            // A null result from reencode, or an unsupported
                                            // encoding, leaves the current reader in place.
                                            if (reader2 != null) reader = reader2;
                                        }
                                        catch (UnsupportedEncodingException e)
                                        {
                                            // Keep the current reader.
                                        }
                                }
                                
                                expect("<?xml...?", '>');
                            }
                            else
                            {
                                CharArrayBuilder out2 = new CharArrayBuilder();
                                // Any other processing instruction runs up to the first "?>" and
                                // becomes a "?name" node with the trimmed body in "data". For
                                // example, <?style a b ?> yields node "?style" with data "a b".
                                for (;;)
                                {
                                    char ch = advance();
                                    if (ch != '?' || current != '>')
                                    {
                                        failIfEof(start, "Processing instruction");
                                        out2.pushChar(ch);
                                    }
                                    else
                                    {
                                        advance();
                                        String data = out2.trim().toString();
                                        HashMap m = new HashMap(1);
                                        m.put("data", data);
                                        out.add(new XmlNode("?" + name, m, null, start));
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        
                        case '!':
                        {
                            advance();
                            String name;
                            switch (current)
                            {
                                case '-':
                                {
                                    // readComment returns null unless comments are being kept, and
                                    // then no node is added.
                                    String value = readComment(start);
                                    if (value != null)
                                    {
                                        SmallMap m = new SmallMap(1);
                                        m.put("text", value);
                                        out.add(new XmlNode("!--", m, start));
                                    }
                                    break;
                                }
                               
                                case '[':
                                {
                                    advance();
                                    name = readName();
                                    if (name.equals("CDATA"))
                                    {
                                        expect("<![CDATA", '[');
                                        Location2 cdataStart = source;
                                        CharArrayBuilder out2 = new CharArrayBuilder();
                                        // Characters are copied raw, with no entity or markup
                                        // handling, until "]]" is followed by '>'. A "]]" not
                                        // followed by '>' stays in the text.
                                        for (;;)
                                        {
                                            char ch = advance();
                                            if (ch == ']' && current == ']')
                                            {
                                                advance();
                                                while (ch == current) out2.pushChar(advance());
                                                if (current == '>')
                                                {
                                                    advance();
                                                    out.add(new CDataNode(cdataStart, out2.toString()));
                                                    break;
                                                }
                                                out2.pushChar(ch);
                                            }
                                            out2.pushChar(ch);
                                            failIfEof(start, "CDATA");
                                        }
                                    }
                                    else
                                    {
                                        throw new MessageException(start, "<![" + name + "[...]]> sections are not supported");
                                    }
                                    break;
                                }
                                
                                default:
                                    // Only a DOCTYPE declaration is accepted here.
                                    name = readName();
                                    // A null doc means this is element content or entity
                                    // replacement text, where declarations are rejected.
                                    if (doc == null)
                                    {
                                        throw new MessageException(start, "<!" + name + "...> not allowed inside element");
                                    }
                                    else if (name.equals("DOCTYPE"))
                                    {
                                        doc.doctypeName = readName();
                                        // Anything other than '[' or '>' after the doctype name is
                                        // an external identifier, and parseExternalEntity rejects
                                        // it.
                                        if (current != '[' && current != '>') doc.externalEntity = this.parseExternalEntity();
                                        if (current == '[')
                                        {
                                            advance();
                                            // Only ENTITY declarations and comments are accepted
                                            // in the internal subset. The ']' that ends it is
                                            // required next.
                                            parseDtd(source, false);
                                            expect("internal DTD fragment", ']');
                                        }
                                        expect("<!DOCTYPE...", '>');
                                    }
                                    else throw new MessageException(source, "<!" + name + "...> cannot be parsed");
                                    break;
                            }
                            break;
                        }
                        
                        default:
                        {
                            String name = readName();
                            ContentList content = new ContentList(this);
                            // A child's content inherits the inline flag of its parent's content.
                            content.inline = out.inline;
                            
                            // HTML special elements
                            if (htmlMode && !out.inline)
                            {
                                // HTML names are matched in lower case. A block element marks only
                                // its own content inline, while an inline element also marks the
                                // enclosing content inline.
                                String lower = ByteStrings.toLower(name).intern();
                                if (HtmlTags.isBlockElement(lower)) content.inline = true;
                                else if (HtmlTags.isInlineElement(lower))
                                {
                                    content.inline = true;
                                    out.inline = true;
                                }
                            }
                            
                            HashMap att = new HashMap(8);
                            // readAttributes stops at the first character that cannot start a
                            // name, which should be '/' or '>'.
                            readAttributes(att);
                            
                            if (current == '/')
                            {
                                advance();
                                expect("<" + name + ".../", '>');
                            }
                            else
                            {
                                expect("<" + name + "...", '>');
                                // Parses the element's content by recursion. The closing name it
                                // returns has already been read, but its '>' has not.
                                String closeName = parseContent(null, content);
                                // Reference comparison works because readName interns names and ""
                                // is a literal. An empty name from "</>" closes any element.
                                if (closeName != name && closeName != "")
                                {
                                    if (lenient)
                                    {
                                        // In lenient mode the unmatched start tag is recorded as a
                                        // "-name" node and its content is flattened into the
                                        // parent. The stray closing name is then passed upward.
                                        // For <a><b></a>, a's content gets "-b" and b's children,
                                        // and "a" then closes a.
                                        out.add(new XmlNode("-" + name, att, null, start));
                                        out.add(content);
                                        
                                        // Keep the first missing-closing-tag error
                                        if (unclosedElement == null) unclosedElement = name;
                                        
                                        return closeName;
                                    }
                                    else
                                    {
                                        // A null closing name means the input ended inside this
                                        // element.
                                        if (closeName == null) throw new MessageException(source, "EOF with missing </" + name + ">");
                                        else throw new MessageException(source, "Expected </" + name + ">, not </" + closeName + ">");
                                    }
                                }
                                expect("</" + closeName, '>');
                            }
                            
                            // The node takes its location from just after '<'.
                            out.add(new XmlNode(name, att, content.build(), start));
                            break;
                        }
                    }
                    break;
                }
                    
                default:
                    // A text run always takes at least one character and stops before '<', '&' or
                    // end of input, so those are handled by the outer switch.
                    CharArrayBuilder out2 = out.startText(source);
                    for (;;)
                    {
                        out2.pushChar(advance());
                        if (current == '<' || current == '&' || current == 0xFFFE) break;
                    }
                    break;
                    
                // End of input also ends every open element. Callers treat the null result as a
                // missing closing tag.
                case 0xFFFE:
                    unclosedElement = null; // End of input
                    return null;
            }
        }
    }
    
    private void readAttributes (HashMap m) throws MessageException
    {
        // Reads name=value pairs until the next character cannot start a name.
        while (isNameStart(current))
        {
            String name = readName().intern();
            String value;
            // Lenient mode allows a bare attribute name, which gets the value "".
            if (!lenient || current == '=')
            {
                expect(name, '=');
                // Mode 11 expands references and turns CR, LF and tab into spaces.
                value = readQuoted(11);
            }
            else value = "";
            // A repeated attribute name is an error, and the first value is not replaced.
            if (m.containsKey(name)) throw new MessageException(source, "\n" + name + " attribute multiply defined");
            m.put(name, value);
        }
    }
    
    private void parseDtd(Location2 start, boolean eofAllowed) throws MessageException
    {
        for (;;)
        {
            // skipSpace(false) stops at '<', so comments and declarations are handled below.
            skipSpace(false);
            if (!eofAllowed)
            {
                failIfEof(start, "Internal DTD fragment");
            }
            
            // Any other character, usually the ']' that ends the internal subset, ends the loop.
            if (current != '<') break;
            Location2 start2 = source;
            advance();
            expect("<", '!');
            if (current == '-')
            {
                // Read comment
                readComment(start2);
            }
            else
            {
                // The only DTD directive supported is <!ENTITY '... or "...';
                String name = readName();
                if (name.equals("ENTITY"))
                {
                    name = readName();
                    // Mode 12 expands only character references and keeps other '&' text as
                    // written, so references to other entities are expanded when the value is
                    // used.
                    if (current == '\'' || current == '"') entities.put(name, readQuoted(12));
                    else entities.put(name, parseExternalEntity());
                    expect("<!ENTITY...", '>');
                }
                else throw new MessageException(start2, "<!" + name + "...> is not supported.");
            }
        }
    }
    
    /**
     * Reads the next character and fails unless it is the expected one.
     */
    private void expect(String while_, char expect) throws MessageException
    {
        // The character is consumed even when it does not match. The error is reported at the
        // parser's current position.
        char got = advance();
        if (got != expect) throw new MessageException(this, "Expected '" + expect + "' after " + while_);
    }

    
    private ExternalEntity parseExternalEntity() throws MessageException
    {
        // Always throws, so external identifiers in a DOCTYPE or an ENTITY declaration stop the
        // parse.
        throw new MessageException(source, "External entities are not supported");
    }
    
    /**
     * Reads an XML name and the space after it.
     * @return The name read. This is interned.
     */
    private String readName() throws MessageException
    {
        char got = advance();
        // Names must begin with a letter, '_' or ':'. Trailing whitespace, '#' line comments and
        // <!-- --> comments are skipped afterwards.
        if (!isNameStart(got)) throw new MessageException(this, "An XML name was expected here");
        CharArrayBuilder out = new CharArrayBuilder();
        out.pushChar(got);
        
        while (isNameChar(current)) out.pushChar(advance());
        skipSpace(true);
        // Interning lets parseContent compare opening and closing names by reference.
        return out.toString().intern();
    }
    
    private static boolean isNameStart (char c)
    {
        if (Character.isLetter(c) || c == '_' || c == ':') return true;
        else return false;
    }
    
    private static boolean isNameChar (char c)
    {
        // Letters, marks, digits and letter numbers are allowed. Of the punctuation, only '-',
        // '_', ':' and '.' are allowed, so "xml:lang-2" is a valid name.
        switch (Character.getType(c))
        {
            case Character.UPPERCASE_LETTER:
            case Character.LOWERCASE_LETTER:
            case Character.TITLECASE_LETTER:
            case Character.MODIFIER_LETTER:
            case Character.OTHER_LETTER:
            case Character.NON_SPACING_MARK:
            case Character.ENCLOSING_MARK:
            case Character.COMBINING_SPACING_MARK:
            case Character.DECIMAL_DIGIT_NUMBER:
            case Character.LETTER_NUMBER:
                break;
                
            case Character.DASH_PUNCTUATION:
                if (c != '-') return false;
                break;
            
            case Character.CONNECTOR_PUNCTUATION:
                if (c != '_') return false;
                break;
            
            case Character.OTHER_PUNCTUATION:
                if (c != ':' && c != '.') return false;
                break;
            
            default:
                return false;
        }
        return true;
    }
    
    private Object readEntityReference() throws MessageException
    {
        String value = readName();
        expect("&" + value, ';');
        // Looks up default and DTD-declared entities. An unknown name fails after its ';' has been
        // read.
        Object result = entities.get(value);
        if (result == null) throw new MessageException(source, "Unknown entity reference &" + value + ";");
        return result;
    }
    
    private int readCharReference() throws MessageException
    {
        // Consumes the '#'. current is then the first digit or the 'x'.
        advance();
        int value = 0;
        int digit;
        if (Character.isDigit(current))
        {
            // Decimal form: "&#65;" gives 6*10+5 = 65.
            do value = value * 10 + Character.digit (advance(), 10);
            while (Character.isDigit(current));
        }
        else
        {
            // Hexadecimal form needs a lowercase 'x'. For example, "&#x4A;" gives 4*16+10 = 74,
            // and "&#x;" gives 0.
            expect("&#", 'x');
            while ((digit = Character.digit(current, 16)) != -1)
            {
                value = value * 16 + digit;
                advance();
            }
        }
        expect("&#xxx", ';');
        return value;
    }
    
    private String readComment(final Location2 start) throws MessageException
    {
        // The caller has already consumed "<!". Both dashes of "<!--" are required.
        expect("<!", '-');
        expect("<!-", '-');
        CharArrayBuilder value = null;
        if (keepComments) value = new CharArrayBuilder();
        
        for (;;)
        {
            char c = advance();
            // The first "--" ends the comment and must be followed by '>', so "--" cannot appear
            // inside a comment.
            if (c == '-' && current == '-')
            {
                advance();
                expect("<!--...--", '>');
                return (value != null) ? value.toString() : null;
            }
            else if (value != null) value.pushChar(c);
            // Checked after every character, so an unterminated comment is reported at its start.
            failIfEof(start, "XML comment");
        }        
    }
    
    /**
     * Parses a string delimited by quotation marks, or by space and markup characters when unquoted.
     * @param insideMarkup 11 for attribute values, 12 for entity definitions.
     */
    private String readQuoted (int insideMarkup) throws MessageException
    {
        // Whitespace and comments before the value are skipped.
        skipSpace(true);
        
        Location2 start = source;
        String delims;
        switch (current)
        {
            case '\'':
                advance();
                delims = "'";
                break;
                
            case '\"':
                advance();
                delims = "\"";
                break;
            
            // A '>' where a value should start is an error, for example <a b=>.
            case '>':
                advance();
                throw new MessageException(this, "String expected");
            
            default:
                // An unquoted value ends at whitespace, a quote, '=', '<' or '>'.
                delims = " \"\'=\t\r\n<>";
        }
        CharArrayBuilder out = new CharArrayBuilder();
        readUntil(insideMarkup, delims, out);
        // The literal is the same interned object as the one assigned above, so this is true only
        // for quoted values. Their closing quote must exist and is then consumed.
        if (delims != " \"\'=\t\r\n<>")
        {
            failIfEof(start, delims + "-delimited string");
            advance();
        }
        // Skipping trailing space leaves current on the next attribute name, or on '/' or '>'.
        skipSpace(true);
        return out.toString();
    }
    
    /**
     * Reads text into out until one of the delimiters (if any) or EOF is reached.
     * 10 leaves '&amp;' as is, 11 expands references with whitespace normalization,
     * 12 expands only character references.
     */
    private void readUntil (int insideMarkup, String delims, CharArrayBuilder out) throws MessageException
    {
        // A null delims, used for entity replacement text, reads until the sub-parser's end of
        // input.
        while (delims == null || delims.indexOf(current) == -1)
        {
            if (current == 0xFFFE) return;
            
            char ch = advance();
            
            // Mode 10, and every character other than '&', is copied with no reference handling.
            if (ch != '&' || insideMarkup == 10)
            {
                if (insideMarkup == 11)
                {
                    // In attribute mode, CR, LF and tab become spaces, and a raw '<' is rejected.
                    if (ch != '<') out.pushChar(normalizeWhitespace(ch));
                    else throw new MessageException(this, "< must be escaped as &lt; in attribute strings");
                }
                else out.pushChar(ch);
            }
            else
            {
                // Character or entity reference
                if (current == '#') out.appendCodePointChars(readCharReference());
                else if (insideMarkup == 12)
                {
                    // Mode 12 keeps '&' and the entity name that follows as literal text.
                    out.pushChar('&');
                }
                else
                {
                    // Only attribute mode (11) can reach named-entity expansion.
                    if (insideMarkup != 11) Assertions.check(false, "prirono.util.xml.XmlParser.java(XmlParser.java:460)");
                    // Parse entity and get its text
                    Object obj = readEntityReference();
                    if (obj instanceof Character) out.pushChar(normalizeWhitespace(((Character)obj).charValue()));
                    else if (obj instanceof String)
                    {
                        // A String value is read by a sub-parser in the same mode, so nested
                        // references expand and a recursive one fails.
                        XmlParser sub = entitySubParser(obj); 
                        sub.readUntil(insideMarkup, null, out);
                    }
                    else throw new MessageException(source, "External entities not allowed in attributes");
                }
            }
        }
    }
    
    /**
     * Converts CR, LF and tab to a space.
     */
    private static char normalizeWhitespace(char ch)
    {
        // For example, "a\tb" becomes "a b".
        if (ch == '\r' || ch == '\n' || ch == '\t') ch = ' ';
        return ch;
    }
    
    /**
     * Skips spaces, newlines, carriage returns, tabs and #comments to end of line.
     * 
     * @param strictlySpace when true, &lt;!-- --&gt; comments are skipped as well.
     */
    private void skipSpace(boolean strictlySpace) throws MessageException
    {
        skip_space:
        for (;;)
        {
            switch (current)
            {
                // '#' starts a comment that runs to the end of the line or of input. The newline
                // itself is skipped on the next pass.
                case '#':
                    do advance();
                    while (current != '\n' && current != 0xFFFE);
                    break;
                
                case '\r':
                case '\t':
                case ' ':
                case '\n':
                    advance();
                    break;
                
                case '<':
                    // When strictlySpace is false, '<' ends the skip. Otherwise it must begin a
                    // "<!--" comment, which is skipped.
                    if (!strictlySpace) break skip_space;
                    advance();
                    expect("<...<", '!');
                    readComment(source);
                    break;
                
                default:
                    break skip_space;
            }
        }
    }
    
    private void failIfEof(Location2 start, String while_) throws MessageException
    {
        // The error names the start of the unterminated construct, not the end of input.
        if (current == 0xFFFE) throw new MessageException(start, while_ + " does not termintate until EOF");
    }
    
    /**
     * Initialize the default entitity set.
     */
    private void initEntities()
    {
        // The map is created only once, and the defaults are then copied into it.
        if (entities == null) entities = new HashMap(DefaultEntities.ENTITIES.size());
        entities.putAll(DefaultEntities.ENTITIES);
    }
    
    /**
     * Checks whether the string is a non-empty run of letters, digits and the characters .:+-_~
     */
    static final boolean isNmToken(String s)
    {
        // An empty string is rejected. Letters and digits of any script are accepted, along with
        // the characters in ".:+-_~".
        if (s.length() == 0) return false;
        
        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            
            if (!Character.isLetterOrDigit(c))
            {
                if (".:+-_~".indexOf(c) < 0) return false;
            }
        }
        return true;
    }
}
