package unnamed;

public final class GameWorld {

	public static GameCanvas canvas;

	public static int gameState = 0;

	public static int subState = 0;

	public static int frameCount = 0;

	public static int tickCount = 0;

	public static int startValue = GameWorld.baseValue;

	public static int stepCount = 0;

	public static int coinCount = 0;

	public static int scrollTileX = 0;

	public static int actorIndex = 0;

	public static int missionIndex = 0;

	public static int bonusTimer = 0;

	public static int attackMode = 0;

	// Push offsets as x/y pairs, used when two actors overlap
	public static int[] directionOffsets = { 1024, 0, 1024, 512, 0, 1024, -1024, 512, -1024, 0, -1024, -512, 0, -1024,
			1024, -512 };

	public static ActorState[] actors;

	public static int actorCount = 5;

	public static int maxBlocks = 6;

	public static int extraSlots = 64;

	public static int[][] drawQueue;

	public static int[][] doorTable;

	public static int damageTaken = 0;

	public static int pendingAction = 0;

	public static int mapWidth = 0;

	public static int mapHeight = 0;

	public static byte[][] levelData;

	public static byte[][] tileData;

	public static byte[][] heightMap;

	public static int viewWidth = 2048;

	public static int viewHeight = 512;

	public static byte[] enemyData;

	public static byte[] objectData;

	public static byte[] blockData;

	public static int[] triggerTable;

	public static byte[] collisionMap;

	public static byte[] rleBuffer;

	public static int actionState = 0;

	/**
	 * Positions are fixed point with 8 fractional bits, and the box test uses whole units. It
	 * checks a's four corners against b's 8-by-8 box in order, and the first corner that overlaps
	 * decides which way b is pushed. Each push is 1024 or 512, which is 4 or 2 whole units. It
	 * returns 1 on any corner overlap, even if no branch moves b, and 0 otherwise.
	 */
	public static final int resolveOverlap(ActorState a, ActorState b) {
		int ax = a.width >> 8;
		int ay = a.height >> 8;
		int bx = b.width >> 8;
		int by = b.height >> 8;
		if (ax >= bx && ax <= bx + 8 && ay >= by && ay <= by + 8) {
			if (a.width < a.reload && a.height == a.cooldown)
				b.height += directionOffsets[13];
			else if (a.width == a.reload && a.height < a.cooldown)
				b.width += directionOffsets[6];
			else if (a.width >= a.reload && a.height <= a.cooldown)
				b.width += directionOffsets[6];
			else if (a.width <= a.reload && a.height >= a.cooldown)
				b.height += directionOffsets[7];
			else if (a.width <= a.reload && a.height <= a.cooldown)
				b.height += directionOffsets[7];
			return 1;
		}
		if (ax + 8 >= bx && ax + 8 <= bx + 8 && ay >= by && ay <= by + 8) {
			if (a.width > a.reload && a.height == a.cooldown)
				b.height += directionOffsets[13];
			else if (a.width == a.reload && a.height < a.cooldown)
				b.width += directionOffsets[2];
			else if (a.width <= a.reload && a.height <= a.cooldown)
				b.width += directionOffsets[2];
			else if (a.width >= a.reload && a.height >= a.cooldown)
				b.height += directionOffsets[3];
			else if (a.width >= a.reload && a.height <= a.cooldown)
				b.height += directionOffsets[3];
			return 1;
		}
		if (ax >= bx && ax <= bx + 8 && ay + 8 >= by && ay + 8 <= by + 8) {
			if (a.width < a.reload && a.height == a.cooldown)
				b.height += directionOffsets[5];
			else if (a.width == a.reload && a.height > a.cooldown)
				b.width += directionOffsets[8];
			else if (a.width <= a.reload && a.height <= a.cooldown)
				b.height += directionOffsets[9];
			else if (a.width >= a.reload && a.height >= a.cooldown)
				b.width += directionOffsets[8];
			else if (a.width <= a.reload && a.height >= a.cooldown)
				b.height += directionOffsets[9];
			return 1;
		}
		if (ax + 8 >= bx && ax + 8 <= bx + 8 && ay + 8 >= by && ay + 8 <= by + 8) {
			if (a.width > a.reload && a.height == a.cooldown)
				b.height += directionOffsets[5];
			else if (a.width == a.reload && a.height > a.cooldown)
				b.width += directionOffsets[0];
			else if (a.width <= a.reload && a.height >= a.cooldown)
				b.width += directionOffsets[0];
			else if (a.width >= a.reload && a.height <= a.cooldown)
				b.height += directionOffsets[1];
			else if (a.width >= a.reload && a.height >= a.cooldown)
				b.height += directionOffsets[1];
			return 1;
		}
		return 0;
	}

