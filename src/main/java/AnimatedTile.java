public class AnimatedTile extends SceneObject {
    public void setup(int p0, int p1, int p2, int p3, boolean p4, boolean p5, int p6, int p7, TileAnimation p8) { }
}
