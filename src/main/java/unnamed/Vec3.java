package unnamed;

/**
 * Mutable 3D vector in whole units. minus and cross return the single shared scratch instance, so
 * a result is valid only until the next such call and must be copied to be kept.
 */
public class Vec3
{

    public long posX;
    public long posY;
    public long posZ;
    /**
     * Temporaries for applyMatrix, shared by all instances.
     */
    public static long resultX;
    public static long resultY;
    public static long resultZ;
    public static final Vec3 scratch = new Vec3();

    public Vec3()
    {
    }

    public Vec3(long long1, long long2, long long3)
    {
        set(long1, long2, long3);
    }

    public Vec3(Vec3 vec3)
    {
        set(vec3.posX, vec3.posY, vec3.posZ);
    }

    public void set(long long1, long long2, long long3)
    {
        posX = long1;
        posY = long2;
        posZ = long3;
    }

    public void copyFrom(Vec3 vec3)
    {
        posX = vec3.posX;
        posY = vec3.posY;
        posZ = vec3.posZ;
    }

    /**
     * Returns the shared scratch vector, not a new one; chaining two minus calls in one expression
     * makes both operands the same object.
     */
    public Vec3 minus(Vec3 vec3)
    {
        scratch.set(posX - vec3.posX, posY - vec3.posY, posZ - vec3.posZ);
        return scratch;
    }

    public long dot(Vec3 vec3)
    {
        return posX * vec3.posX + posY * vec3.posY + posZ * vec3.posZ;
    }

    public Vec3 cross(Vec3 vec3)
    {
        scratch.set(posY * vec3.posZ - posZ * vec3.posY, posZ * vec3.posX - posX * vec3.posZ, posX * vec3.posY - posY * vec3.posX);
        return scratch;
    }

    public void translate(long long1, long long2, long long3)
    {
        TrigMath.setTranslation(long1, long2, long3);
        // The shared translation matrix is rebuilt on every call, so the values must be set
        // immediately before it is applied.
        applyMatrix(TrigMath.translationMatrix);
    }


    public void translateBy(Vec3 offset)
    {
        TrigMath.setTranslation(offset.posX, offset.posY, offset.posZ);
        applyMatrix(TrigMath.translationMatrix);
    }

    public void scaleBy(long long1, long long2, long long3)
    {
        TrigMath.setScale(long1, long2, long3);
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
     * The components are squared before the root, so coordinates beyond about 2^31 overflow.
     */
    public long length()
    {
        return TrigMath.sqrtFixed(posX * posX + posY * posY + posZ * posZ);
    }

    public long lengthSquared()
    {
        return posX * posX + posY * posY + posZ * posZ;
    }

    public long distance(Vec3 vec3)
    {
        return minus(vec3).length();
    }

    public long distanceSquared(Vec3 vec3)
    {
        return minus(vec3).lengthSquared();
    }

    /**
     * Multiplies by a 16.16 matrix with implicit w = 1, then shifts down by 16 to return to whole
     * units. Results round toward negative infinity.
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