	public static final void loadEnemyData() {
		System.out.println("LoadEnemyData_Setup_Players()");
		collisionMap = new byte[2000];
		for (int pos = 0; pos < collisionMap.length; pos++) {
			collisionMap[pos] = 0;
		}
		int dataLength;
		dataLength = canvas.loadResource("/Map/" + 60 + "/" + ("Level_" + (missionIndex + 1) + ".C4M" + ".enemydata"),
				collisionMap);
		int headerCount;
		if ((headerCount = collisionMap[0]) < 0)
			headerCount += 256;
		System.out.println("1:maxEnemies = " + headerCount);
		enemyData = new byte[dataLength];
		// Drops header byte 0. The copy reads collisionMap up to index dataLength, so dataLength
		// must stay below the 2000-byte buffer.
		for (int pos = 1; pos < enemyData.length + 1; pos++) {
			enemyData[pos - 1] = collisionMap[pos];
		}
		collisionMap = null;
		int maxEnemies = 0;
		int field = 0;
		int waypoint = 0;
		byte waypointCount = 0;
		int state = 0;
		// Count the enemy records by walking the same record layout the parser below reads
		for (int pos = 0; pos < enemyData.length; pos++) {
			if (state == 0) {
				state++;
			} else if (state == 1) {
				state++;
			} else if (state == 2) {
				state++;
			} else if (state == 3) {
				state++;
			} else if (state == 4) {
				state++;
			} else if (state == 5) {
				state++;
			} else if (state == 6) {
				waypointCount = enemyData[pos];
				waypoint = 0;
				field = 0;
				state++;
			} else if (state == 7) {
				if (++field == 3) {
					waypoint++;
					field = 0;
				}
				if (waypoint == waypointCount) {
					state++;
				}
			} else if (state == 8) {
				state++;
			} else if (state == 9) {
				state++;
			} else if (state == 10) {
				state = 0;
				maxEnemies++;
			}
		}

		System.out.println("There are " + maxEnemies + " Enemies");
		// Two player slots come first, followed by one slot per enemy record.
		actorCount = 2 + maxEnemies;
		System.out.println("LoadEnemyData_Setup_Players::MAXPLAYERS = " + actorCount);
		bonusTimer = 0;
		actionState = 0;
		attackMode = 0;
		currentMission = 40;
		actorIndex = 0;
		actors = new ActorState[actorCount];
		for (int player = 0; player < 2; player++) {
			actors[player] = new ActorState();
			actors[player].width = -128;
			actors[player].height = -128;
			actors[player].score = 2;
			actors[player].direction = 0;
			actors[player].frame = 1;
			actors[player].ammo = -1;
			actors[player].maxHealth = 3;
			actors[player].spriteIds[3] = 0;
			actors[player].spriteIds[1] = 1;
			actors[player].spriteIds[0] = 1;
			actors[player].spriteIds[2] = 1;
			actors[player].spriteIds[7] = 1;
			actors[player].spriteIds[6] = 0;
			actors[player].spriteIds[4] = 0;
			actors[player].spriteIds[5] = 0;
			actors[player].spriteX[0] = 1;
			actors[player].spriteX[7] = 1;
			actors[player].spriteX[5] = 0;
			actors[player].spriteX[4] = 0;
			actors[player].spriteX[6] = 0;
			actors[player].spriteX[3] = 0;
			// spriteX[2] is 50 times (missionIndex + 1) for missions 0..4. Other mission indexes
			// keep the default of 0.
			if (missionIndex == 0)
				actors[player].spriteX[2] = 50;
			if (missionIndex == 1) {
				actors[player].spriteX[2] = 100;
				if (player == 0) {
					actors[player].spriteIds[3] = 1;
					actors[player].spriteX[3] = 2;
				}
				actors[player].spriteIds[4] = 1;
				actors[player].spriteX[4] = 2;
			}
			if (missionIndex == 2) {
				actors[player].spriteX[2] = 150;
				if (player == 0) {
					actors[player].spriteIds[3] = 1;
					actors[player].spriteX[3] = 4;
				}
				actors[player].spriteIds[5] = 1;
				actors[player].spriteX[5] = 1;
				actors[player].spriteIds[6] = 5;
				actors[player].spriteX[6] = 5;
				actors[player].spriteIds[4] = 1;
				actors[player].spriteX[4] = 4;
			}
			if (missionIndex == 3) {
				actors[player].spriteX[2] = 200;
				if (player == 0) {
					actors[player].spriteIds[3] = 1;
					actors[player].spriteX[3] = 6;
				}
				actors[player].spriteX[5] = 2;
				actors[player].spriteIds[5] = 1;
				actors[player].spriteIds[6] = 1;
				actors[player].spriteX[6] = 1;
				actors[player].spriteIds[4] = 1;
				actors[player].spriteX[4] = 6;
			}
			if (missionIndex == 4) {
				actors[player].spriteX[2] = 250;
				if (player == 0) {
					actors[player].spriteIds[3] = 1;
					actors[player].spriteX[3] = 8;
				}
				actors[player].spriteX[5] = 2;
				actors[player].spriteIds[5] = 1;
				actors[player].spriteIds[4] = 1;
				actors[player].spriteX[4] = 8;
			}
			actors[player].spriteX[1] = 10;
			actors[player].healthLeft = 10;
		}

		actors[0].lives = 1;
		actors[1].lives = 1;
		for (int enemy = 2; enemy < actorCount; enemy++) {
			actors[enemy] = new ActorState();
			actors[enemy].width = -128;
			actors[enemy].height = -128;
			actors[enemy].direction = 0;
			actors[enemy].frame = -20;
			actors[enemy].ammo = -1;
			actors[enemy].lives = 1;
			actors[enemy].spriteIds[1] = 1;
			actors[enemy].target = 0;
			actors[enemy].bonus = 0;
			actors[enemy].maxHealth = 3;
			actors[enemy].ticks = 0;
		}

		int recordState = 0;
		int actorSlot = 2;
		int gridField = 0;
		int gridRow = 0;
		byte gridRows = 0;
		// Fill the enemy slots from the records; the first waypoint also gives the start position
		for (int pos = 0; pos < enemyData.length; pos++) {
			if (recordState == 0) {
				actors[actorSlot].lives = 1;
				recordState++;
			} else if (recordState == 1) {
				actors[actorSlot].frame = enemyData[pos];
				recordState++;
			} else if (recordState == 2) {
				actors[actorSlot].healthLeft = enemyData[pos];
				recordState++;
			} else if (recordState == 3) {
				recordState++;
			} else if (recordState == 4) {
				actors[actorSlot].kind = enemyData[pos];
				recordState++;
			} else if (recordState == 5) {
				actors[actorSlot].layer = enemyData[pos];
				recordState++;
			} else if (recordState == 6) {
				gridRows = enemyData[pos];
				actors[actorSlot].grid = new byte[gridRows][3];
				gridRow = 0;
				gridField = 0;
				recordState++;
			} else if (recordState == 7) {
				if (gridField == 0) {
					actors[actorSlot].grid[gridRow][gridField] = enemyData[pos];
					if (gridRow == 0)
						actors[actorSlot].width = 4096 + (enemyData[pos] * 32 << 8);
				}
				if (gridField == 1) {
					actors[actorSlot].grid[gridRow][gridField] = enemyData[pos];
					if (gridRow == 0)
						actors[actorSlot].height = 2048 + (enemyData[pos] * 16 << 8);
				}
				if (gridField == 2) {
					actors[actorSlot].grid[gridRow][gridField] = enemyData[pos];
					// Runs on the third byte of waypoint 0, after width and height have been set
					// from bytes 0 and 1.
					if (gridRow == 0)
						actors[actorSlot].pending = findRoomIndex(actors[actorSlot].width >> 8,
								actors[actorSlot].height >> 8);
				}
				if (++gridField == 3) {
					gridRow++;
					gridField = 0;
				}
				if (gridRow == gridRows)
					recordState++;
			} else if (recordState == 8) {
				actors[actorSlot].phase = enemyData[pos];
				actors[actorSlot].target = 0;
				recordState++;
			} else if (recordState == 9) {
				actors[actorSlot].score = decrementToZero(enemyData[pos]);
				recordState++;
			} else if (recordState == 10) {
				recordState = 0;
				actorSlot++;
			}
		}

		System.out.println("EOF LoadEnemyData_Setup_Players()");
	}

