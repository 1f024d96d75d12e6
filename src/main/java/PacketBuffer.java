/*
 * Builds an outgoing packet in a byte buffer through the write methods and reads an incoming one,
 * given by setData, field by field in the order it was written. Writing and reading use separate
 * streams, so reset and toBytes touch only the written side. setData must come before any read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One packet, written or read. Numbers are big-endian; a string is a short byte count followed by
 * its UTF-8 bytes (DataOutputStream.writeUTF). The stand-in servers use the same form.
 */
public class PacketBuffer {
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    public void reset() {
        // Empties the written bytes, so the next packet starts from an empty buffer.
        bytes.reset();
    }

    public void writeByte(byte value) {
        try {
            // The buffer grows in memory, so the exception is swallowed.
            out.writeByte(value);
        } catch (IOException e) {
        }
    }

    public void writeBoolean(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    public void write(int value) {
        try {
            // Four bytes, high first: 1 becomes 00 00 00 01.
            out.writeInt(value);
        } catch (IOException e) {
        }
    }

    public void writeString(String value) {
        try {
            // A null is written as an empty string.
            out.writeUTF(value == null ? "" : value);
        } catch (IOException e) {
        }
    }

    public void write(String value) {
        writeString(value);
    }

    public byte[] toBytes() {
        return bytes.toByteArray();
    }

    public void setData(byte[] data) {
        in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte readByte() {
        try {
            return in.readByte();
        } catch (IOException e) {
            // Running out of data becomes an unchecked exception, so callers need no try block.
            throw new RuntimeException("packet ends early");
        }
    }

    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw new RuntimeException("packet ends early");
        }
    }

    public String readString() {
        try {
            return in.readUTF();
        } catch (IOException e) {
            throw new RuntimeException("packet ends early");
        }
    }

    /** Passes over one string field. */
    public void skip() {
        readString();
    }
}
