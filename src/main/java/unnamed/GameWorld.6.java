package unnamed;

public final class GameWorld
{
    public static Camera camera;
    public static int counter;
    public static int offsetX;
    public static int cursorY;
    public static int cursorX;
    public static int dialogDelay;
    public static int cameraX;
    public static int deltaX;
    public static int deltaY;
    public static int planeCount;
    public static int fireCooldown;
    // Step vectors (x, y pairs in 8.8 fixed point) for the eight movement directions.
    public static int[] directionOffsets = {
            1024, 0, 1024, 512, 0, 1024, -1024, 512,
            -1024, 0, -1024, -512, 0, -1024, 1024, -512
    };
    public static Bitmap explosionImage;
    public static Bitmap absTable;
    public static int bonusTimer;
    public static int targetX;
    public static int targetY;


    // Moves the target point one step in the direction of the first pressed key, if the new point is inside the map.
    public static final void stepPlayer()
    {
        int moveX = 0, moveY = 0;
        // Keys are tested in a fixed order, so with several pressed only the first in this list
        // moves, one step per call.
        if (Camera.keyStates[22] != 0) {
            if (isPointInsideMap(targetX + directionOffsets[0], targetY + directionOffsets[1]) == 1)
            {
                targetX += directionOffsets[0];
                targetY += directionOffsets[1];
            }
        } else if (Camera.keyStates[12] != 0) {
            if (isPointInsideMap(targetX + directionOffsets[2], targetY + directionOffsets[3]) == 1)
            {
                targetX += directionOffsets[2];
                targetY += directionOffsets[3];
            }
        } else if (Camera.keyStates[20] != 0) {
            if (isPointInsideMap(targetX + directionOffsets[4], targetY + directionOffsets[5]) == 1)
            {
                targetX += directionOffsets[4];
                targetY += directionOffsets[5];
            }
        } else if (Camera.keyStates[10] != 0) {
            if (isPointInsideMap(targetX + directionOffsets[6], targetY + directionOffsets[7]) == 1)
            {
                targetX += directionOffsets[6];
                targetY += directionOffsets[7];
            }
        } else if (Camera.keyStates[21] != 0) {
            if (isPointInsideMap(targetX + directionOffsets[8], targetY + directionOffsets[9]) == 1)
            {
                targetX += directionOffsets[8];
                targetY += directionOffsets[9];
            }
        } else if (Camera.keyStates[4] != 0) {
            // Directions 5 to 7 are refused while bonusTimer is 3; directions 0 to 4 are not.
            if (bonusTimer != 3)
            {
                if (isPointInsideMap(targetX + directionOffsets[10], targetY + directionOffsets[11]) == 1)
                {
                    targetX += directionOffsets[10];
                    targetY += directionOffsets[11];
                }
            }
        } else if (Camera.keyStates[19] != 0) {
            if (bonusTimer != 3)
            {
                if (isPointInsideMap(targetX + directionOffsets[12], targetY + directionOffsets[13]) == 1)
                {
                    targetX += directionOffsets[12];
                    targetY += directionOffsets[13];
                }
            }
        } else if (Camera.keyStates[6] != 0) {
            if (bonusTimer != 3)
            {
                if (isPointInsideMap(targetX + directionOffsets[14], targetY + directionOffsets[15]) == 1)
                {
                    targetX += directionOffsets[14];
                    targetY += directionOffsets[15];
                }
            }
        }
    }


