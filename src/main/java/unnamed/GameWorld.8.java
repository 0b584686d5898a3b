package unnamed;

import javax.microedition.rms.RecordStore;

public final class GameWorld {
    public static GameCanvas canvas;
    public static int worldState = 0;
    public static int messageActive = 0;
    public static int messageId = 0;
    public static int messageValue = 0;
    public static int messageDelay = 0;
    public static int messageHold = 0;
    public static int messageType = 0;
    public static int currentRoom = 0;
    public static int defaultActionIcon = 100;
    public static int savedPlayerX = 0;
    public static int savedPlayerY = 0;
    public static int savedPlayerDir = 0;
    /**
     * Static fields initialise in textual order. This picks up 100 only because defaultActionIcon
     * is declared above it; declared below, it would still be 0 here.
     */
    public static int actionIcon = unnamed.GameWorld.defaultActionIcon;
    public static int lookRequested = 0;
    public static int doorRequested = 0;
    public static int objectiveRequested = 0;
    public static int lookActive = 0;
    public static int lookTileX = 0;
    public static int lookTileY = 0;
    public static int actionState = 0;
    public static int actionCountdown = 0;
    public static int interactionPending = 0;
    public static int actionHeld = 0;
    public static int actionDuration = 10;
    public static int roomStep = 0;
    public static int auxFlag = 0;
    public static int auxCounter = 0;
    public static int remainingTargets = 7;
    public static int c4ObjectiveFlagId = 0;
    public static RecordStore recordStore;
    public static int mission = 0;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    public static byte[][] tileMap;
    public static String[][] textTables;
    public static int messageScroll = 0;
    public static String[] messages;
    public static int roomFadeTimer = 0;
    public static int roomFadeDuration = 20;
    public static GameAsset mainAsset;
    public static Actor[] actors;
    public static int controlledActor = 0;
    // x/y offsets (8.8 fixed point) for each of the eight directions
    public static int[] directionOffsets = {1024, 0, 1024, 512, 0, 1024, -1024, 512, -1024, 0, -1024, -512, 0, -1024, 1024, -512};
    public static GameAsset secondaryAsset;
    public static byte firstObjectiveDone = 0;
    public static byte secondObjectiveDone = 0;
    public static byte thirdObjectiveDone = 0;
    public static byte fourthObjectiveDone = 0;
    public static byte fifthObjectiveDone = 0;
    public static int[] pickups;
    public static byte[] roomRects;
    public static byte[] flagData;
    // pairs of (flag type, offset into flagData)
    public static int[] flagIndex;

    public static final void spawnStartActors() {
        // create actors
        for (int i = 0; i < flagIndex.length; i += 2) {
            int flagType = flagIndex[i];
            int offset = flagIndex[i + 1];
            // Every flag record keeps its active byte at +1 and tile x, y at +2 and +3. The bytes
            // from +4 on depend on the flag type.
            byte tileX = flagData[offset + 2];
            byte tileY = flagData[offset + 3];
            if (flagType == 1) {
                byte actorId = flagData[offset + 4];
                // Positions are 8.8 fixed point on 32x16 pixel tiles. Adding 4096 (16 px) and 2048
                // (8 px) puts the actor at the tile centre, so tile (2,3) gives x 80<<8 and y
                // 56<<8. The actor id and direction bytes are one-based.
                placeActor(actorId - 1, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 2048, flagData[offset + 5] - 1);
                actors[actorId - 1].spawned = 1;
                actors[actorId - 1].enabled = 1;
                actors[actorId - 1].healthLeft = 10;
            }
        }
    }

