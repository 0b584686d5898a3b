package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Static game state shared by the canvas. Actor and projectile positions are 8.8 fixed point, and
 * the map bounds are tested in pixels.
 */
public final class GameWorld {
    public static GameCanvas canvas;
    public Assets[] drawables = {null, null, null, null, null, null, null, null, null, null, null, null, null};
    public static int messageShown = 0;
    public static int messageIndex = 0;
    public static int messageValue = 0;
    public static int messageTimer = 0;
    public static int messageDelay = 0;
    public static int messageType = 0;
    public static int gameTimer = 0;
    public static int cameraMode = 40;
    public static int currentRoom = 0;
    public static int counter = 100;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int boundsDisabled = 0;
    public static int aimX = 0;
    public static int aimY = 0;
    public static int vehiclesActive = 0;
    public static int cameraTargetX = 0;
    public static int cameraTargetY = 0;
    public static int mapTileX = 0;
    public static int mapTileY = 0;
    public static int explosionSource = 0;
    public static int cameraTimer = 0;
    public static int targetsRemaining = 7;
    public static RecordStore recordStore;
    public static int followedActor = 0;
    public static int missionIndex = 0;
    public static byte[][] heightMap;
    public static int mapPixelWidth = 2048;
    public static int mapPixelHeight = 512;
    public static String[][] dialogText;
    public static String[] buttonLabels;
    public static int messageScroll = 0;
    public static String[] dialogStrings;
    public static int blinkTimer = 0;
    public static int idleTimer = 20;
    public static Bitmap spriteSheet;
    public static Bitmap effectsLayer;
    public static int alertedUnit = -1;
    public static int soundEnabled = 1;
    public static int actorCount = 5;
    public static ActorState[] actors;
    public static int playerIndex = 0;
    public static int vehicleCount = 6;
    public static int projectileCount = 64;
    public static int[][] projectiles;
    public static int[][] effects;
    public static int[][] vehicles;
    public static int currentObject = 0;
    public static int collisionMode = 0;
    public static int targetedObject = 0;
    public static byte buttonB = 0;
    public static byte objectiveReached = 0;
    public static byte[] objectData;
    public static byte[] objectState;
    public static byte[] eventData;
    public static int[] eventIndex;

    // Keeps an actor in the current room inside the map, 4 pixels away from each edge.
    // Positions are 8.8 fixed point.
    public static final void clampToMapBounds(int actor) {
        int margin = 0;
        int room;
        // Actors 0 and 1 get their room from their pixel position. Others use their stored room.
        if (actor > 1) {
            room = actors[actor].room;
        } else {
            room = findRoomIndex(actors[actor].x >> 8, actors[actor].y >> 8);
        }
        // Actors outside the current room are left alone, and so is every actor while
        // boundsDisabled is 1.
        if (room != currentRoom) {
            return;
        }
        if (boundsDisabled == 1) {
            return;
        }
        // The map origin is mapTileX * 32, mapTileY * 16 pixels. Example with origin 0 and height
        // 512: at pixel y 508 or more, y becomes (512 << 8) - 1024 = 130048, exactly 508.0. That
        // still meets the test, so repeated calls leave it unchanged.
        if (actors[actor].y >> 8 >= mapTileY * 16 + (mapPixelHeight - 4)) {
            actors[actor].y = (mapTileY * 16 << 8) + (mapPixelHeight << 8) - 1024;
            // The destination is moved with the position, so it does not stay beyond the edge.
            actors[actor].destY = actors[actor].y;
        }
        if (actors[actor].x >> 8 >= mapTileX * 32 + (mapPixelWidth - 4)) {
            actors[actor].x = (mapTileX * 32 << 8) + (mapPixelWidth << 8) - 1024;
            actors[actor].destX = actors[actor].x;
        }
        if (actors[actor].y >> 8 <= mapTileY * 16 + 4) {
            // 1024 is 4.0 pixels in 8.8 form.
            actors[actor].y = (mapTileY * 16 << 8) + 1024;
            actors[actor].destY = actors[actor].y;
        }
        if (actors[actor].x >> 8 <= mapTileX * 32 + 4) {
            actors[actor].x = (mapTileX * 32 << 8) + 1024;
            actors[actor].destX = actors[actor].x;
        }
    }

