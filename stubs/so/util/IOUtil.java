// Stand-in for the host's so.util.IOUtil: lengths, strings and bit sets on data streams.
package so.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;

public final class IOUtil {
    private IOUtil() {
    }

    public static void writeLen(DataOutputStream out, int len) throws IOException {
        out.writeInt(len);
    }

    public static int readLen(DataInputStream in) throws IOException {
        return in.readInt();
    }

    public static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeUTF(s);
    }

    public static String readString(DataInputStream in) throws IOException {
        return in.readUTF();
    }

    public static void writeBits(DataOutputStream out, BitSet bits) throws IOException {
        byte[] bytes = bits.toByteArray();
        writeLen(out, bytes.length);
        out.write(bytes);
    }

    public static BitSet readBits(DataInputStream in) throws IOException {
        byte[] bytes = new byte[readLen(in)];
        in.readFully(bytes);
        return BitSet.valueOf(bytes);
    }
}
