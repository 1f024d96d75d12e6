/*
 * Loads the map resource "1" into a GameMap tied to a bare GameCanvas, with the player at pixel
 * 60, 60. It checks loading, painting by exact pixel colour, the camera, units and their draw
 * order, target cycling, the object pool and Unpacker. load builds the canvas, map and player anew
 * for each test, so units and targets added by one test do not reach the next. Painting goes onto
 * a 176×220 image and single pixels are read back, with tiles 12 pixels square.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The map kit through GameMap's own code: the shipped map "1", units, targeting. */
public class MapTest {
    private GameCanvas game;
    private GameMap map;
    private PlayerCharacter player;

    @BeforeClass
    public static void init() {
        EmulatorSetup.init();
    }

    @Before
    public void load() {
        game = new GameCanvas(false) { };
        game.session = new GameClient(null);
        map = new GameMap(game);
        // reset comes before the name is set and the resource is loaded.
        map.reset();
        map.name = "1";
        assertTrue(map.loadFromResource());
        player = new PlayerCharacter(map, 7, "hero", 60, 60);
        player.visible = true;
        map.setPlayer(player);
        map.resetTarget();
        // Asks for a camera that puts the player 88 px from the left of the view, half the 176 px
        // paint width, and 93 px from its top.
        map.scrollTo(60 - 88, 60 - 93);
        // Units only become visible on an update, as unitsAppearMoveInDrawOrderHideAndExpire
        // shows.
        map.update();
    }

    private Image paint() {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        map.paint(g);
        map.paintRegionLabels(g);
        return image;
    }