	public static final void loadObjectData() {
		System.out.println("LoadObjectData()");
		collisionMap = new byte[2500];
		for (int pos = 0; pos < collisionMap.length; pos++) {
			collisionMap[pos] = 0;
		}
		canvas.loadResource("/Map/" + 60 + "/" + ("Level_" + (missionIndex + 1) + ".C4M" + ".objectdata"),
				collisionMap);
		int objectCount;
		if ((objectCount = collisionMap[0]) < 0)
			objectCount += 256;
		// objectCount is an unsigned byte of at most 255. That gives at most 2295 data bytes plus
		// the header, which fits the 2500-byte buffer.
		objectData = new byte[objectCount * 9];
		for (int pos = 1; pos < objectData.length + 1; pos++) {
			objectData[pos - 1] = collisionMap[pos];
		}
		collisionMap = null;
		int triggerCount = 0;
		// This local shadows the field and is copied into it below.
		int maxBlocks = 0;
		coinCount = 0;
		// Each object record is nine bytes: type, subtype, x (2 bytes), y (2 bytes) and three more
		for (int offset = 0; offset < objectData.length; offset += 9) {
			byte type = objectData[offset + 0];
			byte subtype = objectData[offset + 1];
			if (type == 1 && (subtype == 22 || subtype == 23 || subtype == 24 || subtype == 25 || subtype == 26)) {
				triggerCount++;
			}
			if (type == 3 && subtype == 2) {
				maxBlocks++;
				// Acts as a flag: it is 1 when at least one type 3 / subtype 2 object exists.
				coinCount = 1;
			}
		}

		System.out.println("numberOfVehicles = " + maxBlocks);
		triggerTable = new int[6 * triggerCount];
		GameWorld.maxBlocks = maxBlocks;
		doorTable = new int[GameWorld.maxBlocks][6];
		for (int door = 0; door < GameWorld.maxBlocks; door++) {
			for (int field = 0; field < 6; field++) {
				doorTable[door][field] = 0;
			}

		}

		int trigger = 0;
		int door = 0;
		for (int offset = 0; offset < objectData.length; offset += 9) {
			byte type = objectData[offset + 0];
			byte subtype = objectData[offset + 1];
			int x = 0 + combineBytes(objectData[offset + 2], objectData[offset + 3]);
			int y = 0 + combineBytes(objectData[offset + 4], objectData[offset + 5]);
			if (type == 1 && (subtype == 22 || subtype == 23 || subtype == 24 || subtype == 25 || subtype == 26)) {
				// Six ints per trigger: x, y, 0, subtype, the record's byte offset in objectData,
				// and a value mapped from the subtype.
				triggerTable[trigger * 6 + 0] = x;
				triggerTable[trigger * 6 + 1] = y;
				triggerTable[trigger * 6 + 2] = 0;
				triggerTable[trigger * 6 + 3] = subtype;
				triggerTable[trigger * 6 + 4] = offset;
				if (subtype == 22)
					triggerTable[trigger * 6 + 5] = 4;
				if (subtype == 23)
					triggerTable[trigger * 6 + 5] = 8;
				if (subtype == 24)
					triggerTable[trigger * 6 + 5] = 6;
				if (subtype == 25)
					triggerTable[trigger * 6 + 5] = 0;
				if (subtype == 26)
					triggerTable[trigger * 6 + 5] = 7;
				trigger++;
			}
			if (type == 3 && subtype == 2) {
				doorTable[door][0] = x;
				doorTable[door][1] = y;
				doorTable[door][2] = 1;
				doorTable[door][3] = offset;
				doorTable[door][4] = 2;
				doorTable[door][5] = door;
				door++;
			}
		}

		// One row per object, plus actorCount and extraSlots. With 20 objects, 5 actors and 64
		// extra slots this gives 89 rows. Because the size depends on actorCount, loadEnemyData
		// must run first.
		drawQueue = new int[objectData.length / 9 + actorCount + extraSlots][3];
		System.out.println("EOF LoadObjectData()");
	}