    /**
     * Returns 1 only strictly inside the 4-pixel margin, so a position exactly 4 pixels from an
     * edge counts as outside. Unlike canMoveTo, boundsDisabled is not consulted.
     */
    public static final int isInsideMap(int x, int y) {
        int pixelX = x >> 8;
        int pixelY;
        if ((pixelY = y >> 8) >= mapTileY * 16 + (mapPixelHeight - 4)) {
            return 0;
        }
        if (pixelX >= mapTileX * 32 + (mapPixelWidth - 4)) {
            return 0;
        }
        if (pixelY <= mapTileY * 16 + 4) {
            return 0;
        }
        if (pixelX <= mapTileX * 32 + 4) {
            return 0;
        }
        return 1;
    }

    /**
     * Same margin test as isInsideMap, but everything is allowed while boundsDisabled is 1.
     */
    public static final int canMoveTo(int x, int y) {
        int flag = 0;
        if (boundsDisabled == 1) {
            return 1;
        }
        if (y >> 8 >= mapTileY * 16 + (mapPixelHeight - 4)) {
            return 0;
        }
        if (x >> 8 >= mapTileX * 32 + (mapPixelWidth - 4)) {
            return 0;
        }
        if (y >> 8 <= mapTileY * 16 + 4) {
            return 0;
        }
        if (x >> 8 <= mapTileX * 32 + 4) {
            return 0;
        }
        return 1;
    }

    /**
     * Modes 41 and 42 follow actor 0, and mode 43 follows followedActor when it is above 0. Mode
     * 40 leaves the target unchanged.
     */
    public static final void updateCameraTarget() {
        if (cameraMode == 41 || cameraMode == 42) {
            cameraTargetX = actors[0].x;
            cameraTargetY = actors[0].y;
        }
        if (cameraMode == 43 && followedActor > 0) {
            // When the followed actor has no energy left, the camera falls back to mode 40 and
            // this call keeps the previous target.
            if (actors[followedActor].energy <= 0) {
                cameraMode = 40;
                cameraTimer = 0;
                actors[1].action = 0;
                return;
            }
            cameraTargetX = actors[followedActor].x;
            cameraTargetY = actors[followedActor].y;
        }
    }

    // Picks the nearest visible enemy in the current room as the player's target.
    public static final void findNearestTarget() {
        int candidate = 0;
        int nearest = 0;
        int dist = 0;
        int nearestDistance = 0;
        // target stays -1 when the player is inactive or no enemy is visible.
        actors[playerIndex].target = -1;
        if (actors[playerIndex].active == 0) {
            return;
        }
        int[] visible = new int[actorCount];
        for (int j = 0; j < actorCount; j++) {
            visible[j] = 0;
        }
        int visibleCount = 0;
        // Enemies start at index 2, so actors 0 and 1 are never targeted.
        for (int enemy = 2; enemy < actorCount; enemy++) {
            if (actors[enemy].energy > 0 && actors[enemy].active != 0 && actors[enemy].room == currentRoom
                    && isPathClear(actors[playerIndex].x, actors[playerIndex].y,
                            getHeightAt(actors[playerIndex].x, actors[playerIndex].y), actors[playerIndex].direction,
                            actors[enemy].x, actors[enemy].y, getHeightAt(actors[enemy].x, actors[enemy].y), 0) == 1) {
                // Storing the index itself works as a flag because enemy indices are never 0.
                visible[enemy] = enemy;
                visibleCount++;
            }
        }
        if (visibleCount == 0) {
            return;
        }
        int checked = 0;
        for (int enemy = 2; enemy < actorCount; enemy++) {
            if (visible[enemy] != 0) {
                int enemyDistance = distance(actors[enemy].x >> 8, actors[enemy].y >> 8, actors[playerIndex].x >> 8,
                        actors[playerIndex].y >> 8);
                // The first visible enemy seeds the minimum distance.
                if (checked == 0) {
                    nearestDistance = enemyDistance;
                }
                // <= makes the higher index win a tie in distance.
                if (enemyDistance <= nearestDistance) {
                    nearest = enemy;
                    nearestDistance = enemyDistance;
                }
                checked++;
            }
        }
        actors[playerIndex].target = nearest;
    }

