import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteUtil {
    /**
     * Folder of the map resources. Type t's resource n is basePath + typeNames[t] + "/" + n + "."
     * + typeNames[t] (see Storage): map "1" is /data/map/1.map (packed, see Unpacker),
     * tile set 0 is /data/tile/0.tile (see TileSet.load) with its sheet /data/tile/0.png.
     */
    public static String basePath = "/data/";
    /** Animation speed in percent: GameMap multiplies the stored delays by 100 / scale. */
    public static int scale = 100;

    /** The whole resource at path; IOException when there is none. */
    public static byte[] readFile(String path) throws java.io.IOException {
        InputStream in = SpriteUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new java.io.IOException(path);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /** Two bytes, high first. The readers throw EOFException at the end of the stream. */
    public static short readShort(InputStream in) throws java.io.IOException {
        return (short) (readByte(in) << 8 | readByte(in));
    }

    public static int readInt(InputStream in) throws java.io.IOException {
        return readShort(in) << 16 | readShort(in) & 0xffff;
    }

    /** Three bytes: red, green, blue. */
    public static int readColor(InputStream in) throws java.io.IOException {
        return readByte(in) << 16 | readByte(in) << 8 | readByte(in);
    }

    /** A string as DataOutputStream.writeUTF writes it. */
    public static String readString(InputStream in) throws java.io.IOException {
        return new java.io.DataInputStream(in).readUTF();
    }

    private static int readByte(InputStream in) throws java.io.IOException {
        int value = in.read();
        if (value < 0) {
            throw new java.io.EOFException();
        }
        return value;
    }
    /**
     * The region of image at srcX, srcY, width x height, turned by transform (a Sprite TRANS_
     * value), with its top left at x, y. A region outside the image (a blank stand-in for a
     * missing one) draws nothing.
     */
    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        if (srcX + width <= image.getWidth() && srcY + height <= image.getHeight()) {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
