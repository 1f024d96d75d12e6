import java.io.ByteArrayOutputStream;

/**
 * Undoes the run-length packing of map files (PackBits): a control byte n from 0 to 127 is
 * followed by n + 1 bytes taken as they are; n from -1 to -127 by one byte repeated 1 - n times;
 * -128 is skipped.
 */
public class Unpacker {
    public static byte[] unpack(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        int i = 0;
        while (i < data.length) {
            int n = data[i++];
            if (n >= 0) {
                out.write(data, i, n + 1);
                i += n + 1;
            } else if (n != -128) {
                byte value = data[i++];
                for (int k = 0; k < 1 - n; ++k) {
                    out.write(value);
                }
            }
        }
        return out.toByteArray();
    }
}
