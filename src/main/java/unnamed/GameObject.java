package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A thing on the track: 3D scenery, a billboard sprite (item box, dropped item, decoration) or a
 * car (Racer). Its meshes are built from templates scaled by its size, turned by its angle and
 * moved to its position.
 */
public class GameObject {
    /** Model family: 1, 2, 5, 6 scenery, 101 billboard, 102 car. */
    public int kind;
    /**
     * -1 for a plain mesh, else the billboard code: 51, 52 decoration, 53 item box, 54 dropped
     * item, 100 car.
     */
    public int type;
    public Vec3 position = new Vec3();
    public int angle;
    public int halfWidth;
    public int height;
    public int halfDepth;
    public Mesh[] parts;
    /** Screen box of a billboard, written by MeshRenderer before paint. */
    public int screenX;
    public int screenY;
    public int scale;
    public int width;
    /** 0 when shown and hit-tested; negative values count up to 0 in RaceTrack.update. */
    public int cooldown;
    private Animation billboard;

    public GameObject(int kind, int type) {
        this.kind = kind;
        this.type = type;
    }

    /**
     * Copies pos, so the caller's vector may change afterwards.
     */
    public void init(Vec3 pos, int halfWidth, int height, int halfDepth, int angle) {
        this.position.copyFrom(pos);
        this.halfWidth = halfWidth;
        this.height = height;
        this.halfDepth = halfDepth;
        this.angle = angle;
    }

    /**
     * Builds one mesh per face. Each face lists 3 or 4 indexes into vertices; each vertex is
     * scaled by the size, turned by angle and moved to position, as Racer.updateParts does.
     */
    public void buildMeshes(int[][] vertices, int[][] faces, int[] colours) {
        parts = new Mesh[faces.length];
        for (int i = 0; i < faces.length; i++) {
            // colours needs one entry per face.
            parts[i] = new Mesh(faces[i].length, 0, colours[i]);
            for (int n = 0; n < faces[i].length; n++) {
                int[] v = vertices[faces[i][n]];
                // Scaling and turning come before the move, while the vertex is still relative to
                // the template origin; a later move turns the object about its own base.
                parts[i].items[n].set(v[0], v[1], v[2]);
                parts[i].items[n].scaleBy(halfWidth, height, halfDepth);
                parts[i].items[n].rotateY(angle);
                parts[i].items[n].translateBy(position);
            }
        }
    }

    /**
     * The actor's images must already be loaded (RaceTrack.loadButtons).
     */
    public void loadSprite(AnimationBank bank, int actor) {
        billboard = new Animation(bank, actor, false);
    }

    /**
     * Each size level is an action of the billboard's actor.
     */
    public void selectLevel(int level) {
        billboard.changeAction(level);
    }

    public void paint(Graphics g) {
        // The anchor sits half the scale above screenY; scale 40 puts it 20 pixels up.
        billboard.setPosition(screenX, screenY - scale / 2);
        billboard.paint(g);
    }

    /**
     * Moves the billboard on to its next frame once it has been drawn.
     */
    public void advanceSprite() {
        // Looping, so a billboard never reports an end.
        billboard.advance(true);
    }

    public void dispose() {
        // Every part must be set, or release is called on null.
        for (int i = 0; i < parts.length; i++) {
            parts[i].release();
            parts[i] = null;
        }
        parts = null;
        billboard = null;
    }
}
