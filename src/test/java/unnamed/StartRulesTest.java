/*
 * Checks the canvas screen stack, key edge masks, wrapText and the save records of a running game
 * by calling private canvas methods through reflection and reading fields by "Class.field" names
 * through GameHarness. Each test starts the harness and keeps it in h so the @After method can
 * stop it even when an assertion fails. Stack and key tests stop the harness before calling, so
 * the assertions see only their own direct calls. The save test snapshots the public static fields
 * of SaveData as text and compares that snapshot across save, reset and load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.After;
import org.junit.Test;

/**
 * Rules the start and menu screens rest on: the screen stack, key edges, wrapText and the save
 * records. Stack and key rules run on the canvas after its loop has stopped, so no frame races them.
 */
public class StartRulesTest {

    private GameHarness h;

    @After
    public void stop() throws Exception {
        if (h != null) {
            h.stop();
        }
    }

    /**
     * getDeclaredMethod searches only the canvas's own runtime class, and setAccessible opens
     * private methods. A failure inside the called method arrives wrapped in
     * InvocationTargetException.
     */
    private Object canvas(String name, Class[] types, Object[] args) throws Exception {
        Method m = h.canvas.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(h.canvas, args);
    }

    private void screenCall(String name, int screen) throws Exception {
        canvas(name, new Class[] {int.class}, new Object[] {new Integer(screen)});
    }

    private void pop(boolean enter) throws Exception {
        canvas("pop", new Class[] {boolean.class}, new Object[] {Boolean.valueOf(enter)});
    }

    private int top() throws Exception {
        return h.screen();
    }

    @Test
    public void screenStack() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        h.stop();
        screenCall("push", 40);
        screenCall("push", 75);
        screenCall("push", 41);
        screenCall("push", 80);
        // levelIndex is the index of the top entry with the root at 0, so four pushes give 4 and
        // the stack holds five entries.
        assertEquals(4, h.getInt("GameCanvas.levelIndex"));
        // 7 is a marker: if the refused push of 60 had entered that screen, communityPage would
        // have changed.
        h.set("GameCanvas.communityPage", new Integer(7));
        screenCall("push", 60);
        assertEquals("a fifth push is ignored", 4, h.getInt("GameCanvas.levelIndex"));
        assertEquals(80, top());
        assertEquals("nor entered", 7, h.getInt("GameCanvas.communityPage"));
        // The stack is not bare here, so setTop changes nothing and buttonStates[0] keeps the
        // root's 10.
        screenCall("setTop", 12);
        assertEquals("setTop only swaps a bare root", 10, h.element("GameCanvas.buttonStates", 0));

        // Markers for screens 41 and 75: if a pop re-entered them, these values would change.
        h.set("GameCanvas.helpIndex", new Integer(3));
        h.set("GameCanvas.rewardsPage", new Integer(1));
        canvas("popQuietly", new Class[0], new Object[0]);
        assertNull("the popped screen is torn down", h.get("GameCanvas.carImages"));
        assertEquals(41, top());
        assertEquals("popQuietly does not re-enter", 3, h.getInt("GameCanvas.helpIndex"));
        pop(false);
        assertEquals(75, top());
        assertEquals(1, h.getInt("GameCanvas.rewardsPage"));
        pop(true);
        assertEquals(40, top());
        assertNotNull("pop(true) re-enters", h.get("GameCanvas.boardSprite"));
        h.set("GameCanvas.menuCount", new Integer(3));
        pop(false);
        assertEquals(0, h.getInt("GameCanvas.levelIndex"));
        assertEquals(3, h.getInt("GameCanvas.menuCount"));
        pop(true);
        assertEquals("the root is never popped", 0, h.getInt("GameCanvas.levelIndex"));
        assertNotNull(h.get("GameCanvas.infoPanel"));

