import javax.microedition.lcdui.Graphics;

public class MapScroller {
    public MapScroller(GameMap p0) { }
    public void start(int p0, int p1) { }
    public void scroll(int p0, int p1) { }
    public void paint(Graphics p0) { }
}