	public static int currentMission = 40;

	public static final void loadMapCollisionData() {
		System.out.println("LoadMapCollisionData()");
		collisionMap = new byte[10000];
		for (int pos = 0; pos < collisionMap.length; pos++) {
			collisionMap[pos] = 0;
		}
		// File layout: byte 1 pendingAction, bytes 2 and 3 width and height (unsigned); then
		// width*height levelData bytes and width*height tileData bytes, row-major; then a block
		// count with 6 bytes per block, and a trigger count with 4 bytes per trigger. The whole
		// file must fit in 10000 bytes.
		canvas.loadResource("/Map/" + 60 + "/" + ("Level_" + (missionIndex + 1) + ".C4M"), collisionMap);
		int value;
		if ((value = collisionMap[1]) < 0) {
			value += 256;
			pendingAction = value;
		} else {
			pendingAction = value;
		}
		if ((value = collisionMap[2]) < 0) {
			value += 256;
			mapWidth = value;
		} else {
			mapWidth = value;
		}
		if ((value = collisionMap[3]) < 0) {
			value += 256;
			mapHeight = value;
		} else {
			mapHeight = value;
		}
		levelData = new byte[mapHeight][mapWidth];
		tileData = new byte[mapHeight][mapWidth];
		heightMap = new byte[mapHeight][mapWidth];
		// Tiles are 32 by 16 units; computeHeightMap divides by the same sizes to recover the tile
		// counts.
		viewWidth = mapWidth * 32;
		viewHeight = mapHeight * 16;
		int col = 0;
		int row = 0;
		for (int pos = 4; pos < 4 + mapWidth * mapHeight; pos++) {
			levelData[row][col] = collisionMap[pos];
			col++;
			if (col == mapWidth) {
				col = 0;
				row++;
			}
		}

		col = 0;
		row = 0;
		for (int pos = 4 + mapWidth * mapHeight; pos < 4 + mapWidth * mapHeight + mapWidth * mapHeight; pos++) {
			tileData[row][col] = collisionMap[pos];
			col++;
			if (col == mapWidth) {
				col = 0;
				row++;
			}
		}

		int numberOfBlocks;
		if ((numberOfBlocks = collisionMap[4 + mapWidth * mapHeight + mapWidth * mapHeight]) < 0)
			numberOfBlocks += 256;
		int blockStart = 4 + mapWidth * mapHeight + mapWidth * mapHeight + 1;
		int blockEnd = blockStart + numberOfBlocks * 6;
		blockData = new byte[numberOfBlocks * 6];
		int index = 0;
		for (int pos = blockStart; pos < blockEnd; pos++) {
			blockData[index] = collisionMap[pos];
			index++;
		}

		// Unlike the other counts, this one is read signed, so it must stay within 0..127.
		byte numberOfTriggers = collisionMap[blockEnd];
		int triggerStart = blockEnd + 1;
		int triggerEnd = triggerStart + numberOfTriggers * 4;
		rleBuffer = new byte[numberOfTriggers * 4];
		index = 0;
		for (int pos = triggerStart; pos < triggerEnd; pos++) {
			rleBuffer[index] = collisionMap[pos];
			index++;
		}

		collisionMap = null;
		System.out.println("EOF LoadMapCollisionData");
	}

