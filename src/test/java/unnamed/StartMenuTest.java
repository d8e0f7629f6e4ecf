/*
 * Drives the start screens and the main menu with key presses on a harness-run MIDlet, and checks
 * game and save fields read by name. Menu moves go through select, which presses DOWN until
 * menuCount matches and then waits for the info panel's action to read 0. open adds FIRE and waits
 * for a screen, and back uses SOFT_RIGHT to return to screen 10, the main menu. Two tests restart
 * the harness to check what the save keeps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start flow, the main menu and the screens it opens (records, sound, help, more games), and
 * saving across a restart, driven through the real MIDlet's keys.
 */
public class StartMenuTest {

    /**
     * Started fresh by each test; stop shuts it down afterwards.
     */
    private GameHarness h;

    @After
    public void stop() throws Exception {
        if (h != null) {
            h.stop();
        }
    }

    /** Moves the main menu to entry n (DOWN steps, wrapping) and waits for its panel to settle. */
    private void select(final int n) throws Exception {
        // DOWN wraps from the last entry, so any n from 0 to 8 is reached within the 20 presses
        // that pressUntil allows.
        pressUntil(GameHarness.DOWN, "GameCanvas.menuCount", n);
        settle();
    }

    private void settle() throws Exception {
        h.waitFor("menu panel busy", 20000, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return action("infoPanel") == 0;
            }
        });
    }

    private int action(String sprite) throws Exception {
        Object a = h.get("GameCanvas." + sprite);
        // getAction is called by reflection on the named GameCanvas object, and its Integer is
        // unboxed; infoPanel and cursor are both read this way.
        return ((Integer) a.getClass().getMethod("getAction", new Class[0]).invoke(a, new Object[0])).intValue();
    }

    /** Opens main-menu entry n and waits for the given screen. */
    private void open(int n, int screen) throws Exception {
        select(n);
        h.press(GameHarness.FIRE);
        h.waitForScreen(screen, 20000);
    }

    private void back() throws Exception {
        h.press(GameHarness.SOFT_RIGHT);
        // Screen 10 is the main menu, which every back returns to.
        h.waitForScreen(10, 20000);
    }

    @Test
    public void startFlow() throws Exception {
        h = GameHarness.start();
        h.waitForScreen(1, 20000);
        // Screen 1 with pageIndex 0 is the sound prompt; two frames run before it is answered.
        assertEquals("the sound prompt follows the splash", 0, h.getInt("GameCanvas.pageIndex"));
        h.frames(2);
        // SOFT_LEFT answers yes: sound turns on at volume 50.
        h.press(GameHarness.SOFT_LEFT);
        assertTrue(h.getBool("GameUtil.soundEnabled"));
        assertEquals(50, h.getInt("GameUtil.volume"));
        h.waitForScreen(2, 20000);
        assertTrue("a first intro can't be skipped", h.getBool("SaveData.introUnseen"));
        h.press(GameHarness.FIRE);
        // On a first intro, FIRE leaves the cursor action below 4 rather than jumping ahead. The
        // wait then keeps pressing FIRE until the main menu.
        assertTrue(action("cursor") < 4);
        h.waitFor("the intro never ended", 60000, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                h.press(GameHarness.FIRE);
                return h.screen() == 10;
            }
        });
        assertFalse(h.getBool("SaveData.introUnseen"));
        // savePlayer is called directly, so the seen intro is stored before the restart.
        h.call("SaveData", "savePlayer");

        h = GameHarness.restart(h);
        h.waitForScreen(1, 20000);
        h.frames(2);
        // SOFT_RIGHT answers no: sound turns off and volume is 0.
        h.press(GameHarness.SOFT_RIGHT);
        assertFalse(h.getBool("GameUtil.soundEnabled"));
        assertEquals(0, h.getInt("GameUtil.volume"));
        h.waitForScreen(2, 20000);
        h.press(GameHarness.FIRE);
        assertEquals("a seen intro skips to its last page", 5, action("cursor"));
        h.press(GameHarness.FIRE);
        assertEquals(10, h.screen());
    }

    @Test
    public void mainMenuEntries() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        h.press(GameHarness.UP);
        // UP from entry 0 lands on 8, so the menu has nine entries, 0 to 8.
        assertEquals("up from the first entry wraps", 8, h.getInt("GameCanvas.menuCount"));
        open(0, 11);
        back();
        select(1);
        h.press(GameHarness.FIRE);
        // Entry 1 with no found boards raises a notice as pauseRequest instead of opening a
        // screen; FIRE clears it.
        h.waitFor("no puzzle notice", 20000, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return h.getBool("GameCanvas.pauseRequest");
            }
        });
        h.press(GameHarness.FIRE);
        assertFalse(h.getBool("GameCanvas.pauseRequest"));
        // Pairs of menu entry and the screen it opens. Each is opened, checked for levelIndex 1
        // and closed, and the menu must keep its entry.
        int[][] overlays = {{2, 75}, {3, 60}, {5, 80}, {6, 40}, {7, 41}};
        for (int i = 0; i < overlays.length; i++) {
            open(overlays[i][0], overlays[i][1]);
            assertEquals(1, h.getInt("GameCanvas.levelIndex"));
            back();
            assertEquals("back keeps the entry", overlays[i][0], h.getInt("GameCanvas.menuCount"));
        }
        select(4);
        h.press(GameHarness.FIRE);
        // Entry 4 opens no screen, and the menu stays on screen 10.
        settle();
        assertEquals(10, h.screen());
        // Entry 8 goes to screen 200 and ends the MIDlet. The test waits until the bridge's
        // current MIDlet is no longer the harness's, then checks that busy is cleared.
        open(8, 200);
        h.waitFor("the MIDlet never ended", 20000, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return MIDletBridge.getCurrentMIDlet() != h.midlet;
            }
        });
        assertFalse(h.getBool("GameCanvas.busy"));
    }

    private void pressUntil(int key, final String path, final int value) throws Exception {
        // At most 20 presses; the assertion then names the field if the value was not reached.
        for (int i = 0; i < 20 && h.getInt(path) != value; i++) {
            h.press(key);
        }
        assertEquals(path, value, h.getInt(path));
    }

    @Test
    public void recordsScreen() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // Two crowns written into the save must show as crownCount 2.
        h.setElement("SaveData.crownWon", 0, Boolean.TRUE);
        h.setElement("SaveData.crownWon", 5, Boolean.TRUE);
        open(2, 75);
        assertEquals("crowns collected", 2, h.getInt("GameCanvas.crownCount"));
        // On the first page listOffset stops at 7, so one more DOWN leaves it there.
        pressUntil(GameHarness.DOWN, "GameCanvas.listOffset", 7);
        h.press(GameHarness.DOWN);
        assertEquals("the last five rewards stay in view", 7, h.getInt("GameCanvas.listOffset"));
        h.press(GameHarness.RIGHT);
        // RIGHT switches to page 1 and resets the offset to 0. Three DOWN presses then move it
        // only to 1, the most that six rewards allow with five in view (6 - 5).
        assertEquals(1, h.getInt("GameCanvas.rewardsPage"));
        assertEquals(0, h.getInt("GameCanvas.listOffset"));
        for (int i = 0; i < 3; i++) {
            h.press(GameHarness.DOWN);
        }
        assertEquals("six puzzle rewards scroll by one", 1, h.getInt("GameCanvas.listOffset"));
        pressUntil(GameHarness.UP, "GameCanvas.listOffset", 0);
        h.press(GameHarness.LEFT);
        assertEquals(0, h.getInt("GameCanvas.rewardsPage"));
        back();
    }

    @Test
    public void soundSettings() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        open(6, 40);
        // Volume starts at 0 here, and one RIGHT turns sound on at 10.
        h.press(GameHarness.RIGHT);
        assertTrue("a step up from 0 turns sound on", h.getBool("GameUtil.soundEnabled"));
        assertEquals(10, h.getInt("GameUtil.volume"));
        pressUntil(GameHarness.RIGHT, "GameCanvas.cursorCol", 5);
        h.press(GameHarness.RIGHT);
        // A further RIGHT keeps cursorCol at 5, with volume at 90.
        assertEquals(5, h.getInt("GameCanvas.cursorCol"));
        assertEquals(90, h.getInt("GameUtil.volume"));
        pressUntil(GameHarness.LEFT, "GameCanvas.cursorCol", 1);
        assertTrue(h.getBool("GameUtil.soundEnabled"));
        // From column 1, one more LEFT gives volume 0, which turns sound off.
        h.press(GameHarness.LEFT);
        assertEquals(0, h.getInt("GameUtil.volume"));
        assertFalse("volume 0 turns sound off", h.getBool("GameUtil.soundEnabled"));
        back();
    }

    @Test
    public void helpScrolling() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        open(7, 41);
        // lineSpacing is taken as the number of lines in view, so the last start index is the line
        // count minus it.
        int last = ((String[]) h.get("GameCanvas.dialogLines")).length - h.getInt("GameCanvas.lineSpacing");
        assertTrue("the help is longer than a page", last > 0);
        pressUntil(GameHarness.DOWN, "GameCanvas.helpIndex", last);
        h.press(GameHarness.DOWN);
        // helpIndex stops at last. Later, FIRE from the top returns to the menu.
        assertEquals(last, h.getInt("GameCanvas.helpIndex"));
        pressUntil(GameHarness.UP, "GameCanvas.helpIndex", 0);
        h.press(GameHarness.FIRE);
        h.waitForScreen(10, 20000);
    }

    @Test
    public void moreGamesPaging() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        open(5, 80);
        String[] names = (String[]) h.get("GameCanvas.gameNames");
        h.press(GameHarness.LEFT);
        // LEFT from game 0 wraps to the last game, and the first dialog line shows the chosen
        // game's name.
        assertEquals("paging wraps at the first game", names.length - 1, h.getInt("GameCanvas.imagePage"));
        assertEquals(names[names.length - 1], h.element("GameCanvas.dialogLines", 0));
        h.press(GameHarness.RIGHT);
        // Two RIGHT presses from the last page wrap to 0 and then reach 1.
        h.press(GameHarness.RIGHT);
        assertEquals(1, h.getInt("GameCanvas.imagePage"));
        assertEquals(names[1], h.element("GameCanvas.dialogLines", 0));
        // SOFT_LEFT starts a download yet stays on screen 80.
        h.press(GameHarness.SOFT_LEFT);
        assertEquals("a download keeps the page", 80, h.screen());
        back();
    }

    @Test
    public void savingSurvivesRestart() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        h.set("SaveData.gold", new Integer(5000));
        // Gold 5000 and stage 0 cleared are written straight into the save before the purchase.
        h.setElement("SaveData.stageCleared", 0, Boolean.TRUE);
        open(0, 11);
        h.press(GameHarness.FIRE);
        h.waitForScreen(12, 20000);
        // On screen 12, DOWN moves fieldX to 1, and FIRE opens screen 31. There RIGHT buys one
        // upgrade for 500, leaving 4500, and SOFT_RIGHT goes back to 12.
        pressUntil(GameHarness.DOWN, "GameCanvas.fieldX", 1);
        h.press(GameHarness.FIRE);
        h.waitForScreen(31, 20000);
        h.press(GameHarness.RIGHT);
        h.press(GameHarness.SOFT_RIGHT);
        h.waitForScreen(12, 20000);
        assertEquals(4500, h.getInt("SaveData.gold"));

        h = GameHarness.restart(h);
        h.toMainMenu();
        assertEquals("gold", 4500, h.getInt("SaveData.gold"));
        // The first int[] of upgradeLevels must read 3 in its first entry after the purchase.
        assertEquals("bought upgrade", 3, ((int[]) h.element("SaveData.upgradeLevels", 0))[0]);
        assertEquals(0, h.getInt("SaveData.progressLevel"));
        assertEquals(Boolean.TRUE, h.element("SaveData.stageCleared", 0));
        assertEquals(Boolean.TRUE, h.element("SaveData.carsOwned", 0));
        assertFalse("the intro stays seen", h.getBool("SaveData.introUnseen"));
    }
}
