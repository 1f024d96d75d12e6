import java.io.InputStream;

public class MapEffect {
    public void reset() { }
    public void read(InputStream p0) { }
}
