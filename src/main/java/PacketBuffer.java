public class PacketBuffer {
    public void reset() { }
    public void writeByte(byte p0) { }
    public void writeBoolean(boolean p0) { }
    public void writeString(String p0) { }
    public void write(int p0) { }
    public void write(String p0) { }
    public byte[] toBytes() { return null; }
    public void setData(byte[] p0) { }
    public byte readByte() { return 0; }
    public int readInt() { return 0; }
    public String readString() { return null; }
    public void skip() { }
}
