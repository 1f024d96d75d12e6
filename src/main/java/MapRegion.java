import java.io.InputStream;

/**
 * An area of the map: its tiles (points, each {column, row}), a label drawn at labelX, labelY
 * (map pixels; see GameMap.paintRegionLabels for alignX and alignY) and the map it leads to
 * (targetMap, -1 none).
 */
public class MapRegion {
    public final GameMap map;
    public String label;
    public short labelX;
    public short labelY;
    public byte alignX;
    public byte alignY;
    public short[][] points;
    public int targetMap;

    public MapRegion(GameMap map) {
        this.map = map;
    }

    /**
     * Reads the label (a UTF string), labelX and labelY (shorts), alignX and alignY (bytes), the
     * number of tiles (a byte) and each tile's column and row (shorts), then targetMap (an int).
     */
    public void read(InputStream in) throws java.io.IOException {
        this.label = SpriteUtil.readString(in);
        this.labelX = SpriteUtil.readShort(in);
        this.labelY = SpriteUtil.readShort(in);
        this.alignX = (byte) in.read();
        this.alignY = (byte) in.read();
        this.points = new short[in.read()][2];
        for (int i = 0; i < this.points.length; ++i) {
            this.points[i][0] = SpriteUtil.readShort(in);
            this.points[i][1] = SpriteUtil.readShort(in);
        }
        this.targetMap = SpriteUtil.readInt(in);
    }

    /** True when tile col, row is one of the region's. */
    public boolean contains(int col, int row) {
        for (int i = 0; i < this.points.length; ++i) {
            if (this.points[i][0] == col && this.points[i][1] == row) {
                return true;
            }
        }
        return false;
    }
}
