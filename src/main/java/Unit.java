import javax.microedition.lcdui.Graphics;

/**
 * A mob or player on the map: kept in update list 1 and, once updated, in draw layer 1. Every
 * update walks moveX, moveY by up to speed pixels towards destX, destY and moves posX, posY (and
 * the draw order) with it. A hidden unit (visible false) appears in GameMap.update when
 * pendingVisible is set, or is removed there once isExpired.
 */
public class Unit extends SceneObject {
    public static final byte MODE_VISIBLE = 0;
    /** Ticks a unit may stay hidden, without pendingVisible, before it expires. */
    public static final int EXPIRY_TICKS = 100;
    public int id;
    /** The decimal id: the unit's key in GameMap's tables. */
    public String key;
    public String name;
    /** 1 hostile, 0 peaceful. */
    public byte attitude;
    /** 1 alive. */
    public byte lifeState = 1;
    /** Colour group for Palette.colorFor; 4 marks a special mob the minimap always shows. */
    public byte relation;
    /** Conditions by index; 6 makes the unit untargetable. */
    public boolean[] conditions = new boolean[8];
    public Unit nextTarget;
    public boolean pendingVisible;
    public int moveX;
    public int moveY;
    public int destX;
    public int destY;
    /** Pixels walked per update. */
    public int speed = 3;
    private int hiddenTicks;

    {
        this.listIndex = 1;
        this.layer = 1;
    }

    /**
     * A unit of the map at pixel x, y, hidden until GameMap.update shows it (pendingVisible is
     * set). Add it with GameMap.addUnit.
     */
    protected Unit(GameMap map, int id, String name, int x, int y) {
        this.map = map;
        this.id = id;
        this.key = String.valueOf(id);
        this.name = name;
        this.pendingVisible = true;
        this.place(x, y);
    }

    /** Puts the unit at pixel x, y at once, without walking, and keeps the draw order. */
    public void place(int x, int y) {
        this.moveX = this.destX = x;
        this.moveY = this.destY = y;
        this.follow();
    }

    /** Sets the walk target in map pixels. */
    public void moveTo(int x, int y) {
        this.destX = x;
        this.destY = y;
    }

    public boolean isExpired() {
        return !this.visible && !this.pendingVisible && this.hiddenTicks > EXPIRY_TICKS;
    }

    public void reset() {
        super.reset();
        this.nextTarget = null;
        this.pendingVisible = false;
    }

    public void update() {
        if (!this.linked) {
            this.map.link(this, true);
        }
        this.hiddenTicks = this.visible ? 0 : this.hiddenTicks + 1;
        this.moveX += Math.max(-this.speed, Math.min(this.speed, this.destX - this.moveX));
        this.moveY += Math.max(-this.speed, Math.min(this.speed, this.destY - this.moveY));
        this.follow();
    }

    // posX, posY take moveX, moveY; a linked unit moves along its draw list with them
    private void follow() {
        if (this.moveX != this.posX || this.moveY != this.posY) {
            boolean later = this.moveY > this.posY || this.moveY == this.posY && this.moveX > this.posX;
            this.posX = this.moveX;
            this.posY = this.moveY;
            this.tileX = this.posX / this.map.tileW;
            this.tileY = this.posY / this.map.tileH;
            if (this.linked) {
                if (later) {
                    this.map.sortUp(this);
                } else {
                    this.map.sortDown(this);
                }
            }
        }
    }

    /** A box standing on posX, posY in the relation colour, outlined red when hostile. */
    public void draw(Graphics g) {
        if (this.visible) {
            int x = this.posX - this.map.offsetX;
            int y = this.posY - this.map.offsetY;
            g.setColor(Palette.colorFor(this.relation));
            g.fillRect(x - 4, y - 16, 9, 16);
            g.setColor(this.attitude == 1 ? 0xff0000 : 0);
            g.drawRect(x - 4, y - 16, 8, 15);
        }
    }

    public void drawShadow(Graphics g) {
        if (this.visible) {
            g.setColor(0x202020);
            g.fillArc(this.posX - this.map.offsetX - 6, this.posY - this.map.offsetY - 2, 12, 5, 0, 360);
        }
    }

    /** The name, centred above the unit, while display row 0 (bit 8 of the map's flags) is open. */
    public void drawOverlay(Graphics g) {
        if (this.visible && this.name != null && (this.map.flagBits & 0x100) != 0) {
            GfxUtil.drawText(this.name, this.posX - this.map.offsetX - (GfxUtil.textWidth(this.name) >> 1),
                    this.posY - this.map.offsetY - 18 - GameData.fontHeight, true, g);
        }
    }
}
