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

    private MeshData(short[][] coordsA, short[][] coordsC, short[] indices, short[][] colorsE, short[][] colorsF, short[][] coordsB)
    {
        this.coordsA = null;
        this.coordsB = null;
        this.coordsC = null;
        this.indices = null;
        this.colorsE = null;
        this.colorsF = null;
        this.coordsA = coordsA;
        this.coordsC = coordsC;
        this.indices = indices;
        this.colorsE = colorsE;
        this.colorsF = colorsF;
        this.coordsB = coordsB;
    }

    /**
     * Returns null unless both coordsA and coordsC are present; the other arrays may be null.
     */
    public static MeshData create(short[][] coordsA, short[][] coordsC, short[] indices, short[][] colorsE, short[][] colorsF, short[][] coordsB)
    {
        if(coordsA == null || coordsC == null)
        {
            return null;
        } else
        {
            return new MeshData(coordsA, coordsC, indices, colorsE, colorsF, coordsB);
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
