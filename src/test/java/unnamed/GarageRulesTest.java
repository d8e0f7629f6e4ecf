/*
 * Garage and shop rules are checked on a running game through GameHarness. Each test sets up gold,
 * owned cars and levels by writing SaveData fields through reflection, presses keys, and reads the
 * same fields back. Screen changes, SMS sends and rewards go through the static helpers of
 * GarageShopTest, so screen numbers and key timing follow those helpers. Each test starts its own
 * harness, and the @After method stops it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The rules under the garage and shop: upgrade prices and limits, rewards, SMS counting. */
public class GarageRulesTest {

    /**
     * The key codes are copied from GameHarness so presses read as directions, and YES is the left
     * soft key used to confirm.
     */
    static final int DOWN = GameHarness.DOWN, UP = GameHarness.UP, LEFT = GameHarness.LEFT,
            RIGHT = GameHarness.RIGHT, FIRE = GameHarness.FIRE, YES = GameHarness.SOFT_LEFT;

    /**
     * Stays null when GameHarness.start throws, which is why stop checks it before calling
     * h.stop().
     */
    GameHarness h;

    @After
    public void stop() throws Exception {
        if (h != null) h.stop();
    }

    /** Car 6 has base levels {4, 4, 3} and maxima {12, 12, 10}; a price is indexed by level - base. */
    @Test
    public void upgradePricesAndLimits() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // stats hands back the array stored in SaveData.upgradeLevels, and the later asserts read
        // that same array, so writing stats(6)[0] changes the save state directly.
        assertEquals("a fresh save starts at the base levels", "[4, 4, 3]", java.util.Arrays.toString(stats(6)));
        // As the car select test shows, progressLevel follows the chosen car, so car 6 is the one
        // the garage opens with.
        h.setElement("SaveData.carsOwned", 6, Boolean.TRUE);
        h.set("SaveData.progressLevel", new Integer(6));
        // Stat 0 starts one step below its maximum of 12, so a single RIGHT reaches the limit.
        stats(6)[0] = 11;
        // Worked gold: 4500 pays the last step of stat 0 (4000) and leaves 500, which is the first
        // step of stat 2, ending at 0.
        h.set("SaveData.gold", new Integer(4500));
        GarageShopTest.toGarage(h);
        h.press(DOWN);
        GarageShopTest.go(h, FIRE, 31);
        h.press(RIGHT);
        assertEquals(12, stats(6)[0]);
        assertEquals("the last price, 4000", 500, h.getInt("SaveData.gold"));
        // A RIGHT at the maximum must neither leave screen 31 nor raise the level, and three
        // frames give any screen change time to show.
        h.press(RIGHT);
        h.frames(3);
        assertEquals("at the maximum nothing is offered", 31, h.screen());
        assertEquals(12, stats(6)[0]);
        // UP from the first stat wraps to the last of the three, as stat 2 then rises from 3 to 4.
        h.press(UP);
        h.press(RIGHT);
        assertEquals("third stat, up from its base", 4, stats(6)[2]);
        assertEquals("the first price, 500", 0, h.getInt("SaveData.gold"));
        // Only one of the two LEFTs sells: the floor is the level the screen opened with (3), and
        // the 500 comes back.
        h.press(LEFT);
        h.press(LEFT);
        assertEquals("not below the level the screen opened with", 3, stats(6)[2]);
        assertEquals(500, h.getInt("SaveData.gold"));
        // DOWN wraps back to stat 0, and two LEFTs undo only the step bought here, back to the 11
        // set before opening, refunding 4000 for 500 + 4000 = 4500.
        h.press(DOWN);
        h.press(LEFT);
        h.press(LEFT);
        assertEquals(11, stats(6)[0]);
        assertEquals("refunds what the step cost", 4500, h.getInt("SaveData.gold"));
    }

    /** rewardsA = {car:1, gold:2000, car:2, power, ..., power}; rewardsB = {puzzle, car:7, gold:10000, car:8, stage:10, gold:20000}. */
    @Test
    public void rewardsAreParsedAndSaved() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // Type 0 reads rewardsA and type 1 rewardsB. Index 40 is counted as the last entry again,
        // giving one more power from A (shieldCount 2) and gold:20000 from B.
        GarageShopTest.reward(h, 0, 0);
        GarageShopTest.reward(h, 0, 1);
        GarageShopTest.reward(h, 0, 3);
        GarageShopTest.reward(h, 0, 40);
        GarageShopTest.reward(h, 1, 0);
        // Clearing puzzleSolved[0] between the two puzzle rewards shows that the second call does
        // not set it again, and puzzleCount stays at 1.
        h.setElement("SaveData.puzzleSolved", 0, Boolean.FALSE);
        GarageShopTest.reward(h, 1, 0);
        assertFalse("the puzzle reward is granted once", flag("puzzleSolved", 0));
        GarageShopTest.reward(h, 1, 1);
        GarageShopTest.reward(h, 1, 2);
        GarageShopTest.reward(h, 1, 4);
        GarageShopTest.reward(h, 1, 40);
        // Reloading the save makes every assert below check what the rewards stored, not only the
        // fields in memory.
        h.call("SaveData", "load");
        assertTrue("car:1", flag("carsOwned", 1));
        assertTrue("car:7", flag("carsOwned", 7));
        assertFalse(flag("carsOwned", 2));
        assertEquals("gold:2000 + gold:10000 + the last, gold:20000", 32000, h.getInt("SaveData.gold"));
        assertEquals("power, and the last reward again", 2, h.getInt("SaveData.shieldCount"));
        assertEquals(1, h.getInt("SaveData.puzzleCount"));
        // Only cell 5 of puzzle 0 is compared between the saved grid and the solutions.
        assertEquals(((int[][]) h.get("Texts.puzzleSolutions"))[0][5], ((int[][]) h.get("SaveData.puzzleGrid"))[0][5]);
        assertTrue("stage:10", flag("stageCleared", 10));
        assertTrue(h.getBool("SaveData.tutorialDone"));
    }

    /** Two SMS unlock the full version; the count is saved between them, a failed one adds none. */
    @Test
    public void smsCountIsKeptUntilTheReward() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        h.set("SaveData.musicOn", Boolean.TRUE);
        h.call("SaveData", "savePlayer");
        toFullVersionOffer();
        // YES sends the first paid message, which ends at step 2 and raises smsSent[1] to 1.
        assertEquals(2, GarageShopTest.send(h, YES, true));
        // The resend uses FIRE and is left unpaid, so it ends at step 3 and the counter must stay
        // at 1.
        assertEquals("a failed resend", 3, GarageShopTest.send(h, FIRE, false));
        GarageShopTest.go(h, FIRE, 52);
        assertEquals(1, GarageShopTest.sms(h, 1));
        // restart replaces the harness, so the count of 1 has to come back from the save.
        h = GameHarness.restart(h);
        h.toMainMenu();
        assertEquals("saved", 1, GarageShopTest.sms(h, 1));
        toFullVersionOffer();
        // The second paid message completes the pair: soundOn is set and the counter goes back to
        // 0.
        assertEquals(2, GarageShopTest.send(h, YES, true));
        assertTrue(h.getBool("SaveData.soundOn"));
        assertEquals("reset after the reward", 0, GarageShopTest.sms(h, 1));
    }

    private void toFullVersionOffer() throws Exception {
        // Item 0 opens car select (11). Because stageCleared[0] is not set, FIRE goes to 13 before
        // the offer on 52.
        GarageShopTest.mainMenu(h, 0, 11);
        GarageShopTest.go(h, FIRE, 13);
        GarageShopTest.go(h, FIRE, 52);
    }

    private int[] stats(int car) throws Exception {
        return (int[]) h.element("SaveData.upgradeLevels", car);
    }

    private boolean flag(String array, int i) throws Exception {
        // The element is unboxed from Boolean, so a null element would throw a
        // NullPointerException.
        return ((Boolean) h.element("SaveData." + array, i)).booleanValue();
    }
}
