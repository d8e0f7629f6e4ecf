/*
 * Menus and purchases are driven end to end by key presses. Each test starts the game through
 * GameHarness, waits for numbered screens, and reads or writes SaveData and GameCanvas fields by
 * reflection. The static helpers are shared with GarageRulesTest. go and mainMenu wait up to 20000
 * ms for a screen. send slows the frames and splits the key press so a test can force the answer
 * to an SMS before it lands. Many tests finish with SaveData.load, so the asserts check stored
 * state rather than memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Car select, garage menu, upgrades, shield shop, inviting a friend and the SMS purchases, each
 * driven by keys from the main menu.
 */
public class GarageShopTest {

    /**
     * BACK is the right soft key; it leaves a screen or cancels a dialog.
     */
    static final int DOWN = GameHarness.DOWN, UP = GameHarness.UP, LEFT = GameHarness.LEFT,
            RIGHT = GameHarness.RIGHT, FIRE = GameHarness.FIRE, YES = GameHarness.SOFT_LEFT,
            BACK = GameHarness.SOFT_RIGHT;

    GameHarness h;

    @After
    public void stop() throws Exception {
        if (h != null) h.stop();
    }

    @Test
    public void carSelectRefusesCarNotOwned() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // Only car 4 is made owned. RIGHT moves progressLevel to 3, which is not owned, so FIRE
        // must keep screen 11.
        h.setElement("SaveData.carsOwned", 4, Boolean.TRUE);
        mainMenu(h, 0, 11);
        h.press(RIGHT);
        assertEquals(3, h.getInt("SaveData.progressLevel"));
        h.press(FIRE);
        h.frames(3);
        assertEquals("car 3 is not owned", 11, h.screen());
        // DOWN reaches car 4, the owned one, so FIRE is accepted from here.
        h.press(DOWN);
        assertEquals(4, h.getInt("SaveData.progressLevel"));
        // With stageCleared[0] unset, FIRE goes to screen 13 first and marks stage 0. BACK then
        // lands on the garage menu with car 4 still chosen.
        go(h, FIRE, 13);
        assertTrue(((Boolean) h.element("SaveData.stageCleared", 0)).booleanValue());
        go(h, BACK, 12);
        assertEquals(4, h.getInt("SaveData.progressLevel"));
    }

    @Test
    public void garageMenuResetsProgressAfterConfirmation() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // Progress is written and saved first so the reset has something to clear.
        h.set("SaveData.progressTime", new Integer(4));
        h.setElement("SaveData.stageCleared", 4, Boolean.TRUE);
        h.call("SaveData", "saveProgress");
        toGarage(h);
        // Each garage item is opened and left with BACK to prove it returns to 12: the second item
        // opens 31 and the third opens 81.
        h.press(DOWN);
        go(h, FIRE, 31);
        go(h, BACK, 12);
        h.press(DOWN);
        go(h, FIRE, 81);
        go(h, BACK, 12);
        // The fourth item asks for confirmation. BACK cancels it, and progressTime must still be
        // 4.
        h.press(DOWN);
        h.press(FIRE);
        h.press(BACK);
        h.frames(3);
        assertEquals("cancelled", 12, h.screen());
        assertEquals(4, h.getInt("SaveData.progressTime"));
        // FIRE again, then YES, confirms and lands on screen 10. After load, progressLevel is -1,
        // the time is 0 and stage 4 is no longer cleared.
        h.press(FIRE);
        go(h, YES, 10);
        h.call("SaveData", "load");
        assertEquals(-1, h.getInt("SaveData.progressLevel"));
        assertEquals(0, h.getInt("SaveData.progressTime"));
        assertFalse(((Boolean) h.element("SaveData.stageCleared", 4)).booleanValue());
    }

    @Test
    public void upgradeBuysWithGoldRefusesWithoutAndSellsBack() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // 1000 gold covers the first step (500), but the 500 left is short of the second (800).
        h.set("SaveData.gold", new Integer(1000));
        toGarage(h);
        h.press(DOWN);
        go(h, FIRE, 31);
        h.press(RIGHT);
        assertEquals(3, tile(0, 0));
        assertEquals(500, h.getInt("SaveData.gold"));
        // RIGHT without enough gold opens screen 55 instead of buying.
        go(h, RIGHT, 55);
        assertEquals("800 is more than the gold", 3, tile(0, 0));
        go(h, BACK, 31);
        // Of the two LEFTs only the first sells, back to level 2 with 500 refunded; the second
        // finds the floor.
        h.press(LEFT);
        h.press(LEFT);
        assertEquals("sold back to the level it had", 2, tile(0, 0));
        assertEquals(1000, h.getInt("SaveData.gold"));
        // Buying again, leaving with BACK and reloading shows that the purchase was saved on the
        // way out.
        h.press(RIGHT);
        go(h, BACK, 12);
        h.call("SaveData", "load");
        assertEquals(3, tile(0, 0));
        assertEquals(500, h.getInt("SaveData.gold"));
    }

    @Test
    public void shopSellsNitroShieldForGold() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // 40000 pays for one shield at 30000 and leaves 10000, too little for a second.
        h.set("SaveData.gold", new Integer(40000));
        toGarage(h);
        h.press(DOWN);
        h.press(DOWN);
        go(h, FIRE, 81);
        h.press(DOWN);
        h.press(FIRE);
        h.press(YES);
        assertEquals(1, h.getInt("SaveData.shieldCount"));
        assertEquals(10000, h.getInt("SaveData.gold"));
        // A second YES in the same dialog buys nothing more.
        h.press(YES);
        assertEquals("one purchase per dialog", 1, h.getInt("SaveData.shieldCount"));
        // Reopening and confirming with only 10000 leads to screen 55, and neither count nor gold
        // changes.
        h.press(BACK);
        h.press(FIRE);
        go(h, YES, 55);
        assertEquals("10000 is less than 30000", 1, h.getInt("SaveData.shieldCount"));
        assertEquals(10000, h.getInt("SaveData.gold"));
    }

    @Test
    public void inviteFriendSendsTypedNumberThroughEngine() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // Item 3 opens screen 60, and YES starts number entry.
        mainMenu(h, 3, 60);
        h.press(YES);
        String typed = "138001380001234";
        // Each char is passed as its key code. Of the 15 digits typed, the buffer keeps the first
        // 13.
        for (int i = 0; i < typed.length(); i++) h.press(typed.charAt(i));
        assertEquals("capped at 13 digits", "1380013800012", h.get("SaveData.saveBuffer").toString());
        h.press(LEFT);
        String left = h.get("SaveData.saveBuffer").toString();
        // How many characters a held LEFT removes depends on timing, so only a shorter prefix is
        // required.
        assertTrue("LEFT deletes while held: " + left, left.length() < 13 && "1380013800012".startsWith(left));
        h.press(YES);
        // No status is set on the engine here, so the send ends at step 3 (failed), shown on
        // screen 90.
        h.waitFor("the stand-in answers unpaid", 20000, () -> h.getInt("GameCanvas.dropTimer") == 3);
        assertEquals(90, h.screen());
        // FIRE returns to 60, now on communityPage 2.
        go(h, FIRE, 60);
        assertEquals("on to the link page", 2, h.getInt("GameCanvas.communityPage"));
    }

    @Test
    public void smsFullVersionNeedsTwoPaidMessages() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        h.set("SaveData.musicOn", Boolean.TRUE);
        mainMenu(h, 0, 11);
        go(h, FIRE, 13);
        go(h, FIRE, 52);
        // The first send is left unpaid, so it fails at step 3 and smsSent[1] stays 0.
        assertEquals("the stand-in answers unpaid", 3, send(h, YES, false));
        go(h, FIRE, 52);
        assertFalse(h.getBool("SaveData.soundOn"));
        assertEquals(0, sms(h, 1));
        // Each paid send adds 1 to smsSent[1]. The second also sets soundOn and resets the
        // counter, which shows after load.
        assertEquals(2, send(h, YES, true));
        assertEquals(1, sms(h, 1));
        assertFalse("one of two", h.getBool("SaveData.soundOn"));
        assertEquals(2, send(h, FIRE, true));
        assertTrue(h.getBool("SaveData.soundOn"));
        go(h, FIRE, 52);
        // Once bought, YES on the offer keeps screen 52, so no further send starts.
        h.press(YES);
        h.frames(3);
        assertEquals("bought once", 52, h.screen());
        h.call("SaveData", "load");
        assertTrue(h.getBool("SaveData.soundOn"));
        assertEquals(0, sms(h, 1));
    }

    @Test
    public void smsPuzzleHint() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // The puzzle reward comes first. With it, main-menu item 1 opens 70, and YES goes on to
        // 71.
        reward(h, 1, 0);
        mainMenu(h, 1, 70);
        go(h, YES, 71);
        for (int i = 0; i < 4; i++) h.press(RIGHT);
        h.press(DOWN);
        go(h, FIRE, 54);
        assertEquals(3, send(h, YES, false));
        go(h, FIRE, 54);
        // The unpaid send leaves puzzleCurrent at 0. The paid one moves it to 1, the first puzzle
        // not solved, since the reward solved puzzle 0.
        assertEquals(0, h.getInt("SaveData.puzzleCurrent"));
        assertEquals(2, send(h, YES, true));
        assertEquals("first unsolved puzzle", 1, h.getInt("SaveData.puzzleCurrent"));
        go(h, FIRE, 54);
        h.press(YES);
        h.frames(3);
        assertEquals("bought once", 54, h.screen());
        h.call("SaveData", "load");
        assertEquals(1, h.getInt("SaveData.puzzleCurrent"));
    }

    @Test
    public void smsGold() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        toGarage(h);
        h.press(DOWN);
        h.press(DOWN);
        go(h, FIRE, 81);
        // FIRE on the shop's first item opens the gold offer 55, where an unpaid send adds no
        // gold.
        go(h, FIRE, 55);
        assertEquals(3, send(h, YES, false));
        go(h, FIRE, 55);
        assertEquals(0, h.getInt("SaveData.gold"));
        // One paid send is enough here: 50000 gold, and smsSent[3] is already back to 0.
        assertEquals(2, send(h, YES, true));
        assertEquals(50000, h.getInt("SaveData.gold"));
        go(h, FIRE, 55);
        assertEquals("counter reset, no second send", 0, sms(h, 3));
        go(h, BACK, 81);
        h.call("SaveData", "load");
        assertEquals(50000, h.getInt("SaveData.gold"));
    }

    /** Main menu, first item, car 0, to the garage menu (the stage map was seen before). */
    static void toGarage(GameHarness h) throws Exception {
        // With stage 0 marked cleared, FIRE on car select goes straight to the garage menu (12)
        // instead of screen 13.
        h.setElement("SaveData.stageCleared", 0, Boolean.TRUE);
        mainMenu(h, 0, 11);
        go(h, FIRE, 12);
    }

    /** Presses a key and waits for the screen it opens. */
    static void go(GameHarness h, int key, int screen) throws Exception {
        h.press(key);
        h.waitForScreen(screen, 20000);
    }

    /** Picks a main-menu item once the menu rests and waits for the screen it opens. */
    static void mainMenu(GameHarness h, int item, int screen) throws Exception {
        for (int i = 0; i < item; i++) h.press(DOWN);
        // FIRE is held back until infoPanel's getAction() returns 0. infoPanel is read as a plain
        // Object, so getAction is found by reflection.
        h.waitFor("menu at rest", 20000, () -> {
            Object a = h.get("GameCanvas.infoPanel");
            return ((Integer) a.getClass().getMethod("getAction").invoke(a)).intValue() == 0;
        });
        go(h, FIRE, screen);
    }

    /**
     * Presses the key that sends an SMS on screen 90 and waits for the answer: the stand-in's
     * (unpaid), or paid when this test sets the engine's status to 2 while the send waits.
     * Frames are slowed meanwhile so the answer lands within one frame. Returns step 2 (sent)
     * or 3 (failed).
     */
    static int send(GameHarness h, int key, boolean paid) throws Exception {
        // 400 ms per frame leaves time to change engine.status between key press and key release.
        h.set("GameCanvas.frameDelay", new Long(400));
        // keyPressed and keyReleased are called separately, rather than through h.press, so the
        // status can be set while the key is down.
        h.canvas.getClass().getMethod("keyPressed", int.class).invoke(h.canvas, key);
        // The low bit of dropTimer on screen 90 marks a send in progress. Step 3 has that bit too,
        // so a send that fails at once also passes this wait.
        h.waitFor("SMS sent", 20000, () -> h.screen() == 90 && (h.getInt("GameCanvas.dropTimer") & 1) == 1);
        if (paid) {
            Object engine = h.get("GameCanvas.engine");
            // status is a public int field on the engine, and 2 makes the pending send answer as
            // paid.
            engine.getClass().getField("status").setInt(engine, 2);
        }
        h.canvas.getClass().getMethod("keyReleased", int.class).invoke(h.canvas, key);
        // dropTimer 2 or more is the answer: 2 for sent, 3 for failed.
        h.waitFor("SMS answered", 20000, () -> h.getInt("GameCanvas.dropTimer") >= 2);
        // The usual 80 ms frame delay is restored before the step is read.
        h.set("GameCanvas.frameDelay", new Long(80));
        return h.getInt("GameCanvas.dropTimer");
    }

    static int sms(GameHarness h, int item) throws Exception {
        // One counter per SMS item: item 1 is used for the full version and item 3 for gold.
        return ((Integer) h.element("SaveData.smsSent", item)).intValue();
    }

    static void reward(GameHarness h, int type, int index) throws Exception {
        // Reflection unboxes the Integer arguments to the two int parameters of applyReward.
        h.call("GameCanvas", "applyReward", new Class[] {int.class, int.class}, new Object[] {type, index});
    }

    private int tile(int car, int stat) throws Exception {
        return ((int[]) h.element("SaveData.upgradeLevels", car))[stat];
    }
}
