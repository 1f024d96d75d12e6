public class PlayerCharacter extends Unit {
    public int attackRange;
    public String name;
    public long money;
    public boolean canSee(int p0, int p1) { return false; }
    public void detach() { }
}
