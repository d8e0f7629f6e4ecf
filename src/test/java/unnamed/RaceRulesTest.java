/*
 * Checks race rules by reaching into a live race and the game classes through reflection rather
 * than through play. The first test pauses a stage 0 race, writes laps, gates and finish flags
 * into the six racers, and calls updateRanks and then the private checkFinish to check the places
 * and the win against the stage goal. The second test calls the fixed-point trig, vector,
 * gate-crossing and near-plane clipping code directly with chosen values. The third feeds stage 0
 * a copy of its track file with one object's kind altered, then checks that the race still loads
 * and starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** Rules the race rests on: places, the finish, and the fixed-point maths of the track. */
public class RaceRulesTest {

    GameHarness h;

    @After
    public void stop() throws Exception {
        if (h != null) h.stop();
    }

    @Test
    public void placesFollowLapsAndGatesAndTheStageGoalDecidesTheWin() throws Exception {
        h = GameHarness.start();
        h.toMainMenu();
        StageRaceTest race = new StageRaceTest();
        race.h = h;
        race.toRace(0);
        // SOFT_RIGHT pauses the race, so no race frame runs between writing the racers' fields and
        // the calls below.
        h.press(GameHarness.SOFT_RIGHT);
        assertTrue("paused: the race stands still", h.getBool("GameCanvas.paused"));
        Object track = h.get("GameCanvas.raceTrack");
        Object[] players = (Object[]) StageRaceTest.get(track, "players");
        Object me = StageRaceTest.get(track, "humanPlayer");
        // lap, next gate, finished (-1) or not, and the place each must get
        int[][] racers = {{2, 0, -1, 0}, {2, 3, 0, 2}, {1, 19, 0, 3}, {2, 10, 0, 1}, {0, 5, 0, 5}, {1, 2, 0, 4}};
        for (int i = 0; i < players.length; i++) {
            set(players[i], "lapIndex", racers[i][0]);
            set(players[i], "nextLane", racers[i][1]);
            // Unfinished racers are given rank 9 first, so each expected place must come from
            // updateRanks. The finished racer keeps 0.
            players[i].getClass().getField("finished").setBoolean(players[i], racers[i][2] == -1);
            set(players[i], "rank", racers[i][2] == -1 ? 0 : 9);
        }
        track.getClass().getMethod("updateRanks").invoke(track);
        for (int i = 0; i < players.length; i++) {
            assertEquals("racer " + i, racers[i][3], StageRaceTest.getInt(players[i], "rank"));
        }

        // checkFinish is private, so it is fetched with getDeclaredMethod and made accessible.
        Method finish = track.getClass().getDeclaredMethod("checkFinish");
        finish.setAccessible(true);
        // stageGoals[0] is the last winning place for stage 0, counted from 1, while rank counts
        // from 0. So rank goal - 1 gives finishPlace goal and a win, and rank goal gives a loss.
        int goal = ((int[]) h.get("Texts.stageGoals"))[0];
        me.getClass().getField("finished").setBoolean(me, true);
        set(me, "bestTime", 321);
        set(me, "rank", goal - 1);
        finish.invoke(track);
        assertTrue("the last winning place", h.getBool("GameCanvas.raceWon"));
        assertEquals(goal, h.getInt("GameCanvas.finishPlace"));
        assertEquals(321, h.getInt("GameCanvas.raceBestTime"));
        // frameCount 3 is the value the other tests wait for as the finish.
        assertEquals(3, h.getInt("GameCanvas.frameCount"));
        set(me, "rank", goal);
        finish.invoke(track);
        assertFalse("one place too far back", h.getBool("GameCanvas.raceWon"));
    }

