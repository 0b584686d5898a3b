package unnamed;

public final class GameWorld {
    public static GameCanvas canvas;
    public static int mapDx = 0;
    public static int mapDy = 0;
    public static int counter = 0;
    public static int objectiveMessage = 0;
    public static int timer = 0;
    public static int phase = 0;
    public static int gameState = 40;
    public static int currentRoom = 0;
    public static int lives = 0;
    public static int healthHiLo = 100;
    public static int where = 0;
    public static int tick = 0;
    public static int targetSeq = 0;
    /**
     * Static fields are set in text order, so this copies healthHiLo's starting value of 100.
     * Placed above healthHiLo, it would copy 0 instead.
     */
    public static int healthMoveLeft = healthHiLo;
    public static int offsetX = 0;
    public static int firstTriggerHit = 0;
    public static int secondTriggerHit = 0;
    public static int mission = 0;
    public static int selected = -1;
    public static int aniTimer = 0;
    public static int numactors = 5;
    public static ActorState[] actors;
    public static int playerIndex = 0;
    public static int maxEffects = 64;
    public static int[][] entities;
    public static int[][] roomState;
    public static Bitmap RSCimagesActor25d;
    public static Bitmap effectImage;
    public static Bitmap weaponIcons;
    public static Bitmap readerImage1;
    public static Bitmap hudImage;
    public static Bitmap RSCimages25d;
    public static byte doneRemoval = 0;
    public static byte deleteFlags = 0;
    public static int[] triggers;
    /**
     * Indexed by 8 - entity[2], so entity[2] must be 1 to 8. Both ends map to 0, and the middle
     * values reach 2.
     */
    public static byte[] shadowFrameOffsets = { 0, 1, 1, 2, 2, 1, 1, 0 };

    /**
     * Returns 1 only on the call that first completes an objective, otherwise 0. Outside mission 0
     * it returns 0 and changes nothing.
     */
    public final static int checkObjective(int eventId, int areaId) {
        int achieved = 0;
        if (mission == 0) {
            // Trigger flags are set before the area tests. A call with event 185 in area 64 can
            // complete objective 3 if event 182 was seen earlier.
            if (eventId == 182)
                firstTriggerHit = 1;
            if (eventId == 185)
                secondTriggerHit = 1;
            // Each objective is reported once: doneRemoval and deleteFlags latch at 1 and are not
            // cleared here, so later calls for the same area return 0.
            if (areaId == 63 && doneRemoval == 0) {
                System.out.println(
                        "showObjectiveMessage ACHIEVED::MISSION 1:OBJECTIVE 2");
                objectiveMessage = 102;
                doneRemoval = 1;
                achieved = 1;
            } else if (areaId == 64 && deleteFlags == 0 && firstTriggerHit == 1 && secondTriggerHit == 1) {
                System.out.println(
                        "showObjectiveMessage ACHIEVED::MISSION 1:OBJECTIVE 3");
                objectiveMessage = 103;
                deleteFlags = 1;
                achieved = 1;
            }
        }
        return achieved;
    }

    // Trigger records are 6 ints long: [4] holds the id, [2] the activated flag.
    public final static void activateTrigger(int id) {
        // triggers.length must be a multiple of 6 so that offset + 4 stays in bounds. Only the
        // first record with a matching id is set; an unknown id changes nothing.
        for (int offset = 0; offset < triggers.length; offset += 6) {
            int triggerId = triggers[offset + 4];
            if (triggerId == id) {
                triggers[offset + 2] = 1;
                return;
            }
        }
    }

    // Like isNear, with the second point moved up by 15 pixels (8.8 fixed point).
    public final static int isNearOffset(int x1, int y1, int x2, int y2) {
        y2 -= 0xf00;
        x1 -= x2;
        y1 -= y2;
        x1 >>= 8;
        y1 >>= 8;
        // Same test as isNear, applied after y2 has been moved.
        if (x1 * x1 + y1 * y1 < 64)
            return 1;
        else
            return 0;
    }

