/*
 * Collects triangles and billboard sprites for a frame, clips them against a plane in front of the
 * camera, sorts them by distance and paints them back to front. The code needs this order each
 * frame: clear, then addSprite or clipAndAddMesh for each object, then sortMeshes, then paint.
 * clipAndAddMesh stages each piece in projectedVerts and hands it to addMesh. addMesh copies plain
 * pieces into pooled triangles and records a squared distance in sortKeys. The camera fields feed
 * updateView, which rebuilds the clip plane, and projectToScreen, which paint calls for each
 * vertex. focalLength, scratchVec and the triIndex arrays are static, so every renderer shares
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MeshRenderer
{
    public Vec3 cameraOrigin;
    public Vec3 cameraTarget;
    public int viewDistance;
    /**
     * Forward vector of length focalLength, rebuilt by updateView; it is the clip plane's normal.
     */
    public Vec3 viewPoint;
    /**
     * viewLeft through viewDown are viewPoint turned 45 degrees each way about Y or X, also
     * rebuilt by updateView.
     */
    public Vec3 viewLeft;
    public Vec3 viewRight;
    public Vec3 viewUp;
    public Vec3 viewDown;
    /**
     * Static, so setFocalLength on any renderer changes projection and clip distance for all of
     * them.
     */
    public static int focalLength = 64;
    /**
     * cameraOrigin plus viewPoint, a point on the clip plane, so only geometry more than one focal
     * length ahead of the camera is kept.
     */
    public Vec3 viewCenter;
    public static int maxDepth = 2048;
    /**
     * Whole degrees; turnToward keeps heading within 0 to 359.
     */
    public int heading;
    public int pitch;
    public Mesh[] meshes;
    /**
     * Mesh indices in draw order after sortMeshes. sortKeys holds each mesh's squared camera
     * distance by add order, and sortValues holds the biased copy that quickSort reorders together
     * with sortOrder.
     */
    public int sortOrder[];
    public int sortKeys[];
    public int meshCount;
    public Mesh[] spareMeshes; // pool of 3-vertex triangles
    /**
     * Pool entries handed out this frame; clear resets it but keeps the pooled objects for reuse.
     */
    public int spareCount;
    /**
     * Screen positions of the triangle being painted, copied out of projectToScreen's shared
     * result.
     */
    public final LongPair projected[] = new LongPair[3];
    public final Vec3 projectedVerts[] = new Vec3[3]; // vertices of the triangle being added
    public final LongPair projectedPoint;
    public static final Vec3 scratchVec = new Vec3();
    public long maxSpan;
    public int sortValues[];
    /**
     * Static index lists filled by clipAndAddMesh: A holds the vertices in front of the clip
     * plane, B the rest, each in ascending order.
     */
    public static int triIndexA[] = new int[3];
    public static int triIndexB[] = new int[3];
    /**
     * Clipping scratch; each intersection is copied into clipMidA or clipMidB at once, because
     * intersectLinePlane returns a shared vector.
     */
    public final Vec3 clipA;
    public final Vec3 clipB;
    public final Vec3 clipC;
    public final Vec3 clipMidA;
    public final Vec3 clipMidB;
    public final Vec3 edgeNormal;
    public final Vec3 edgeScratch;

    /**
     * int1 is the capacity, the most meshes (clipped pieces included) one frame can hold; addMesh
     * drops any beyond it.
     */
    public MeshRenderer(int int1)
    {
        viewDistance = 128;
        viewCenter = null;
        meshCount = 0;
        spareCount = 0;
        clipA = new Vec3();
        clipB = new Vec3();
        clipC = new Vec3();
        clipMidA = new Vec3();
        clipMidB = new Vec3();
        edgeNormal = new Vec3();
        projectedPoint = new LongPair();
        edgeScratch = new Vec3();
        meshes = new Mesh[int1];
        sortOrder = new int[int1];
        sortKeys = new int[int1];
        meshCount = 0;
        spareMeshes = new Mesh[int1];
        spareCount = 0;
        sortValues = new int[int1];
        cameraOrigin = new Vec3();
        cameraTarget = new Vec3();
        viewPoint = new Vec3();
        viewLeft = new Vec3();
        viewRight = new Vec3();
        viewUp = new Vec3();
        viewDown = new Vec3();
        viewCenter = new Vec3();
        heading = 0;
        pitch = 0;
        updateView();
        for(int int2 = 0; int2 < projected.length; int2++)
        {
            projected[int2] = new LongPair();
            projectedVerts[int2] = new Vec3();
        }
    }

    /**
     * projectToScreen uses the new value at once, but viewPoint and viewCenter pick it up only at
     * the next updateView.
     */
    public void setFocalLength(int int1)
    {
        focalLength = int1;
    }

    /**
     * Points the camera along vec3. Heading comes from X and Z, and pitch from the arcsine of Y
     * over the length as a 16.16 ratio. If X and Z are both zero, both angles stay unchanged.
     */
    public void setTargetDirection(Vec3 vec3)
    {
        long long1 = vec3.length();
        int int1 = TrigMath.angleOfDirection(vec3);
        if(int1 == -1)
        {
            return;
        }
        heading = int1;
        if(long1 != 0L)
        {
            pitch = TrigMath.angleFromSine((vec3.posY << 16) / long1);
        }
        updateView();
    }

    /**
     * Moves heading two thirds of the way toward vec3's direction, going the shorter way round.
     * Pitch is untouched and updateView is not called, so the view vectors keep the old heading
     * until the next update.
     */
    public void turnToward(Vec3 vec3)
    {
        int int1 = TrigMath.angleOfDirection(vec3);
        if(int1 == -1)
        {
            return;
        }
        int int2 = int1 - heading;
        int int3 = Math.abs(int2);
        // Over 180 apart, the other way is shorter. Example: heading 350 and target 10 give int2
        // -340 and int4 20*2/3 = 13, so heading becomes (350+360+13)%360 = 3.
        if(int3 > 180)
        {
            int int4 = (360 - int3) * 2 / 3;
            int2 = int2 > 0 ? -int4 : int4;
        } else
        if(int2 != 0)
        {
            int int4 = int3 * 2 / 3;
            int2 = int2 > 0 ? int4 : -int4;
        }
        // int2 stays within -120 to 120, so adding 360 keeps the sum non-negative before the
        // modulo.
        heading = (heading + (int)(360L + (long)int2)) % 360;
    }

    /**
     * Adds each part of the object; an object with null parts adds nothing.
     */
    public void addSprite(GameObject sprite2D)
    {
        if(sprite2D.parts != null)
        {
            for(int int1 = 0; int1 < sprite2D.parts.length; int1++)
            {
                clipAndAddMesh(sprite2D.parts[int1]);
            }
            return;
        }
    }

    /**
     * Adds one polygon as one or more triangles through addMesh, cut at the plane through
     * viewCenter with normal viewPoint.
     */
    public void clipAndAddMesh(Mesh meshData)
    {
        int int1 = 0;
        // Returns early unless some vertex is strictly in front, meaning (v -
        // viewCenter)·viewPoint > 0.
        for(int1 = 0; int1 < meshData.size(); int1++)
        {
            if(meshData.items[int1].minus(viewCenter).dot(viewPoint) > 0L)
            {
                break;
            }
            if(int1 == meshData.size() - 1)
            {
                return;
            }
        }

        // Billboards skip clipping; their first three vertices only feed addMesh's sort key.
        if(meshData.handler != null)
        {
            projectedVerts[0].copyFrom(meshData.items[0]);
            projectedVerts[1].copyFrom(meshData.items[1]);
            projectedVerts[2].copyFrom(meshData.items[2]);
            addMesh(meshData);
            return;
        }
        edgeNormal.copyFrom(meshData.items[1].minus(meshData.items[0]).cross(meshData.items[2].minus(meshData.items[1])));
        if(edgeNormal.dot(viewLeft) > 0L && edgeNormal.dot(viewRight) > 0L || edgeNormal.dot(viewUp) > 0L && edgeNormal.dot(viewDown) > 0L)
        {
            return;
        }
        // A triangle takes one pass. A quad takes two, triangles (0,1,2) and (2,3,0), which share
        // the diagonal 0–2.
        for(int int2 = 0; int2 <= meshData.size() - 3; int2++)
        {
            if(int2 == 0)
            {
                projectedVerts[0].copyFrom(meshData.items[0]);
                projectedVerts[1].copyFrom(meshData.items[1]);
                projectedVerts[2].copyFrom(meshData.items[2]);
            } else
            if(int2 == 1)
            {
                projectedVerts[0].copyFrom(meshData.items[2]);
                projectedVerts[1].copyFrom(meshData.items[3]);
                projectedVerts[2].copyFrom(meshData.items[0]);
            } else
            {
                System.out.println("[NOT ALLOWED]");
            }
            int int5 = 0;
            int int6 = 0;
            // int5 counts the front vertices; with none in front, nothing is added for this piece.
            for(int int3 = 0; int3 < 3; int3++)
            {
                if(projectedVerts[int3].minus(viewCenter).dot(viewPoint) > 0L)
                {
                    triIndexA[int5++] = int3;
                } else
                {
                    triIndexB[int6++] = int3;
                }
            }

            if(int5 == 3)
            {
                addMesh(meshData);
            } else
            if(int5 == 2)
            {
                clipA.copyFrom(projectedVerts[triIndexA[0]]);
                clipB.copyFrom(projectedVerts[triIndexA[1]]);
                clipC.copyFrom(projectedVerts[triIndexB[0]]);
                Vec3 vec3;
                if((vec3 = TrigMath.intersectLinePlane(clipB, clipC, viewPoint, viewCenter)) != null)
                {
                    clipMidA.copyFrom(vec3);
                    // flag1 sets the vertex order of both pieces from the original positions of
                    // the three indices.
                    boolean flag1 = TrigMath.isCyclicOrder(triIndexA[0], triIndexA[1], triIndexB[0]);
                    projectedVerts[0].copyFrom(clipA);
                    if(flag1)
                    {
                        projectedVerts[1].copyFrom(clipB);
                        projectedVerts[2].copyFrom(clipMidA);
                    } else
                    {
                        projectedVerts[1].copyFrom(clipMidA);
                        projectedVerts[2].copyFrom(clipB);
                    }
                    addMesh(meshData);
                    if((vec3 = TrigMath.intersectLinePlane(clipA, clipC, viewPoint, viewCenter)) != null)
                    {
                        clipMidB.copyFrom(vec3);
                        projectedVerts[0].copyFrom(clipA);
                        if(flag1)
                        {
                            projectedVerts[1].copyFrom(clipMidA);
                            projectedVerts[2].copyFrom(clipMidB);
                        } else
                        {
                            projectedVerts[1].copyFrom(clipMidB);
                            projectedVerts[2].copyFrom(clipMidA);
                        }
                        addMesh(meshData);
                    }
                }
            } else
            if(int5 == 1)
            {
                clipA.copyFrom(projectedVerts[triIndexA[0]]);
                clipB.copyFrom(projectedVerts[triIndexB[0]]);
                clipC.copyFrom(projectedVerts[triIndexB[1]]);
                boolean flag2 = TrigMath.isCyclicOrder(triIndexA[0], triIndexB[0], triIndexB[1]);
                Vec3 vec31;
                if((vec31 = TrigMath.intersectLinePlane(clipA, clipB, viewPoint, viewCenter)) != null)
                {
                    clipMidA.copyFrom(vec31);
                    if((vec31 = TrigMath.intersectLinePlane(clipA, clipC, viewPoint, viewCenter)) != null)
                    {
                        clipMidB.copyFrom(vec31);
                        projectedVerts[0].copyFrom(clipA);
                        if(flag2)
                        {
                            projectedVerts[1].copyFrom(clipMidA);
                            projectedVerts[2].copyFrom(clipMidB);
                        } else
                        {
                            projectedVerts[1].copyFrom(clipMidB);
                            projectedVerts[2].copyFrom(clipMidA);
                        }
                        addMesh(meshData);
                    }
                }
            }
        }

    }

    /**
     * Paints farthest first by walking sortOrder from the end, so nearer meshes overdraw farther
     * ones; sortMeshes must have run on the current set.
     */
    public void paint(Graphics g)
    {
        for(int int1 = meshCount - 1; int1 >= 0; int1--)
        {
            Mesh meshData = meshes[sortOrder[int1]];
            for(int int3 = 0; int3 < 3; int3++)
            {
                // Moves the origin to the screen centre and flips Y, since screen Y grows
                // downward. Example: with viewWidth 240 and viewHeight 320, (10,20) becomes
                // (130,140).
                projected[int3].copyFrom(projectToScreen(meshData.items[int3]));
                projected[int3].major += GameUtil.viewWidth / 2;
                projected[int3].minor = GameUtil.viewHeight / 2 - projected[int3].minor;
            }

            // Billboards: the projected vertices' bounding box gives the sprite's centre X, bottom
            // Y, width and, in scale, its height.
            if(meshData.handler != null)
            {
                GameObject sprite2D1 = meshData.handler;
                int int6 = (int)projected[0].major;
                int int7 = (int)projected[0].major;
                int int8 = (int)projected[0].minor;
                int int9 = (int)projected[0].minor;
                for(int int4 = 1; int4 < 3; int4++)
                {
                    if(projected[int4].major < (long)int6)
                    {
                        int6 = (int)projected[int4].major;
                    }
                    if(projected[int4].major > (long)int7)
                    {
                        int7 = (int)projected[int4].major;
                    }
                    if(projected[int4].minor < (long)int8)
                    {
                        int8 = (int)projected[int4].minor;
                    }
                    if(projected[int4].minor > (long)int9)
                    {
                        int9 = (int)projected[int4].minor;
                    }
                }

                sprite2D1.screenX = int6 + int7 >> 1;
                sprite2D1.screenY = int9;
                sprite2D1.width = int7 - int6;
                sprite2D1.scale = int9 - int8;
                switch(sprite2D1.type)
                {
                default:
                    break;
                case 100:
                    ((Racer)sprite2D1).paint(g);
                    break;
                case 53:
                case 54:
                case 80:
                    // Takes the first scenerySpriteSizes entry whose 2/5 the height exceeds; for
                    // example, a size of 100 needs a height over 40. With no match, the sprite is
                    // not drawn.
                    for(int int5 = 0; int5 < Texts.scenerySpriteSizes.length; int5++)
                    {
                        if(sprite2D1.scale > Texts.scenerySpriteSizes[int5] * 2 / 5)
                        {
                            sprite2D1.selectLevel(int5);
                            sprite2D1.paint(g);
                            sprite2D1.advanceSprite();
                            break;
                        }
                    }

                    break;
                case 51:
                case 52:
                    // Same choice, with 3/4 of each size as the threshold.
                    for(int int10 = 0; int10 < Texts.scenerySpriteSizes.length; int10++)
                    {
                        if(sprite2D1.scale > Texts.scenerySpriteSizes[int10] * 3 / 4)
                        {
                            sprite2D1.selectLevel(int10);
                            sprite2D1.paint(g);
                            sprite2D1.advanceSprite();
                            break;
                        }
                    }

                    break;
                }
            } else
            {
                // maxSpan becomes the largest absolute screen coordinate of the triangle.
                maxSpan = 0L;
                if(maxSpan < Math.abs(projected[0].major))
                {
                    maxSpan = TrigMath.absLong(projected[0].major);
                }
                if(maxSpan < Math.abs(projected[1].major))
                {
                    maxSpan = TrigMath.absLong(projected[1].major);
                }
                if(maxSpan < Math.abs(projected[2].major))
                {
                    maxSpan = TrigMath.absLong(projected[2].major);
                }
                if(maxSpan < Math.abs(projected[0].minor))
                {
                    maxSpan = TrigMath.absLong(projected[0].minor);
                }
                if(maxSpan < Math.abs(projected[1].minor))
                {
                    maxSpan = TrigMath.absLong(projected[1].minor);
                }
                if(maxSpan < Math.abs(projected[2].minor))
                {
                    maxSpan = TrigMath.absLong(projected[2].minor);
                }
                // Coordinates beyond 800000, such as those from the ±0x7fffffff that
                // projectToScreen gives at zero depth, are printed instead of drawn. This keeps
                // them out of the int casts for fillTriangle.
                if(maxSpan > 800000L)
                {
                    System.out.println("=========================");
                    for(int int11 = 0; int11 < 3; int11++)
                    {
                        System.out.println((new StringBuffer()).append("meshPaint.vertexs[").append(int11).append("].x").append(meshData.items[int11].posX).toString());
                        System.out.println((new StringBuffer()).append("meshPaint.vertexs[").append(int11).append("].y").append(meshData.items[int11].posY).toString());
                        System.out.println((new StringBuffer()).append("meshPaint.vertexs[").append(int11).append("].z").append(meshData.items[int11].posZ).toString());
                        System.out.println((new StringBuffer()).append("vPaint2D[").append(int11).append("].x=").append(projected[int11].major).toString());
                        System.out.println((new StringBuffer()).append("vPaint2D[").append(int11).append("].y=").append(projected[int11].minor).toString());
                    }

                } else
                {
                    g.setClip(0, 0, GameUtil.viewWidth, GameUtil.viewHeight);
                    g.setColor(meshData.colour);
                    g.fillTriangle((int)projected[0].major, (int)projected[0].minor, (int)projected[1].major, (int)projected[1].minor, (int)projected[2].major, (int)projected[2].minor);
                }
            }
        }

    }

    /**
     * Resets sortOrder to add order and builds sortValues from sortKeys. It then sorts ascending,
     * so paint, walking backward, starts from the largest value.
     */
    public void sortMeshes()
    {
        for(int int1 = 0; int1 < meshCount; int1++)
        {
            sortOrder[int1] = int1;
        }

        for(int int2 = 0; int2 < meshCount; int2++)
        {
            // Kinds -1 and -2 get 500000000 added, so they sort after ordinary meshes and are
            // painted first, beneath everything else.
            if(meshes[sortOrder[int2]].kind == -1 || meshes[sortOrder[int2]].kind == -2)
            {
                sortValues[int2] = sortKeys[int2] + 500000000;
            } else
            {
                sortValues[int2] = sortKeys[int2];
            }
        }

        quickSort(0, meshCount - 1);
    }

    /**
     * Sorts sortValues[lo..hi] ascending with the first element as pivot, swapping sortOrder in
     * step so each slot still names its mesh. Example [5,2,8]: p stops at 8 and q at 2, they have
     * crossed, so 5 trades places with 2, giving [2,5,8], and both one-element sides return at
     * once.
     */
    public void quickSort(int lo, int hi)
    {
        if(lo < hi)
        {
            int pivotKey = (sortValues[lo]);
            int pivotOrder = (sortOrder[lo]);
            int p = lo; // partition pointers
            int q = hi + 1;
            do
            {
                if(p + 1 < sortValues.length && sortValues[++p] < pivotKey)
                {
                    continue;
                }
                while(q - 1 > -1) if(sortValues[--q] > pivotKey) {} else break;

                if(p < q)
                {
                    int tmpKey = (sortValues[p]);
                    sortValues[p] = sortValues[q];
                    sortValues[q] = tmpKey;
                    int tmpOrder = (sortOrder[p]);
                    sortOrder[p] = sortOrder[q];
                    sortOrder[q] = tmpOrder;
                } else
                {
                    sortValues[lo] = (sortValues[q]);
                    sortValues[q] = pivotKey;
                    sortOrder[lo] = (sortOrder[q]);
                    sortOrder[q] = pivotOrder;
                    quickSort(lo, q - 1);
                    quickSort(q + 1, hi);
                    return;
                }
            } while(true);
        }
    }

    /**
     * Puts the point in camera space by subtracting cameraOrigin and undoing heading and then
     * pitch, the reverse of updateView's order, then divides by absolute depth. Example: focal 64
     * and camera-space (100,50,-200) give (32,16). The result is the shared projectedPoint, which
     * the next call overwrites.
     */
    public LongPair projectToScreen(Vec3 vec3)
    {
        Vec3 vec31 = vec3.minus(cameraOrigin);
        vec31.rotateY(-heading);
        vec31.rotateX(-pitch);
        long long1;
        long long2;
        if(vec31.posZ != 0L)
        {
            long1 = focalLength * vec31.posX / Math.abs(vec31.posZ);
            long2 = focalLength * vec31.posY / Math.abs(vec31.posZ);
        } else
        {
            // Zero depth has no finite projection, so each axis becomes 0 or ±0x7fffffff by its
            // sign.
            if(vec31.posX == 0L)
            {
                long1 = 0L;
            } else
            if(vec31.posX > 0L)
            {
                long1 = 0x7fffffffL;
            } else
            {
                long1 = -2147483647L;
            }
            if(vec31.posY == 0L)
            {
                long2 = 0L;
            } else
            if(vec31.posY > 0L)
            {
                long2 = 0x7fffffffL;
            } else
            {
                long2 = -2147483647L;
            }
        }
        projectedPoint.setValues(long1, long2);
        return projectedPoint;
    }

    /**
     * Returns the live cameraTarget field, which moveCamera and setCameraY set equal to
     * cameraOrigin.
     */
    public Vec3 getForward()
    {
        return cameraTarget;
    }

    public int getHeading()
    {
        return heading;
    }

    /**
     * Moves the camera up by int1 from where it is, not to int1, then rebuilds the view.
     */
    public void setCameraY(int int1)
    {
        cameraOrigin.translate(0L, int1, 0L);
        cameraTarget.copyFrom(cameraOrigin);
        updateView();
    }

    /**
     * Copies vec3's coordinates into the camera, so later changes to vec3 don't move it, then
     * rebuilds viewCenter.
     */
    public void moveCamera(Vec3 vec3)
    {
        cameraOrigin.copyFrom(vec3);
        cameraTarget.copyFrom(cameraOrigin);
        updateView();
    }

    /**
     * Empties the frame; pooled triangles stay allocated for addMesh to reuse.
     */
    public void clear()
    {
        meshCount = 0;
        spareCount = 0;
    }

    /**
     * The sort key is the squared distance from the camera to the midpoint of staged vertices 0
     * and 2. Example: vertices at (0,0,0) and (10,0,-20) with the camera at the origin give
     * midpoint (5,0,-10) and key 125. Both unclipped halves of a quad share that diagonal and so
     * get the same key.
     */
    public void addMesh(Mesh meshData)
    {
        // With the buffer full, the piece is dropped with a message.
        if(meshCount >= sortKeys.length)
        {
            System.out.println("[BUFFER OVERFLOWED]");
            return;
        }
        scratchVec.set(projectedVerts[0].posX + projectedVerts[2].posX >> 1, projectedVerts[0].posY + projectedVerts[2].posY >> 1, projectedVerts[0].posZ + projectedVerts[2].posZ >> 1);
        int int1 = (int)cameraOrigin.distanceSquared(scratchVec);
        if(meshData.handler != null)
        {
            // Billboards are stored by reference and projected later from their own items; they
            // are never clipped.
            meshes[meshCount] = meshData;
        } else
        if(meshData.size() == 3 || meshData.size() == 4)
        {
            // Triangles, quads and clipped pieces take a pooled triangle of the staging vertices.
            // spareCount never exceeds meshCount, so the pool index stays in range.
            if(spareMeshes[spareCount] == null)
            {
                spareMeshes[spareCount] = new Mesh(3, 0, 0);
            }
            meshes[meshCount] = spareMeshes[spareCount];
            spareCount++;
            meshes[meshCount].items[0].copyFrom(projectedVerts[0]);
            meshes[meshCount].items[1].copyFrom(projectedVerts[1]);
            meshes[meshCount].items[2].copyFrom(projectedVerts[2]);
            meshes[meshCount].kind = meshData.kind;
            meshes[meshCount].colour = meshData.colour;
        } else
        {
            System.out.println("[MESH IS NOT A TRIANGLE OR A RECTANGLE!]");
        }
        sortKeys[meshCount] = int1;
        meshCount++;
    }

    /**
     * viewPoint starts as (0,0,-focalLength) and is turned by pitch about X, then heading about Y.
     * viewCenter lies one focal length ahead of the camera. Example: if viewPoint comes out
     * (0,0,-64) with the camera at the origin, (0,0,-100) is kept ((0,0,-36)·viewPoint = 2304) and
     * (0,0,-10) is not (-3456).
     */
    public void updateView()
    {
        viewPoint.set(0L, 0L, -focalLength);
        viewPoint.rotateX(pitch);
        viewPoint.rotateY(heading);
        viewLeft.copyFrom(viewPoint);
        viewRight.copyFrom(viewPoint);
        viewUp.copyFrom(viewPoint);
        viewDown.copyFrom(viewPoint);
        viewLeft.rotateY(-45);
        viewRight.rotateY(45);
        viewUp.rotateX(-45);
        viewDown.rotateX(45);
        viewCenter.copyFrom(cameraOrigin);
        viewCenter.translateBy(viewPoint);
    }

    /**
     * After this, methods that use these fields, such as updateView, clipAndAddMesh and
     * projectToScreen, throw NullPointerException.
     */
    public void release()
    {
        cameraOrigin = null;
        viewPoint = null;
        viewLeft = null;
        viewRight = null;
        viewUp = null;
        viewDown = null;
        viewCenter = null;
        meshes = null;
        sortOrder = null;
        sortKeys = null;
    }

}
