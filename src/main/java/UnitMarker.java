public class UnitMarker {
    public String key;
    public byte kind;
    public byte relation;
    public byte[] icons;
    public short tileX;
    public short tileY;
    public void reset() { }
}