	public static final void computeHeightMap() {
		// Recomputes heightMap for the window starting at column scrollTileX and row damageTaken,
		// sized viewWidth/32 by viewHeight/16 tiles. The window must lie inside tileData and
		// levelData; after loadMapCollisionData the window is the whole map, so both offsets must
		// be 0.
		int startCol = scrollTileX;
		int startRow = damageTaken;
		int endCol = scrollTileX + viewWidth / 32;
		int endRow = damageTaken + viewHeight / 16;
		int cols = endCol - startCol;
		int rows = endRow - startRow;
		int lastRun = 0;
		byte[][] fallbackHeights = new byte[rows][cols];
		heightMap = new byte[rows][cols];
		int col = 0;
		// Scan each column bottom-up; cells left at -1 take their value from fallbackHeights afterwards
		for (int x = startCol; x < endCol; x++) {
			int run = 0;
			int fallDepth = 0;
			boolean falling = false;
			int row = rows - 1;
			for (int y = endRow - 1; y >= startRow; y--) {
				if (tileData[y][x] != 0) {
					heightMap[row][col] = (byte) (run + fallDepth);
					falling = true;
					lastRun = run;
					// A tile never sits lower than the tile at the same row in the column to its
					// left.
					if (col > 0 && heightMap[row][col] < heightMap[row][col - 1])
						heightMap[row][col] = heightMap[row][col - 1];
				} else {
					heightMap[row][col] = -1;
					fallbackHeights[row][col] = -1;

					if (isDeadlyTile(levelData[y][x]) == 1) {
						run = 0;
						fallDepth = 0;
						falling = false;
					}
					if (isSolidTile(levelData[y][x]) == 1) {
						run = 0;
						fallDepth = 0;
						falling = false;
					}
					// Slippery tiles end a fall only in mission index 4.
					if (isSlipperyTile(levelData[y][x]) == 1 && missionIndex == 4) {
						run = 0;
						fallDepth = 0;
						falling = false;
					}
					if (falling == true) {
						fallDepth++;
						fallbackHeights[row][col] = (byte) (fallDepth + lastRun);
					}
					// run grows only when the cell below held a tileData value. Worked example,
					// bottom-up, for tile, empty, empty, tile: the cells get 0, then fallbacks 1
					// and 2, then 3 (run 1 plus fallDepth 2).
					if (y < endRow - 1 && heightMap[row + 1][col] >= 0)
						run++;
				}
				row--;
			}

			col++;
		}

		// The -1 cells are filled only after every column is done. Filling them in the first pass
		// would change what the left-neighbour clamp sees, since it compares against the unfilled
		// -1.
		col = 0;
		for (int x = startCol; x < endCol; x++) {
			int row = rows - 1;
			for (int y = endRow - 1; y >= startRow; y--) {
				if (heightMap[row][col] == -1) {
					heightMap[row][col] = fallbackHeights[row][col];
				}
				row--;
			}

			col++;
		}

	}

	/**
	 * Returns 1 or 0 rather than a boolean; callers test for == 1.
	 */
	public static final int isSolidTile(int tile) {
		int tiles[] = { 13, 14, 15, 16, 28, 29, 31, 38, 39, 40, 41, 50, 51, 70, 72, 73, 74, 81, 85, 99, 100, 101, 106,
				107, 108, 112, 119, 120 };
		for (int index = 0; index < tiles.length; index++) {
			if (tile == tiles[index])
				return 1;
		}

		return 0;
	}

	public static final int isSlipperyTile(int tile) {
		int tiles[] = { 25, 26, 45, 46, 79, 89, 90, 3, 4, 21, 91, 92 };
		for (int index = 0; index < tiles.length; index++) {
			if (tile == tiles[index])
				return 1;
		}

		return 0;
	}

	public static final int isDeadlyTile(int tile) {
		int tiles[] = { 60, 61, 62, 82 };
		for (int index = 0; index < tiles.length; index++) {
			if (tile == tiles[index])
				return 1;
		}

		return 0;
	}

}
