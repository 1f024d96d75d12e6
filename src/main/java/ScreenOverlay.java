import javax.microedition.lcdui.Graphics;

public class ScreenOverlay {
    public int shakeX;
    public int shakeY;
    public boolean update() { return false; }
    public boolean paint(Graphics p0, int p1, int p2) { return false; }
}