    public static final void handleTileEvents(int player) {
        int tileX = (actors[player].x >> 8) / 32;
        int tileY;
        // Only the upper bounds are checked, so positions past the right or bottom map edge are
        // ignored.
        if ((tileY = (actors[player].y >> 8) / 16) >= mapHeight) {
            System.out.println("11:ARRAY OUT OF BOUNDS");
            return;
        }
        if (tileX >= mapWidth) {
            System.out.println("12:ARRAY OUT OF BOUNDS");
            return;
        }
        for (int i = 0; i < flagIndex.length; i += 2) {
            int ignoreDoor = 0;
            int flagType = flagIndex[i];
            int offset = flagIndex[i + 1];
            byte active = flagData[offset + 1];
            byte flagX = flagData[offset + 2];
            byte flagY = flagData[offset + 3];
            int onFlag = 0;
            if (tileX == flagX && tileY == flagY) {
                onFlag = 1;
            }
            // a door shares its tile with an active message flag: the door is skipped
            if (flagType == 3 && onFlag == 1) {
                for (int j = 0; j < flagIndex.length; j += 2) {
                    int otherType = flagIndex[j];
                    int otherOffset = flagIndex[j + 1];
                    byte otherActive = flagData[otherOffset + 1];
                    byte otherX = flagData[otherOffset + 2];
                    byte otherY = flagData[otherOffset + 3];
                    int onOther = 0;
                    if (tileX == otherX && tileY == otherY) {
                        onOther = 1;
                    }
                    if (otherType == 10 && onOther == 1 && otherActive == 1) {
                        System.out.println("2:IGNORE DOOR FLAG, messageID = " + flagData[otherOffset + 4] + ", tileX = " + tileX + ", tileY = " + tileY);
                        ignoreDoor = 1;
                        // Setting j past the end stops the inner scan at the first matching
                        // message flag.
                        j = flagIndex.length;
                    }
                }
            }
            // Every matched flag branch below returns. So when several flags share a tile, their
            // order in flagIndex decides which one is handled, and the resets after the loop are
            // skipped.
            if (ignoreDoor != 1) {
                if (flagType == 3 && onFlag == 1) {
                    byte targetFlag = flagData[offset + 4];
                    byte doorOption = flagData[offset + 5];
                    byte duration = flagData[offset + 6];
                    byte doorDirection;
                    if (toDirection(doorDirection = flagData[offset + 7]) == actors[player].direction) {
                        // In mission 4, the door in room index 6 (currentRoom + 1 == 7) opens only
                        // after the first objective.
                        if (mission != 4 || mission == 4 && currentRoom + 1 != 7 || mission == 4 && currentRoom + 1 == 7 && firstObjectiveDone == 1) {
                            actionIcon = 52;
                            if (doorRequested == 1) {
                                handleDoorFlag(i, active, flagX, flagY, targetFlag, doorOption, duration, doorDirection, player);
                                return;
                            }
                        }
                    } else {
                        // Facing away cancels a door request and its countdown.
                        actionIcon = defaultActionIcon;
                        doorRequested = 0;
                        actionState = 0;
                        actionCountdown = 0;
                    }
                    // Any door tile ends the scan, whether or not the door was used.
                    return;
                }
                if (flagType == 4 && onFlag == 1 && player == controlledActor) {
                    // The converted direction is cast to byte before being compared with the
                    // actor's facing.
                    handleWarpFlag(active, flagX, flagY, flagData[offset + 4], flagData[offset + 5], (byte) toDirection(flagData[offset + 6]), player);
                    if (actionHeld == 0) {
                        actionIcon = 51;
                    }
                    return;
                }
                if (flagType == 5 && onFlag == 1 && player == controlledActor) {
                    handleExitFlag(active, flagX, flagY, flagData[offset + 4], flagData[offset + 5], player);
                    return;
                }
                if (flagType == 6 && onFlag == 1 && player == controlledActor) {
                    int lookTarget;
                    // Bytes are signed, so adding 256 lets target flag numbers run from 0 to 255.
                    // For example, -56 becomes 200.
                    if ((lookTarget = flagData[offset + 4]) < 0) {
                        lookTarget += 256;
                    }
                    byte lookDirection;
                    if (toDirection(lookDirection = flagData[offset + 5]) == actors[player].direction) {
                        actionIcon = 54;
                        if (lookRequested == 1 && lookActive == 0) {
                            System.out.println("look:flagType = 6");
                            startLook(lookTarget);
                            return;
                        }
                    } else {
                        if (lookActive != 0) {
                            actionIcon = defaultActionIcon;
                            lookRequested = 0;
                            // Turning away from a look point reloads the room around the flag
                            // itself, undoing the view that startLook switched to.
                            currentRoom = getTileType(flagX * 32 + 16, flagY * 16 + 8);
                            loadRoom(currentRoom);
                            roomStep = 0;
                            roomFadeTimer = roomFadeDuration;
                        }
                        lookActive = 0;
                    }
                    return;
                }
                // Up ladders serve only actors 0 and 1, while down ladders serve any actor.
                if (flagType == 8 && onFlag == 1 && player < 2) {
                    if (actors[player].direction != 6 && actors[player].direction != 2) {
                        actors[player].climbState = 0;
                        actors[player].animation = GameTables.lookup[2];
                    } else {
                        handleLadderUp(player, flagX, flagY);
                    }
                    actionIcon = 53;
                    return;
                }
                if (flagType == 9 && onFlag == 1) {
                    if (actors[player].direction != 2 && actors[player].direction != 6) {
                        actors[player].climbState = 0;
                        actors[player].animation = GameTables.lookup[2];
                    } else {
                        handleLadderDown(player, flagX, flagY);
                    }
                    actionIcon = 53;
                    return;
                }
                if (flagType == 10 && onFlag == 1 && active == 1) {
                    messageActive = 1;
                    messageId = flagData[offset + 4];
                    messageType = flagData[offset + 5];
                    messageValue = flagData[offset + 6];
                    if (messageValue < 0) {
                        messageValue += 256;
                    }
                    showMessage(messages[messageId], 0);
                    messageScroll = 0;
                    runMessageEvent(messageId);
                    return;
                }
                // Returning here still matters. It ends the scan and skips the resets below, so an
                // active type 11 flag keeps the current climb and action state.
                if (flagType == 11 && onFlag == 1 && active == 1) {
                    return;
                }
                if (flagType == 12 && onFlag == 1 && active == 1) {
                    byte objectiveId = flagData[offset + 4];
                    System.out.println("[" + i + "]FLAG_OBJECTIVE: Active = " + active + ", X = " + flagX + ", Y = " + flagY + ", ObjectiveID = " + objectiveId);
                    // In mission 2 only objective 7 goes through the timed handler. The others
                    // just set up an interaction.
                    if (mission == 2 && objectiveId != 7) {
                        actionIcon = 51;
                        interactionPending = 1;
                        // i steps by two, so (i >> 1) + 1 is the one-based flag number. For
                        // example, i = 10 gives flag 6.
                        c4ObjectiveFlagId = (i >> 1) + 1;
                        System.out.println("C4objectiveflagID = " + c4ObjectiveFlagId);
                        return;
                    }
                    // In mission 3 this flag needs no hold. Stepping on it after the first
                    // objective completes the second.
                    if (mission == 3 && firstObjectiveDone == 1 && secondObjectiveDone == 0) {
                        System.out.println("reached EVAC ROOF");
                        secondObjectiveDone = 1;
                        return;
                    }
                    if (mission != 3) {
                        actionIcon = 55;
                        if (objectiveRequested == 1) {
                            handleObjectiveFlag(i, active, flagX, flagY, objectiveId, (byte) canvas.objectiveDuration, player);
                        }
                    }
                    return;
                }
                // Each flag that is not handled resets the icon, so the icon only stays set when a
                // handler returns. Standing on a zero tile while climbing also returns early,
                // keeping the climb and action state that the code after the loop would clear.
                actionIcon = defaultActionIcon;
                if (tileMap[tileY][tileX] == 0 && actors[player].climbState > 0) {
                    return;
                }
            }
        }
        // Reached only when no flag claimed the tile. Climbing stops, and any look, pending
        // interaction or timed action is cancelled.
        if (actors[player].climbState > 0) {
            actors[player].climbState = 0;
        }
        lookActive = 0;
        interactionPending = 0;
        actionState = 0;
        actionCountdown = 0;
    }