    private static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so the asserts compare RGB only.
        return pixel[0] & 0xffffff;
    }

    /** Ids of the units in draw layer 1, in drawing order. */
    private List<Integer> drawOrder() throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        // Layer 1's list, linked by nextDrawn, is the order in which scene objects are drawn; only
        // Units are kept.
        for (SceneObject o = ((SceneObject[]) EmulatorSetup.get(map, "layerHeads"))[1]; o != null; o = o.nextDrawn) {
            if (o instanceof Unit) {
                ids.add(((Unit) o).id);
            }
        }
        return ids;
    }

    private int animatedTiles() throws Exception {
        int count = 0;
        // The object list linked by nextObject holds the AnimatedTile objects that typed tiles in
        // view were turned into.
        for (SceneObject o = ((SceneObject[]) EmulatorSetup.get(map, "objectLists"))[0]; o != null; o = o.nextObject) {
            count += o instanceof AnimatedTile ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theShippedMapLoadsAndPaintsAndTheCameraFollows() throws Exception {
        // loadState 3 follows a whole load; a cut file leaves 2.
        assertEquals(3, map.loadState);
        assertEquals(480, map.pixelWidth);
        assertEquals(1, map.levelId);
        assertEquals(1, map.tileAt(0, 0));
        assertEquals(0, map.tileAt(5, 5));
        // findRegion takes tile coordinates: tile 38, 15 lies in the exit region and 37, 15 does
        // not.
        MapRegion exit = map.findRegion(38, 15);
        assertEquals("К городу", exit.label);
        assertEquals(2, exit.targetMap);
        assertNull(map.findRegion(37, 15));

        Image image = paint();
        assertEquals(0x102030, rgb(image, 5, 5));                  // background on the empty border
        assertEquals(0x3c8c3c, rgb(image, 30, 30));                // grass, layer 0
        // 14 * 12 + 5 = 173, so the pixel lies 5 px inside tile row 14 with the camera at the
        // map's top.
        assertEquals(0xc8a064, rgb(image, 30, 14 * 12 + 5));       // path, layer 1
        assertEquals(0xe8d020, rgb(image, 6 * 12 + 6, 9 * 12 + 6)); // flower, untyped layer 2
        assertEquals(0x145014, rgb(image, 8 * 12 + 6, 5 * 12 + 6)); // tree, typed layer 2
        assertEquals(0x8c3c28, rgb(image, 10 * 12 + 6, 2 * 12 + 6)); // roof, top layer
        assertEquals(0x808080, rgb(image, 90, 104));               // stone object
        assertEquals(0xffffff, rgb(image, 60, 50));                // the player

        // the typed tiles in view became objects once: painting again spawns no more
        int trees = animatedTiles();
        assertEquals(2, trees);
        paint();
        assertEquals(trees, animatedTiles());

        // the camera follows within the map; far away the trees go and come back once
        map.scrollTo(1000, 100);
        // cameraX is clamped to the map width less the view width less one: 480 - 176 - 1 = 303.
        assertEquals(480 - 176 - 1, map.cameraX);
        assertEquals(100, map.cameraY);
        image = paint();
        assertEquals(3, animatedTiles());                         // the trees on row 8
        int white = 0;
        // Scans a box 76 px wide and one font line tall at 100, 52; for example, i = 77 reads
        // pixel 101, 53.
        for (int i = 0; i < 76 * GameData.fontHeight; i++) {
            white += rgb(image, 100 + i % 76, 52 + i / 76) == 0xffffff ? 1 : 0;
        }
        assertTrue("region label", white > 5);
        map.scrollTo(0, 0);
        paint();
        // Back at the origin the far trees are gone and the first two are made again, so the count
        // matches.
        assertEquals(trees, animatedTiles());

        // the pond's water is animated: two frames of 4 ticks
        map.scrollTo(0, 250);
        // 26 * 12 - 250 = 62 is the pond's tile row 26 on screen with the camera 250 px down.
        assertEquals(0x2850c8, rgb(paint(), 80, 26 * 12 - 250));
        map.ticks = 4;
        assertEquals(0x4078e0, rgb(paint(), 80, 26 * 12 - 250));
    }

    @Test
    public void theMinimapShowsThePlayerSpecialMobsAndTheWayOut() {
        MobUnit special = new MobUnit(map, 40, "boss", 20 * 12, 20 * 12);
        // relation 4 is what makes this mob special for the minimap.
        special.relation = 4;
        map.addUnit(special);
        map.update();
        Image image = Image.createImage(48, 51);
        map.paintMinimap(image.getGraphics(), (short) 0, (short) 0);
        assertEquals(0xffffff, rgb(image, 10, 13));      // the player on tile 5, 5
        assertEquals(0xffd800, rgb(image, 32, 35));      // outside the window: 1 px per tile
        assertEquals(0xffff00, rgb(image, 43, 29));      // arrow to the exit past the area
    }

    @Test
    public void aBrokenMapFailsAndTheSameBytesLoadWhole() throws Exception {
        byte[] file = SpriteUtil.readFile("/data/map/1.map");
        assertTrue(map.loadFromBytes(file));
        // Losing the last 20 bytes makes the load fail and leaves loadState at 2.
        assertFalse(map.loadFromBytes(Arrays.copyOf(file, file.length - 20)));
        assertEquals(2, map.loadState);
        // a negative width
        assertFalse(map.loadFromBytes(new byte[] {3, -1, -1, 0, 1}));
        // A failed load also sets the owning canvas's state to LOAD_FAILED.
        assertEquals(GameCanvas.LOAD_FAILED, game.state);
        map.name = "9";
        // There is no resource for map "9".
        assertFalse(map.loadFromResource());
    }

    @Test
    public void unitsAppearMoveInDrawOrderHideAndExpire() throws Exception {
        MobUnit wolf = new MobUnit(map, 20, "wolf", 100, 80);
        MobUnit deer = new MobUnit(map, 21, "deer", 100, 40);
        map.addUnit(wolf);
        map.addUnit(deer);
        assertFalse(wolf.visible);
        map.update();
        assertTrue(wolf.visible && deer.visible);
        // Units are drawn in order of posY: deer at 40, player at 60, wolf at 80.
        assertEquals(Arrays.asList(21, 7, 20), drawOrder());

        deer.moveTo(100, 100);
        map.update();
        // moveTo moves by steps: one update took posY from 40 to 43, and twenty more are enough
        // for the remaining 57 px.
        assertEquals(43, deer.posY);
        for (int i = 0; i < 20; i++) {
            map.update();
        }
        assertEquals(100, deer.posY);
        // 100 / 12 = 8, so the deer stands in tile row 8; at y 100 it now draws after the wolf.
        assertEquals(8, deer.tileY);
        assertEquals(Arrays.asList(7, 20, 21), drawOrder());
        // place jumps at once, and the draw order is sorted again straight away.
        deer.place(100, 50);
        assertEquals(Arrays.asList(21, 7, 20), drawOrder());

        // hidden with a new place: it comes back there at once
        deer.visible = false;
        deer.moveTo(200, 50);
        deer.pendingVisible = true;
        map.update();
        map.update();
        assertTrue(deer.visible);
        assertEquals(200, deer.posX);

        // hidden for good: it expires and leaves the map
        wolf.visible = false;
        // Runs EXPIRY_TICKS + 2 updates, enough for a hidden unit to expire and leave both the
        // unit table and the draw list.
        for (int i = 0; i <= Unit.EXPIRY_TICKS + 1; i++) {
            map.update();
        }
        assertNull(map.getUnit(20, (byte) 2));
        assertEquals(Arrays.asList(21, 7), drawOrder());

        // a marker takes the place of its mob, and a mob that comes back drops the marker
        UnitMarker far = new UnitMarker();
        far.key = "21";
        far.kind = 2;
        map.addMarker(far);
        // Adding a marker under key "21" and kind 2 removes mob 21 from the map.
        assertNull(map.getUnit(21, (byte) 2));
        map.moveMarker(21, (byte) 2, (short) 30, (short) 31);
        assertEquals(31, far.tileY);
        map.addUnit(new MobUnit(map, 21, "deer", 360, 372));
        assertTrue(map.mobMarkers.isEmpty());
        PlayerCharacter guest = new PlayerCharacter(map, 22, "guest", 70, 70);
        map.addUnit(guest);
        map.update();
        // Players are removed by their id as a string; the player list is left with only the hero.
        map.removePlayer("22");
        assertFalse(guest.linked);
        assertEquals(1, map.players.size());
    }

    private MobUnit mob(int id, int x, int attitude) {
        // Every unit stands at y 60, level with the player, so distance to the player depends only
        // on x.
        MobUnit unit = new MobUnit(map, id, null, x, 60);
        unit.attitude = (byte) attitude;
        map.addUnit(unit);
        return unit;
    }

    private PlayerCharacter other(int id, int x, int attitude) {
        PlayerCharacter unit = new PlayerCharacter(map, id, null, x, 60);
        unit.attitude = (byte) attitude;
        map.addUnit(unit);
        return unit;
    }

    private int[] cycle(int filter) {
        // Holds at most eight steps, enough for the seven candidates of the test plus the player.
        int[] ids = new int[8];
        int n = 0;
        do {
            map.advanceTarget((byte) filter);
            ids[n++] = map.targetId;
        } while (map.targetId != player.id);
        return Arrays.copyOf(ids, n);
    }

    @Test
    public void targetsCycleByFilterNearestHostileAndPriority() {
        MobUnit boar = mob(30, 100, 1);
        mob(31, 80, 1);
        mob(34, 65, 1).relation = 4;
        other(32, 70, 0);
        PlayerCharacter enemy = other(33, 90, 1);
        other(35, 75, 0);
        // At x 200 it lies beyond the attack range and is never offered.
        other(36, 200, 0);                       // beyond the attack range
        mob(37, 62, 0).conditions[6] = true;     // untargetable
        game.partyMembers.put("35", "35");
        map.update();

        assertEquals(31, map.pickTarget().id);
        map.resetTarget();
        // Filter 0 walks every targetable unit by distance in x: 65, 70, 75, 80, 90, 100, then
        // back to the player.
        assertArrayEquals(new int[] {34, 32, 35, 31, 33, 30, 7}, cycle(0));
        // Filter 1 offers only the party member, 35.
        assertArrayEquals(new int[] {35, 7}, cycle(1));
        // Filter 2 offers the two other players that are not hostile, 35 before 32.
        assertArrayEquals(new int[] {35, 32, 7}, cycle(2));

        assertTrue(map.chooseTarget());
        assertEquals(33, map.targetId);
        map.removePlayer("33");
        map.chooseTarget();
        // With the hostile player removed, chooseTarget falls to mob 34, then to 30 once 34 is
        // gone and 30 has a quest state.
        assertEquals(34, map.targetId);
        map.removeMob("34");
        boar.questState = new byte[] {2};
        map.chooseTarget();
        assertEquals(30, map.targetId);
        assertFalse(enemy.linked);
    }

    @Test
    public void poolHandsBackRecycledObjects() {
        Object tile = Storage.obtain((byte) 0);
        assertTrue(tile instanceof AnimatedTile);
        Storage.recycle(tile);
        // A recycled object is handed back by the next obtain of the same kind.
        assertSame(tile, Storage.obtain((byte) 0));
        MapObject object = (MapObject) Storage.obtain((byte) 1);
        Storage.recycle(object);
        // purge empties the pool, so the next obtain builds a new object.
        Storage.purge(0);
        assertNotSame(object, Storage.obtain((byte) 1));
    }

    @Test
    public void unpackUndoesRunsAndRejectsCutInput() {
        assertArrayEquals(new byte[] {1, 2, 7, 7, 7, 7, 3},
                Unpacker.unpack(new byte[] {1, 1, 2, -3, 7, -128, 0, 3}));
        try {
            // Input cut short throws IndexOutOfBoundsException instead of returning a partial
            // result.
            Unpacker.unpack(new byte[] {4, 1, 2});
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
