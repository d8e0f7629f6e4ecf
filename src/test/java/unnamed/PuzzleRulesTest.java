/*
 * The geometry and data rules under the puzzle and drawing code are checked here: piece
 * orientations, matching boards to solutions in any flip, composing transforms, loading actors
 * from /game.bin, and animation timing. move and turn rebuild in plain Java what a MIDP draw
 * transform does to points and grids, and the game's tables are compared against them. Game
 * classes are reached only by reflection through the call and field helpers, so no game type is
 * named at compile time.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Rules the puzzle and the screens rest on, run in the MIDlet's class loader. */
public class PuzzleRulesTest {

    GameHarness h;

    @After
    public void stop() throws Exception {
        if (h != null) h.stop();
    }

    /** Where a MIDP transform (as drawKeyFrame reads its bits) takes the point (x, y). */
    static int[] move(int t, int x, int y) {
        // Bit 2 negates x, bit 1 negates y, and bit 4 swaps the axes after the negations. Example:
        // t 5 takes (1, 2) to (1, -2) and then to (-2, 1), a quarter turn.
        if ((t & 2) != 0) x = -x;
        if ((t & 1) != 0) y = -y;
        return (t & 4) != 0 ? new int[] {y, x} : new int[] {x, y};
    }

    /** A grid of cells drawn with transform t. */
    static int[][] turn(int[][] g, int t) {
        // Cells are moved in centred, doubled coordinates 2c+1-w and 2r+1-h, so the grid centre is
        // the origin and each cell sits on odd integers; (p + len - 1) / 2 turns a point back into
        // an index. Example: in a 2x4 grid, cell r 0 c 3 is (3, -1); t 4 makes it (-1, 3) in a 4x2
        // grid, so row (3+4-1)/2 = 3 and column (-1+2-1)/2 = 0.
        int h = g.length, w = g[0].length;
        int[][] out = (t & 4) != 0 ? new int[w][h] : new int[h][w];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                int[] p = move(t, 2 * c + 1 - w, 2 * r + 1 - h);
                out[(p[1] + out.length - 1) / 2][(p[0] + out[0].length - 1) / 2] = g[r][c];
            }
        }
        return out;
    }

    @Test
    public void piecesTurnAndMirrorAsTheirImagesAreDrawn() throws Exception {
        h = GameHarness.start();
        // buildRotations fills pieceShapes2 with 8 orientations per piece and pieceRotations with
        // the transform each is drawn with.
        h.call("GameCanvas", "buildRotations");
        int[][][] shapes = (int[][][]) h.get("GameCanvas.pieceShapes");
        int[][][][] turned = (int[][][][]) h.get("GameCanvas.pieceShapes2");
        int[] drawn = (int[]) h.get("GameCanvas.pieceRotations");
        assertEquals(8, turned.length);
        for (int o = 0; o < 8; o++) {
            for (int p = 0; p < shapes.length; p++) {
                int[][] cells = turned[o][p];
                // the board cells are the piece image as drawn with pieceRotations[o]
                assertArrayEquals("orientation " + o + " piece " + p, turn(shapes[p], drawn[o]), cells);
                // Odd orientations swap the axes, so their height is the piece's width.
                assertEquals(o % 2 == 1 ? shapes[p][0].length : shapes[p].length, cells.length);
                // key 3 turns a quarter clockwise within 0..3 and within the mirrored 4..7
                assertArrayEquals(turn(cells, 5), turned[o / 4 * 4 + (o + 1) % 4][p]);
            }
        }
        // One concrete case pins the table down: piece 5 in orientation 4 must be exactly this 2x4
        // grid.
        assertArrayEquals(new int[][] {{0, 0, 1, 1}, {1, 1, 1, 0}}, turned[4][5]);
    }

    @Test
    public void boardsMatchSolutionsAsLaidFlippedOrTurned() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        h.call("GameCanvas", "applyReward", new Class[] {int.class, int.class}, new Object[] {new Integer(1), new Integer(0)});
        // menuCount is set to 1 so that FIRE on the main menu opens screen 70.
        h.set("GameCanvas.menuCount", new Integer(1));
        h.press(GameHarness.FIRE);
        h.waitForScreen(70, 10000);
        h.press(GameHarness.SOFT_LEFT);
        h.waitForScreen(71, 10000);
        int[][] sols = (int[][]) h.get("Texts.puzzleSolutions");
        // solved is the array SaveData holds, so the final assert sees every update the checks
        // made.
        boolean[] solved = (boolean[]) h.get("SaveData.puzzleSolved");

        // Box 2: a new answer, saved; box 3: the same as saved answer duplicateIndex + 1.
        assertEquals("solution 2 upside down", 2, check(sols[2], true, false));
        assertTrue(solved[2]);
        assertEquals(2, h.getInt("SaveData.puzzleCount"));
        // Answers are numbered in save order: solution 0 from the reward, then 2, 3 and 4. A
        // repeat of solution 0 gives duplicateIndex 0, of 2 gives 1, and of 3 gives 2.
        assertEquals("solution 0 turned", 3, check(sols[0], true, true));
        assertEquals(0, h.getInt("GameCanvas.duplicateIndex"));
        assertEquals("answer 2 upside down", 3, check(sols[2], false, false));
        assertEquals(1, h.getInt("GameCanvas.duplicateIndex"));
        assertEquals("answer 2 mirrored", 3, check(sols[2], true, true));
        assertEquals(1, h.getInt("GameCanvas.duplicateIndex"));
        // Solutions 3 and 4 are new, so puzzleCount goes from 2 to 4 and puzzleSolved ends with
        // entries 0, 2, 3 and 4 set.
        assertEquals("solution 3 mirrored", 2, check(sols[3], false, true));
        assertEquals("solution 4 turned", 2, check(sols[4], true, true));
        assertEquals("answer 3 as laid", 3, check(sols[3], false, true));
        assertEquals(2, h.getInt("GameCanvas.duplicateIndex"));
        assertEquals(4, h.getInt("SaveData.puzzleCount"));
        assertArrayEquals(new boolean[] {true, false, true, true, true, false}, solved);
    }

    /** Lays the solution's board, flipped as asked, and returns the box shown on finishing it. */
    private int check(int[] sol, boolean upsideDown, boolean mirrored) throws Exception {
        // The board array is written in place: upsideDown reverses the 5 rows and mirrored
        // reverses the 8 columns of the 40-cell solution.
        int[][] board = (int[][]) h.get("GameCanvas.board");
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 8; c++) {
                board[upsideDown ? 4 - r : r][mirrored ? 7 - c : c] = sol[r * 8 + c];
            }
        }
        // hintCount starts at 1, so the 2 or 3 read back shows which box FIRE opened.
        h.set("GameCanvas.hintCount", new Integer(1));
        h.press(GameHarness.FIRE);
        return h.getInt("GameCanvas.hintCount");
    }

    @Test
    public void banksLoadActorsAndKeysTransformAsDrawn() throws Exception {
        h = GameHarness.start();
        h.waitForScreen(1, 20000);
        // load is static, so call is given the Class and invokes it with no receiver.
        Object bank = call(h.cls("AnimationBank"), "load", new Object[] {"/game.bin", Boolean.TRUE});
        Object[] actors = (Object[]) field(bank, "actors");
        assertEquals(93, actors.length);
        // With a list, only the named actors 4 and 90 are read, so 3 and 89 stay empty.
        call(bank, "loadActorData", new Object[] {new int[] {4, 90}});
        // actors left out are skipped by their stored size, so actor 90 reads its own data
        assertNull(actors[3]);
        assertNull(actors[89]);
        short[][] frames = (short[][]) field(actors[90], "actionFrames");
        assertEquals(48, frames.length);
        // The last of actor 90's 48 frames and its first key group are checked against fixed
        // values from /game.bin.
        assertArrayEquals(new short[] {0, 0, 10}, frames[47]);
        assertArrayEquals(new short[] {90, 0, 0, 0}, ((short[][]) field(actors[90], "keyGroups"))[0]);
        Object first = actors[4];
        // A null list loads every actor, up to 92, while actor 4 keeps the object loaded before.
        call(bank, "loadActorData", new Object[] {null});
        assertSame("a loaded actor is kept", first, actors[4]);
        assertNotNull(actors[92]);

        // transFlags[a][b] is a followed by b, as drawKeyFrame moves key positions
        byte[][] flags = (byte[][]) h.get("Drawable.transFlags");
        for (int a = 0; a < 8; a++) {
            for (int b = 0; b < 8; b++) {
                // One point checks each pair: (1, 2) moved by a and then by b must equal (1, 2)
                // moved by transFlags[a][b]. Its coordinates differ and are nonzero, so every swap
                // and sign change shows.
                int[] p = move(a, 1, 2);
                assertArrayEquals(a + " then " + b, move(b, p[0], p[1]), move(flags[a][b], 1, 2));
            }
        }

        // A red 20x14 key 10 px right of the anchor, drawn as is, mirrored, and turned (frame 1)
        Object mesh = mesh(new short[] {0, 10, 0, 0}, new short[][] {{0, 0, 1, 0, 5, 1}});
        // Points 15 px from the anchor are sampled: to the right when drawn as is, to the left
        // when mirrored, below when turned, and the opposite side stays black.
        assertEquals(0xff0000, drawn(bank, mesh, 0, false, 65, 50));
        assertEquals(0, drawn(bank, mesh, 0, false, 45, 50));
        assertEquals(0xff0000, drawn(bank, mesh, 0, true, 35, 50));
        assertEquals(0xff0000, drawn(bank, mesh, 1, false, 50, 65));
        assertEquals(0, drawn(bank, mesh, 1, false, 50, 45));
        // any of the 8 palette slots draws, also one past the bank's image count
        int palette = ((Object[]) field(bank, "images")).length;
        assertEquals(0xff0000, drawn(bank, mesh, 0, false, palette, 65, 50));
    }

    private int drawn(Object bank, Object mesh, int frame, boolean left, int x, int y) throws Exception {
        return drawn(bank, mesh, frame, left, 0, x, y);
    }

    /** The colour at (x, y) after drawing the frame, as actor 0, with its anchor at (50, 50). */
    private int drawn(Object bank, Object mesh, int frame, boolean left, int palette, int x, int y) throws Exception {
        Image image = Image.createImage(100, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        // The black fill makes any undrawn pixel read 0.
        g.fillRect(0, 0, 100, 100);
        ((Object[]) field(bank, "actors"))[0] = mesh;
        // clipInfo is swapped for a one-entry table, so the result does not depend on the file's
        // own clip data.
        bank.getClass().getField("clipInfo").set(bank, new short[][] {{6666, 0xff, 0, 20, 14}});
        call(bank, "drawActor", new Object[] {g, new Integer(0), new Integer(0), new Integer(frame), new Integer(50),
                new Integer(50), Boolean.valueOf(left), new Integer(palette)});
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, and the mask drops alpha so results compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** An actor with one key group and the given frames (group, transform, ticks per frame). */
    private Object mesh(short[] keys, short[][] frames) throws Exception {
        // create is found by name and argument count, so all six arguments are passed, with the
        // unused ones empty or null.
        return call(h.cls("MeshData"), "create",
                new Object[] {new short[][] {keys}, frames, new short[0], null, null, new short[][] {{}}});
    }

    @Test
    public void animationsHoldTheirLastFrameAndKeepARunningAction() throws Exception {
        h = GameHarness.start();
        h.waitForScreen(1, 20000);
        Object bank = call(h.cls("AnimationBank"), "load", new Object[] {"/game.bin", Boolean.TRUE});
        // actor 0: action 0 shows frames for 1, 2 and 0 (= 1) ticks; action 1 has two frames
        ((Object[]) field(bank, "actors"))[0] = mesh(new short[0], new short[][] {{0, 0, 1, 0, 0, 2, 0, 0, 0}, {0, 0, 1, 0, 0, 1}});
        // The first public constructor is taken and given (bank, actor 0, false).
        Object anim = h.cls("Animation").getConstructors()[0].newInstance(new Object[] {bank, new Integer(0), Boolean.FALSE});

        boolean[] ends = new boolean[6];
        int[] seen = new int[6];
        // Worked timing: frames last 1, 2 and 1 ticks. The first advance already finishes frame 0,
        // so the reads go 1, 1, 2 and then hold 2, with the end reported from the fourth advance
        // on.
        for (int i = 0; i < 6; i++) {
            ends[i] = advance(anim, false);
            seen[i] = get(anim, "getFrame");
        }
        assertArrayEquals(new int[] {1, 1, 2, 2, 2, 2}, seen);
        assertArrayEquals(new boolean[] {false, false, false, true, true, true}, ends);
        // With loop true, an ended action goes back to frame 0 and does not report an end.
        assertFalse("looping starts again", advance(anim, true));
        assertEquals(0, get(anim, "getFrame"));
        // One looping advance reaches frame 1. changeAction(0) then keeps it, while setAction(0)
        // restarts at 0.
        advance(anim, true);
        set(anim, "changeAction", 0);
        assertEquals("the same action keeps playing", 1, get(anim, "getFrame"));
        set(anim, "setAction", 0);
        assertEquals(0, get(anim, "getFrame"));
        advance(anim, true);
        set(anim, "changeAction", 1);
        assertEquals(1, get(anim, "getAction"));
        assertEquals(0, get(anim, "getFrame"));
        assertEquals(2, get(anim, "getFrameCount"));
        set(anim, "setAction", 5);
        assertEquals(0, get(anim, "getFrameCount"));
        assertTrue("an action with no frames has ended", advance(anim, false));
    }

    private static boolean advance(Object anim, boolean loop) throws Exception {
        return ((Boolean) call(anim, "advance", new Object[] {Boolean.valueOf(loop)})).booleanValue();
    }

    private static int get(Object anim, String name) throws Exception {
        return ((Integer) call(anim, name, new Object[0])).intValue();
    }

    private static void set(Object anim, String name, int value) throws Exception {
        call(anim, name, new Object[] {new Integer(value)});
    }

    private static Object field(Object o, String name) throws Exception {
        return o.getClass().getField(name).get(o);
    }

    /** Calls o's public method of that name and argument count (a static one when o is a Class). */
    private static Object call(Object o, String name, Object[] args) throws Exception {
        // Only the name and argument count are compared, so the first match in getMethods order is
        // invoked, with a null receiver for a Class.
        Method[] all = (o instanceof Class ? (Class) o : o.getClass()).getMethods();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().equals(name) && all[i].getParameterTypes().length == args.length) {
                return all[i].invoke(o instanceof Class ? null : o, args);
            }
        }
        // Reached only when no public method matches, which turns a renamed method into a test
        // failure.
        throw new AssertionError("no method " + name);
    }
}
