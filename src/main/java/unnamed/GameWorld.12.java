package unnamed;

public final class GameWorld
{
    public static GameCanvas canvas;
    public ColorSlot slots[] = new ColorSlot[ 13 ];
    public static int levelIndex = 0;
    public static int counter = 0;
    public static int cursorX = 0; // index into dialogStrings
    public static int cursorY = 0;
    public static int counter2 = 0;
    public static int counter3 = 0;
    public static int counter4 = 0;
    public static int ammo = 0;
    public static int cursorY2 = 0;
    public static int mode = 40;
    public static int currentRoom = 0;
    public static int lives = 0;
    public static int startValue = 100;
    public static int auxCounter = 0;
    public static int counter5 = 0;
    public static int counter6 = 0;
    public static int cursorY3 = GameWorld.startValue;
    public static int cursorY4 = 0;
    public static int cursorY5 = 0;
    public static int counter7 = 0;
    public static int counter8 = 0;
    public static int briefingEntered = 0;
    public static int drawCount = 0;
    public static int drawQueue[][];
    public static byte mapTileData[][];
    public static int viewHeight = 512;
    public static String conversationStrings[][];
    public static String buttonNames[];
    public static int lineCount2 = 0;
    public static int lineCount3 = 0;
    public static int cursorTimer = 0;
    public static String dialogStrings[];
    public static int helpEntered = 0;
    public static int msgColor = 0;
    public static int counter9 = 0;
    public static Bitmap styleBuffer;
    public static Bitmap effectsLayer;
    public static int soundEnabled = 1;
    public static int actorCount = 5;
    public static ActorState actors[];
    public static int maxBlocks = 6;
    public static int extraSlots = 64;
    public static int projectiles[][];
    public static int actorState[][];
    public static int doorTable[][];
    public static Bitmap explosionImage;
    public static Bitmap absTable;
    public static Bitmap enemyImage;
    public static Bitmap effectImage;
    public static byte buttonB = 0;
    public static int rowHeight = 48;
    public static int buttonHeight = 29;
    public static byte objectData[];
    public static byte blockData[];
    public static byte missionData[];
    public static int colorTable[];

    /**
     * Ticks the fuse of every object linked from blockData and sets it off when the fuse reaches
     * 2. This runs for all blocks, whatever the current room.
     */
    public static final void updateSmokeDamage() {
        int index = 0;
        // offset only bounds the loop. Records are addressed through index * 6, which always
        // equals offset.
        for (int offset = 0; offset < blockData.length; offset += 6) {
            int x = combineBytes(blockData[index * 6 + 0], blockData[index * 6 + 1]);
            int y = combineBytes(blockData[index * 6 + 2], blockData[index * 6 + 3]);
            int objectNum;
            // Byte 5 is read unsigned (0..255) as a 1-based objectData record number. 0 means the
            // block has no linked object.
            if ((objectNum = blockData[index * 6 + 5]) < 0) {
                objectNum += 256;
            }
            if (objectNum > 0) {
                // Field 7 counts down while it is above 2, fires when it is exactly 2, and leaves
                // values 0 and 1 untouched.
                if (objectData[(objectNum - 1) * 9 + 7] > 2) {
                    objectData[(objectNum - 1) * 9 + 7] = (byte) (objectData[(objectNum - 1) * 9 + 7] - 1);
                } else if (objectData[(objectNum - 1) * 9 + 7] == 2) {
                    byte objectType = objectData[(objectNum - 1) * 9 + 1];
                    System.out.println("3:Type of Object = " + objectType);
                    int handled = 0;
                    int hitsActors = 0;
                    if (objectType == 32) {
                        hitsActors = 1;
                    } else if (objectType == 33) {
                        hitsActors = 1;
                    } else if (objectType == 43) {
                        // Type 43 is left sitting at 2 here. updatePlayerMoves sets it off when an
                        // actor touches its block.
                        handled = 1;
                    } else {
                        System.out.println("3:SMOKE DAMAGE, typeOfObject = " + objectType);
                        // Types 62..66 spawn projectile kind 6 and are unlinked from their block,
                        // but keep their radius and state. The generic blast below is skipped for
                        // them.
                        if (objectType >= 62 && objectType <= 66) {
                            System.out.println("3:SMOKE DAMAGE, typeOfObject = " + objectType);
                            handled = 1;
                            spawnProjectile(x, y, 6);
                            // Clearing the link stops this block from being processed again on
                            // later ticks.
                            blockData[index * 6 + 5] = 0;
                            if (checkObjective(objectNum, objectType) == 1) {
                                // The shift binds looser than the minus, so this is
                                // colorTable[(cursorX - 1) * 2 + 1]. For example, cursorX 3 reads
                                // colorTable[5].
                                int entry = colorTable[(cursorX - 1 << 1) + 1];
                                cursorX = missionData[entry + 4];
                                counter4 = missionData[entry + 5];
                                cursorY = missionData[entry + 6];
                                // Byte 6 of the mission entry is stored signed and used as 0..255.
                                if (cursorY < 0) {
                                    cursorY += 256;
                                }
                                // counter = 1 marks a dialog as running. checkPlayerDeaths only
                                // starts its own dialog while counter is 0.
                                counter = 1;
                                counter2 = 10;
                                counter3 = 10;
                                countLines(dialogStrings[cursorX], 0);
                                lineCount2 = 0;
                            }
                        }
                    }
                    if (handled == 0) {
                        objectData[(objectNum - 1) * 9 + 7] = 0;
                        // With radius 0, the strict test in isWithinRange no longer passes for a
                        // non-negative root, so the block stops blocking actors.
                        blockData[index * 6 + 4] = 0;
                        spawnProjectile(x, y, 5);
                        if (soundEnabled == 1) {
                            canvas.setFlag(1);
                        }
                        if (hitsActors == 1) {
                            // Actor positions carry 8 fractional bits, so block coordinates are
                            // shifted up to match.
                            clearActorsNear(x << 8, y << 8);
                        }
                        blastObjectsAt(x >> 8, y >> 8);
                    }
                }
            }
            index++;
        }
    }

