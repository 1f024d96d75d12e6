import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A monster or NPC (type 2, GameMap.mobs). Build it with new MobUnit(map, id, name, x, y), set
 * attitude, relation, questState or icons as the server says, then GameMap.addUnit.
 */
public class MobUnit extends Unit {
    /** Strip of four 12 by 13 minimap icons; a blank placeholder of plain squares. */
    public static Image iconImage = makeIcons();
    /** Quest states the mob offers (see GfxUtil.hasState), or null. */
    public byte[] questState;
    /** Minimap icons: a single one below 4 is drawn from iconImage. */
    public byte[] icons;

    {
        this.type = 2;
    }

    public MobUnit(GameMap map, int id, String name, int x, int y) {
        super(map, id, name, x, y);
    }

    private static Image makeIcons() {
        Image image = Image.createImage(48, 13);
        Graphics g = image.getGraphics();
        for (int i = 0; i < 4; ++i) {
            g.setColor(Palette.colorFor(i + 1));
            g.fillRect(i * 12 + 2, 2, 8, 9);
        }
        return image;
    }

    /** A disc standing on posX, posY. */
    public void draw(Graphics g) {
        if (this.visible) {
            int x = this.posX - this.map.offsetX;
            int y = this.posY - this.map.offsetY;
            g.setColor(Palette.colorFor(this.relation));
            g.fillArc(x - 6, y - 12, 12, 12, 0, 360);
            g.setColor(this.attitude == 1 ? 0xff0000 : 0);
            g.drawArc(x - 6, y - 12, 11, 11, 0, 360);
        }
    }
}
