/*
 * Fixed-point math for the 3D code, in 16.16 units where 0x10000 is 1. It provides a
 * degree-indexed sine table, shared 4x4 transform matrices, and integer helpers for square roots,
 * angles, line–plane intersection and 2D segment tests. The set* methods write into the static
 * matrices, which Vec3 applies at once, so each matrix holds only the latest call's values.
 * intersectLinePlane returns a static vector that its next call overwrites.
 */
package unnamed;

import java.util.Vector;

public class TrigMath
{
    /**
     * Loaded once from a resource and indexed by whole degrees 0 to 359; angleFromSine compares
     * its entries with ratios scaled by 65536.
     */
    public static final int[] sinTable; // [360]
    public static long[][] translationMatrix; // [4][4]
    public static long[][] scaleMatrix; // [4][4]
    public static long[][] rotationXMatrix; // [4][4]
    public static long[][] rotationYMatrix; // [4][4]
    public static long[][] flattenMatrix; // [4][4]
    static
    {
        sinTable = new int[360];
        GameUtil.readIntsFromResource("/res/sin.bin", 0, sinTable);
        // A 16.16 identity whose last column setTranslation fills.
        translationMatrix = (new long[][] {
            {
                65536L, 0L, 0L, 0L
            }, {
                0L, 0x10000L, 0L, 0L
            }, {
                0L, 0L, 0x10000L, 0L
            }, {
                0L, 0L, 0L, 0x10000L
            }
        });
        // These matrices keep their fixed 1.0 entries; the setters fill in the rest.
        scaleMatrix = (new long[][] {
            {
                0L, 0L, 0L, 0L
            }, {
                0L, 0L, 0L, 0L
            }, {
                0L, 0L, 0L, 0L
            }, {
                0L, 0L, 0L, 0x10000L
            }
        });
        rotationXMatrix = (new long[][] {
            {
                0x10000L, 0L, 0L, 0L
            }, {
                0L, 0L, 0L, 0L
            }, {
                0L, 0L, 0L, 0L
            }, {
                0L, 0L, 0L, 65536L
            }
        });
        rotationYMatrix = (new long[][] {
            {
                0L, 0L, 0L, 0L
            }, {
                0L, 0x10000L, 0L, 0L
            }, {
                0L, 0L, 0L, 0L
            }, {
                0L, 0L, 0L, 65536L
            }
        });
        flattenMatrix = (new long[][] {
            {
                0L, 0L, 0L, 0L
            }, {
                0L, 0L, 0L, 0L
            }, {
                0L, 0L, 0x10000L, 0L
            }, {
                0L, 0L, 0L, 0x10000L
            }
        });
    }
    private static Vec3 scratchVec = new Vec3();
    private static Vector pendingList = null;
    private static byte[] buffer = new byte[6];
    private static Vector queue = null;
    private static int count = 0;
    private static LongPair tmpPointA = new LongPair();
    private static LongPair tmpPointB = new LongPair();
    private static LongPair tmpPointC = new LongPair();
    private static LongPair tmpPointD = new LongPair();

    /**
     * Offsets are shifted left 16 so that they add exactly after applyMatrix's >>16. Example:
     * offset 3 on x = 1 gives (65536·1 + 3·65536)>>16 = 4.
     */
    public static void setTranslation(long long1, long long2, long long3)
    {
        translationMatrix[0][3] = long1 << 16;
        translationMatrix[1][3] = long2 << 16;
        translationMatrix[2][3] = long3 << 16;
    }

    /**
     * Whole-number factors only, since each is shifted into 16.16.
     */
    public static void setScale(long long1, long long2, long long3)
    {
        scaleMatrix[0][0] = long1 << 16;
        scaleMatrix[1][1] = long2 << 16;
        scaleMatrix[2][2] = long3 << 16;
    }

    /**
     * int1 is the cosine and int2 the sine, both 16.16: y' = cos·y − sin·z and z' = sin·y + cos·z.
     */
    public static void setRotationX(int int1, int int2)
    {
        rotationXMatrix[1][1] = int1;
        rotationXMatrix[1][2] = -int2;
        rotationXMatrix[2][1] = int2;
        rotationXMatrix[2][2] = int1;
    }

    /**
     * With int1 the cosine and int2 the sine: x' = cos·x + sin·z and z' = −sin·x + cos·z.
     */
    public static void setRotationY(int int1, int int2)
    {
        rotationYMatrix[0][0] = int1;
        rotationYMatrix[0][2] = int2;
        rotationYMatrix[2][0] = -int2;
        rotationYMatrix[2][2] = int1;
    }

    public static int sin(int int1)
    {
        int1 = normalizeAngle(int1);
        return sinTable[int1];
    }