    /**
     * Same key order, direction table and bonusTimer rule as stepPlayer.
     */
    public static final void stepPlayerCopy()
    {
        int moveX = 0, moveY = 0;
        if (Camera.keyStates[22] != 0)
        {
            if (isPointInsideMap(targetX + directionOffsets[0], targetY + directionOffsets[1]) == 1)
            {
                targetX += directionOffsets[0];
                targetY += directionOffsets[1];
            }
        }
        else if (Camera.keyStates[12] != 0)
        {
            if (isPointInsideMap(targetX + directionOffsets[2], targetY + directionOffsets[3]) == 1)
            {
                targetX += directionOffsets[2];
                targetY += directionOffsets[3];
            }
        }
        else if (Camera.keyStates[20] != 0)
        {
            if (isPointInsideMap(targetX + directionOffsets[4], targetY + directionOffsets[5]) == 1)
            {
                targetX += directionOffsets[4];
                targetY += directionOffsets[5];
            }
        }
        else if (Camera.keyStates[10] != 0)
        {
            if (isPointInsideMap(targetX + directionOffsets[6], targetY + directionOffsets[7]) == 1)
            {
                targetX += directionOffsets[6];
                targetY += directionOffsets[7];
            }
        }
        else if (Camera.keyStates[21] != 0)
        {
            if (isPointInsideMap(targetX + directionOffsets[8], targetY + directionOffsets[9]) == 1)
            {
                targetX += directionOffsets[8];
                targetY += directionOffsets[9];
            }
        }
        else if (Camera.keyStates[4] != 0)
        {
            if (bonusTimer != 3)
            {
                if (isPointInsideMap(targetX + directionOffsets[10], targetY + directionOffsets[11]) == 1)
                {
                    targetX += directionOffsets[10];
                    targetY += directionOffsets[11];
                }
            }
        }
        else if (Camera.keyStates[19] != 0)
        {
            if (bonusTimer != 3)
            {
                if (isPointInsideMap(targetX + directionOffsets[12], targetY + directionOffsets[13]) == 1)
                {
                    targetX += directionOffsets[12];
                    targetY += directionOffsets[13];
                }
            }
        }
        else if (Camera.keyStates[6] != 0)
        {
            if (bonusTimer != 3)
            {
                if (isPointInsideMap(targetX + directionOffsets[14], targetY + directionOffsets[15]) == 1)
                {
                    targetX += directionOffsets[14];
                    targetY += directionOffsets[15];
                }
            }
        }
    }


    /**
     * Counts down by one but holds at 0; a negative input still drops by one.
     */
    public static final int decrementToZero(int i)
    {
        return (i == 0) ? 0 : (i - 1);
    }