    /**
     * Screen-space overlap test, inclusive at every edge. The bottom limit includes topMargin.
     */
    public static final int isOnScreen(int x, int y, int width, int height) {
        if (x + width >= 0 && y + height >= 0 && x <= GameCanvas.viewWidth
                && y <= GameCanvas.topMargin + GameCanvas.viewHeight) {
            return 1;
        }
        return 0;
    }

    /**
     * Same test against the full map size instead of the view.
     */
    public static final int isInMapView(int x, int y, int width, int height) {
        if (x + width >= 0 && y + height >= 0 && x <= mapPixelWidth && y <= GameCanvas.topMargin + mapPixelHeight) {
            return 1;
        }
        return 0;
    }

    // Moves all projectiles and resolves their hits against objects, terrain, vehicles and actors.
    public static final void updateProjectiles() {
        int first = 0;
        int second = 0;
        // Quarter-wave sine table scaled to 16 bits, used for the ground rocket's arc.
        short[] sineTable = {0, 12539, 23170, 30273, 32767, 30273, 23170, 12539, -1, -12540, -23171, -30274, -32768,
                -30274, -23171, -12540};
        // Pass 1 counts down and moves. Pass 2 resolves object and solid-block hits. Pass 3
        // handles visibility, terrain and actor hits.
        for (int shot = 0; shot < projectileCount; shot++) {
            if (effects[shot][2] > 0) {
                effects[shot][2]--;
            }
            // Type 6 effects never expire: the countdown restarts at 9 whenever it reaches 0.
            if (effects[shot][3] == 6 && effects[shot][2] == 0) {
                effects[shot][2] = 9;
            }
            if (projectiles[shot][2] > 0) {
                projectiles[shot][2]--;
                if (projectiles[shot][2] == 0 && projectiles[shot][3] == 5) {
                    // A type 5 shot whose life runs out shows its explosion one velocity step past
                    // its position, but damage is applied at [0],[1].
                    spawnEffect(projectiles[shot][0] + projectiles[shot][10] >> 8,
                            projectiles[shot][1] + projectiles[shot][11] >> 8, projectiles[shot][3]);
                    // 0 means no source is recorded, so the player index is stored plus one. A
                    // source that is already recorded is kept.
                    if (explosionSource == 0) {
                        explosionSource = playerIndex + 1;
                    }
                    if (soundEnabled == 1) {
                        canvas.playSound(1);
                    }
                    damageArea(projectiles[shot][0], projectiles[shot][1]);
                    onExplosion(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8);
                }
            }
            if (projectiles[shot][3] == 5) {
                if (projectiles[shot][2] > 0) {
                    projectiles[shot][0] += projectiles[shot][10];
                    projectiles[shot][1] += projectiles[shot][11];
                    // Type 5 life indexes the 16-entry table directly, so it must stay within
                    // 0..15 or the lookup throws.
                    projectiles[shot][9] = sineTable[projectiles[shot][2]] * 4;
                    int arc;
                    // Lift in pixels: life 4 gives 32767 * 4 = 131068, then 131068 / 3 = 43689,
                    // and >> 11 gives 21. Past the table's midpoint the values turn negative, so
                    // lift does too (life 12 gives -22).
                    int lift = (arc = projectiles[shot][9]) / 3 >> 11;
                    // [14] is the drawn y in 8.8 form. Later type 5 checks use it instead of [1]
                    // for visibility, for terrain and for where its explosion appears.
                    projectiles[shot][14] = (projectiles[shot][1] >> 8) - lift << 8;
                }
            } else if (projectiles[shot][2] > 0 && projectiles[shot][2] < projectiles[shot][15] - 1) {
                projectiles[shot][0] += projectiles[shot][10];
                projectiles[shot][1] += projectiles[shot][11];
            }
        }
        for (int shot = 0; shot < projectileCount; shot++) {
            if (projectiles[shot][2] > 0) {
                if (projectiles[shot][3] == 4 && projectiles[shot][2] < 127) {
                    spawnEffect(projectiles[shot][16], projectiles[shot][17], 4);
                }
                if (projectiles[shot][3] == 10 && projectiles[shot][2] < 127) {
                    spawnEffect(projectiles[shot][16], projectiles[shot][17], 10);
                }
                int block;
                if ((block = findBlockAt(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 1)) > 0
                        && projectiles[shot][3] != 10) {
                    // targetedObject is read as a 1-based index into 9-byte objectData records.
                    // objectState uses 6-byte records indexed by currentObject.
                    byte objectType = objectData[(targetedObject - 1) * 9 + 1];
                    System.out.println(new StringBuffer().append("1:sniperTargetedObject = ").append(targetedObject)
                            .toString());
                    System.out.println(new StringBuffer().append("1:typeOfObject         = ").append(objectType)
                            .toString());
                    // 0: object destroyed, 1: smoke or other handled hit, 2: hit ignored
                    int hitKind = 0;
                    int splash = 0;
                    // Types 12, 22 to 26, 32 and 33 all end on the hitKind 0 path. Types 22 to 26
                    // go through destroyObject first, and 32 and 33 add area damage.
                    if (objectType != 12) {
                        if (objectType == 22) {
                            destroyObject((targetedObject - 1) * 9);
                        } else if (objectType == 23) {
                            destroyObject((targetedObject - 1) * 9);
                        } else if (objectType == 24) {
                            destroyObject((targetedObject - 1) * 9);
                        } else if (objectType == 25) {
                            destroyObject((targetedObject - 1) * 9);
                        } else if (objectType == 26) {
                            destroyObject((targetedObject - 1) * 9);
                        } else if (objectType == 32) {
                            splash = 1;
                        } else if (objectType == 33) {
                            splash = 1;
                        } else if (objectType == 43) {
                            // Type 43 leaves the shot flying, because hitKind 2 skips both
                            // outcomes below.
                            hitKind = 2;
                        } else {
                            System.out.println(new StringBuffer().append("1:SMOKE DAMAGE, typeOfObject = ")
                                    .append(objectType).toString());
                            System.out.println(new StringBuffer().append("Bullet Type = ").append(projectiles[shot][3])
                                    .toString());
                            if (objectType >= 62 && objectType <= 66
                                    && (projectiles[shot][3] == 4 || projectiles[shot][3] == 5)) {
                                System.out.println(new StringBuffer().append("1A:SMOKE DAMAGE, typeOfObject = ")
                                        .append(objectType).toString());
                                hitKind = 1;
                                spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 6);
                                objectState[currentObject * 6 + 5] = 0;
                                if (missionIndex == 0) {
                                    if (targetedObject == 182) {
                                        activateObject(targetedObject);
                                    }
                                    if (targetedObject == 185) {
                                        activateObject(targetedObject);
                                    }
                                }
                                int objectiveResult;
                                if ((objectiveResult = checkObjective(targetedObject, objectType)) == 1) {
                                    int slot = 0;
                                    // messageIndex is 1-based here, so it must be at least 1 when
                                    // an objective completes. The second entry of each eventIndex
                                    // pair is the offset of an eventData record whose bytes 4 to 6
                                    // give the next message.
                                    int eventOffset = eventIndex[(messageIndex - 1 << 1) + 1];
                                    messageIndex = eventData[eventOffset + 4];
                                    messageType = eventData[eventOffset + 5];
                                    messageValue = eventData[eventOffset + 6];
                                    // stored as an unsigned byte
                                    if (messageValue < 0) {
                                        // Example: a stored -56 becomes 200.
                                        messageValue += 256;
                                    }
                                    messageShown = 1;
                                    messageTimer = 10;
                                    messageDelay = 10;
                                    countLines(dialogStrings[messageIndex], 0);
                                    messageScroll = 0;
                                }
                            } else if (objectType == 4 && (projectiles[shot][3] == 4 || projectiles[shot][3] == 5)) {
                                System.out.println("1B:SMOKE DAMAGE OBJECTIVE");
                                hitKind = 1;
                                spawnEffect(projectiles[shot][16], projectiles[shot][17], 5);
                                // The second effect appears at the object's own position, built
                                // from state bytes 0-1 and 2-3.
                                spawnEffect(combineBytes(objectState[currentObject * 6 + 0], objectState[currentObject * 6 + 1]),
                                        combineBytes(objectState[currentObject * 6 + 2], objectState[currentObject * 6 + 3]), 6);
                                // objectiveReached makes this message appear once. Later hits on
                                // type 4 objects still spawn both effects.
                                if (missionIndex == 2 && objectiveReached == 0) {
                                    messageIndex = 7;
                                    messageType = 4;
                                    messageValue = 0;
                                    messageShown = 1;
                                    messageTimer = 10;
                                    messageDelay = 10;
                                    countLines(dialogStrings[messageIndex], 0);
                                    messageScroll = 0;
                                    System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 4");
                                    objectiveReached = 1;
                                }
                            } else if (projectiles[shot][3] != 4 && projectiles[shot][3] != 5) {
                                hitKind = 1;
                            } else {
                                System.out.println(new StringBuffer()
                                        .append("1C:SMOKE DAMAGE NON OBJECTIVE, typeOfObject = ").append(objectType)
                                        .toString());
                                hitKind = 1;
                                spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 6);
                                objectState[currentObject * 6 + 5] = 0;
                            }
                        }
                    }
                    // hitKind 0 clears byte 7 of the object record and byte 4 of its state record,
                    // then consumes the shot. This runs after any destroyObject call above.
                    if (hitKind == 0) {
                        objectData[(targetedObject - 1) * 9 + 7] = 0;
                        objectState[currentObject * 6 + 4] = 0;
                        spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 5);
                        if (soundEnabled == 1) {
                            canvas.playSound(1);
                        }
                        projectiles[shot][2] = 0;
                        if (splash == 1) {
                            damageArea(projectiles[shot][0], projectiles[shot][1]);
                        }
                        onExplosion(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8);
                    } else if (hitKind != 2) {
                        projectiles[shot][2] = 0;
                        spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                    }
                }
                int solidBlock;
                // Life is checked again because the object hit above may already have consumed the
                // shot.
                if (projectiles[shot][2] > 0
                        && (solidBlock = findBlockAt(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 0)) > 0
                        && projectiles[shot][3] != 10) {
                    // Solid blocks act only in modes 1 and 2. In any other collisionMode, shots
                    // pass through them here.
                    if (collisionMode == 2) {
                        // In mode 2, enemy shots ([12] above 1) and types 4 and 5 pass through
                        // solid blocks. Only the player's side loses its other shots here.
                        if (projectiles[shot][3] != 5 && projectiles[shot][3] != 4 && projectiles[shot][12] <= 1) {
                            spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                            projectiles[shot][2] = 0;
                        }
                    } else if (collisionMode == 1) {
                        System.out.println("COLLISION_STOPS_EVERYTHING_EXCEPT_GRENADES");
                        // Mode 1 stops every type except 5. Type 4 also explodes and deals area
                        // damage.
                        if (projectiles[shot][3] == 4) {
                            System.out.println("1:ROCKET STOPPED");
                            spawnEffect(projectiles[shot][16], projectiles[shot][17], 5);
                            projectiles[shot][2] = 0;
                            if (soundEnabled == 1) {
                                canvas.playSound(1);
                            }
                            damageArea(projectiles[shot][0], projectiles[shot][1]);
                            if (vehiclesActive == 1) {
                                for (int vehicle = 0; vehicle < vehicleCount; vehicle++) {
                                    if (vehicles[vehicle][2] > 0) {
                                        int frame;
                                        int frameOffset = (frame = GameTables.frameIndex[vehicles[vehicle][4]]) * 6;
                                        int offsetX = GameTables.frameData[frameOffset + 2];
                                        if (vehicles[vehicle][4] == 7) {
                                            offsetX = GameTables.frameData[frameOffset + 2] - 3;
                                        } else if (vehicles[vehicle][4] == 0) {
                                            offsetX = GameTables.frameData[frameOffset + 2] - 6;
                                        } else if (vehicles[vehicle][4] == 1) {
                                            offsetX = GameTables.frameData[frameOffset + 2] - 3;
                                        }
                                        int centerX = vehicles[vehicle][0] - offsetX;
                                        int centerY = vehicles[vehicle][1] - GameTables.frameData[frameOffset + 5];
                                        centerX += 7;
                                        centerY += 6;
                                        if (isOnScreen(centerX - GameCanvas.cameraX - 1, centerY - GameCanvas.cameraY - 1,
                                                2, 2) == 1
                                                && isWithinRange(centerX, centerY, vehicles[vehicle][0],
                                                        vehicles[vehicle][1], 40) == 1) {
                                            System.out.println(new StringBuffer().append("MTLB[").append(vehicle)
                                                    .append("] DESTROYED!").toString());
                                            vehicles[vehicle][2] = 0;
                                            spawnEffect(vehicles[vehicle][0] >> 8, vehicles[vehicle][1] >> 8, 5);
                                            spawnEffect(projectiles[shot][16], projectiles[shot][17], 6);
                                            spawnEffect(centerX, centerY, 5);
                                            spawnEffect(centerX, centerY, 6);
                                            if (missionIndex == 4
                                                    && (vehicle == 2 || vehicle == 8 || vehicle == 7 || vehicle == 6)) {
                                                targetsRemaining--;
                                            }
                                            // only one vehicle is destroyed per rocket
                                            vehicle = vehicleCount;
                                        }
                                    }
                                }
                            }
                        } else if (projectiles[shot][3] != 5) {
                            spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                            projectiles[shot][2] = 0;
                        }
                    }
                }
            }
        }
        for (int shot = 0; shot < projectileCount; shot++) {
            if (projectiles[shot][2] > 0) {
                // Only a shot strictly inside the map's pixel rectangle is processed further. One
                // that leaves it ends with an impact effect in the else branch.
                if (projectiles[shot][0] >> 8 > mapTileX * 32 && projectiles[shot][1] >> 8 > mapTileY * 16
                        && projectiles[shot][0] >> 8 < mapTileX * 32 + mapPixelWidth
                        && projectiles[shot][1] >> 8 < mapTileY * 16 + mapPixelHeight) {
                    // A shot that leaves the screen is dropped silently, with no effect or damage.
                    if (isOnScreen((projectiles[shot][0] >> 8) - GameCanvas.cameraX - (projectiles[shot][4] >> 1),
                            (projectiles[shot][1] >> 8) - GameCanvas.cameraY - (projectiles[shot][5] >> 1),
                            projectiles[shot][4], projectiles[shot][5]) == 0) {
                        projectiles[shot][2] = 0;
                    } else {
                        if (projectiles[shot][3] == 5) {
                            // Type 5 is also dropped when its drawn position at [14] leaves the
                            // screen, even while [1] is still visible.
                            if (isOnScreen((projectiles[shot][0] >> 8) - GameCanvas.cameraX - (projectiles[shot][4] >> 1),
                                    (projectiles[shot][14] >> 8) - GameCanvas.cameraY - (projectiles[shot][5] >> 1),
                                    projectiles[shot][4], projectiles[shot][5]) == 0) {
                                projectiles[shot][2] = 0;
                                continue;
                            }
                            int groundHeight;
                            // Negative terrain height under the drawn position ends a type 5 shot
                            // with an explosion but no area damage.
                            if ((groundHeight = getHeightAt(projectiles[shot][0], projectiles[shot][14])) < 0) {
                                projectiles[shot][2] = 0;
                                spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][14] >> 8, 5);
                                if (soundEnabled == 1) {
                                    canvas.playSound(1);
                                }
                            }
                        }
                        if (isBlockedAt(projectiles[shot][0], projectiles[shot][1]) == 1) {
                            int blocked = 1;
                            int height;
                            // Types 1, 2, 4 and 10 fly over blocking terrain whose height is at
                            // most [8]. A negative height still stops them, without area damage.
                            if ((projectiles[shot][3] == 1 || projectiles[shot][3] == 2 || projectiles[shot][3] == 4
                                    || projectiles[shot][3] == 10)
                                    && (height = getHeightAt(projectiles[shot][0], projectiles[shot][1])) <= projectiles[shot][8]) {
                                if (height < 0) {
                                    projectiles[shot][2] = 0;
                                    if (projectiles[shot][3] == 1 || projectiles[shot][3] == 2) {
                                        spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                                    }
                                    if (projectiles[shot][3] == 4 || projectiles[shot][3] == 10) {
                                        spawnEffect(projectiles[shot][16], projectiles[shot][17], 5);
                                        if (soundEnabled == 1) {
                                            canvas.playSound(1);
                                        }
                                    }
                                }
                                blocked = 0;
                            }
                            // Type 5 clears blocking terrain while its arc value [9] is above the
                            // height at its drawn position.
                            if (projectiles[shot][3] == 5
                                    && getHeightAt(projectiles[shot][0], projectiles[shot][14]) < projectiles[shot][9]) {
                                blocked = 0;
                            }
                            if (blocked == 1) {
                                projectiles[shot][2] = 0;
                                // Only types other than 1 and 2 reach area damage here. Types 1
                                // and 2 just leave their own impact effect.
                                if (projectiles[shot][3] != 1 && projectiles[shot][3] != 2) {
                                    spawnEffect(projectiles[shot][16], projectiles[shot][17], 5);
                                    if (soundEnabled == 1) {
                                        canvas.playSound(1);
                                    }
                                    damageArea(projectiles[shot][0], projectiles[shot][1]);
                                } else {
                                    spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                                }
                            }
                        }
                        // Type 5 is never tested against actors here.
                        if (projectiles[shot][3] != 5 && projectiles[shot][2] > 0) {
                            for (int actor = 0; actor < actorCount; actor++) {
                                if (projectiles[shot][12] != actor && actors[actor].energy > 0
                                        && actors[actor].active != 0 && actors[actor].room == currentRoom
                                        && isHit(projectiles[shot][0], projectiles[shot][1], actors[actor].x,
                                                actors[actor].y) == 1) {
                                    // Bullets of type 1 and 2 spawn their effect on any actor they
                                    // overlap. They lose life only on the opposing side, so a
                                    // same-side actor does not stop them.
                                    if (projectiles[shot][3] == 1 || projectiles[shot][3] == 2) {
                                        spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                                        // actors 0 and 1 are the player's side, the rest are enemies
                                        if (actor < 2 && projectiles[shot][12] > 1) {
                                            actors[actor].health--;
                                            projectiles[shot][2] = 0;
                                        } else if (actor > 1 && projectiles[shot][12] < 2) {
                                            actors[actor].health--;
                                            projectiles[shot][2] = 0;
                                            // The hit enemy turns to face the shooter.
                                            actors[actor].direction = getDirectionIndex(actors[actor].x, actors[actor].y,
                                                    actors[projectiles[shot][12]].x, actors[projectiles[shot][12]].y);
                                        }
                                    }
                                    // Types 4 and 10 set health to 0, except that a player-side
                                    // rocket passes through the player's side.
                                    if ((projectiles[shot][3] == 4 || projectiles[shot][3] == 10)
                                            && (actor >= 2 || projectiles[shot][12] >= 2)) {
                                        projectiles[shot][2] = 0;
                                        actors[actor].health = 0;
                                        spawnEffect(projectiles[shot][16], projectiles[shot][17], 5);
                                        if (soundEnabled == 1) {
                                            canvas.playSound(1);
                                        }
                                        // On difficulty 2, a player-side actor hit by an enemy
                                        // rocket is set back to 10 health.
                                        if (Settings.difficulty == 2 && actor < 2) {
                                            actors[actor].health = 10;
                                        }
                                        damageArea(projectiles[shot][0], projectiles[shot][1]);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Types 4 and 10 leave an explosion effect at [16],[17], and type 5 at its
                    // drawn position. Other types leave their own type's effect.
                    if (projectiles[shot][3] != 4 && projectiles[shot][3] != 10) {
                        if (projectiles[shot][3] == 5) {
                            spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][14] >> 8, 5);
                        } else {
                            spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                        }
                    } else {
                        spawnEffect(projectiles[shot][16], projectiles[shot][17], 5);
                    }
                    projectiles[shot][2] = 0;
                }
            } else {
                // Negative life is reset to 0, so only values above 0 mark a live shot.
                projectiles[shot][2] = 0;
            }
        }
    }
}
