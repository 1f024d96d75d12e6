public class Palette {
    public static int colorFor(int p0) { return 0; }
}
