/*
 * Calls public methods of Perk, GameTables, GameData and GfxUtil directly and checks their
 * results. A one-time class setup prepares the emulator, GameData and a current MIDlet before any
 * test runs. The tests cover perk display names and unlock levels, mask matching, unlock flags and
 * menu entry toggling, the version string, and image loading, including what a missing file gives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Public calls with no caller in the program: they work when called. */
public class PublicCallsTest {
    @BeforeClass
    public static void setUp() {
        EmulatorSetup.init();
        // GameData first, as the program does: GameTables, initialised first, fails to set up GameData.
        GameData.getVersion();
        // The emulator looks images up through the current MIDlet's class.
        new MIDlet() {
            protected void startApp() {
            }
            protected void pauseApp() {
            }
            protected void destroyApp(boolean unconditional) {
            }
        };
    }

    @Test
    public void perkDisplayRules() {
        Perk perk = new Perk();
        perk.name = "Fire";
        assertEquals("Fire", perk.getDisplayName());
        perk.level = 3;
        perk.bonus = 2;
        // With level 3 and bonus 2 the display name gains both "(3Level)" and "+2", while
        // getNameWithBonus keeps only the bonus.
        assertEquals("Fire(3Level)+2", perk.getDisplayName());
        assertEquals("Fire+2", perk.getNameWithBonus());
        // An enabled perk at level 3 counts as unlocked at 3 but not at 2; once disabled it
        // reports false even at 10.
        assertTrue(perk.isUnlockedAt(3));
        assertFalse(perk.isUnlockedAt(2));
        perk.enabled = false;
        assertFalse(perk.isUnlockedAt(10));
    }

    @Test
    public void matchesAnyReadsTheCellOfTheMaskNibbles() {
        // A null list matches any byte and an empty list matches none. The remaining cases fix
        // which list values match 0x12 and 0x61.
        assertTrue(GameTables.matchesAny(null, (byte) 0x12));
        assertFalse(GameTables.matchesAny(new byte[0], (byte) 0x12));
        assertTrue(GameTables.matchesAny(new byte[] {3, 11}, (byte) 0x12));
        assertFalse(GameTables.matchesAny(new byte[] {8, 12}, (byte) 0x12));
        assertTrue(GameTables.matchesAny(new byte[] {5}, (byte) 0x61));
    }

    @Test
    public void flagsAndMenuEntries() {
        // unlockBits is static and shared with the other tests, so it is zeroed before and after
        // the flag checks.
        GameData.unlockBits = 0;
        // With no bits set, flag 3 already reads as set when the second argument is 11, but not
        // when it is 0; setFlag(3, ...) then changes flag 3 alone and leaves flag 4 clear.
        assertTrue(GameData.isFlagSet(3, (short) 11));
        assertFalse(GameData.isFlagSet(3, (short) 0));
        GameData.setFlag(3, true);
        assertTrue(GameData.isFlagSet(3, (short) 0));
        assertFalse(GameData.isFlagSet(4, (short) 0));
        GameData.setFlag(3, false);
        assertFalse(GameData.isFlagSet(3, (short) 0));
        GameData.unlockBits = 0;

        assertFalse(GameData.isMenuOpen((byte) 0, (byte) 6));
        GameData.setMenuOpen((byte) 0, (byte) 6, true);
        assertTrue(GameData.isMenuOpen((byte) 0, (byte) 6));
        // Opening or closing menu entry 6 of menu 0 also replaces the text at index 1 of that
        // entry.
        assertEquals("Открывать", GameData.menuEntries[0][6][1]);
        GameData.setMenuOpen((byte) 0, (byte) 6, false);
        assertFalse(GameData.isMenuOpen((byte) 0, (byte) 6));
        assertEquals("Закрыть", GameData.menuEntries[0][6][1]);

        assertEquals("1.05.02.11", GameData.getVersion());
    }

    @Test
    public void imageLoadersFindTheirImages() {
        GameData.loadBattleImages();
        GameData.loadLoadingImages(true);
        GameData.loadJobIcon(true);
        GameData.loadCoinIcon(true);
        GameData.loadOutfitPosIcon(true);
        assertTrue(GameData.imagesLoaded);
        // Each image that loads must be wider than 1 pixel, which sets it apart from the 1-pixel
        // blank given for a missing file.
        Image[] images = {FacePanel.faceImage, GameData.blockIconImage, GameData.loadingFrame3, GameData.jobIconImage,
            GameData.coinImage, GameData.outfitPosImage};
        for (Image image : images) {
            assertTrue(image.getWidth() > 1);
        }
        // Loading the coin icon with false clears coinImage to null.
        GameData.loadCoinIcon(false);
        assertNull(GameData.coinImage);
        // A missing image is reported and stands in blank.
        assertEquals(1, GfxUtil.loadImage("/none.png").getWidth());
    }
}
