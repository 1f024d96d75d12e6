public class DisplayFlags {
    public DisplayFlags(int p0) { }
    public void play(String p0) { }
    public void stop() { }
}
