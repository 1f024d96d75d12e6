/**
 * A player (type 3, GameMap.players): the own one (GameMap.setPlayer) or another (GameMap.addUnit).
 * Build it with new PlayerCharacter(map, id, name, x, y). GameMap.update shows other players only;
 * set the own one's visible yourself. It outlives a map: GameMap.reset only detaches it, and
 * setPlayer adds it to the next one.
 */
public class PlayerCharacter extends Unit {
    /** Pixels within which chooseTarget and advanceTarget look for targets. */
    public int attackRange = 120;
    public long money;

    {
        this.type = 3;
    }

    public PlayerCharacter(GameMap map, int id, String name, int x, int y) {
        super(map, id, name, x, y);
    }

    /** True when x, y lies within GameMap.viewRadius of the player. */
    public boolean canSee(int x, int y) {
        return GfxUtil.inRange(this.posX, this.posY, x, y, GameMap.viewRadius);
    }
}
