package prirono.util;

/** 
 * The helper class {@link HtmlTags} classifies HTML tag names as block,
 * inline or void elements.
 * <p>
 * Names are compared by identity, so they must be interned.
 * @see java.lang.String#intern()
 */
public final class HtmlTags {

    /**
     * Comparison uses ==, so a name built at run time and not interned returns false even when its
     * text matches.
     */
    public static boolean isBlockElement(final String name) {
        // <P>, <PRE> <H1>..<H6>, <ADDRESS> <LEGEND>, <FIELDSET>
        if (name == "p" 
            || name == "pre"
            || name == "h1" || name == "h2" || name == "h3" || name == "h4"
                        || name == "h5" || name == "h6" 
            || name == "address"
            || name == "legend" || name == "fieldset"
        ) {
            return true;
        }

        return false;

    }

    public static boolean isInlineElement(final String name) {

        if (name == "tt" || name == "i" || name == "b" 
                || name == "big" || name == "small" 
                || name == "em" || name == "strong"
                || name == "dfn" || name == "code" || name == "samp"
                || name == "kbd" || name == "var" || name == "cite" || name == "abbr"
                || name == "acronym" 
                || name == "q"  
                || name == "sub" || name == "sup"
                || name == "span" || name == "bdo" 
                || name == "a"
                || name == "object" || name == "script" || name == "map"
                || name == "textarea" 
                || name == "label" || name == "button"
            ) {
            return true;
        }
        
        // Inline elements that are also void elements.
        if (name == "img" || name == "br"  
            || name == "input" || name == "param"
                ) {
            return true;
        }

        return false;
    }

    public static boolean isVoidElement(final String name) {
        if (name == "img" || name == "br" || name == "hr" || name == "input"
                || name == "param" || name == "area" || name == "link"
                || name == "col" || name == "base" || name == "meta") {
            return true;
        }
        return false;
    }

}
