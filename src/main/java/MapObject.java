import java.io.InputStream;

public class MapObject extends SceneObject {
    public void read(InputStream p0) { }
}
