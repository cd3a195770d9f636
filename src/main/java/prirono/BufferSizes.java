package prirono;

import prirono.util.NodeValues;
import prirono.util.xml.XmlNodeView;

/**
 * Helper for UDP socket buffer size defaults.
 */
public final class BufferSizes
{
    /**
     * Reads buffer sizes from an XmlNodeView and provides defaults.
     *
     * @param impl the implementation type; 1 selects the smaller defaults.
     * @param view the node to read "UdpSendBuffer" and "UdpRecvBuffer" from.
     * @return an array of {send, recv} buffer sizes.
     */
    public static int[] create(int impl, XmlNodeView view) {
        int[] rval = new int[] {
            NodeValues.get(view, "UdpSendBuffer", -1),
            NodeValues.get(view, "UdpRecvBuffer", -1)
        };
        // A value of -1, absent or set explicitly, means use the default: 64 KiB send and 128 KiB
        // receive for impl 1, else 5 MiB each.
        if (impl == 1) {
            if (rval[0] == -1) rval[0] = 1024 * 64;
            if (rval[1] == -1) rval[1] = 1024 * 128;
        }
        else {
            if (rval[0] == -1) rval[0] = 1024 * 1024 * 5;
            if (rval[1] == -1) rval[1] = 1024 * 1024 * 5;
        }
        return rval;
    }
}