    // Returns 1 when the two 8.8 fixed point positions are less than 8 pixels apart.
    public final static int isNear(int x1, int y1, int x2, int y2) {
        x1 -= x2;
        y1 -= y2;
        // Subtracting first, then dropping the fraction, gives whole-pixel differences small
        // enough to square without overflow. The arithmetic shift floors, so a difference of
        // -1/256 pixel becomes -1.
        x1 >>= 8;
        y1 >>= 8;
        // A squared distance under 64 means closer than 8 pixels. dx 7, dy 0 gives 49 and counts;
        // dx 6, dy 6 gives 72 and does not.
        if (x1 * x1 + y1 * y1 < 64)
            return 1;
        else
            return 0;
    }

    public final static void spawnEffect(int x, int y, int type) {
        int slots = maxEffects;
        for (int slot = 0; slot < slots; slot++) {
            // A nonzero count in [2] marks a slot as in use. If every slot below maxEffects is
            // busy, nothing is spawned. maxEffects must not exceed roomState.length.
            if (roomState[slot][2] != 0)
                continue;
            // A type not listed below leaves [2] at 0. The record is still written, but the slot
            // reads as free and the next call can take it.
            roomState[slot][3] = type;
            // The starting count is 8 for types 1, 2, 3 and 5, 9 for type 6, and 5 for types 4 and
            // 10.
            if (type == 1)
                roomState[slot][2] = 8;
            else if (type == 5)
                roomState[slot][2] = 8;
            else if (type == 6)
                roomState[slot][2] = 9;
            else if (type == 4)
                roomState[slot][2] = 5;
            else if (type == 10)
                roomState[slot][2] = 5;
            else if (type == 2)
                roomState[slot][2] = 8;
            else if (type == 3)
                roomState[slot][2] = 8;
            roomState[slot][0] = x;
            roomState[slot][1] = y;
            break;
        }

    }

