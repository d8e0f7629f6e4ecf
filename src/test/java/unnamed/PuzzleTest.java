/*
 * Drives the puzzle screens with key presses on a harness-run game, and reads and writes game
 * fields by name to set up saves and check results. The first test seeds six found boards, lays
 * the one missing known solution piece by piece, then checks the count, the gold, the gallery
 * paging and that the board survives a restart. The second wins stage 2 to reach the single-piece
 * screen, lays that piece off its place and then on it. Both tests share the harness field h and
 * the presses counter, which step raises on every key it sends.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The puzzle: the gallery of found boards (screen 70), the board where the nine pieces are laid
 * (71) and the piece found after a stage (72), played with the keys.
 */
public class PuzzleTest {

    /** A real tiling that is none of Texts.puzzleSolutions: board, then orientation, x, y per piece. */
    static final int[] OTHER_TILING = {
        1, 1, 2, 9, 9, 9, 9, 5,  1, 1, 2, 2, 9, 5, 5, 5,  6, 6, 6, 2, 2, 8, 7, 7,
        3, 3, 6, 6, 8, 8, 8, 7,  3, 4, 4, 4, 4, 8, 7, 7,
        0, 0, 0, 0, 2, 0, 1, 0, 3, 0, 1, 4, 3, 5, 0, 2, 0, 2, 1, 6, 2, 0, 4, 2, 2, 3, 0};

    /**
     * Each test starts its own harness; stop shuts it down after the test, even when an assertion
     * has failed.
     */
    GameHarness h;
    /**
     * JUnit builds a new instance for each test, so this count starts at 0 in every test.
     */
    int presses;

    @After
    public void stop() throws Exception {
        // h is still null when GameHarness.start itself threw.
        if (h != null) h.stop();
    }

    @Test
    public void layingAKnownTilingSavesItAsANewAnswer() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // A saved game that has found six boards: solutions 0 and 2..5 and one other tiling.
        int[][] sols = (int[][]) h.get("Texts.puzzleSolutions");
        // Each saved tiling is 67 ints: a 40-cell board (five rows of eight in OTHER_TILING) and
        // then orientation, x and y for nine pieces, so 40 + 9 * 3 = 67. Solution 1 is left out so
        // that laying it later counts as a new answer.
        int[][] found = {sols[0], sols[2], sols[3], sols[4], sols[5], OTHER_TILING};
        int[][] grid = (int[][]) h.get("SaveData.puzzleGrid");
        boolean[] solved = (boolean[]) h.get("SaveData.puzzleSolved");
        for (int i = 0; i < found.length; i++) {
            System.arraycopy(found[i], 0, grid[i], 0, 67);
        }
        // Every solution is marked found except index 1, the one this test lays.
        Arrays.fill(solved, true);
        solved[1] = false;
        h.set("SaveData.puzzleCount", new Integer(6));
        // Gold is read before the answer is laid, so the reward can be checked as a difference.
        int gold = h.getInt("SaveData.gold");

