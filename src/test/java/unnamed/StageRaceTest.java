/*
 * Plays the stage map, the story, the race, its results and the ending with key presses. The
 * harness writes save fields by name to set up each case and reads game fields to check the
 * outcome. Race fields are reached by reflection on the live track and its racers through the
 * static get and getInt. toStageMap, toRace and finishFirst form the usual path: open the map,
 * mark a stage open and seen, race it, and force a first-place finish. PuzzleTest and
 * RaceRulesTest reuse these helpers by setting h on a new instance, and GarageShopTest.go is
 * called with a key and the screen each step should reach.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The stage map, the story before a stage, the race, its results and the ending, played with the
 * keys from the main menu.
 */
public class StageRaceTest {

    /**
     * Short names for the harness keys; the two soft keys act as yes and back.
     */
    static final int DOWN = GameHarness.DOWN, UP = GameHarness.UP, LEFT = GameHarness.LEFT,
            RIGHT = GameHarness.RIGHT, FIRE = GameHarness.FIRE, YES = GameHarness.SOFT_LEFT,
            BACK = GameHarness.SOFT_RIGHT;

    /**
     * Set by each test, or from outside when another test borrows the helpers.
     */
    GameHarness h;

    @After
    public void stop() throws Exception {
        if (h != null) h.stop();
    }