    // --- Line-of-sight / path check ---
    public static final int isPathClear(int startX, int startY, int startH, int facing, int endX, int endY, int endH, int ignoreH)
    {
        // Returns 1 when the path is clear and 0 otherwise; coordinates are 8.8 fixed point, so
        // each >> 8 gives whole units.
        int sx = startX, sy = startY;
        int ex = startX, ey = startY;
        int hFlag = 0, hx = endX, hy = endY;
        int hStart = endH, hEnd = 0;
        hFlag = 0;
        // cameraX is reused as the per-step height increment of the second pass and is left at 0
        // or 3 after the call.
        cameraX = 0;
        int hMode = 0, hRange = 0, hMax = 0;
        // Points in different rooms are never connected.
        if (findRoomIndex(startX >> 8, startY >> 8) != findRoomIndex(endX >> 8, endY >> 8)) return 0;
        int checkDir = 0;
        // deltaX, deltaY, planeCount and fireCooldown are static and keep this call's values
        // afterwards.
        deltaX = sx - hx;
        deltaY = sy - hy;
        deltaX = abs(deltaX);
        deltaY = abs(deltaY);

        planeCount = 0;
        if (deltaX != 0)
        {
            // Slope scaled by 10, e.g. deltaX 100, deltaY 30 gives planeCount 3 and fireCooldown
            // 33; the tests against 20 mean a ratio of at most 2. A zero divisor leaves the value
            // at 0.
            planeCount = deltaY * 10 / deltaX;
        }

        fireCooldown = 0;
        if (deltaY != 0)
        {
            fireCooldown = deltaX * 10 / deltaY;
        }
        int slopeCheck = 0;
        // The target must lie in the facing direction.
        if ((startY > hy) && (fireCooldown <= 20) && (facing == 6))
            checkDir = 1;
        else if ((startY < hy) && (fireCooldown <= 20) && (facing == 2))
            checkDir = 1;
        else if ((sx < hx) && (planeCount <= 20) && (facing == 0))
            checkDir = 1;
        else if ((sx > hx) && (planeCount <= 20) && (facing == 4))
            checkDir = 1;
        else if ((((sx <= hx) && (startY <= hy)) || (((fireCooldown >= 20) && (sx <= hx)))) && (facing == 1))
            checkDir = 1;
        else if ((((sx >= hx) && (startY <= hy)) || (((fireCooldown >= 20) && (sx >= hx)))) && (facing == 3))
            checkDir = 1;
        else if ((((sx >= hx) && (startY >= hy)) || (((fireCooldown >= 20) && (sx >= hx)))) && (facing == 5))
            checkDir = 1;
        else if ((((sx <= hx) && (startY >= hy)) || (((fireCooldown >= 20) && (sx <= hx)))) && (facing == 7))
            checkDir = 1;

        // A nonzero ignoreH skips the facing test.
        if ((checkDir == 0) && (ignoreH == 0)) return 0;

        if (startH < endH)
        {
            hRange = 1;
            // Raises the start by 16 units per level in 8.8, e.g. a difference of 2 levels
            // subtracts 32 << 8 = 8192.
            startY -= (((endH - startH) * 16) << 8);
        }
        else if (startH > endH)
        {
            // Walk from the lower end instead.
            hRange = 2;
            int evx = 0, evy = 0, evh = 0;
            evx = hx;
            evy = hy;
            evh = hStart;
            hx = sx;
            hy = sy;
            sx = evx;
            startY = evy;
            startH = evh;
        }

        // With ignoreH 1, any height difference fails.
        if ((hRange != 0) && (ignoreH == 1)) return 0;

        int stepCount = 0, lastHeight = 0, nextHeight = 0;
        int areaCheck = 0;
        areaCheck = getTileFrame(hx, hy);
        // Step towards the target in fixed-point increments until it is within 16 units.
        while (hFlag == 0)
        {
            int ddx = (hx - sx) >> 8;
            int ddy = (hy - startY) >> 8;
            int dist = 0;
            dist = isqrt((ddx * ddx) + (ddy * ddy));

            // Endpoints in the same whole unit count as blocked here, but as clear in the second
            // pass.
            if (dist == 0) return 0;

            // Scales the direction to 3072 / 256 = 12 units per step, shorter than the 16-unit
            // stop radius; e.g. ddx 100, dist 100 gives 3072. The fraction is dropped on each
            // step.
            ddx = ((ddx << 10) * 3) / dist;
            ddy = ((ddy << 10) * 3) / dist;
            sx = (sx >> 8) + (ddx >> 8);
            sx = sx << 8;
            startY = (startY >> 8) + (ddy >> 8);
            startY = startY << 8;
            int heightCheck = 1;
            nextHeight = getTileFrame(sx, startY);

            if ((hRange == 1) || (hRange == 2))
            {
                // With a height difference the tile frame may not fall from one step to the next;
                // lastHeight starts at 0, so a negative first frame fails.
                if (nextHeight >= lastHeight) heightCheck = 0;
                lastHeight = nextHeight;
            }
            else
            {
                // On level ground every step must land on the same frame as the target tile; any
                // other frame, -1 included, fails.
                if (getTileFrame(sx, startY) == areaCheck) heightCheck = 0;
                else if (getTileFrame(sx, startY) == -1) heightCheck = 1;
            }

            if (heightCheck == 1) return 0;

            int diffX = (hx - sx) >> 8;
            int diffY = (hy - startY) >> 8;

            // 256 is 16 squared, so the walk ends within 16 units of the target.
            if (((diffX * diffX) + (diffY * diffY)) < 256) hFlag = 1;
        }

        if (hRange == 0) return 1;

        // Second pass: a rising line must stay above the tile heights along the way.
        cameraX = 3;
        boolean complete = false;
        // ex and ey hold the start as it was before the 16-unit raise.
        int startX2 = ex, startY2 = ey;
        // The height is kept in tenths so the step of 3 adds 0.3 level, e.g. startH 2 gives 20,
        // then 35 after five steps, compared as level 3.
        int endX2 = startH * 10;
        if (hRange == 2)
        {
            // For a falling line the second walk also begins at the end point.
            int evx = 0, evy = 0, evh = 0;
            evx = endX;
            evy = endY;
            evh = hStart;
            hx = startX2;
            hy = startY2;
            startX2 = evx;
            startY2 = evy;
            endX2 = evh;
        }
        while (!complete)
        {
            int dx = (hx - startX2) >> 8;
            int dy = (hy - startY2) >> 8;
            int d2 = 0;
            d2 = isqrt((dx * dx) + (dy * dy));

            if (d2 == 0) return 1;

            dx = ((dx << 10) * 3) / d2;
            dy = ((dy << 10) * 3) / d2;
            startX2 = (startX2 >> 8) + (dx >> 8);
            startX2 = startX2 << 8;
            startY2 = (startY2 >> 8) + (dy >> 8);
            startY2 = startY2 << 8;

            if ((hRange == 1) || (hRange == 2))
            {
                endX2 += cameraX;
            }

            // Only passable tiles are compared with the rising height.
            if (isPassable(startX2, startY2) == 1)
            {
                int t2 = getTileFrame(startX2, startY2);

                if ((hRange == 1) || (hRange == 2))
                {
                    if (t2 > (endX2 / 10)) return 0;
                }
            }

            int diffX2 = (hx - startX2) >> 8;
            int diffY2 = (hy - startY2) >> 8;
            if (((diffX2 * diffX2) + (diffY2 * diffY2)) < 256) complete = true;
        }
        return 1;
    }

}