    public static final void applyTriggers() {
        int pickup = 0;
        // each pickup takes six ints: x, y, active, ..., type
        for (int i = 0; i < pickups.length; i += 6) {
            int state;
            // pickup * 6 always equals i here.
            if ((state = pickups[pickup * 6 + 2]) == 1) {
                int pickupX = pickups[pickup * 6 + 0];
                int pickupY = pickups[pickup * 6 + 1];
                // Only actors 0 and 1 collect pickups, and only within 15 pixels.
                for (int a = 0; a < 2; a++) {
                    if (isWithinRange(actors[a].x >> 8, actors[a].y >> 8, pickupX, pickupY, 15) == 1) {
                        int type;
                        // Each type adds a fixed amount to one item slot. Type 0 adds 50 to slot 2
                        // without setting hasItem, and any other type is used up with nothing
                        // given.
                        if ((type = pickups[pickup * 6 + 5]) == 4) {
                            actors[a].hasItem[4] = 1;
                            actors[a].itemCount[4] += 2;
                        }
                        if (type == 8) {
                            actors[a].hasItem[5] = 1;
                            actors[a].itemCount[5] += 4;
                        }
                        if (type == 0) {
                            actors[a].itemCount[2] += 50;
                        }
                        if (type == 6) {
                            actors[a].hasItem[7] = 1;
                            actors[a].itemCount[7]++;
                        }
                        if (type == 7) {
                            actors[a].hasItem[6] = 1;
                            actors[a].itemCount[6]++;
                        }
                        pickups[pickup * 6 + 2] = 0;
                    }
                }
            }
            pickup++;
        }
    }

