package prirono;

import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlSerializable;

/**
 * Strongly-typed configuration for PriroNo logging.
 */
public final class LogConfig implements XmlSerializable
{
    public Boolean console;
    public Boolean noStdout;
    public Boolean file;
    public Long mask;
    public Integer ratelimit;
    public String logPath;
    public Boolean server;

    /**
     * Serializes the log configuration to an XML node.
     *
     * @return the XML representation.
     */
    @Override
    public XmlNode toXml()
    {
        XmlNode root = new XmlNode("log");
        root.setAttribute("type", "NORMAL");
        if (ratelimit != null) {
            root.setAttribute("ratelimit", "" + ratelimit);
        }
        if (mask != null) {
            root.setAttribute("mask", "" + mask);
        }
        // With logging off only the type, ratelimit and mask attributes are written; the sink
        // children are left out.
        if (!isLoggingEnabled()) {
            return root;
        }
        if (server != null) {
            XmlNode server = new XmlNode("server");
            server.setAttribute("useold", "true");
            server.setAttribute("enabled", "" + this.server);
            root.addChild(server);
        }
        if (console != null) {
            XmlNode conNd = new XmlNode("console");
            conNd.setAttribute("enabled", "" + console);
            if (noStdout != null) {
                conNd.setAttribute("nostdout", "" + noStdout);
            }
            root.addChild(conNd);
        }
        if (file != null || logPath != null) {
            XmlNode fileNd = new XmlNode("file");
            // When only logPath is set, file is null and the attribute is written as "null".
            fileNd.setAttribute("enabled", "" + file);
            if (logPath != null) {
                fileNd.setAttribute("logpath", logPath);
            }
            root.addChild(fileNd);
        }
        return root;
    }

    /**
     * @return whether logging is enabled in this configuration.
     */
    public boolean isLoggingEnabled()
    {
        // Enabled if any component is explicitly enabled, or console or file is not set.
        return (console == null || console)
            || (file == null || file)
            || (server != null && server);
    }

    /**
     * Returns default log configuration for PriroNo.
     */
    public static LogConfig defaults()
    {
        LogConfig rval = new LogConfig();
        rval.console = true;
        rval.noStdout = false;
        rval.file = true;
        rval.logPath = ".";
        rval.server = false;
        // Rate limit of 2000.
        rval.ratelimit = 2 * 1000;
        rval.mask = 0L;
        return rval;
    }

    /**
     * Merges non-null values from {@code x} into this configuration.
     *
     * @param x another partial configuration to overwrite values from.
     */
    public void merge(LogConfig x)
    {
        if (x.console != null) console = x.console;
        if (x.noStdout != null) noStdout = x.noStdout;
        if (x.file != null) file = x.file;
        if (x.logPath != null) logPath = x.logPath;
        if (x.server != null) server = x.server;
        if (x.ratelimit != null) ratelimit = x.ratelimit;
        if (x.mask != null) mask = x.mask;
    }

    /**
     * Enables or disables console logging.
     *
     * @param enable true to enable console logging.
     * @return this instance for chaining.
     */
    public LogConfig setConsoleEnabled(boolean enable)
    {
        console = box(enable);
        return this;
    }

    /**
     * Enables or disables server logging.
     *
     * @param enable true to enable server logging.
     * @return this instance for chaining.
     */
    public LogConfig setServerEnabled(boolean enable)
    {
        server = box(enable);
        return this;
    }

    /**
     * Enables or disables file logging.
     *
     * @param enable true to enable file logging.
     * @return this instance for chaining.
     */
    public LogConfig setFileEnabled(boolean enable)
    {
        file = box(enable);
        return this;
    }

    private static Boolean box(boolean x) { return x; }

    /**
     * @return a readable representation of this configuration.
     */
    @Override
    public String toString()
    {
        return toXml().toXmlString();
    }
}