    /**
     * Reads the table 90 degrees ahead. Example: 300 gives (300+360+90)%360 = 30, the entry for 30
     * degrees.
     */
    public static int cos(int int1)
    {
        int1 = (normalizeAngle(int1) + 360 + 90) % 360;
        return sinTable[int1];
    }

    /**
     * Inverse sine by bisection over -90 to 90; it needs the table to rise over that range. It
     * returns an exact table match, or else the endpoint that the midpoint lands on once the
     * interval is one degree wide. The midpoint never reaches ±90, so results stay within -89 to
     * 89.
     */
    public static int angleFromSine(long long1)
    {
        int int1 = -90;
        int int2 = 90;
        int int3 = 0;
        for(; int3 != int1 && int3 != int2; int3 = (int1 + int2) / 2)
        {
            int int4 = sin(int3);
            if(long1 > (long)int4)
            {
                int1 = int3;
            } else
            if(long1 < (long)int4)
            {
                int2 = int3;
            } else
            {
                return int3;
            }
        }

        return int3;
    }

    /**
     * Bitwise integer square root: it tries one result bit per pass, from bit 60 downward in steps
     * of two. Inputs must be non-negative and below 2^62; e.g. 144 gives 12. A 16.16 argument
     * therefore yields a root in 8.8.
     */
    public static long sqrtFixed(long long1)
    {
        long long2 = 0L;
        long long3 = 0x1000000000000000L;
        while(long3 != 0L) 
        {
            if(long1 >= (long2 | long3))
            {
                long1 -= long2 | long3;
                long2 = (long2 >>= 1) | long3;
            } else
            {
                long2 >>= 1;
            }
            long3 >>= 2;
        }
        return long2;
    }

    public static long absLong(long long1)
    {
        if(long1 < 0L)
        {
            long1 = -long1;
        }
        return long1;
    }

    public static int absInt(int int1)
    {
        if(int1 < 0)
        {
            int1 = -int1;
        }
        return int1;
    }

    public static int maxInt(int int1, int int2)
    {
        return int1 <= int2 ? int2 : int1;
    }

    /**
     * Meets the line through vec3 and vec31 with the plane through vec33 whose normal is vec32. It
     * solves first for a coordinate along which the points differ, then takes the others from the
     * line's slope. It returns null when a denominator is zero, as for a line parallel to the
     * plane, or when a division fails. The result is scratchVec, truncated by integer division.
     * Example: (0,0,0) to (10,0,0) against the plane x = 5 gives (5,0,0).
     */
    public static Vec3 intersectLinePlane(Vec3 vec3, Vec3 vec31, Vec3 vec32, Vec3 vec33)
    {
        long long1 = vec3.posX;
        long long2 = vec3.posY;
        long long3 = vec3.posZ;
        long long4 = vec31.posX;
        long long5 = vec31.posY;
        long long6 = vec31.posZ;
        long long7 = vec33.posX;
        long long8 = vec33.posY;
        long long9 = vec33.posZ;
        long long10 = vec32.posX;
        long long11 = vec32.posY;
        long long12 = vec32.posZ;
        long long14;
        long long15;
        long long16;
        try
        {
            // With equal X and Y, the line runs along Z, so only Z is solved.
            if(long4 == long1)
            {
                if(long5 == long2)
                {
                    if(long12 == 0L)
                    {
                        return null;
                    }
                    long15 = long2;
                    long14 = long1;
                    long16 = long9 - ((long1 - long7) * long10 + (long2 - long8) * long11) / long12;
                } else
                {
                    // With equal X only, Y is solved, then Z follows from the line's Y slope.
                    long14 = long12 * (long6 - long3) + long11 * (long5 - long2);
                    if(long14 == 0L)
                    {
                        return null;
                    }
                    long15 = (long2 * long12 * (long6 - long3) + (long5 - long2) * (long8 * long11 - long10 * (long1 - long7) - long12 * (long3 - long9))) / long14;
                    long16 = (long15 - long2) * (long6 - long3) / (long5 - long2) + long3;
                    long14 = long1;
                }
            } else
            {
                long long13 = long10 * (long4 - long1) + long11 * (long5 - long2) + long12 * (long6 - long3);
                if(long13 == 0L)
                {
                    return null;
                }
                long14 = (long1 * (long11 * (long5 - long2) + long12 * (long6 - long3)) + (long4 - long1) * (long7 * long10 - long11 * (long2 - long8) - long12 * (long3 - long9))) / long13;
                long15 = (long14 - long1) * (long5 - long2) / (long4 - long1) + long2;
                long16 = (long14 - long1) * (long6 - long3) / (long4 - long1) + long3;
            }
            scratchVec.set(long14, long15, long16);
        }
        catch(ArithmeticException arithmeticexception)
        {
            return null;
        }
        return scratchVec;
    }