    public static final void handleObjectiveFlag(int flagPos, byte active, byte x, byte y, byte objectiveId, byte duration, int actor) {
        if (active == 1) {
            // Called every frame while the objective is requested. State 0 arms the countdown, 1
            // counts it down, and 2 completes. A countdown that reaches zero falls through to
            // state 2 in the same call.
            if (actionState == 0) {
                actionCountdown = 0;
                actionState = 1;
                actionDuration = duration;
                actionCountdown = duration;
            }
            if (actionState == 1) {
                if (mission != 4) {
                    actionCountdown--;
                    if (actionCountdown == 0) {
                        actionState = 2;
                    }
                } else if (flagPos != 238) {
                    actionCountdown--;
                    if (actionCountdown == 0) {
                        actionState = 2;
                    }
                } else if (firstObjectiveDone != 0 && secondObjectiveDone != 0 || messageActive != 0) {
                    actionCountdown--;
                    if (actionCountdown == 0) {
                        actionState = 2;
                    }
                } else {
                    messageId = 22;
                    messageType = 4;
                    messageValue = 0;
                    messageActive = 1;
                    messageDelay = 0;
                    messageHold = 0;
                    showMessage(messages[messageId], 0);
                    messageScroll = 0;
                    actionState = 0;
                    objectiveRequested = 0;
                }
            }
            if (actionState == 2) {
                actionCountdown = 0;
                int offset = flagIndex[flagPos + 1];
                // Clearing the active byte keeps this objective from completing again.
                flagData[offset + 1] = 0;
                actionIcon = defaultActionIcon;
                if (mission == 0) {
                    firstObjectiveDone = 1;
                    messageId = 100;
                    // Message 100 is used here as a flag number. The record of flag 100, whose
                    // offset is kept at flagIndex[199], supplies the real message id, type and
                    // value.
                    int messageOffset = flagIndex[(messageId - 1 << 1) + 1];
                    messageId = flagData[messageOffset + 4];
                    messageType = flagData[messageOffset + 5];
                    messageValue = flagData[messageOffset + 6];
                    if (messageValue < 0) {
                        messageValue += 256;
                    }
                    messageActive = 1;
                    messageDelay = 5;
                    showMessage(messages[messageId], 0);
                    messageScroll = 0;
                    return;
                }
                if (mission == 1) {
                    secondObjectiveDone = 1;
                    System.out.println("Achieved M2 objectives Complete");
                    messageId = 23;
                    messageType = 4;
                    messageValue = 0;
                    messageActive = 1;
                    messageDelay = 10;
                    messageHold = 10;
                    showMessage(messages[messageId], 0);
                    messageScroll = 0;
                    return;
                }
                if (mission == 2 && objectiveId + 1 == 8) {
                    secondObjectiveDone = 1;
                    messageId = 8;
                    messageType = 4;
                    messageValue = 0;
                    messageActive = 1;
                    messageDelay = 5;
                    showMessage(messages[messageId], 0);
                    messageScroll = 0;
                    return;
                }
                if (mission == 4) {
                    // Decremented for every completed mission 4 objective. The message below fires
                    // at most once, because it sets thirdObjectiveDone.
                    remainingTargets--;
                    if (firstObjectiveDone == 1 && secondObjectiveDone == 1 && thirdObjectiveDone == 0 && fourthObjectiveDone == 0 && fifthObjectiveDone == 0 && messageActive == 0) {
                        messageId = 9;
                        messageType = 4;
                        messageValue = 0;
                        messageActive = 1;
                        messageDelay = 10;
                        messageHold = 10;
                        showMessage(messages[messageId], 0);
                        messageScroll = 0;
                        thirdObjectiveDone = 1;
                    }
                }
            }
        }
    }

