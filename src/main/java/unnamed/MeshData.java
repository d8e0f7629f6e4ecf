package unnamed;

/**
 * Holds mesh arrays by reference without copying them.
 */
public class MeshData
{
    public short coordsA[][];
    public short coordsB[][];
    public short coordsC[][];
    public short indices[];
    public short colorsE[][];
    public short colorsF[][];

    private MeshData(short[][] keyGroups, short[][] actionFrames, short[] indices, short[][] subgroups, short[][] markers, short[][] cornerKeys)
    {
        this.coordsA = null;
        this.coordsB = null;
        this.coordsC = null;
        this.indices = null;
        this.colorsE = null;
        this.colorsF = null;
        this.coordsA = keyGroups;
        this.coordsC = actionFrames;
        this.indices = indices;
        this.colorsE = subgroups;
        this.colorsF = markers;
        this.coordsB = cornerKeys;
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
     * coordsB is left set.
     */
    public void clear()
    {
        coordsA = null;
        coordsC = null;
        indices = null;
        colorsE = null;
        colorsF = null;
    }
}