    @Test
    public void fixedPointMaths() throws Exception {
        h = GameHarness.start();
        Class trig = h.cls("TrigMath");
        // the sine table: sin(degree) * 65536
        assertEquals(32768, call(trig, "sin", 30), 1);
        assertEquals(65536, call(trig, "sin", 90));
        assertEquals(-32768, call(trig, "sin", -30), 1);
        assertEquals(-65536, call(trig, "cos", 180));
        // normalizeAngle brings -30 to 330. angleDifference goes the short way round: 350 to 10 is
        // 20, not 340.
        assertEquals(330, call(trig, "normalizeAngle", -30));
        assertEquals(20, ((Integer) trig.getMethod("angleDifference", int.class, int.class).invoke(null, 350, 10)).intValue());
        // sqrtFixed acts here as an integer square root of a long: 144 gives 12 and 2^40 gives
        // 2^20.
        assertEquals(12L, ((Long) trig.getMethod("sqrtFixed", long.class).invoke(null, 144L)).longValue());
        assertEquals(1L << 20, ((Long) trig.getMethod("sqrtFixed", long.class).invoke(null, 1L << 40)).longValue());
        // headings, to the whole degree that the search settles on: 0 is straight on (-z), turning
        // left counts up
        assertEquals(0, heading(0, -100));
        assertEquals(90, heading(-100, 0), 1);
        assertEquals(180, heading(0, 100));
        assertEquals(270, heading(100, 0), 1);
        assertEquals(45, heading(-100, -100), 1);
        // A point a thousand times farther along the same diagonal must still give 45.
        assertEquals("far away", 45, heading(-100000, -100000), 1);
        // A zero vector has no heading and gives -1.
        assertEquals(-1, heading(0, 0));

        // a vector turned back by its own heading points straight on, its length kept
        Class vec = h.cls("Vec3");
        // (3000, 0, -4000) is 5000 long, a 3-4-5 triangle. Turning it by minus its own heading
        // should leave x near 0 and z near -5000, within 100.
        Object v = vec.getConstructor(long.class, long.class, long.class).newInstance(3000L, 0L, -4000L);
        int a = ((Integer) trig.getMethod("angleOfDirection", vec).invoke(null, v)).intValue();
        vec.getMethod("rotateY", int.class).invoke(v, -a);
        assertEquals(0L, ((Long) vec.getField("posX").get(v)).longValue(), 100);
        assertEquals(-5000L, ((Long) vec.getField("posZ").get(v)).longValue(), 100);

        // a gate is passed when the car and its next step lie on both sides of it
        Class pair = h.cls("LongPair");
        // crossesLine takes the car's point, its next point and the gate's two ends. Here the gate
        // runs from (-10, 0) to (10, 0).
        Method side = trig.getMethod("crossesLine", pair, pair, pair, pair);
        Object left = point(pair, -10, 0), right = point(pair, 10, 0);
        // (0, -1) to (0, 1) straddles the gate, a start exactly on the gate counts, and (0, 1) to
        // (0, 2) stays on one side.
        assertTrue(((Boolean) side.invoke(null, point(pair, 0, -1), point(pair, 0, 1), left, right)).booleanValue());
        assertTrue("on the line", ((Boolean) side.invoke(null, point(pair, 0, 0), point(pair, 0, 1), left, right)).booleanValue());
        assertFalse(((Boolean) side.invoke(null, point(pair, 0, 1), point(pair, 0, 2), left, right)).booleanValue());

        // a triangle with one corner behind the near plane is kept as the two triangles in front
        Class meshClass = h.cls("Mesh");
        Object camera = h.cls("MeshRenderer").getConstructor(int.class).newInstance(8);
        Object mesh = meshClass.getConstructor(int.class, int.class, int.class).newInstance(3, 0, 0xff);
        // Two corners sit at z -1000 and one at z 0. Clipping at the near plane, -focalLength,
        // must give two triangles, and every corner of each must lie at or in front of that plane.
        long[][] corners = {{0, 0, -1000}, {100, 0, -1000}, {0, 100, 0}};
        for (int i = 0; i < 3; i++) {
            // Mesh.items holds the triangle's three Vec3 corners, which are set in place.
            vec.getMethod("set", long.class, long.class, long.class).invoke(((Object[]) meshClass.getField("items").get(mesh))[i],
                    corners[i][0], corners[i][1], corners[i][2]);
        }
        camera.getClass().getMethod("clipAndAddMesh", meshClass).invoke(camera, mesh);
        assertEquals(2, camera.getClass().getField("meshCount").getInt(camera));
        long near = -h.getInt("MeshRenderer.focalLength");
        for (int m = 0; m < 2; m++) {
            Object kept = ((Object[]) camera.getClass().getField("meshes").get(camera))[m];
            for (Object corner : (Object[]) meshClass.getField("items").get(kept)) {
                // the cut lies on the plane, give or take the fixed-point rounding
                assertTrue("in front of the near plane", ((Long) vec.getField("posZ").get(corner)).longValue() <= near + 8);
            }
        }
    }

    @Test
    public void anObjectOfUnknownKindIsLeftOffTheTrack() throws Exception {
        // track 0 with the kind of the first item box (segment 3, first record) unknown
        File track = new File(getClass().getResource("/res/track/track0.bin").toURI());
        byte[] bytes = Files.readAllBytes(track.toPath());
        bytes[2 + 3 * 9 + 8 + 1 + 8] = 9;
        // The altered copy is written next to track0.bin as unknown.bin, and trackFiles[0] is then
        // pointed at that name so that stage 0 loads the copy.
        File file = new File(track.getParentFile(), "unknown.bin");
        Files.write(file.toPath(), bytes);
        try {
            h = GameHarness.start();
            h.toMainMenu();
            ((String[]) h.get("Texts.trackFiles"))[0] = "unknown";
            StageRaceTest race = new StageRaceTest();
            race.h = h;
            race.toRace(0);
            Object segment = ((Object[]) StageRaceTest.get(h.get("GameCanvas.raceTrack"), "segments"))[3];
            Object[] objects = (Object[]) segment.getClass().getMethod("getObjects").invoke(segment);
            // With the altered box dropped, segment 3 still holds its other three objects.
            assertEquals("two item boxes and the road", 3, objects.length);
            h.frameWith(GameHarness.UP);
            // The race must still reach its start, a gameState above 70, just as an unaltered race
            // does in StageRaceTest.
            h.waitFor("the start", 20000, () -> h.getInt("GameCanvas.gameState") > 70);
        } finally {
            // The copy is deleted in finally, so a failed run leaves no extra track file behind.
            file.delete();
        }
    }

    static void set(Object o, String field, int value) throws Exception {
        // getField finds only public fields, inherited ones included.
        o.getClass().getField(field).setInt(o, value);
    }

    int heading(long x, long z) throws Exception {
        // z is negated before angleOfVector, so straight on is -z in heading's terms. heading(0,
        // -100) asks for the vector (0, 100) and gives 0.
        return ((Integer) h.cls("TrigMath").getMethod("angleOfVector", long.class, long.class).invoke(null, x, -z)).intValue();
    }

    static int call(Class c, String method, int arg) throws Exception {
        // Calls a public static method that takes one int and returns an Integer.
        return ((Integer) c.getMethod(method, int.class).invoke(null, arg)).intValue();
    }

    static Object point(Class pair, long major, long minor) throws Exception {
        // newInstance needs LongPair's public no-argument constructor; setValues then fills both
        // parts.
        Object p = pair.newInstance();
        pair.getMethod("setValues", long.class, long.class).invoke(p, major, minor);
        return p;
    }
}
