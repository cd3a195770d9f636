package com.talvolix.mobil;

import java.nio.charset.Charset;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * The host's part: Android finds a charset as ICU does, ignoring '-' and '_' in its name, so the
 * app's URLDecoder.decode(s, Xml.Encoding.UTF_8.toString()) ("UTF_8") works there; the JVM that
 * Robolectric runs on does not know that name.
 */
public class IcuCharsetNames extends CharsetProvider {

    @Override
    public Charset charsetForName(String name) {
        return name.replace("_", "-").equalsIgnoreCase("UTF-8") ? Charset.forName("UTF-8") : null;
    }

    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }
}
