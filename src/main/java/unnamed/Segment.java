package unnamed;

/**
 * One gate of the closed track and the stretch of road from it to the next gate. The road and
 * the two walls are the meshes of a surface object, which getObjects hands out with the track
 * objects.
 */
public class Segment {
    public Vec3 center;
    public Vec3 leftEdge;
    public Vec3 rightEdge;
    /** Track objects plus the surface. It is replaced, never changed in place. */
    private GameObject[] objects;
    private GameObject surface;

    /**
     * edge is the left end of the gate (seen in the direction of the next gate); the right end
     * mirrors it through center.
     */
    public Segment(Vec3 edge, Vec3 center) {
        this.center = center;
        leftEdge = edge;
        // The right end is 2 * center - edge; center (10, 0, 0) and edge (4, 0, 2) give (16, 0,
        // -2).
        rightEdge = new Vec3(center.posX * 2 - edge.posX, center.posY * 2 - edge.posY,
                center.posZ * 2 - edge.posZ);
        surface = new GameObject(0, -1);
        // Slot 0 is the road, 1 the left wall, 2 the right wall; each stays null until setRoad or
        // setWall fills it.
        surface.parts = new Mesh[3];
        objects = new GameObject[] {surface};
    }

    /**
     * The road quad up to the next gate, wound to face up.
     */
    public void setRoad(Vec3 nextLeft, Vec3 nextRight, int colour) {
        Mesh road = new Mesh(4, -1, colour);
        road.items[0].copyFrom(leftEdge);
        road.items[1].copyFrom(rightEdge);
        road.items[2].copyFrom(nextRight);
        road.items[3].copyFrom(nextLeft);
        surface.parts[0] = road;
    }

    /**
     * The left and right wall quads up to the next gate, from height bottom to top, each wound to
     * face the road.
     */
    public void setWall(Vec3 nextLeft, Vec3 nextRight, int bottom, int top, int leftColour, int rightColour) {
        Mesh wall = new Mesh(4, -2, leftColour);
        wall.items[0].set(leftEdge.posX, bottom, leftEdge.posZ);
        wall.items[1].set(nextLeft.posX, bottom, nextLeft.posZ);
        wall.items[2].set(nextLeft.posX, top, nextLeft.posZ);
        wall.items[3].set(leftEdge.posX, top, leftEdge.posZ);
        surface.parts[1] = wall;

        wall = new Mesh(4, -2, rightColour);
        wall.items[0].set(nextRight.posX, bottom, nextRight.posZ);
        wall.items[1].set(rightEdge.posX, bottom, rightEdge.posZ);
        wall.items[2].set(rightEdge.posX, top, rightEdge.posZ);
        wall.items[3].set(nextRight.posX, top, nextRight.posZ);
        surface.parts[2] = wall;
    }

    public GameObject[] getObjects() {
        return objects;
    }

    /**
     * Sets the track objects; the surface is kept.
     */
    public void setObjects(GameObject[] list) {
        // The surface goes last: two objects give an array of 3 with the surface at [2].
        GameObject[] all = new GameObject[list.length + 1];
        System.arraycopy(list, 0, all, 0, list.length);
        all[list.length] = surface;
        objects = all;
    }

    public void addObject(GameObject object) {
        // Appends after the surface, so the surface is last only until the first add. The new
        // array leaves earlier results of getObjects unchanged.
        GameObject[] all = new GameObject[objects.length + 1];
        System.arraycopy(objects, 0, all, 0, objects.length);
        all[objects.length] = object;
        objects = all;
    }

    /**
     * Builds a new array without object, so an array got earlier from getObjects is unchanged.
     */
    public void removeObject(GameObject object) {
        // Compares by reference and drops every occurrence. The first pass sizes the new array;
        // the second fills it.
        int count = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != object) {
                count++;
            }
        }
        GameObject[] all = new GameObject[count];
        count = 0;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != object) {
                all[count++] = objects[i];
            }
        }
        objects = all;
    }

    public void release() {
        for (int i = 0; i < objects.length; i++) {
            // This also disposes the surface, which needs all three parts set.
            objects[i].dispose();
        }
        objects = null;
        surface = null;
        center = null;
        leftEdge = null;
        rightEdge = null;
    }
}
