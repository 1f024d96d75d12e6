/**
 * A unit known only by its tile, shown on the minimap: kind 2 (GameMap.mobMarkers, for a mob) or
 * 3 (GameMap.playerMarkers, for a player). Set key (the decimal id), kind, relation and the tile, then
 * GameMap.addMarker; moveMarker moves it.
 */
public class UnitMarker {
    public String key;
    public byte kind;
    public byte relation;
    public byte[] icons;
    public short tileX;
    public short tileY;

    public void reset() {
        this.key = null;
        this.icons = null;
    }
}