    public static final void handleDoorFlag(int flagPos, byte active, byte x, byte y, byte targetFlag, byte doorOption, byte duration, byte direction, int actor) {
        if (active == 1) {
            // This is the same three-state countdown as for objectives. Because the test is <= 0,
            // a duration of 0 finishes on the first frame.
            if (actionState == 0) {
                actionCountdown = 0;
                actionState = 1;
                actionDuration = duration;
                actionCountdown = duration;
            }
            if (actionState == 1) {
                actionCountdown--;
                if (actionCountdown <= 0) {
                    actionState = 2;
                }
            }
            if (actionState == 2) {
                // Subtraction binds before the shift, so one-based flag number n reads its data
                // offset from flagIndex[2n - 1]. For example, target flag 3 gives flagIndex[5].
                int targetOffset = flagIndex[(targetFlag - 1 << 1) + 1];
                byte targetX = flagData[targetOffset + 2];
                byte targetY = flagData[targetOffset + 3];
                // currentRoom must be set before moveActorToTile, which copies it into the actor's
                // room.
                currentRoom = getTileType(targetX * 32 + 16, targetY * 16 + 8);
                roomStep = 0;
                loadRoom(currentRoom);
                prepareRoom();
                moveActorToTile(targetX, targetY, actor, 2);
                if (actor == 0) {
                    savedPlayerX = actors[actor].x;
                    savedPlayerY = actors[actor].y;
                    savedPlayerDir = actors[actor].direction;
                }
                actionCountdown = 0;
                // both doors of the pair are used up
                int offset = flagIndex[flagPos + 1];
                flagData[offset + 1] = 0;
                int otherOffset = flagIndex[(targetFlag - 1 << 1) + 1];
                flagData[otherOffset + 1] = 0;
                actionIcon = defaultActionIcon;
                roomFadeTimer = roomFadeDuration;
                return;
            }
        } else {
            // An inactive door takes the actor through at once, with no countdown, and stays
            // inactive.
            int targetOffset = flagIndex[(targetFlag - 1 << 1) + 1];
            byte targetX = flagData[targetOffset + 2];
            byte targetY = flagData[targetOffset + 3];
            currentRoom = getTileType(targetX * 32 + 16, targetY * 16 + 8);
            System.out.println("currentRoom = " + currentRoom);
            roomStep = 0;
            loadRoom(currentRoom);
            prepareRoom();
            moveActorToTile(targetX, targetY, actor, 2);
            if (actor == 0) {
                savedPlayerX = actors[actor].x;
                savedPlayerY = actors[actor].y;
                savedPlayerDir = actors[actor].direction;
            }
            actionIcon = defaultActionIcon;
            roomFadeTimer = roomFadeDuration;
        }
    }

