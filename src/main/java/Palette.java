/** Colours of the relation groups on the map and minimap. */
public class Palette {
    // 0 neutral, 1 enemy, 2 friend, 3 ally, 4 special
    private static final int[] COLORS = {0xffffff, 0xff4040, 0x40ff40, 0x4080ff, 0xffd800};

    /** The colour for a relation; unknown relations are neutral. */
    public static int colorFor(int relation) {
        return relation >= 0 && relation < COLORS.length ? COLORS[relation] : COLORS[0];
    }
}