    /**
     * True exactly for the orders (0,1,2), (1,2,0) and (2,1,0).
     */
    public static boolean isCyclicOrder(int int1, int int2, int int3)
    {
        boolean flag = false;
        if(int1 == 0 && int2 == 1 && int3 == 2 || int1 == 1 && int2 == 2 && int3 == 0 || int1 == 2 && int2 == 1 && int3 == 0)
        {
            flag = true;
        }
        return flag;
    }

    /**
     * Maps any angle to 0–359. Example: -30 gives 360 − 390%360 = 330, and -360 gives 360, then 0.
     */
    public static int normalizeAngle(int int1)
    {
        if(int1 < 0)
        {
            int1 = 360 - (360 - int1) % 360;
        }
        return int1 % 360;
    }

    /**
     * Compares along the shorter arc: under 180 apart the plain order decides, otherwise the order
     * flips. Example: 10 against 350 gives true.
     */
    public static boolean isAngleGreater(int int1, int int2)
    {
        int int3 = normalizeAngle(int1);
        int int4 = normalizeAngle(int2);
        if(absInt(int3 - int4) < 180)
        {
            return int3 > int4;
        } else
        {
            return int3 < int4;
        }
    }

    /**
     * Smallest separation, from 0 to 180. Example: 10 and 350 give 20.
     */
    public static int angleDifference(int int1, int int2)
    {
        int int3 = normalizeAngle(int1);
        int int4 = normalizeAngle(int2);
        int int5 = 0;
        if((int5 = absInt(int3 - int4)) < 180)
        {
            return int5;
        } else
        {
            return 360 - int5;
        }
    }

    /**
     * Returns -1 only when both inputs are zero. Otherwise the arcsine of |long1| over the length,
     * as a 16.16 ratio, gives a base angle a, and the signs pick the result: y≥0 with x>0 gives
     * 360−a, y≥0 with x≤0 gives a, y<0 with x>0 gives 180+a, else 180−a.
     */
    public static int angleOfVector(long long1, long long2)
    {
        long long3 = sqrtFixed(long1 * long1 + long2 * long2);
        if(long3 == 0L)
        {
            System.out.println("[ANY ANGLE]");
            return -1;
        }
        int int1 = angleFromSine(Math.abs(long1 << 16) / long3);
        if(long2 >= 0L)
        {
            if(long1 > 0L)
            {
                return 360 - int1;
            } else
            {
                return int1;
            }
        }
        if(long1 > 0L)
        {
            return 180 + int1;
        } else
        {
            return 180 - int1;
        }
    }

    /**
     * Heading in the X–Z plane with Y ignored and Z negated, so it returns -1 only when X and Z
     * are both zero.
     */
    public static int angleOfDirection(Vec3 vec3)
    {
        return angleOfVector(vec3.posX, -vec3.posZ);
    }

    /**
     * Separate bounding boxes reject first. Then neither segment may have both of the other's
     * endpoints strictly on one side of its line. Touching or collinear overlapping segments count
     * as intersecting.
     */
    public static boolean segmentsIntersect(LongPair longpair, LongPair longpair1, LongPair longpair2, LongPair longpair3)
    {
        if(Math.max(longpair.major, longpair1.major) < Math.min(longpair2.major, longpair3.major) || Math.min(longpair.major, longpair1.major) > Math.max(longpair2.major, longpair3.major) || Math.max(longpair.minor, longpair1.minor) < Math.min(longpair2.minor, longpair3.minor) || Math.min(longpair.minor, longpair1.minor) > Math.max(longpair2.minor, longpair3.minor))
        {
            return false;
        }
        if(((longpair.major - longpair2.major) * (longpair3.minor - longpair2.minor) - (longpair3.major - longpair2.major) * (longpair.minor - longpair2.minor)) * ((longpair3.major - longpair2.major) * (longpair1.minor - longpair2.minor) - (longpair1.major - longpair2.major) * (longpair3.minor - longpair2.minor)) < 0L)
        {
            return false;
        }
        return ((longpair2.major - longpair.major) * (longpair1.minor - longpair.minor) - (longpair1.major - longpair.major) * (longpair2.minor - longpair.minor)) * ((longpair1.major - longpair.major) * (longpair3.minor - longpair.minor) - (longpair3.major - longpair.major) * (longpair1.minor - longpair.minor)) >= 0L;
    }

    /**
     * True when the first two points lie on opposite sides of the line through the last two, or
     * one of them lies on it: a step from the first point to the second crosses that line.
     */
    public static boolean crossesLine(LongPair longpair, LongPair longpair1, LongPair longpair2, LongPair longpair3)
    {
        return ((longpair.major - longpair2.major) * (longpair3.minor - longpair2.minor) - (longpair3.major - longpair2.major) * (longpair.minor - longpair2.minor)) * ((longpair3.major - longpair2.major) * (longpair1.minor - longpair2.minor) - (longpair1.major - longpair2.major) * (longpair3.minor - longpair2.minor)) >= 0L;
    }

}
