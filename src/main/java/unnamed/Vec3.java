/*
 * Three-component integer vector with arithmetic and in-place transforms. minus and cross return
 * the one static scratch vector, so each result is overwritten by the next such call and must be
 * copied to keep. translate, translateBy, scaleBy and the rotations fill a shared TrigMath matrix
 * and apply it at once.
 */
package unnamed;

public class Vec3
{

    public long posX;
    public long posY;
    public long posZ;
    /**
     * Static, so every vector shares them; they keep the last applyMatrix sums before the shift.
     */
    public static long resultX;
    public static long resultY;
    public static long resultZ;
    public static final Vec3 scratch = new Vec3();

    public Vec3()
    {
    }

    public Vec3(long x, long y, long z)
    {
        set(x, y, z);
    }

    public Vec3(Vec3 source)
    {
        set(source.posX, source.posY, source.posZ);
    }

    public void set(long x, long y, long z)
    {
        posX = x;
        posY = y;
        posZ = z;
    }

    public void copyFrom(Vec3 source)
    {
        posX = source.posX;
        posY = source.posY;
        posZ = source.posZ;
    }

    public Vec3 minus(Vec3 other)
    {
        scratch.set(posX - other.posX, posY - other.posY, posZ - other.posZ);
        return scratch;
    }

    public long dot(Vec3 other)
    {
        return posX * other.posX + posY * other.posY + posZ * other.posZ;
    }

    public Vec3 cross(Vec3 other)
    {
        scratch.set(posY * other.posZ - posZ * other.posY, posZ * other.posX - posX * other.posZ, posX * other.posY - posY * other.posX);
        return scratch;
    }

    public void translate(long dx, long dy, long dz)
    {
        TrigMath.setTranslation(dx, dy, dz);
        applyMatrix(TrigMath.translationMatrix);
    }


    public void translateBy(Vec3 offset)
    {
        TrigMath.setTranslation(offset.posX, offset.posY, offset.posZ);
        applyMatrix(TrigMath.translationMatrix);
    }

    public void scaleBy(long scaleX, long scaleY, long scaleZ)
    {
        TrigMath.setScale(scaleX, scaleY, scaleZ);
        applyMatrix(TrigMath.scaleMatrix);
    }

    public void rotateX(int angle)
    {
        TrigMath.setRotationX(TrigMath.cos(angle), TrigMath.sin(angle));
        applyMatrix(TrigMath.rotationXMatrix);
    }

    public void rotateY(int angle)
    {
        TrigMath.setRotationY(TrigMath.cos(angle), TrigMath.sin(angle));
        applyMatrix(TrigMath.rotationYMatrix);
    }

    /**
     * Integer square root of the squared length, rounded down. Example: (3,4,0) gives 5.
     */
    public long length()
    {
        return TrigMath.sqrtFixed(posX * posX + posY * posY + posZ * posZ);
    }

    public long lengthSquared()
    {
        return posX * posX + posY * posY + posZ * posZ;
    }

    /**
     * Goes through minus, so it overwrites any result that minus or cross returned earlier.
     */
    public long distance(Vec3 other)
    {
        return minus(other).length();
    }

    public long distanceSquared(Vec3 other)
    {
        return minus(other).lengthSquared();
    }

    /**
     * Multiplies the 16.16 matrix by (x,y,z,1) and shifts right 16. The arithmetic shift rounds
     * negative values down, so -1.5 becomes -2.
     */
    private void applyMatrix(long[][] matrix)
    {
        resultX = matrix[0][0] * posX + matrix[0][1] * posY + matrix[0][2] * posZ + matrix[0][3] * 1L;
        resultY = matrix[1][0] * posX + matrix[1][1] * posY + matrix[1][2] * posZ + matrix[1][3] * 1L;
        resultZ = matrix[2][0] * posX + matrix[2][1] * posY + matrix[2][2] * posZ + matrix[2][3] * 1L;
        posX = resultX >> 16;
        posY = resultY >> 16;
        posZ = resultZ >> 16;
    }
}