    public static final void moveActorToTile(int tileX, int tileY, int actorIndex, int mode) {
        int doorType;
        int dir;
        // A door of type 2 to 5 at the target tile's centre fixes the facing. Without one, doors
        // and warps (mode not 0) reverse only the diagonal directions 1, 3, 5 and 7, while exits
        // keep the facing.
        if ((doorType = doorTypeAt((tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 2048)) == 2) {
            dir = 1;
        } else if (doorType == 3) {
            dir = 3;
        } else if (doorType == 4) {
            dir = 7;
        } else if (doorType == 5) {
            dir = 5;
        } else if (mode != 0) {
            // turn the actor around
            if (actors[actorIndex].direction == 1) {
                dir = 5;
            } else if (actors[actorIndex].direction == 5) {
                dir = 1;
            } else if (actors[actorIndex].direction == 3) {
                dir = 7;
            } else if (actors[actorIndex].direction == 7) {
                dir = 3;
            } else {
                dir = actors[actorIndex].direction;
            }
        } else {
            dir = actors[actorIndex].direction;
        }
        // Vertical placement from the tile top is 14 px (3584) for door types 2 and 3, none for
        // types 4 and 5, and 16 px (4096) otherwise.
        if (doorType != 2 && doorType != 3) {
            if (doorType != 4 && doorType != 5) {
                placeActor(actorIndex, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 4096, dir);
            } else {
                placeActor(actorIndex, (tileX * 32 << 8) + 4096, tileY * 16 << 8, dir);
            }
        } else {
            placeActor(actorIndex, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 3584, dir);
        }
        actors[actorIndex].room = currentRoom;
        // a following partner comes along
        if (actors[1].following == 1 && actors[1].healthLeft > 0) {
            if (doorType != 2 && doorType != 3) {
                if (doorType != 4 && doorType != 5) {
                    placeActor(1, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 4096, dir);
                    // One step is four pixels; for example, direction 2 adds 1024 to y. Copying
                    // into prevX and prevY makes the previous position match the moved one.
                    actors[0].x += directionOffsets[(dir << 1) + 0];
                    actors[0].y += directionOffsets[(dir << 1) + 1];
                    actors[0].prevX = actors[0].x;
                    actors[0].prevY = actors[0].y;
                } else {
                    placeActor(1, (tileX * 32 << 8) + 4096, tileY * 16 << 8, dir);
                    if (doorType == 4) {
                        placeActor(0, (tileX * 32 << 8) + 8192, tileY * 16 << 8, dir);
                    }
                    if (doorType == 5) {
                        placeActor(0, tileX * 32 << 8, tileY * 16 << 8, dir);
                    }
                }
            } else {
                placeActor(1, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 4096, dir);
                if (doorType == 2) {
                    placeActor(0, (tileX * 32 << 8) + 7680, (tileY * 16 << 8) + 3584, dir);
                }
                if (doorType == 3) {
                    placeActor(0, tileX * 32 << 8, (tileY * 16 << 8) + 4096, dir);
                }
            }
            actors[1].room = currentRoom;
        }
        // Keeps the two actors from standing on the same point after placement.
        if (actors[1].x == actors[0].x && actors[1].y == actors[0].y) {
            actors[0].x += directionOffsets[(dir << 1) + 0];
            actors[0].y += directionOffsets[(dir << 1) + 1];
            actors[0].prevX = actors[0].x;
            actors[0].prevY = actors[0].y;
        }
    }

    // index of the room whose rectangle holds the point, or the room count if none does
    public static final int getTileType(int x, int y) {
        // Rectangles are four tile-unit bytes each, with inclusive edges, so a point on a shared
        // edge belongs to the earlier room. For example, {0,0,4,3} covers pixels x 0..128 and y
        // 0..48.
        int room = 0;
        for (int i = 0; i < roomRects.length; i += 4) {
            int left = roomRects[i] * 32;
            int top = roomRects[i + 1] * 16;
            int width = roomRects[i + 2] * 32;
            int height = roomRects[i + 3] * 16;
            if (x >= left && y >= top && x <= left + width && y <= top + height) {
                return room;
            }
            room++;
        }
        return room;
    }

    public static final void handleWarpFlag(byte active, byte x, byte y, byte targetFlag, byte option, byte direction, int actor) {
        // Set on every call so the action prompt stays up. The warp itself needs the action held,
        // the flag's facing and a spawned actor.
        interactionPending = 1;
        if (actionHeld == 1 && direction == actors[actor].direction && actors[actor].spawned > 0) {
            int targetOffset = flagIndex[(targetFlag - 1 << 1) + 1];
            byte targetX = flagData[targetOffset + 2];
            byte targetY = flagData[targetOffset + 3];
            currentRoom = getTileType(targetX * 32 + 16, targetY * 16 + 8);
            loadRoom(currentRoom);
            prepareRoom();
            roomFadeTimer = roomFadeDuration;
            roomStep = 0;
            moveActorToTile(targetX, targetY, actor, 1);
            if (actor == 0) {
                savedPlayerX = actors[actor].x;
                savedPlayerY = actors[actor].y;
                savedPlayerDir = actors[actor].direction;
            }
        }
    }

    public static final void handleExitFlag(byte active, byte x, byte y, byte targetFlag, byte directionCode, int actor) {
        // The exit fires as soon as the actor faces its direction; no action input is needed.
        if ((byte) toDirection(directionCode) == actors[actor].direction) {
            int targetOffset = flagIndex[(targetFlag - 1 << 1) + 1];
            byte targetX = flagData[targetOffset + 2];
            byte targetY = flagData[targetOffset + 3];
            currentRoom = getTileType(targetX * 32 + 16, targetY * 16 + 8);
            loadRoom(currentRoom);
            prepareRoom();
            roomFadeTimer = roomFadeDuration;
            roomStep = 0;
            moveActorToTile(targetX, targetY, actor, 0);
            if (actor == 0) {
                savedPlayerX = actors[actor].x;
                savedPlayerY = actors[actor].y;
                savedPlayerDir = actors[actor].direction;
            }
        }
    }

    public static final void startLook(int targetFlag) {
        // Only the room changes and no actor moves. handleTileEvents restores the view when the
        // player turns away.
        int offset = flagIndex[(targetFlag - 1 << 1) + 1];
        lookActive = 1;
        lookTileX = flagData[offset + 2];
        lookTileY = flagData[offset + 3];
        currentRoom = getTileType(lookTileX * 32 + 16, lookTileY * 16 + 8);
        loadRoom(currentRoom);
        roomStep = 0;
        roomFadeTimer = roomFadeDuration;
    }

    public static final void handleLadderUp(int actor, byte ladderX, byte ladderY) {
        int distance;
        // Distance is measured to the ladder tile's bottom centre. Within 16 px the actor is
        // snapped to the column; for example, ladderX 3 gives x = 112 << 8.
        if (magnitude(distance = distanceBetween(actors[actor].x >> 8, actors[actor].y >> 8, ladderX * 32 + 16, ladderY * 16 + 16)) < 16) {
            // snap onto the ladder
            actors[actor].x = ladderX * 32 + 16 << 8;
            actors[actor].climbState = 1;
            // Input direction 2 sets climbFinished at an up ladder; at a down ladder the direction
            // is 5.
            if (inputDirection(actor) == 2) {
                actors[actor].climbFinished = 1;
                return;
            }
        } else if (actors[actor].y >> 8 > ladderY * 16 + 16) {
            actors[actor].climbState = 0;
            actors[actor].animation = GameTables.lookup[2];
        }
    }

    public static final void handleLadderDown(int actor, byte ladderX, byte ladderY) {
        int distance;
        if (magnitude(distance = distanceBetween(actors[actor].x >> 8, actors[actor].y >> 8, ladderX * 32 + 16, ladderY * 16 + 16)) < 16) {
            // snap onto the ladder
            actors[actor].x = ladderX * 32 + 16 << 8;
            actors[actor].climbState = 1;
            if (inputDirection(actor) == 5) {
                actors[actor].climbFinished = 1;
                return;
            }
        } else if (actors[actor].y >> 8 < ladderY * 16 + 16) {
            actors[actor].climbState = 0;
            actors[actor].animation = GameTables.lookup[2];
        }
    }
}