        // Now only the root is left, so setTop replaces it: screen 40 is entered (pageIndex 10)
        // and the main menu's infoPanel is released.
        screenCall("setTop", 40);
        assertEquals(40, top());
        assertEquals(10, h.getInt("GameCanvas.pageIndex"));
        assertNull("the old root is left", h.get("GameCanvas.infoPanel"));
    }

    private void keys(String name, int code) throws Exception {
        canvas(name, new Class[] {int.class}, new Object[] {new Integer(code)});
    }

    /**
     * Runs one updateKeys frame, then checks the edge mask (pressed this frame) and the level mask
     * (still held).
     */
    private void update(int pressed, int down) throws Exception {
        canvas("updateKeys", new Class[0], new Object[0]);
        assertEquals("pressed", pressed, h.getInt("GameCanvas.keysPressed"));
        assertEquals("down", down, h.getInt("GameCanvas.keysDown"));
    }

    @Test
    public void keyEdges() throws Exception {
        h = GameHarness.start();
        h.waitForScreen(1, 20000);
        h.stop();
        // The harness stopped on a hidden or shown state not known here, so hidden is cleared
        // before keys are fed.
        h.set("GameCanvas.hidden", Boolean.FALSE);
        update(0, 0);
        keys("keyPressed", GameHarness.FIRE);
        // FIRE is bit 16. It shows in pressed only on the first frame after the press, while down
        // keeps it until release. After two held frames keyHoldFrames is 2.
        update(16, 16);
        update(0, 16);
        assertEquals(2, h.getInt("GameCanvas.keyHoldFrames"));
        keys("keyPressed", GameHarness.SOFT_LEFT);
        keys("keyPressed", '5');
        // SOFT_LEFT sets bit 32 in pressed only, while '5' sets bit 32768 in both. Pressed lists
        // only the new keys, and down still carries FIRE's 16.
        update(32 | 32768, 16 | 32768);
        update(0, 16 | 32768);
        keys("keyReleased", GameHarness.FIRE);
        keys("keyReleased", '5');
        // Once every key is up, both masks clear and the hold counter goes back to 0.
        update(0, 0);
        assertEquals(0, h.getInt("GameCanvas.keyHoldFrames"));
        // SOFT_RIGHT shows bit 64 in pressed for one frame and never sets down.
        keys("keyPressed", GameHarness.SOFT_RIGHT);
        update(64, 0);
        update(0, 0);
        // A press while hidden leaves both masks at 0.
        h.set("GameCanvas.hidden", Boolean.TRUE);
        keys("keyPressed", GameHarness.UP);
        update(0, 0);
        h.set("GameCanvas.hidden", Boolean.FALSE);
        // A key pressed while shown and released while hidden must still leave down empty.
        keys("keyPressed", GameHarness.UP);
        h.set("GameCanvas.hidden", Boolean.TRUE);
        keys("keyReleased", GameHarness.UP);
        assertEquals("releases count while hidden", 0, h.getInt("GameCanvas.keysDown"));
    }

    private String[] wrap(String[] lines, int width) throws Exception {
        return (String[]) canvas("wrapText", new Class[] {Font.class, String[].class, int.class},
                new Object[] {font(), lines, new Integer(width)});
    }

    private Font font() throws Exception {
        return (Font) h.get("GameCanvas.font");
    }

    @Test
    public void wrapTextRules() throws Exception {
        h = GameHarness.start();
        String text = "一群神秘车手来到了小镇他们要夺走小镇的宝物只有赢得比赛才能阻止他们";
        // Five glyph widths plus one, so five equal-width characters fit under the strict width
        // check.
        int width = font().stringWidth("测") * 5 + 1;
        String[] out = wrap(new String[] {text, "", "短"}, width);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < out.length - 2; i++) {
            assertTrue(out[i], font().stringWidth(out[i]) < width);
            // The text is 33 characters long, so it wraps into six lines of 5 and a last line of
            // 33 % 5 = 3. The empty input and "短" follow as the final two outputs.
            assertEquals("lines are filled", i < out.length - 3 ? 5 : text.length() % 5, out[i].length());
            joined.append(out[i]);
        }
        assertEquals(text, joined.toString());
        assertEquals("an empty text is one empty line", "", out[out.length - 2]);
        assertEquals("短", out[out.length - 1]);

        // Six characters, one over the limit: the comma stays after 五 rather than opening line
        // two.
        out = wrap(new String[] {"一二三四五，六七八九十。"}, width);
        assertEquals("punctuation stays on its line", "一二三四五，", out[0]);
        assertEquals("六七八九十。", out[1]);
        assertEquals(2, out.length);
    }

    /**
     * deepToString compares arrays by content. StringBuffer fields are skipped, so only plain
     * values and arrays enter the snapshot.
     */
    private String saveState() throws Exception {
        StringBuffer b = new StringBuffer();
        Field[] fields = h.cls("SaveData").getFields();
        for (int i = 0; i < fields.length; i++) {
            Object v = fields[i].get(null);
            if (Modifier.isStatic(fields[i].getModifiers()) && !(v instanceof StringBuffer)) {
                b.append(fields[i].getName()).append('=').append(Arrays.deepToString(new Object[] {v}));
            }
        }
        return b.toString();
    }

    @Test
    public void saveRecordLayout() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        // A fresh start has no progress record: progressLevel is -1, car 0 is owned and upgrade
        // slot 4 starts at 3.
        assertEquals("no progress record: no level", -1, h.getInt("SaveData.progressLevel"));
        assertEquals(Boolean.TRUE, h.element("SaveData.carsOwned", 0));
        assertEquals("base stats", 3, ((int[]) h.element("SaveData.upgradeLevels", 4))[0]);
        // Each byte in these values is distinct, and 0x80 and 0xFF have the high bit set. A
        // swapped, shortened or sign-extended field would therefore show up after loading.
        h.set("SaveData.shieldCount", new Integer(0x12345678));
        h.set("SaveData.gold", new Integer(0x00FF80FF));
        h.set("SaveData.tutorialDone", Boolean.TRUE);
        h.setElement("SaveData.bestTimes", 11, new Integer(511));
        h.call("SaveData", "savePlayer");
        // Only the player record was written, so load must put progressLevel back to its default
        // rather than keep this 4.
        h.set("SaveData.progressLevel", new Integer(4));
        h.call("SaveData", "load");
        assertEquals(0x00FF80FF, h.getInt("SaveData.gold"));
        assertEquals("a missing record gives defaults", -1, h.getInt("SaveData.progressLevel"));

        // A negative number and the last slot of each array check sign handling and that the whole
        // length is stored.
        h.set("SaveData.rewardPoints", new Integer(-2));
        h.setElement("SaveData.carsOwned", 8, Boolean.TRUE);
        h.set("SaveData.progressLevel", new Integer(5));
        h.set("SaveData.progressTime", new Integer(11));
        h.setElement("SaveData.stageWon", 11, Boolean.TRUE);
        h.setElement("SaveData.tipShown", 9, Boolean.TRUE);
        Object sms = h.get("SaveData.smsSent");
        java.lang.reflect.Array.setInt(sms, java.lang.reflect.Array.getLength(sms) - 1, 3);
        h.set("SaveData.puzzleCount", new Integer(2));
        ((int[]) h.element("SaveData.puzzleGrid", 1))[66] = 7;
        Object solved = h.get("SaveData.puzzleSolved");
        java.lang.reflect.Array.setBoolean(solved, java.lang.reflect.Array.getLength(solved) - 1, true);
        h.set("SaveData.puzzleCurrent", new Integer(1));
        String saved = saveState();
        String[] parts = {"Player", "Progress", "Sms", "Puzzle"};
        for (int i = 0; i < parts.length; i++) {
            h.call("SaveData", "save" + parts[i]);
        }
        for (int i = 0; i < parts.length; i++) {
            // Every part is reset after all four saves, and the next assertion makes sure the
            // reset changed something. Without it, an unchanged snapshot would pass the round trip
            // with no real save or load.
            h.call("SaveData", "reset" + parts[i]);
        }
        assertFalse(saved.equals(saveState()));
        h.call("SaveData", "load");
        assertEquals("save then load gives the same values", saved, saveState());
    }
}
