import java.io.InputStream;

/** The lighting block that ends a map with lighting on: kept as read, for the lighting code. */
public class MapEffect {
    public byte[] data;

    public void reset() {
        this.data = null;
    }

    /** Reads the block: its length (a short), then its bytes. */
    public void read(InputStream in) throws java.io.IOException {
        this.data = new byte[SpriteUtil.readShort(in)];
        if (in.read(this.data) < this.data.length) {
            throw new java.io.EOFException();
        }
    }
}