    /**
     * Stops live actors in the current room from entering any block's radius. Touching a block
     * linked to a type 43 object sets that object off at the actor's position instead.
     */
    public static final void updatePlayerMoves() {
        for (int actor = 0; actor < actorCount; actor++) {
            if (actors[actor].ttl > 0 && actors[actor].pending == currentRoom) {
                int index = 0;
                for (int offset = 0; offset < blockData.length; offset += 6) {
                    int x = combineBytes(blockData[index * 6 + 0], blockData[index * 6 + 1]);
                    int y = combineBytes(blockData[index * 6 + 2], blockData[index * 6 + 3]);
                    byte radius = blockData[index * 6 + 4];
                    if (isWithinRange(actors[actor].width >> 8, actors[actor].height >> 8, x, y, radius) == 1) {
                        int objectNum;
                        if ((objectNum = blockData[index * 6 + 5]) < 0) {
                            objectNum += 256;
                        }
                        // Object numbers 0..2 never detonate. Such blocks act as plain obstacles.
                        if (objectNum >= 3) {
                            if (objectData[(objectNum - 1) * 9 + 1] == 43) {
                                // State 0, radius 0 and the blast together make the detonation
                                // happen only once.
                                objectData[(objectNum - 1) * 9 + 7] = 0;
                                spawnProjectile(actors[actor].width >> 8, actors[actor].height >> 8, 5);
                                blockData[index * 6 + 4] = 0;
                                clearActorsNear(actors[actor].width, actors[actor].height);
                                blastObjectsAt(actors[actor].width >> 8, actors[actor].height >> 8);
                                if (soundEnabled == 1) {
                                    canvas.setFlag(1);
                                }
                            } else {
                                // Restores the position saved before this move.
                                actors[actor].width = actors[actor].savedWidth;
                                actors[actor].height = actors[actor].speed;
                            }
                        } else {
                            actors[actor].width = actors[actor].savedWidth;
                            actors[actor].height = actors[actor].speed;
                        }
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Returns 1 only when the root is strictly less than radius. For (3,4) against (0,0), a root
     * of 5 with radius 5 gives 0, and radius 6 gives 1.
     */
    public static final int isWithinRange(int x1, int y1, int x2, int y2, int radius) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (isqrt(dx * dx + dy * dy) < radius) {
            return 1;
        }
        return 0;
    }

    // Collects actors, projectiles and effects into drawQueue, sorted by depth.
    public static final void buildDrawQueue() {
        // drawCount is not reset here, so these entries are appended after those collectObjects
        // queued. drawQueue needs room for those plus actorCount + 2 * extraSlots rows, because
        // nothing checks the bound.
        for (int actor = 0; actor < actorCount; actor++) {
            if (actors[actor].ttl > -20 && actors[actor].state == 1 && actors[actor].pending == currentRoom) {
                drawQueue[drawCount][0] = actor;
                drawQueue[drawCount][1] = 20;
                drawQueue[drawCount][2] = actors[actor].height >> 8;
                drawCount++;
            }
        }

        // projectiles and actorState share the extraSlots range. Field 2 > 0 marks a live slot,
        // and field 3 picks the draw kind.
        for (int slot = 0; slot < extraSlots; slot++) {
            if (projectiles[slot][2] > 0) {
                if (projectiles[slot][3] != 1 && projectiles[slot][3] != 2 && projectiles[slot][3] != 3) {
                    if (projectiles[slot][3] == 5) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 27;
                        drawQueue[drawCount][2] = projectiles[slot][1] >> 8;
                        drawCount++;
                    } else if (projectiles[slot][3] == 4) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 29;
                        drawQueue[drawCount][2] = projectiles[slot][1] >> 8;
                        drawCount++;
                    } else if (projectiles[slot][3] == 10) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 32;
                        drawQueue[drawCount][2] = projectiles[slot][1] >> 8;
                        drawCount++;
                    }
                } else {
                    drawQueue[drawCount][0] = slot;
                    drawQueue[drawCount][1] = 25;
                    drawQueue[drawCount][2] = projectiles[slot][1] >> 8;
                    drawCount++;
                }
            }

            if (actorState[slot][2] > 0) {
                if (actorState[slot][3] != 1 && actorState[slot][3] != 2 && actorState[slot][3] != 3) {
                    if (actorState[slot][3] == 4) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 30;
                        drawQueue[drawCount][2] = actorState[slot][1] >> 8;
                        drawCount++;
                    } else if (actorState[slot][3] == 10) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 33;
                        drawQueue[drawCount][2] = actorState[slot][1] >> 8;
                        drawCount++;
                    } else if (actorState[slot][3] == 5) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 28;
                        // Kind 28 sorts rowHeight lower than its own y. Kind 31 is likewise offset
                        // by buttonHeight.
                        drawQueue[drawCount][2] = (actorState[slot][1] >> 8) + rowHeight;
                        drawCount++;
                    } else if (actorState[slot][3] == 6 && (isRectInView(actorState[slot][0] - (SpriteTables.frameData[122] >> 1) - GameCanvas.scrollX,
                            actorState[slot][1] - (SpriteTables.frameData[123] >> 1) - GameCanvas.scrollY + GameCanvas.viewOffset,
                            SpriteTables.frameData[122], SpriteTables.frameData[123]) == 1 && lives == 0
                            || isRectInMap(actorState[slot][0] - (SpriteTables.frameData[122] >> 1) - GameCanvas.scrollX,
                            actorState[slot][1] - (SpriteTables.frameData[123] >> 1) - GameCanvas.scrollY + GameCanvas.viewOffset,
                            SpriteTables.frameData[122], SpriteTables.frameData[123]) == 1 && lives == 1)) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 31;
                        drawQueue[drawCount][2] = actorState[slot][1] + buttonHeight;
                        drawCount++;
                    }
                } else {
                    drawQueue[drawCount][0] = slot;
                    drawQueue[drawCount][1] = 26;
                    drawQueue[drawCount][2] = actorState[slot][1];
                    drawCount++;
                }
            }
        }

        // Bubble sort on the depth column. The strict < keeps equal depths in queue order: objects
        // first, then actors, then slot entries.
        for (int pass = 0; pass < drawCount - 1; pass++) {
            for (int pos = 0; pos < drawCount - 1 - pass; pos++) {
                if (drawQueue[pos + 1][2] < drawQueue[pos][2]) {
                    int entry = drawQueue[pos][0];
                    int kind = drawQueue[pos][1];
                    int depth = drawQueue[pos][2];
                    drawQueue[pos][0] = drawQueue[pos + 1][0];
                    drawQueue[pos][1] = drawQueue[pos + 1][1];
                    drawQueue[pos][2] = drawQueue[pos + 1][2];
                    drawQueue[pos + 1][0] = entry;
                    drawQueue[pos + 1][1] = kind;
                    drawQueue[pos + 1][2] = depth;
                }
            }
        }
    }

    /**
     * Draws the sorted queue, except kinds 32 and 33, which drawQueuedOverlays draws afterwards on
     * top.
     */
    public static final void drawQueuedObjects() {
        int[] doorTransforms = {0, 0, 0, 1, 1, 1, 0, 0};
        for (int pos = 0; pos < drawCount; pos++) {
            if (drawQueue[pos][1] == 21) {
                // For kinds 21, 22 and 24, column 0 holds the objectData byte offset of the
                // record, not its object number.
                int x = combineBytes(objectData[drawQueue[pos][0] + 2], objectData[drawQueue[pos][0] + 3]);
                int y = combineBytes(objectData[drawQueue[pos][0] + 4], objectData[drawQueue[pos][0] + 5]);
                byte transform = objectData[drawQueue[pos][0] + 6];
                int type = objectData[drawQueue[pos][0] + 1] - 1;
                int frame = type * 6;
                canvas.drawSprite(absTable, x - SpriteTables.rectTable[frame + 4], y - SpriteTables.rectTable[frame + 5],
                        SpriteTables.rectTable[frame + 2], SpriteTables.rectTable[frame + 3],
                        SpriteTables.rectTable[frame + 0], SpriteTables.rectTable[frame + 1], transform);
            } else if (drawQueue[pos][1] == 22) {
                int x = combineBytes(objectData[drawQueue[pos][0] + 2], objectData[drawQueue[pos][0] + 3]);
                int y = combineBytes(objectData[drawQueue[pos][0] + 4], objectData[drawQueue[pos][0] + 5]);
                byte transform = objectData[drawQueue[pos][0] + 6];
                int type = objectData[drawQueue[pos][0] + 1] - 1;
                int frame = type * 6;
                canvas.drawSprite(enemyImage, x - SpriteTables.offsetTable[frame + 4], y - SpriteTables.offsetTable[frame + 5],
                        SpriteTables.offsetTable[frame + 2], SpriteTables.offsetTable[frame + 3],
                        SpriteTables.offsetTable[frame + 0], SpriteTables.offsetTable[frame + 1], transform);
            } else if (drawQueue[pos][1] == 24) {
                int x = combineBytes(objectData[drawQueue[pos][0] + 2], objectData[drawQueue[pos][0] + 3]);
                int y = combineBytes(objectData[drawQueue[pos][0] + 4], objectData[drawQueue[pos][0] + 5]);
                byte transform = objectData[drawQueue[pos][0] + 6];
                int type = objectData[drawQueue[pos][0] + 1] - 1;
                int frame = type * 6;
                canvas.drawSprite(explosionImage, x - SpriteTables.boundsB[frame + 4], y - SpriteTables.boundsB[frame + 5],
                        SpriteTables.boundsB[frame + 2], SpriteTables.boundsB[frame + 3],
                        SpriteTables.boundsB[frame + 0], SpriteTables.boundsB[frame + 1], transform);
                // Stored type 2 of kind 3 also gets a second sprite from the doorTable row that
                // sits at the same x, y.
                if (type == 1) {
                    int door = 0;
                    // If no row matches, door stays 0 and row 0 is drawn.
                    for (int block = 0; block < maxBlocks; block++) {
                        if (doorTable[block][0] == x && doorTable[block][1] == y) {
                            door = block;
                            break;
                        }
                    }
                    // doorTable[][4] must stay within 0..7 to index doorTransforms.
                    int doorTransform = doorTransforms[doorTable[door][4]];
                    int doorFrame = SpriteTables.waveTable[doorTable[door][4]] * 6;
                    int offsetX = SpriteTables.boundsB[doorFrame + 2];
                    if (doorTable[door][4] == 7) {
                        offsetX = SpriteTables.boundsB[doorFrame + 2] - 3;
                    } else if (doorTable[door][4] == 0) {
                        offsetX = SpriteTables.boundsB[doorFrame + 2] - 6;
                    } else if (doorTable[door][4] == 1) {
                        offsetX = SpriteTables.boundsB[doorFrame + 2] - 3;
                    }
                    canvas.drawSprite(explosionImage, x - offsetX, y - SpriteTables.boundsB[doorFrame + 5],
                            SpriteTables.boundsB[doorFrame + 2], SpriteTables.boundsB[doorFrame + 3],
                            SpriteTables.boundsB[doorFrame + 0], SpriteTables.boundsB[doorFrame + 1], doorTransform);
                }
            } else if (drawQueue[pos][1] == 20) {
                drawCell(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 25) {
                drawEntity(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 27) {
                drawEntityIcon(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 26) {
                drawPickup(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 29) {
                drawEntityGrounded(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 30) {
                // The frame column is 16 * (5 - field 2). Field 2 = 5 gives column 0, and field 2
                // = 1 gives column 64.
                canvas.drawSprite(effectImage, actorState[drawQueue[pos][0]][0] - 8, actorState[drawQueue[pos][0]][1] - 8, 16, 16, 16 * (5 - actorState[drawQueue[pos][0]][2]), 0, 0);
            } else if (drawQueue[pos][1] == 28) {
                drawProjectileParts(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 31) {
                drawProjectileShadow(drawQueue[pos][0]);
            }
        }
    }

    /**
     * Runs after drawQueuedObjects, so kinds 32 and 33 appear above everything else in the queue.
     */
    public static final void drawQueuedOverlays() {
        for (int pos = 0; pos < drawCount; pos++) {
            if (drawQueue[pos][1] == 32) {
                drawEntityFrame(drawQueue[pos][0]);
            }
            if (drawQueue[pos][1] == 33) {
                canvas.drawSprite(effectImage, actorState[drawQueue[pos][0]][0] - 8, actorState[drawQueue[pos][0]][1] - 8, 16, 16, 16 * (5 - actorState[drawQueue[pos][0]][2]), 0, 0);
            }
        }
    }

    /**
     * On death, ttl drops from 0 once per call. Actors 0 and 1 are held at -19, so they stay
     * drawn, since buildDrawQueue needs ttl > -20. Other actors reach -20 and vanish.
     */
    public static final void checkPlayerDeaths() {
        for (int j = 0; j < actorCount; j++) {
            if (actors[j].healthLeft <= 0 && actors[j].ttl > 0) {
                actors[j].ttl = 0;
                if (j == 0) {
                    // ammo and cursorY2 count the deaths of actors 0 and 1.
                    ammo++;
                    System.out.println("LEADER in a COMA");
                }
                if (j == 1) {
                    cursorY2++;
                }
            }
            if (actors[j].ttl > -20 && actors[j].ttl <= 0) {
                actors[j].ttl--;
                if (j <= 1 && actors[j].ttl == -20) {
                    // Undoes the step that reached -20, pinning ttl at -19.
                    actors[j].ttl++;
                }
            }
            // The mission ends once actor 0 or actor 1 is at -19 after more than one recorded
            // death, or when both are at -19. This happens only while no dialog is running.
            if ((j == 0 && ammo > 1 && actors[j].ttl == -19 && counter == 0)
                    || (j == 1 && cursorY2 > 1 && actors[j].ttl == -19 && counter == 0)
                    || (actors[0].ttl == -19 && actors[1].ttl == -19 && counter == 0)) {
                System.out.println("END OF MISSION, PLAYERS DEAD");
                // Setting counter to 1 keeps this block from firing again on later calls.
                counter = 1;
                cursorX = 25;
                counter4 = 4;
                cursorY = -1;
                counter3 = 12;
                counter2 = 25;
                countLines(dialogStrings[cursorX], 0);
                lineCount2 = 0;
            }
        }
    }

    /**
     * Moves an actor only when it is alive and in the current room.
     */
    public static final void updatePlayer(int index) {
        if (actors[index].ttl <= 0) {
            return;
        }
        // Reads as ((mode 41 or 42) and index 1) or state != 0.
        if ((mode == 41 || mode == 42) && index == 1 || actors[index].state != 0) {
            if (actors[index].pending != currentRoom) {
                return;
            }
            clampUnitPosition(index);
            // When isPassable returns 1, the saved position is restored before moveEntity runs.
            // Clamping on both sides keeps the position within bounds around that call.
            if (isPassable(actors[index].width, actors[index].height) == 1) {
                actors[index].width = actors[index].savedWidth;
                actors[index].height = actors[index].speed;
                moveEntity(index);
            }
            clampUnitPosition(index);
        }
    }

    // Unsigned low byte plus signed high byte.
    public static final int combineBytes(byte low, byte high) {
        int value = low;
        if (low < 0) {
            value = low + 256;
        }
        // For example, low (byte) 0xFF with high 1 gives 255 + 256 = 511, and low 0 with high -1
        // gives -256.
        return value + (high << 8);
    }

    // Draws visible objects of the current room, or queues them for depth-sorted drawing.
    public static final void collectObjects() {
        // Starts a new frame's queue. buildDrawQueue appends to it.
        drawCount = 0;
        for (int i = 0; i < objectData.length; i += 9) {
            byte kind = objectData[i + 0];
            int type;
            // Type -1 marks an empty record. Records are 9 bytes: kind, type, x, y, transform,
            // state and two more.
            if ((type = objectData[i + 1]) == -1) {
                continue;
            }
            // After the briefing, this kind 1 type is drawn as pairTable[3] instead.
            if (kind == 1 && type == SpriteTables.pairTable[2] && briefingEntered == 1) {
                type = SpriteTables.pairTable[3];
            }
            // Types are 1-based. Each sprite table holds 6 ints per type: source x, source y,
            // width, height, anchor x, anchor y.
            type--;
            int frame = type * 6;
            int xPos = combineBytes(objectData[i + 2], objectData[i + 3]);
            int yPos = combineBytes(objectData[i + 4], objectData[i + 5]);
            byte size = objectData[i + 6];
            byte state = objectData[i + 7];
            // State 0 hides the object. updateSmokeDamage sets it after a blast.
            if (state == 0) {
                continue;
            }
            if (kind == 1) {
                // lives selects the visibility test: 0 uses the view rectangle, and 1 uses the
                // map.
                if ((isRectInView(xPos - SpriteTables.rectTable[frame + 4] - GameCanvas.scrollX,
                        yPos - SpriteTables.rectTable[frame + 5] - GameCanvas.scrollY + GameCanvas.viewOffset,
                        SpriteTables.rectTable[frame + 2], SpriteTables.rectTable[frame + 3]) == 1 && lives == 0
                        || isRectInMap(xPos - SpriteTables.rectTable[frame + 4] - GameCanvas.scrollX,
                        yPos - SpriteTables.rectTable[frame + 5] - GameCanvas.scrollY + GameCanvas.viewOffset,
                        SpriteTables.rectTable[frame + 2], SpriteTables.rectTable[frame + 3]) == 1 && lives == 1)
                        && findRoomIndex(xPos, yPos) == currentRoom) {
                    // Flag 0 draws at once, beneath everything queued. Other values queue the
                    // object, sorted by its y.
                    if (SpriteTables.boolTable[type] == 0) {
                        canvas.drawSprite(absTable, xPos - SpriteTables.rectTable[frame + 4], yPos - SpriteTables.rectTable[frame + 5],
                                SpriteTables.rectTable[frame + 2], SpriteTables.rectTable[frame + 3],
                                SpriteTables.rectTable[frame + 0], SpriteTables.rectTable[frame + 1], size);
                    } else {
                        drawQueue[drawCount][0] = i;
                        drawQueue[drawCount][1] = 21;
                        drawQueue[drawCount][2] = yPos;
                        drawCount++;
                    }
                }
            } else if (kind == 2) {
                if ((isRectInView(xPos - SpriteTables.offsetTable[frame + 4] - GameCanvas.scrollX,
                        yPos - SpriteTables.offsetTable[frame + 5] - GameCanvas.scrollY + GameCanvas.viewOffset,
                        SpriteTables.offsetTable[frame + 2], SpriteTables.offsetTable[frame + 3]) == 1 && lives == 0
                        || isRectInMap(xPos - SpriteTables.offsetTable[frame + 4] - GameCanvas.scrollX,
                        yPos - SpriteTables.offsetTable[frame + 5] - GameCanvas.scrollY + GameCanvas.viewOffset,
                        SpriteTables.offsetTable[frame + 2], SpriteTables.offsetTable[frame + 3]) == 1 && lives == 1)
                        && findRoomIndex(xPos, yPos) == currentRoom) {
                    if (SpriteTables.offsetFlags[type] == 0) {
                        canvas.drawSprite(enemyImage, xPos - SpriteTables.offsetTable[frame + 4], yPos - SpriteTables.offsetTable[frame + 5],
                                SpriteTables.offsetTable[frame + 2], SpriteTables.offsetTable[frame + 3],
                                SpriteTables.offsetTable[frame + 0], SpriteTables.offsetTable[frame + 1], size);
                    } else {
                        drawQueue[drawCount][0] = i;
                        drawQueue[drawCount][1] = 22;
                        drawQueue[drawCount][2] = yPos;
                        drawCount++;
                    }
                }
            } else if (kind == 3 && (isRectInView(xPos - SpriteTables.boundsB[frame + 4] - GameCanvas.scrollX,
                    yPos - SpriteTables.boundsB[frame + 5] - GameCanvas.scrollY + GameCanvas.viewOffset,
                    SpriteTables.boundsB[frame + 2], SpriteTables.boundsB[frame + 3]) == 1 && lives == 0
                    || isRectInMap(xPos - SpriteTables.boundsB[frame + 4] - GameCanvas.scrollX,
                    yPos - SpriteTables.boundsB[frame + 5] - GameCanvas.scrollY + GameCanvas.viewOffset,
                    SpriteTables.boundsB[frame + 2], SpriteTables.boundsB[frame + 3]) == 1 && lives == 1)
                    && findRoomIndex(xPos, yPos) == currentRoom) {
                if (SpriteTables.enableFlags[type] == 0) {
                    canvas.drawSprite(explosionImage, xPos - SpriteTables.boundsB[frame + 4], yPos - SpriteTables.boundsB[frame + 5],
                            SpriteTables.boundsB[frame + 2], SpriteTables.boundsB[frame + 3],
                            SpriteTables.boundsB[frame + 0], SpriteTables.boundsB[frame + 1], size);
                } else {
                    drawQueue[drawCount][0] = i;
                    drawQueue[drawCount][1] = 24;
                    drawQueue[drawCount][2] = yPos;
                    drawCount++;
                }
            }
        }
    }

    // Maps the direction between two fixed-point positions onto an eight-way index.
    public static final int directionTo(int fromX, int fromY, int toX, int toY) {
        // The subtraction binds tighter than the shift, so the difference is converted from fixed
        // point to whole units.
        int dx = toX - fromX >> 8;
        int dy = toY - fromY >> 8;
        int distance;
        // Coincident points return 0, the same value as the centre cell of the table.
        if ((distance = isqrt(dx * dx + dy * dy)) == 0) {
            return 0;
        }
        // 2 * component / length rounds toward zero. Any result of ±2 is folded to ±1 below.
        int stepX = (dx << 1) / distance;
        int stepY = (dy << 1) / distance;
        if (stepX == -2) {
            stepX = -1;
        }
        if (stepX == 2) {
            stepX = 1;
        }
        if (stepY == -2) {
            stepY = -1;
        }
        if (stepY == 2) {
            stepY = 1;
        }
        stepX++;
        stepY++;
        // Indexed by (stepY + 1) * 3 + (stepX + 1). A target 5 units to the right gives stepX 1,
        // stepY 0, cell 5 and direction 0, while straight up gives cell 1 and direction 6.
        byte[] directions = {5, 6, 7, 4, 0, 0, 3, 2, 1};
        return directions[stepY * 3 + stepX];
    }
}
