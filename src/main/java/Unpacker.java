public class Unpacker {
    public static byte[] unpack(byte[] p0) { return null; }
}
