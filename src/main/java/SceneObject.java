import javax.microedition.lcdui.Graphics;

/**
 * Anything GameMap keeps in its update lists (nextObject, chosen by listIndex) and draw lists
 * (nextDrawn, in draw layer `layer`, sorted by posY then posX). Positions are map pixels; tileX and
 * tileY are the tile under posX, posY.
 */
public class SceneObject {
    public SceneObject nextObject;
    public SceneObject prevObject;
    public SceneObject nextDrawn;
    public SceneObject prevDrawn;
    public byte listIndex;
    public byte layer;
    public byte type;
    public byte mode;
    public boolean linked;
    public boolean visible;
    public int posX;
    public int posY;
    public int tileX;
    public int tileY;
    public GameMap map;

    /** Clears the object for the pool; the lists must not hold it any more. */
    public void reset() {
        this.detach();
        this.visible = false;
        this.mode = 0;
        this.posX = 0;
        this.posY = 0;
        this.tileX = 0;
        this.tileY = 0;
        this.map = null;
    }

    /** Drops the list links, so the object (the player) can join a newly read map. */
    public void detach() {
        this.nextObject = null;
        this.prevObject = null;
        this.nextDrawn = null;
        this.prevDrawn = null;
        this.linked = false;
    }

    public void update() {
    }

    public void draw(Graphics g) {
    }

    public void drawShadow(Graphics g) {
    }

    public void drawOverlay(Graphics g) {
    }

    /** True while tileX, tileY lies within a tile of the map's visible tile range. */
    protected boolean inView() {
        return this.tileX >= this.map.firstCol - 1 && this.tileX <= this.map.lastCol
                && this.tileY >= this.map.firstRow - 1 && this.tileY <= this.map.lastRow;
    }
}
