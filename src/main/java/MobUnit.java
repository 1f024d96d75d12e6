import javax.microedition.lcdui.Image;

public class MobUnit extends Unit {
    public static Image iconImage;
    public byte[] questState;
    public byte[] icons;
}