        // Main menu item 1 opens the gallery; six boards fill its first page.
        h.press(GameHarness.DOWN);
        h.waitFor("menu item 1", 10000, new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // menuCount is the selected entry, and the info panel's action must read 0 before
                // FIRE is pressed.
                return h.getInt("GameCanvas.menuCount") == 1 && panelAction() == 0;
            }
        });
        h.press(GameHarness.FIRE);
        h.waitForScreen(70, 10000);
        // Six boards fill a single page, so RIGHT leaves puzzlePage at 0.
        h.press(GameHarness.RIGHT);
        assertEquals(0, gc("puzzlePage"));
        h.press(GameHarness.SOFT_LEFT);
        h.waitForScreen(71, 10000);

        int[] s = sols[1];
        for (int p = 0; p < 9; p++) {
            // Piece p's orientation, x and y sit at 40 + 3p, 41 + 3p and 42 + 3p. Piece 2, for
            // example, reads indexes 46, 47 and 48.
            place(p, s[40 + 3 * p], s[41 + 3 * p], s[42 + 3 * p]);
        }
        // hintCount 1 marks a full board. The FIRE that follows checks the board, and hintCount
        // becomes 2 for an answer the save did not hold yet.
        assertEquals("all nine pieces laid", 1, gc("hintCount"));
        h.press(GameHarness.FIRE);
        assertEquals("a new answer", 2, gc("hintCount"));
        assertEquals(7, h.getInt("SaveData.puzzleCount"));
        assertTrue("solution 1 recognised", solved[1]);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        h.waitForScreen(70, 10000);
        // The 7th answer's reward is the last of rewardsB, "gold:20000".
        assertEquals(gold + 20000, h.getInt("SaveData.gold"));
        // Two RIGHT presses end on page index 1, the second page, which holds the seventh board.
        h.press(GameHarness.RIGHT);
        h.press(GameHarness.RIGHT);
        assertEquals("the 7th board is on page 2", 1, gc("puzzlePage"));
        h.press(GameHarness.LEFT);
        assertEquals(0, gc("puzzlePage"));

        // The restart reloads the save, so the checks below see what was stored.
        h = GameHarness.restart(h);
        h.toMainMenu();
        assertEquals(7, h.getInt("SaveData.puzzleCount"));
        // Only the 40 board cells are compared. The piece placements after them are not checked.
        assertArrayEquals(Arrays.copyOf(s, 40), Arrays.copyOf(((int[][]) h.get("SaveData.puzzleGrid"))[6], 40));
        assertTrue(((boolean[]) h.get("SaveData.puzzleSolved"))[1]);
    }

    @Test
    public void aStageWonFirstGivesItsPieceToLay() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // A full-version game at stage 2, no puzzle yet; the race ends with the player first.
        StageRaceTest race = new StageRaceTest();
        race.h = h;
        // Borrows StageRaceTest's helpers by handing it this harness; toRace and finishFirst read
        // only its h field.
        race.toRace(2);
        race.finishFirst();
        h.press(GameHarness.FIRE);
        // Screen 30 is where StageRaceTest's results test lands after a finish; FIRE and then
        // SOFT_LEFT lead on to screen 72.
        h.waitForScreen(30, 10000);
        h.press(GameHarness.FIRE);
        h.press(GameHarness.SOFT_LEFT);
        h.waitForScreen(72, 10000);

        assertEquals("the stage just won", 2, gc("bonusCount"));
        // fragmentOrder gives the piece for a stage, here stage 2. fragmentLayout keeps three ints
        // per piece (orientation, x and y) starting at piece * 3.
        int piece = ((int[]) h.get("Texts.fragmentOrder"))[2];
        int[] layout = (int[]) h.get("Texts.fragmentLayout");
        assertEquals(piece, gc("curPieceIndex"));
        // The first FIRE picks up the offered piece. The second lays it where the cursor stands,
        // which is off its place, so hintCount stays 1.
        h.press(GameHarness.FIRE);
        assertEquals(piece, gc("selectedPiece"));
        h.press(GameHarness.FIRE);
        assertEquals("laid off its place", 1, gc("hintCount"));
        // Only '3' is pressed here, while place adds a '0' press first for orientations of 4 or
        // more.
        while (rotation(piece) != layout[piece * 3]) {
            step('3');
        }
        moveTo(piece, layout[piece * 3], layout[piece * 3 + 1], layout[piece * 3 + 2]);
        h.press(GameHarness.FIRE);
        assertEquals("laid on its place", 2, gc("hintCount"));
        h.press(GameHarness.FIRE);
        h.press(GameHarness.FIRE);
        // Two more FIRE presses leave the piece screen for screen 12.
        h.waitForScreen(12, 10000);
    }

    /** Takes piece p from the tray and lays it turned to o with its top-left at (x, y). */
    private void place(int p, int o, int x, int y) throws Exception {
        // In cursor area 1, cursorCol2 indexes the tray. Pieces 0 to 4 and 5 to 8 form two groups,
        // switched with UP or DOWN, and LEFT or RIGHT then walks to p.
        while (gc("cursorArea") != 1) {
            step(GameHarness.DOWN);
        }
        if ((p < 5) != (gc("cursorCol2") < 5)) {
            step(p < 5 ? GameHarness.UP : GameHarness.DOWN);
        }
        while (gc("cursorCol2") != p) {
            step(gc("cursorCol2") < p ? GameHarness.RIGHT : GameHarness.LEFT);
        }
        step(GameHarness.FIRE);
        assertEquals(p, gc("selectedPiece"));
        // An orientation of 4 or more gets one '0' press before '3' steps round to o.
        if (o >= 4) {
            step('0');
        }
        while (rotation(p) != o) {
            step('3');
        }
        moveTo(p, o, x, y);
        step(GameHarness.FIRE);
        // pieceCounts[p] becomes 1 once the piece is on the board.
        assertEquals("piece " + p + " laid", 1, ((int[]) h.get("GameCanvas.pieceCounts"))[p]);
    }

    /** Moves the cursor so that the held piece's top-left is at (x, y). */
    private void moveTo(int p, int o, int x, int y) throws Exception {
        // pieceShapes2 is indexed by orientation, then piece. The cursor marks the shape's middle,
        // so the target is the top-left plus half the width and height, rounded down. For example,
        // a shape three wide and two high at (4, 1) puts the cursor at column 5, row 2.
        int[][] shape = ((int[][][][]) h.get("GameCanvas.pieceShapes2"))[o][p];
        int col = x + shape[0].length / 2;
        int row = y + shape.length / 2;
        while (gc("cursorCol2") != col) {
            step(gc("cursorCol2") < col ? GameHarness.RIGHT : GameHarness.LEFT);
        }
        while (gc("cursorRow2") != row) {
            step(gc("cursorRow2") < row ? GameHarness.DOWN : GameHarness.UP);
        }
    }

    private void step(int key) throws Exception {
        // The counter is raised before the press, so the 300th key of a test fails the assertion
        // instead of a loop running forever.
        assertTrue("the cursor got stuck", ++presses < 300);
        h.press(key);
    }

    private int rotation(int p) throws Exception {
        // pieceRotation holds each piece's current orientation, the value that place and the lay
        // loop compare against.
        return ((int[]) h.get("GameCanvas.pieceRotation"))[p];
    }

    private int gc(String field) throws Exception {
        return h.getInt("GameCanvas." + field);
    }

    private int panelAction() throws Exception {
        Object panel = h.get("GameCanvas.infoPanel");
        // getAction is called by reflection on the panel object, and its Integer result is
        // unboxed.
        return ((Integer) panel.getClass().getMethod("getAction", new Class[0]).invoke(panel, new Object[0])).intValue();
    }
}
