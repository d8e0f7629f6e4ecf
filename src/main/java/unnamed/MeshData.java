/*
 * Holds six short arrays as one record. Instances come only from create, which refuses one when
 * keyGroups or actionFrames is null, and clear drops every array reference except cornerKeys.
 */
package unnamed;

public class MeshData
{
    public short keyGroups[][];
    public short cornerKeys[][];
    public short actionFrames[][];
    public short indices[];
    public short subgroups[][];
    public short markers[][];

    /**
     * Private, so every instance passes create's null check first.
     */
    private MeshData(short[][] keyGroups, short[][] actionFrames, short[] indices, short[][] subgroups, short[][] markers, short[][] cornerKeys)
    {
        this.keyGroups = null;
        this.cornerKeys = null;
        this.actionFrames = null;
        this.indices = null;
        this.subgroups = null;
        this.markers = null;
        // The arrays are stored as passed, so later changes by the caller show through the public
        // fields.
        this.keyGroups = keyGroups;
        this.actionFrames = actionFrames;
        this.indices = indices;
        this.subgroups = subgroups;
        this.markers = markers;
        this.cornerKeys = cornerKeys;
    }

    /**
     * Returns null unless both keyGroups and actionFrames are present; the other arrays may be null.
     */
    public static MeshData create(short[][] keyGroups, short[][] actionFrames, short[] indices, short[][] subgroups, short[][] markers, short[][] cornerKeys)
    {
        if(keyGroups == null || actionFrames == null)
        {
            return null;
        } else
        {
            return new MeshData(keyGroups, actionFrames, indices, subgroups, markers, cornerKeys);
        }
    }

    /**
     * cornerKeys is left set.
     */
    public void clear()
    {
        keyGroups = null;
        actionFrames = null;
        indices = null;
        subgroups = null;
        markers = null;
    }
}