    @Test
    public void stageMapMovesToTheNearestOpenStage() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        boolean[] cleared = (boolean[]) h.get("SaveData.stageCleared");
        // Stages 1, 3 and 4 are opened in addition to stage 0, where the map cursor starts, and
        // the cursor moves only between open stages nearby.
        cleared[1] = cleared[3] = cleared[4] = true;
        toStageMap();
        assertEquals(0, stage());
        h.press(RIGHT);
        assertEquals(1, stage());
        h.press(DOWN);
        assertEquals(4, stage());
        h.press(LEFT);
        assertEquals("stage 0 is too far, 5 not open", 4, stage());
        h.press(RIGHT);
        assertEquals(3, stage());
        // Reaching stage 3 sets progressStars to 1, the stage / 3 that toRace writes, and sets
        // progressScore to 0.
        assertEquals(1, h.getInt("SaveData.progressStars"));
        assertEquals(0, h.getInt("SaveData.progressScore"));
        h.press(UP);
        assertEquals(3, stage());
        // stage 9 is raced with a car of the middle kind only
        cleared[9] = true;
        // Stage 9 is selected by writing progressTime directly. FIRE then stays on screen 13 and
        // raises a notice as pauseRequest, which the next FIRE clears.
        h.set("SaveData.progressTime", new Integer(9));
        h.press(FIRE);
        h.frames(3);
        assertEquals(13, h.screen());
        assertTrue(h.getBool("GameCanvas.pauseRequest"));
        h.press(FIRE);
        assertFalse(h.getBool("GameCanvas.pauseRequest"));
    }

    @Test
    public void storyOpensBeforeANewStageAndAChapterIsBoughtForGold() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        toStageMap();
        // A stage whose story is unseen opens screen 18 first, then screen 100 and then the race
        // screen 20.
        GarageShopTest.go(h, FIRE, 18);
        readStory();
        h.waitForScreen(100, 20000);
        // stageUnlocked marks a stage's story as seen.
        assertTrue("the story is seen", ((boolean[]) h.get("SaveData.stageUnlocked"))[0]);
        h.waitForScreen(20, 60000);

        // After a restart, stage 10 at progressLevel 6 is a chapter for sale, and readStory stops
        // at the sale prompt.
        h = GameHarness.restart(h);
        h.toMainMenu();
        toStageMap();
        ((boolean[]) h.get("SaveData.stageCleared"))[10] = true;
        h.set("SaveData.progressTime", new Integer(10));
        h.set("SaveData.progressLevel", new Integer(6));
        h.set("SaveData.gold", new Integer(40000));
        GarageShopTest.go(h, FIRE, 18);
        readStory();
        assertTrue("chapter 10 is sold", h.getBool("GameCanvas.pauseRequest"));
        // With 40000 gold, YES leads to screen 55 and BACK returns to the story with the gold
        // untouched. With 60000, the chapter is bought for 50000, leaving 10000, and play goes on
        // to screen 100.
        GarageShopTest.go(h, YES, 55);
        GarageShopTest.go(h, BACK, 18);
        assertEquals(40000, h.getInt("SaveData.gold"));
        h.set("SaveData.gold", new Integer(60000));
        GarageShopTest.go(h, YES, 100);
        assertEquals(10000, h.getInt("SaveData.gold"));
        assertTrue(((boolean[]) h.get("SaveData.stageUnlocked"))[10]);
    }

    @Test
    public void raceLoadsIsDrivenPausedAndFinished() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        toRace(0);
        final Object track = h.get("GameCanvas.raceTrack");
        final Object me = get(track, "humanPlayer");
        assertEquals(6, ((Object[]) get(track, "players")).length);
        // A gameState above 70 marks the start. It keeps rising during the race, so the pause
        // check below uses it as a frame counter.
        h.waitFor("the start", 20000, () -> h.getInt("GameCanvas.gameState") > 70);
        int angle = getInt(me, "angle");
        // A left turn raises angle and a right turn lowers it.
        h.hold(LEFT, 5);
        assertTrue("left turns", getInt(me, "angle") > angle);
        angle = getInt(me, "angle");
        h.hold(RIGHT, 5);
        assertTrue("right turns back", getInt(me, "angle") < angle);
        int speed = getInt(me, "speed");
        h.hold(DOWN, 5);
        assertTrue("down slows", getInt(me, "speed") < speed);
        h.hold(UP, 2);
        assertTrue("up boosts on nitro", getInt(me, "boostTime") > 0);

        // YES opens screen 21, and FIRE returns to the race screen 20 before the pause check.
        GarageShopTest.go(h, YES, 21);
        GarageShopTest.go(h, FIRE, 20);
        h.press(BACK);
        int lane = getInt(me, "nextLane"), frame = h.getInt("GameCanvas.gameState");
        h.frames(10);
        // While paused, gameState stays put over ten frames; a second BACK lets it rise again.
        assertEquals("paused", frame, h.getInt("GameCanvas.gameState"));
        h.press(BACK);
        h.frames(10);
        assertTrue(h.getInt("GameCanvas.gameState") > frame);

        // The last lap, driven by the AI up to the line and crossed as the player; the others are
        // held on their first lap meanwhile, as they may lap twice while the player laps once, so
        // a slow lap after the turns above still comes in first.
        final Object[] players = (Object[]) get(track, "players");
        int laps = ((int[]) h.get("Texts.lapCounts"))[0];
        // The player is put on the last lap and handed to the AI by clearing isHuman.
        me.getClass().getField("lapIndex").setInt(me, laps - 1);
        me.getClass().getField("isHuman").setBoolean(me, false);
        final int last = getInt(track, "segmentCount") - 1;
        // Each poll puts every other racer back on lap 0, until the player's next gate is the last
        // segment or 120000 runs out.
        h.waitFor("the last gate", 120000, () -> {
            for (Object racer : players) {
                if (racer != me) racer.getClass().getField("lapIndex").setInt(racer, 0);
            }
            return getInt(me, "nextLane") == last;
        });
        // Control goes back to the player before the line, so the crossing is made as the player.
        me.getClass().getField("isHuman").setBoolean(me, true);
        h.waitFor("the finish", 20000, () -> h.getInt("GameCanvas.frameCount") == 3);
        assertTrue(((Boolean) get(me, "finished")).booleanValue());
        assertEquals("first past the line", 0, getInt(me, "rank"));
        assertEquals(1, h.getInt("GameCanvas.finishPlace"));
        assertTrue(h.getBool("GameCanvas.raceWon"));
        // bestTime must be positive and must equal the stored record for stage 0.
        int time = getInt(me, "bestTime");
        assertTrue(time > 0);
        assertEquals("the record", time, ((int[]) h.get("SaveData.bestTimes"))[0]);
        // FIRE leads on to the results, screen 30.
        GarageShopTest.go(h, FIRE, 30);
    }

    @Test
    public void resultsPayGoldSaveProgressAndOpenTheNextStage() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        h.set("SaveData.puzzleCount", new Integer(1));
        toRace(3);
        finishFirst();
        int rewardPoints = h.getInt("SaveData.rewardPoints");
        int gold = h.getInt("SaveData.gold");
        GarageShopTest.go(h, FIRE, 30);
        // (1200 - 200 * place) * (1 + stage / 3), and (stage + 1) * 100 for matching the record
        assertEquals(gold + 2000 + 400, h.getInt("SaveData.gold"));
        assertEquals(rewardPoints + ((int[]) h.get("Texts.stagePoints"))[3], h.getInt("SaveData.rewardPoints"));
        assertTrue("a crown", h.getBool("GameCanvas.levelWon"));
        // FIRE on the crown gives car 1. YES then goes to screen 12 with progressTime moved on to
        // stage 4.
        h.press(FIRE);
        assertTrue("the first crown's car", ((boolean[]) h.get("SaveData.carsOwned"))[1]);
        GarageShopTest.go(h, YES, 12);
        assertEquals(4, h.getInt("SaveData.progressTime"));

        // The restart checks that the gold, the progress, the cleared, won and crown flags, car 1
        // and musicOn were all stored.
        h = GameHarness.restart(h);
        h.toMainMenu();
        assertEquals(gold + 2400, h.getInt("SaveData.gold"));
        assertEquals(4, h.getInt("SaveData.progressTime"));
        assertTrue("the next stage", ((boolean[]) h.get("SaveData.stageCleared"))[4]);
        assertTrue(((boolean[]) h.get("SaveData.stageWon"))[3]);
        assertTrue(((boolean[]) h.get("SaveData.crownWon"))[3]);
        assertTrue(((boolean[]) h.get("SaveData.carsOwned"))[1]);
        assertTrue("the full version is asked for from now on", h.getBool("SaveData.musicOn"));
    }

    @Test
    public void theEndingFollowsStageEightAndGivesThePuzzle() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        toRace(8);
        finishFirst();
        GarageShopTest.go(h, FIRE, 30);
        // The crown's extra screen is dismissed only when levelWon is set.
        if (h.getBool("GameCanvas.levelWon")) h.press(FIRE);
        GarageShopTest.go(h, YES, 32);
        boolean pieceLaid = false;
        // FIRE is pressed until the main menu, screen 10, is reached, with at most 300 presses.
        for (int i = 0; h.screen() != 10; i++) {
            assertTrue("the ending never ended", i < 300);
            if (h.screen() == 72 && h.getInt("GameCanvas.hintCount") == 1) {
                // the piece of this scene on its place, first turned a quarter, then as it lies
                int piece = h.getInt("GameCanvas.curPieceIndex"), turn = h.getInt("GameCanvas.curShapeIndex");
                // turn / 4 * 4 + (turn + 1) % 4 stays in the same group of four and moves one
                // quarter on. Turn 5 gives 4 + 2 = 6, and turn 3 gives 0 + 0 = 0.
                holdOnPlace(piece, turn / 4 * 4 + (turn + 1) % 4);
                // FIRE with the piece turned wrong must leave hintCount at 1. After holdOnPlace
                // sets the true turn, the loop's next FIRE lays the piece.
                h.frameWith(FIRE);
                assertEquals("a turned piece is not laid", 1, h.getInt("GameCanvas.hintCount"));
                holdOnPlace(piece, turn);
                pieceLaid = true;
            }
            h.press(FIRE);
        }
        assertTrue(pieceLaid);
        assertEquals(1, h.getInt("SaveData.puzzleCount"));
        assertTrue(((boolean[]) h.get("SaveData.puzzleSolved"))[0]);
        assertEquals("stage 8 holds until the tutorial is done", 8, h.getInt("SaveData.progressTime"));
    }

    /** Holds the piece turned to turn with its top-left on the place of the scene's piece. */
    void holdOnPlace(int piece, int turn) throws Exception {
        // Writes the rotation and the cursor fields directly instead of pressing keys. The cursor
        // goes to the middle of the shape whose top-left is (curCol, curRow), the same sum as
        // PuzzleTest's moveTo, and then two frames run.
        int[][] shape = ((int[][][][]) h.get("GameCanvas.pieceShapes2"))[turn][piece];
        ((int[]) h.get("GameCanvas.pieceRotation"))[piece] = turn;
        h.set("GameCanvas.cursorCol2", new Integer(h.getInt("GameCanvas.curCol") + shape[0].length / 2));
        h.set("GameCanvas.cursorRow2", new Integer(h.getInt("GameCanvas.curRow") + shape.length / 2));
        h.frames(2);
    }

    /** Main menu, first item, car 0, to the stage map. */
    void toStageMap() throws Exception {
        // mainMenu opens entry 0 and expects screen 11. FIRE then reaches screen 12 or 13, and
        // from 12 one more FIRE reaches 13, so the helper returns on screen 13.
        GarageShopTest.mainMenu(h, 0, 11);
        h.press(FIRE);
        h.waitFor("stage map", 20000, () -> h.screen() == 12 || h.screen() == 13);
        if (h.screen() == 12) GarageShopTest.go(h, FIRE, 13);
    }

    /** A full-version game with the race tips seen: from the stage map into the race of a stage. */
    void toRace(int stage) throws Exception {
        // The tips are all marked seen and the stage is marked cleared and unlocked. FIRE on the
        // map therefore goes straight to screen 100, skipping the story screen 18, and then to the
        // race screen 20.
        Arrays.fill((boolean[]) h.get("SaveData.tipShown"), true);
        ((boolean[]) h.get("SaveData.stageCleared"))[stage] = true;
        ((boolean[]) h.get("SaveData.stageUnlocked"))[stage] = true;
        h.set("SaveData.soundOn", Boolean.TRUE);
        toStageMap();
        // The stage is chosen after the map opens by writing progressTime, with progressStars set
        // to stage / 3 as moving the map cursor sets it.
        h.set("SaveData.progressTime", new Integer(stage));
        h.set("SaveData.progressStars", new Integer(stage / 3));
        GarageShopTest.go(h, FIRE, 100);
        h.waitForScreen(20, 60000);
    }

    /** The player's race ends in first place, as Racer leaves it at the line. */
    void finishFirst() throws Exception {
        Object track = h.get("GameCanvas.raceTrack");
        Object me = get(track, "humanPlayer");
        // One frame runs before rank 0 and finished are written; the finish then shows as
        // frameCount 3.
        h.frames(1);
        me.getClass().getField("rank").setInt(me, 0);
        me.getClass().getField("finished").setBoolean(me, true);
        h.waitFor("the finish", 20000, () -> h.getInt("GameCanvas.frameCount") == 3);
    }

    void readStory() throws Exception {
        // Presses FIRE while story screen 18 is up and no prompt is raised, at most 100 times.
        for (int i = 0; h.screen() == 18 && !h.getBool("GameCanvas.pauseRequest"); i++) {
            assertTrue("the story never ended", i < 100);
            h.press(FIRE);
        }
    }

    int stage() throws Exception {
        // progressTime holds the stage the map cursor is on.
        return h.getInt("SaveData.progressTime");
    }

    static Object get(Object o, String field) throws Exception {
        return o.getClass().getField(field).get(o);
    }

    static int getInt(Object o, String field) throws Exception {
        // Goes through Number, so byte, short, int and long fields all read as an int.
        return ((Number) get(o, field)).intValue();
    }
}
