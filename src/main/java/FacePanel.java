/*
 * Keeps one face image in a public static field, shared by all code.
 */
import javax.microedition.lcdui.Image;

public class FacePanel {
    public static Image faceImage;
}
