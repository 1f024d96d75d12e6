import java.io.InputStream;

public class MapRegion {
    public String label;
    public short labelX;
    public short labelY;
    public byte alignX;
    public byte alignY;
    public short[][] points;
    public int targetMap;
    public MapRegion(GameMap p0) { }
    public void read(InputStream p0) { }
    public boolean contains(int p0, int p1) { return false; }
}