    public final static void drawHud() {
        // minimap: partner, own position, then enemies in the current room
        canvas.fillRect(88, 7, 64, 33, 0xff002300);
        // Map cells are 32 pixels wide and 16 tall. Each coordinate is divided before subtracting,
        // so only whole-cell differences show. Example: player x 320 and partner x 256 give 10 - 8
        // = 2 cells, doubled to 4, so the partner dot is at x 115.
        mapDx = (actors[playerIndex].x >> 8) / 32;
        mapDy = (actors[playerIndex].y >> 8) / 16;
        // playerIndex ^ 1 picks the other of actors 0 and 1, so playerIndex must be 0 or 1.
        mapDx -= (actors[playerIndex ^ 1].x >> 8) / 32;
        mapDy -= (actors[playerIndex ^ 1].y >> 8) / 16;
        // Only the column is doubled: one cell spans 2 map pixels across but 1 down.
        mapDx <<= 1;
        if (actors[playerIndex ^ 1].pending == currentRoom
                && (23 - mapDy) < GameCanvas.viewHeight) {
            GameCanvas.drawRect(119 - mapDx, 23 - mapDy, 1, 1, 0xff0000ff);
        }
        GameCanvas.drawRect(119, 23, 1, 1, 0xffffff00);
        // Indices from 2 up are the other actors. Only those with frame above 0 in the current
        // room are plotted.
        for (int i = 2; i < numactors; i++)
            if (actors[i].frame > 0 && actors[i].pending == currentRoom) {
                mapDx = (actors[playerIndex].x >> 8) / 32;
                mapDy = (actors[playerIndex].y >> 8) / 16;
                mapDx -= (actors[i].x >> 8) / 32;
                mapDy -= (actors[i].y >> 8) / 16;
                mapDx <<= 1;
                if ((23 - mapDy) < GameCanvas.viewHeight) {
                    GameCanvas.drawRect(119 - mapDx, 23 - mapDy, 1, 1, 0xffff0000);
                }
            }

        canvas.drawImage(hudImage, 0, 0, hudImage.width, hudImage.height, 0, 0, 0);
        // Each lost health point covers 4 pixels from the top: healthLeft 10 covers nothing, and 7
        // covers 12. At 0 the cover is cut to 38, so 2 pixels stay visible. healthLeft must stay
        // within 0 to 10.
        int leftBar = 4 * (10 - actors[0].healthLeft);
        if (actors[0].healthLeft == 0)
            leftBar -= 2;
        canvas.fillRect(75, 4, 8, leftBar, 0xff040204);
        int rightBar = 4 * (10 - actors[1].healthLeft);
        if (actors[1].healthLeft == 0)
            rightBar -= 2;
        canvas.fillRect(157, 4, 8, rightBar, 0xff040204);
        if (actors[1].healthLeft == 0) {
            // Player 1's empty bar is outlined on even aniTimer values, so it blinks as aniTimer
            // changes.
            if (aniTimer % 2 == 0)
                GameCanvas.drawRect(157, 4, 8, rightBar, 0xff040204);
        }
        if (gameState == 41 && actors[1].hits == 1)
            canvas.drawImage(RSCimages25d,
                    183 - (RSCimages25d.width >> 1), GameCanvas.viewHeight - (RSCimages25d.height >> 1), 22,
                    RSCimages25d.height, 0, 0, 0);
        // Player 0's portrait has its left edge at 85. Player 1's has its right edge at 155.
        if (playerIndex == 0)
            canvas.drawImage(RSCimages25d, 85,
                    44 - GameConstants.sizes[3], GameConstants.sizes[2], GameConstants.sizes[3],
                    GameConstants.sizes[0], GameConstants.sizes[1], 0);
        else
            canvas.drawImage(RSCimages25d, 155
                    - GameConstants.sizes[2], 44 - GameConstants.sizes[3], GameConstants.sizes[2],
                    GameConstants.sizes[3], GameConstants.sizes[0], GameConstants.sizes[1], 0);
        canvas.drawImage(readerImage1, 0, GameCanvas.viewHeight + GameCanvas.panelGap, readerImage1.width,
                readerImage1.height, 0, 0, 0);
        if (Config.showRoomNumber == 1) {
            drawText("ROOM", (GameCanvas.screenWidth >> 1) - 12, GameCanvas.screenHeight - 30, 1);
            // Rooms are shown 1-based: currentRoom 0 prints 1.
            drawText((new StringBuffer())
                    .append("")
                    .append(currentRoom + 1).toString(), (GameCanvas.screenWidth >> 1) - 6,
                    GameCanvas.screenHeight - 20, 1);
        }
        // weapon icon and ammo count for both players
        int iconX = 50;
        int iconY = GameCanvas.viewHeight + GameCanvas.panelGap + 12;
        for (int player = 0; player < 2; player++) {
            int textShift = 3;
            // lives picks both the icon and the spriteX entry shown as the count. Values outside 0
            // to 7 draw neither.
            if (actors[player].spriteX[actors[player].lives] > 99)
                textShift = 6;
            else if (actors[player].spriteX[actors[player].lives] > 9)
                textShift = 9;
            // lives 1 and 0 show an icon with no count.
            if (actors[player].lives == 1) {
                int width = GameConstants.sizeTable[110];
                int height = GameConstants.sizeTable[111];
                int srcX = GameConstants.sizeTable[108];
                int srcY = GameConstants.sizeTable[109];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
            } else if (actors[player].lives == 5) {
                int width = GameConstants.sizeTable[140];
                int height = GameConstants.sizeTable[141];
                int srcX = GameConstants.sizeTable[138];
                int srcY = GameConstants.sizeTable[139];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText((new StringBuffer())
                        .append("")
                        .append(actors[player].spriteX[actors[player].lives]).toString(), (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].lives == 4) {
                int width = GameConstants.sizeTable[122];
                int height = GameConstants.sizeTable[123];
                int srcX = GameConstants.sizeTable[120];
                int srcY = GameConstants.sizeTable[121];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText((new StringBuffer())
                        .append("")
                        .append(actors[player].spriteX[actors[player].lives]).toString(), (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].lives == 2) {
                int width = GameConstants.sizeTable[98];
                int height = GameConstants.sizeTable[99];
                int srcX = GameConstants.sizeTable[96];
                int srcY = GameConstants.sizeTable[97];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                // This count is shown as two numbers split at 25, so 53 prints "2/3". The text
                // starts 6 pixels further left to make room for the slash.
                drawText((new StringBuffer())
                        .append("")
                        .append(actors[player].spriteX[actors[player].lives] / 25)
                        .append("/").append(actors[player].spriteX[actors[player].lives] % 25).toString(),
                        (iconX + 34) - textShift - 6, iconY - 5, 1);
            } else if (actors[player].lives == 3) {
                int width = GameConstants.sizeTable[128];
                int height = GameConstants.sizeTable[129];
                int srcX = GameConstants.sizeTable[126];
                int srcY = GameConstants.sizeTable[127];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText((new StringBuffer())
                        .append("")
                        .append(actors[player].spriteX[actors[player].lives]).toString(), (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].lives == 6) {
                int width = GameConstants.sizeTable[152];
                int height = GameConstants.sizeTable[153];
                int srcX = GameConstants.sizeTable[150];
                int srcY = GameConstants.sizeTable[151];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText((new StringBuffer())
                        .append("")
                        .append(actors[player].spriteX[actors[player].lives]).toString(), (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].lives == 7) {
                int width = GameConstants.sizeTable[134];
                int height = GameConstants.sizeTable[135];
                int srcX = GameConstants.sizeTable[132];
                int srcY = GameConstants.sizeTable[133];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText((new StringBuffer())
                        .append("")
                        .append(actors[player].spriteX[actors[player].lives]).toString(), (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].lives == 0) {
                int width = GameConstants.sizeTable[116];
                int height = GameConstants.sizeTable[117];
                int srcX = GameConstants.sizeTable[114];
                int srcY = GameConstants.sizeTable[115];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
            }
            // The second pass draws player 1's icon at x 157.
            iconX = 157;
        }

    }

    // Draws an entity by its direction ([6]) and stores the drawn position in [16] and [17].
    public final static void drawEntity(int index) {
        // frameData records are 8 ints: srcX, srcY, width, height, with [7] used as a vertical
        // offset. Frame [13] is the base frame, and its height and offset anchor the sprite.
        int x = entities[index][0] >> 8;
        int y = entities[index][1] >> 8;
        int frame = GameConstants.moveTable[entities[index][6] << 1];
        int transform = GameConstants.moveTable[(entities[index][6] << 1) + 1];
        int width = GameConstants.frameData[frame * 8 + 2];
        int height = GameConstants.frameData[frame * 8 + 3];
        int srcX = GameConstants.frameData[frame * 8 + 0];
        int srcY = GameConstants.frameData[frame * 8 + 1];
        int baseHeight = GameConstants.frameData[entities[index][13] * 8 + 3];
        int baseOffset = GameConstants.frameData[entities[index][13] * 8 + 7];
        // Directions 0 and 4 lift the frame by half its height, 6 by its full height, and 1 to 3
        // sit on the base. Directions 5 and 7 drop it by its height and use frameData[199] in
        // place of the base offset. Any other direction draws nothing and leaves [16] and [17]
        // unchanged.
        if (entities[index][6] == 0) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset) - (height >> 1), width, height,
                    srcX, srcY, transform);
            // [16] and [17] keep the top-left corner actually drawn, in pixels.
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset) - (height >> 1);
            return;
        }
        if (entities[index][6] == 1) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset);
            return;
        }
        if (entities[index][6] == 2) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset);
            return;
        }
        if (entities[index][6] == 3) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset);
            return;
        }
        if (entities[index][6] == 4) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset) - (height >> 1), width, height,
                    srcX, srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset) - (height >> 1);
            return;
        }
        if (entities[index][6] == 5) {
            int groundOffset = GameConstants.frameData[199];
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + groundOffset) + height, width, height, srcX,
                    srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + groundOffset) + height;
            return;
        }
        if (entities[index][6] == 6) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset) - height, width, height, srcX,
                    srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset) - height;
            return;
        }
        if (entities[index][6] == 7) {
            int groundOffset = GameConstants.frameData[199];
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + groundOffset) + height, width, height, srcX,
                    srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + groundOffset) + height;
        }
    }

    public final static void RSCdrawEntityFrame(int index) {
        // Uses the alternate move table and draws at the raw pixel position with no base
        // anchoring. That same position is stored in [16] and [17].
        int frame = GameConstants.moveTableAlt[entities[index][6] << 1];
        int transform = GameConstants.moveTableAlt[(entities[index][6] << 1) + 1];
        int x = entities[index][0] >> 8;
        int y = entities[index][1] >> 8;
        int width = GameConstants.frameData[frame * 8 + 2];
        int height = GameConstants.frameData[frame * 8 + 3];
        int srcX = GameConstants.frameData[frame * 8 + 0];
        int srcY = GameConstants.frameData[frame * 8 + 1];
        canvas.drawRegion(RSCimagesActor25d, x, y, width, height, srcX, srcY, transform);
        entities[index][16] = x;
        entities[index][17] = y;
    }

    public final static void RSCDrawGroundedPlayer(int index) {
        // Same placement as drawEntity, but frames come from moveTableAlt. The branches are
        // exclusive, so no early return is needed.
        int frame = GameConstants.moveTableAlt[entities[index][6] << 1];
        int transform = GameConstants.moveTableAlt[(entities[index][6] << 1) + 1];
        int x = entities[index][0] >> 8;
        int y = entities[index][1] >> 8;
        int width = GameConstants.frameData[frame * 8 + 2];
        int height = GameConstants.frameData[frame * 8 + 3];
        int srcX = GameConstants.frameData[frame * 8 + 0];
        int srcY = GameConstants.frameData[frame * 8 + 1];
        int baseHeight = GameConstants.frameData[entities[index][13] * 8 + 3];
        int baseOffset = GameConstants.frameData[entities[index][13] * 8 + 7];
        if (entities[index][6] == 0) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset) - (height >> 1), width, height,
                    srcX, srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset) - (height >> 1);
        }
        if (entities[index][6] == 1) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset);
        }
        if (entities[index][6] == 2) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset);
        }
        if (entities[index][6] == 3) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset);
        }
        if (entities[index][6] == 4) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset) - (height >> 1), width, height,
                    srcX, srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset) - (height >> 1);
        }
        if (entities[index][6] == 5) {
            int groundOffset = GameConstants.frameData[199];
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + groundOffset) + height, width, height, srcX,
                    srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + groundOffset) + height;
        }
        if (entities[index][6] == 6) {
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + baseOffset) - height, width, height, srcX,
                    srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + baseOffset) - height;
        }
        if (entities[index][6] == 7) {
            int groundOffset = GameConstants.frameData[199];
            canvas.drawRegion(RSCimagesActor25d, x, (y - baseHeight + groundOffset) + height, width, height, srcX,
                    srcY, transform);
            entities[index][16] = x;
            entities[index][17] = (y - baseHeight + groundOffset) + height;
        }
    }

    // Effect frame records are 6 ints long: srcX, srcY, width, height, anchorX, anchorY.
    public final static void drawBurstEffect(int index) {
        for (int layer = 0; layer < 3; layer++) {
            // Three layers per step: [2] = 8 reads indices 2 to 4, and [2] = 1 reads 23 to 25. [2]
            // must stay within 1 to 8; a -1 entry skips only that layer.
            int frame = GameConstants.burstSequence[2 + ((8 - roomState[index][2]) * 3 + layer)];
            if (frame != -1) {
                int srcX = GameConstants.effectFrames[(frame * 6) + 0];
                int srcY = GameConstants.effectFrames[(frame * 6) + 1];
                int width = GameConstants.effectFrames[(frame * 6) + 2];
                int height = GameConstants.effectFrames[(frame * 6) + 3];
                int anchorX = GameConstants.effectFrames[(frame * 6) + 4];
                int anchorY = GameConstants.effectFrames[(frame * 6) + 5];
                // Effect positions are kept in pixels, so there is no >> 8 here. The anchor shifts
                // the frame so its anchor point lands on the effect position.
                canvas.drawRegion(effectImage, roomState[index][0] - anchorX, roomState[index][1]
                        - anchorY, width, height, srcX, srcY, 0);
            }
        }

    }

    public final static void drawFadeEffect(int index) {
        // Step is 9 - [2] % 9, so [2] = 8 gives step 1 (index 2) and [2] = 9 gives step 9 (index
        // 10). [2] must be 1 to 9. A -1 entry draws nothing.
        int frame = GameConstants.fadeSequence[1 + (9 - roomState[index][2] % 9)];
        if (frame != -1) {
            int srcX = GameConstants.effectFrames[frame * 6 + 0];
            int srcY = GameConstants.effectFrames[frame * 6 + 1];
            int width = GameConstants.effectFrames[frame * 6 + 2];
            int height = GameConstants.effectFrames[frame * 6 + 3];
            int anchorX = GameConstants.effectFrames[frame * 6 + 4];
            int anchorY = GameConstants.effectFrames[frame * 6 + 5];
            // Shift binds looser than minus, so the offset is (9 - [2] % 9) * 2. With [2] = 8 the
            // frame sits 2 pixels right and 2 up; with [2] = 9 the step is 9 and it sits 18 right
            // and 18 up.
            canvas.drawRegion(effectImage, roomState[index][0] - anchorX
                    + (9 - roomState[index][2] % 9 << 1),
                    roomState[index][1] - anchorY - (9 - roomState[index][2] % 9 << 1), width, height, srcX, srcY, 0);
        }
    }

    public final static void drawPuffEffect(int index) {
        int frame;
        // Four frames by countdown: 7 and up, 5 to 6, 3 to 4, then 2 and below.
        if (roomState[index][2] > 6)
            frame = GameConstants.puffSequence[2];
        else if (roomState[index][2] > 4)
            frame = GameConstants.puffSequence[3];
        else if (roomState[index][2] > 2)
            frame = GameConstants.puffSequence[4];
        else
            frame = GameConstants.puffSequence[5];
        int x = roomState[index][0];
        int y = roomState[index][1];
        int width = GameConstants.frameData[frame * 8 + 2];
        int height = GameConstants.frameData[frame * 8 + 3];
        int srcX = GameConstants.frameData[frame * 8 + 0];
        int srcY = GameConstants.frameData[frame * 8 + 1];
        // Puff frames come from the actor sheet and are centred on the effect point.
        canvas.drawRegion(RSCimagesActor25d, x - (width >> 1), y - (height >> 1), width, height, srcX, srcY, 0);
    }

    // Draws the shadow under an entity, at its ground position ([14]).
    public final static void drawShadow(int index) {
        // Shadow frames step through the 8-entry offset table by [2]. [2] = 8 and [2] = 1 both
        // pick the first frame.
        int frame = GameConstants.shadowSequence[2 + shadowFrameOffsets[8 - entities[index][2]]];
        int x = entities[index][0] >> 8;
        // The shadow is placed from the ground y in [14], not [1], and is drawn with transform 0.
        int y = entities[index][14] >> 8;
        int width = GameConstants.frameData[frame * 8 + 2];
        int height = GameConstants.frameData[frame * 8 + 3];
        int srcX = GameConstants.frameData[frame * 8 + 0];
        int srcY = GameConstants.frameData[frame * 8 + 1];
        int baseHeight = GameConstants.frameData[entities[index][13] * 8 + 3];
        int baseOffset = GameConstants.frameData[entities[index][13] * 8 + 7];
        if (entities[index][6] == 0) {
            canvas.drawRegion(RSCimagesActor25d, x, y - baseHeight + baseOffset - (height >> 1), width, height,
                    srcX, srcY, 0);
            return;
        }
        if (entities[index][6] == 1) {
            canvas.drawRegion(RSCimagesActor25d, x, y - baseHeight + baseOffset, width, height, srcX, srcY, 0);
            return;
        }
        if (entities[index][6] == 2) {
            canvas.drawRegion(RSCimagesActor25d, x, y - baseHeight + baseOffset, width, height, srcX, srcY, 0);
            return;
        }
        if (entities[index][6] == 3) {
            canvas.drawRegion(RSCimagesActor25d, x, y - baseHeight + baseOffset, width, height, srcX, srcY, 0);
            return;
        }
        if (entities[index][6] == 4) {
            canvas.drawRegion(RSCimagesActor25d, x, y - baseHeight + baseOffset - (height >> 1), width, height,
                    srcX, srcY, 0);
            return;
        }
        // Unlike drawEntity, directions 5 to 7 all lift the shadow by its full height and keep the
        // base offset.
        if (entities[index][6] == 5) {
            canvas.drawRegion(RSCimagesActor25d, x, y - baseHeight + baseOffset - height, width, height, srcX, srcY,
                    0);
            return;
        }
        if (entities[index][6] == 6) {
            canvas.drawRegion(RSCimagesActor25d, x, y - baseHeight + baseOffset - height, width, height, srcX, srcY,
                    0);
            return;
        }
        if (entities[index][6] == 7) {
            canvas.drawRegion(RSCimagesActor25d, x, y - baseHeight + baseOffset - height, width, height, srcX, srcY,
                    0);
        }
    }
}
