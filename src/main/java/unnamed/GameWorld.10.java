package unnamed;

import javax.microedition.rms.RecordStore;

public final class GameWorld {
	public static GameCanvas canvas;

	public Assets[] slots = {	null, null, null, null, null, null, null, null, null, 
			null, null, null, null};

	public static int counter = 0;

	public static int cursorY = 0;

	public static int dialogDelay = 0;

	public static int dialogStyle = 0;

	public static int cursorY2 = 0;

	public static int currentMission = 40;

	public static int currentRoom = 0;

	public static int maxHealth = 100;

	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int scrollY2 = 0;

	public static int cursorMode = 0;

	public static int frameDelay = 10;
	public static int aimX = 0;
	public static int aimY = 0;

	public static int lastAimX = 0;

	public static int barTimer = 0;

	public static int dropCount = 0;

	public static int alertLevel = 0;

	public static int bonusCount = 0;

	public static int gameTimeLeft = 0;

	public static int actorIndex = 0;

	public static int ammoLeftA = 7;
	public static int ammoLeftB = 7;
	public static int checkpointX = 0;

	public static int animTimer = 0;
	public static RecordStore recordStore;

	public static int attackIndex = 0;
	public static byte[][] levelData;
	public static byte[][] tileData;
	public static byte[][] heightMap;

	public static Bitmap backgroundImage;
	public static Bitmap spriteSheet;
	public static Bitmap columnImage;
	public static Bitmap bgTileset;
	public static int actorCount = 5;

	public static ActorState[] actors;
	public static int playerIndex = 0;

	// 8 compass directions × (dx, dy) step per direction. Indexed as
	// (direction << 1) + axisBit: axisBit 0 = horizontal step, 1 = vertical.
	public static int[] directionOffsets = {1024, 0, 1024, 512, 0, 1024, -1024, 512, 
			-1024, 0, -1024, -512, 0, -1024, 1024, -512};
	public static int[][] projectiles;
	public static int bonusTimer = 0;
	public static int targetX = 0;
	public static int targetY = 0;
	public static int attackMode = 0;

	public static int attackPending = 0;
	public static int bombX = 0;
	public static int bombY = 0;
	public static byte[] eventData;
	public static int[] colorTable;
	public static byte[] bounceTable = { 0, 1, 1, 2, 2, 1, 1, 0};



	/** Checks whether the crosshair stands on a free spot and, for attack
	  * and follow orders, records the aimed position and target actor. */
	 public static final void updateCrosshair() {
		  int i1;
		  // attackPending records the outcome: 500 for a free spot, 501 for a free spot on a live
		  // actor (mission 43 only), 502 when the spot is blocked.
		  if (isPassable(bombX, bombY) == 0
		    && findBlockAt(bombX >> 8, bombY >> 8, 0) == 0) {
		   attackPending = 500;
		   if (currentMission == 43) {
		    for (i1 = 2; i1 < actorCount; i1++) {
		     if (actors[i1].frame > 0) {
		      if (isNearWithOffset(bombX, bombY, actors[i1].width, actors[i1].height) == 1) {
		       attackPending = 501;
		       attackMode = 1;
		       attackIndex = i1;
		       aimX = bombX;
		       aimY = bombY;
		       System.out
		         .println(new StringBuffer()
		           .append("3:ORDER_ATTACK - CrossHairValid = ")
		           .append(attackMode)
		           .toString());
		       // Setting the counter to actorCount ends the loop. Without it a later actor would
		       // reach the else branch and clear the match just recorded.
		       i1 = actorCount;
		      } else {
		       attackIndex = 0;
		       attackMode = 0;
		      }
		     }
		    }
		   }
		   if (currentMission == 44) {
		    attackMode = 1;
		    aimX = bombX;
		    aimY = bombY;
		    // The aim point is also kept in lastAimX and barTimer because updateLeader restores it
		    // from there in mission 44.
		    lastAimX = aimX;
		    barTimer = aimY;
		    return;
		   }
		  } else {
		   attackPending = 502;
		   attackMode = 0;
		   attackIndex = 0;
		  }
		 }


	 public static final void updateTarget() {
		  // ammo holds the index of the actor at the target, or -1 when there is none. bonusTimer
		  // reports the result: 4 means blocked by a block, 3 means no clear path, 1 means a clear
		  // path, and 2 means a clear path onto a live actor, where the last such actor wins.
		  actors[playerIndex].ammo = -1;
		  actors[playerIndex].direction = getDirectionIndex(actors[playerIndex].width,
		    actors[playerIndex].height, targetX, targetY);
		  if (findBlockAt(targetX >> 8, targetY >> 8, 1) > 0) {
		   bonusTimer = 4;
		   return;
		  }
		  if (isPathClear(actors[playerIndex].width, actors[playerIndex].height,
		    getTileFrame(actors[playerIndex].width, actors[playerIndex].height),
		    actors[playerIndex].direction, targetX, targetY, getTileFrame(
		      targetX, targetY), 1) == 1) {
		   bonusTimer = 1;
		   for (int i1 = 2; i1 < actorCount; i1++) {
		    if (actors[i1].frame > 0
		      && isNearWithOffset(targetX, targetY, actors[i1].width,
		        actors[i1].height) == 1) {
		     bonusTimer = 2;
		     actors[playerIndex].ammo = i1;
		    }
		   }
		   return;
		  }
		  bonusTimer = 3;
		 }

	 /** Moves the actors: patrolling actors follow their waypoints while in the
	  * current room, chasing actors step toward their target while it is far. */
	 public static final void updateActors() {
		  for (int i1 = 2; i1 < actorCount; i1++) {
		   if (actors[i1].frame > 0) {
		    if (actors[i1].phase != 0) {
		     if (actors[i1].pending == currentRoom) {
		      advanceActor(i1);
		     }
		    } else {
		     if (actors[i1].layer == 1 && actors[i1].ammo != -1) {
		      int i2;
		      // A chasing actor follows the actor whose index is in ammo and only steps while more
		      // than 58 pixels away from it.
		      if ((i2 = distance(actors[i1].width >> 8, actors[i1].height >> 8,
		        actors[actors[i1].ammo].width >> 8, actors[actors[i1].ammo].height >> 8)) > 58) {
		       // Each step moves 1024 units (4 pixels) per axis. Diagonals move half as far
		       // vertically, matching the 2:1 cell shape.
		       actors[i1].width += directionOffsets[(actors[i1].direction << 1) + 0];
		       actors[i1].height += directionOffsets[(actors[i1].direction << 1) + 1];
		       actors[i1].walkFrame++;
		       if (actors[i1].walkFrame > 7)
		        actors[i1].walkFrame = 0;
		       updatePlayer(i1);
		      }
		     }
		    }
		   }
		  }
		 }

		 /** Steps an actor toward its current waypoint; once reached, picks the
		  * next one (looping for phase 1, back and forth for phase 2). */
		 public static final void advanceActor(int i1) {
		  int i2 = 0;
		  // Waypoint cells are 32 by 16 pixels and coordinates carry 8 fraction bits, so cell (3,
		  // 2) gives centre (28672, 10240), which is pixel (112, 40). The threshold of 32 here is
		  // in these fixed-point units, not pixels.
		  if (distance(actors[i1].width, actors[i1].height,
		    (actors[i1].grid[actors[i1].combo][0] * 32 << 8) + 4096,
		    (actors[i1].grid[actors[i1].combo][1] * 16 << 8) + 2048) > 32) {
		   actors[i1].direction = directionTo(
		     (actors[i1].grid[actors[i1].combo][0] * 32 << 8) + 4096,
		     (actors[i1].grid[actors[i1].combo][1] * 16 << 8) + 2048,
		     actors[i1].width, actors[i1].height);
		   actors[i1].walkFrame++;
		   if (actors[i1].walkFrame > 7)
		    actors[i1].walkFrame = 0;
		   // The position before the step is kept in reload and cooldown so that a blocked move
		   // can be undone by restoring it.
		   actors[i1].reload = actors[i1].width;
		   actors[i1].cooldown = actors[i1].height;
		   actors[i1].width += directionOffsets[(actors[i1].direction << 1) + 0];
		   actors[i1].height += directionOffsets[(actors[i1].direction << 1) + 1];
		   return;
		  }
		  // Phase 1 loops back to index 0. Phase 2 walks back and forth, with target 1 meaning it
		  // moves toward index 0. A single waypoint is never advanced.
		  if (actors[i1].grid.length > 1)
		   if (actors[i1].phase == 1) {
		    actors[i1].combo++;
		    if (actors[i1].combo == actors[i1].grid.length) {
		     actors[i1].combo = 0;
		     return;
		    }
		   } else {
		    if (actors[i1].phase == 2) {
		     if (actors[i1].target == 1) {
		      actors[i1].combo--;
		      if (actors[i1].combo == 0) {
		       actors[i1].target ^= 1;
		       return;
		      }
		     } else {
		      actors[i1].combo++;
		      // This steps back from past the last waypoint to the last one and turns around.
		      if (actors[i1].combo == actors[i1].grid.length) {
		       actors[i1].combo--;
		       actors[i1].target ^= 1;
		      }
		     }
		    }
		   }
		 }

		 public static final void updateVisibility() {
		  for (int i1 = 0; i1 < actorCount; i1++) {
		   int i2 = (actors[i1].width >> 8) - GameCanvas.viewX;
		   int i3 = (actors[i1].height >> 8) - GameCanvas.viewY;
		   // An actor counts as visible when a 2 by 2 box around its pixel position is in view.
		   // nearestAllyIndex only considers visible actors.
		   if (isRectInView(i2 - 1, i3 - 1, 2, 2) == 1) {
		    actors[i1].state = 1;
		   } else {
		    actors[i1].state = 0;
		   }
		  }
		 }

		 public static final void clearItemFlag(int i1) {
		  int i2 = 0;
		  // colorTable holds (type, offset) pairs. The offset points at an eventData record whose
		  // byte 1 is a flag, bytes 2 and 3 are column and row, and byte 4 is an id compared here
		  // as a signed byte.
		  for (int i3 = 0; i3 < colorTable.length; i3 += 2) {
		   int i4 = colorTable[i3];
		   i2 = colorTable[i3 + 1];
		   if (i4 == 10 && i1 == eventData[i2 + 4]) {
		    eventData[colorTable[i3 + 1] + 1] = 0;
		   }
		  }
		 }

		 /**
		  * Returns the nearest visible live actor in the current room, with ties going to the
		  * later index. It returns 0 when none qualifies, which is also a valid index.
		  */
		 public static final int nearestAllyIndex(int i1) {
		  int i2 = 0;
		  int i3 = 0;
		  int i4 = 0;
		  int i5 = 0;
		  int i6 = 0;
		  int i7 = 0;
		  for (int i8 = 2; i8 < actorCount; i8++) {
		   if (actors[i8].frame > 0 && actors[i8].state != 0
		     && actors[i8].pending == currentRoom) {
		    int i9 = distance(actors[i8].width >> 8,
		      actors[i8].height >> 8, actors[i1].width >> 8, actors[i1].height >> 8);
		    if (i7 == 0) {
		     i5 = i9;
		    }
		    if (i9 <= i5) {
		     i3 = i8;
		     i5 = i9;
		    }
		    i7++;
		    i6 = i3;
		   }
		  }
		  return i6;
		 }

		 /**
		  * Returns the colorTable index of the type-8 record nearest to actor i1, or -1 if there
		  * is none. The caller reads the offset at index + 1.
		  */
		 public static final int nearestHealerTile(int i1) {
		  int i2 = 0;
		  int i3 = -1;
		  int i4 = 0;
		  int i5 = 0;
		  int i6 = 0;
		  for (int i7 = 0; i7 < colorTable.length; i7 += 2) {
		   int i8 = colorTable[i7];
		   int i9 = colorTable[i7 + 1];
		   byte b1 = eventData[i9 + 2];
		   byte b2 = eventData[i9 + 3];
		   if (i8 == 8) {
		    int i10 = distance(b1 * 32 + 16, b2 * 16 + 8,
		      actors[i1].width >> 8, actors[i1].height >> 8);
		    if (i6 == 0) {
		     i5 = i10;
		    }
		    if (i10 <= i5) {
		     i3 = i7;
		     i5 = i10;
		    }
		    i6++;
		   }
		  }
		  return i3;
		 }

		 /**
		  * Returns the first type-8 record in column i1 whose row is greater than i2, in table
		  * order rather than the nearest one, or -1 if there is none.
		  */
		 public static final int findTileAbove(int i1, int i2) {
		  int i3 = 0;
		  int i4 = 0;
		  int i5 = 0;
		  int i6 = 0;
		  int i7 = 0;
		  for (int i8 = 0; i8 < colorTable.length; i8 += 2) {
		   int i9 = colorTable[i8];
		   i6 = colorTable[i8 + 1];
		   i7 = eventData[i6 + 2];
		   int i10 = eventData[i6 + 3];
		   if (i9 == 8 && i1 == i7 && i2 < i10) {
		    return i8;
		   }
		  }
		  return -1;
		 }

		 /**
		  * Works like findTileAbove, but for type-9 records with a smaller row.
		  */
		 public static final int findTileBelow(int i1, int i2) {
		  int i3 = 0;
		  int i4 = 0;
		  int i5 = 0;
		  int i6 = 0;
		  int i7 = 0;
		  for (int i8 = 0; i8 < colorTable.length; i8 += 2) {
		   int i9 = colorTable[i8];
		   i6 = colorTable[i8 + 1];
		   i7 = eventData[i6 + 2];
		   int i10 = eventData[i6 + 3];
		   if (i9 == 9 && i1 == i7 && i2 > i10) {
		    return i8;
		   }
		  }
		  return -1;
		 }

		 public static final int nearestTileNine(int i1) {
		  int i2 = 0;
		  int i3 = -1;
		  int i4 = 0;
		  int i5 = 0;
		  int i6 = 0;
		  for (int i7 = 0; i7 < colorTable.length; i7 += 2) {
		   int i8 = colorTable[i7];
		   int i9 = colorTable[i7 + 1];
		   byte b1 = eventData[i9 + 2];
		   byte b2 = eventData[i9 + 3];
		   if (i8 == 9) {
		    int i10 = distance(b1 * 32 + 16, b2 * 16 + 8,
		      actors[i1].width >> 8, actors[i1].height >> 8);
		    if (i6 == 0) {
		     i5 = i10;
		    }
		    if (i10 <= i5) {
		     i3 = i7;
		     i5 = i10;
		    }
		    i6++;
		   }
		  }
		  return i3;
		 }

		 /**
		  * Distance is measured from actor 0, but the clear-path test runs from actor 1 to a point
		  * 2 pixels left of and 2 below the cell centre.
		  */
		 public static final int findPathTarget() {
		  int i1 = 0;
		  int i2 = -1;
		  int i3 = 0;
		  int i4 = 0;
		  int i5 = 0;
		  for (int i6 = 0; i6 < colorTable.length; i6 += 2) {
		   int i7 = colorTable[i6];
		   int i8 = colorTable[i6 + 1];
		   byte b1 = eventData[i8 + 2];
		   byte b2 = eventData[i8 + 3];
		   if (i7 == 11 && findRoomIndex((b1 * 32) + 16, (b2 * 16) + 8) == currentRoom) {
		    int i9 = distance((b1 * 32) + 16, (b2 * 16) + 8,
		      actors[0].width >> 8, actors[0].height >> 8);
		    if (isPathClear(actors[1].width, actors[1].height,
		      getTileFrame(actors[1].width, actors[1].height),
		      actors[1].direction, ((b1 * 32) + 16 - 2) << 8,
		      ((b2 * 16) + 8 + 2) << 8, getTileFrame(
		        ((b1 * 32) + 16 - 2) << 8, ((b2 * 16) + 8 + 2) << 8),
		      0) == 1) {
		     if (i5 == 0) {
		      i4 = i9;
		     }
		     if (i9 <= i4) {
		      i2 = i6;
		      i4 = i9;
		     }
		    }
		    i5++;
		   }
		  }
		  return i2;
		 }

		 /** Moves the second squad member toward the aimed position, using the
		  * room's waypoints and climbing between levels where needed. */
		 public static final void updateLeader() {
		  int i1 = 0;
		  int i2 = 0;
		  int i3 = 0;
		  int i4 = 0;
		  int i5 = 0;
		  int i6 = 0;
		  int i7 = 0;
		  int i8 = 0;
		  int i9 = 0;
		  int i10 = 0;
		  int i11 = 0;
		  int i12 = 0;
		  int i13 = 0;
		  if (cursorMode == 1)
		   return;
		  if (actors[1].healthLeft == 0)
		   return;
		  if (actors[1].hits == 1) {
		   if (playerIndex == 1) {
		    actors[1].hits = 0;
		    return;
		   }
		   if (findRoomIndex(actors[1].width >> 8, actors[1].height >> 8) != findRoomIndex(
		     aimX >> 8, aimY >> 8)) {
		    // setEntityPosition gets scrollX, scrollY and direction scrollY2. If actor 1 then sits
		    // exactly on actor 0, actor 0 moves two steps along that direction.
		    setEntityPosition(1, scrollX, scrollY, scrollY2);
		    if ((actors[1].width == actors[0].width)
		      && (actors[1].height == actors[0].height)) {
		     actors[0].width += (directionOffsets[(scrollY2 << 1) + 0] << 1);
		     actors[0].height += (directionOffsets[(scrollY2 << 1) + 1] << 1);
		    }
		    actors[1].pending = findRoomIndex(actors[1].width >> 8, actors[1].height >> 8);
		    return;
		   }
		   int i14;
		   int i15;
		   // Outside missions 41 and 42 both values stay 0, so the reroute test below (0 > 0)
		   // never passes and the aim point is never replaced by a waypoint.
		   if (currentMission != 41 && currentMission != 42) {
		    i14 = 0;
		    i15 = 0;
		   } else {
		    // For missions 41 and 42 the stop radius is 8 plus 8, 12 or 16 pixels. The two
		    // nextRandom calls are separate draws, so 12 comes up 1 time in 4, 16 comes up 3 in
		    // 16, and 8 the remaining 9 in 16.
		    int i16 = 8;
		    if ((nextRandom() & 3) == 1)
		     i16 = 12;
		    else if ((nextRandom() & 3) == 2)
		     i16 = 16;
		    i14 = distance(aimX >> 8, aimY >> 8, actors[1].width >> 8,
		      actors[1].height >> 8);
		    i15 = 8 + i16;
		   }
		   if (actors[1].flagA == 0 && i14 > i15) {
		    actors[1].direction = getDirectionIndex(actors[1].width,
		      actors[1].height, aimX, aimY);
		    int i16 = 0;
		    int i17;
		    if (isPathClear(actors[1].width, actors[1].height,
		      getTileFrame(actors[1].width, actors[1].height),
		      actors[1].direction, aimX, aimY, getTileFrame(aimX,
		        aimY), 0) == 0
		      && (i17 = findPathTarget()) >= 0) {
		     // The direct path is blocked, so the aim becomes the nearest reachable type-11 point,
		     // and i1 = 1 shrinks the stop radius to 12.
		     int i18 = colorTable[i17 + 1];
		     byte b1 = eventData[i18 + 2];
		     byte b2 = eventData[i18 + 3];
		     aimX = ((b1 * 32) + 16 - 2) << 8;
		     aimY = ((b2 * 16) + 8 + 2) << 8;
		     i1 = 1;
		    }
		   }
		   if (actors[1].flagA == 0 && getTileFrame(aimX, aimY) == getTileFrame(
		     actors[1].width, actors[1].height)) {
		    if (currentMission == 44) {
		     aimX = lastAimX;
		     aimY = barTimer;
		    }
		    int i16 = 8;
		    if ((nextRandom() & 3) == 1)
		     i16 = 12;
		    else if ((nextRandom() & 3) == 2)
		     i16 = 16;
		    int i17 = distance(aimX >> 8, aimY >> 8, actors[1].width >> 8,
		      actors[1].height >> 8);
		    int i18 = i16;
		    if (currentMission != 41 && currentMission != 42) {
		     if (currentMission == 43)
		      i18 = 32;
		     else if (currentMission == 44)
		      i18 = 16;
		    } else {
		     i18 = 8 + i16;
		     if (i1 == 1)
		      i18 = 12;
		    }
		    if (i17 > i18) {
		     actors[1].width += directionOffsets[(actors[1].direction << 1) + 0];
		     actors[1].height += directionOffsets[(actors[1].direction << 1) + 1];
		     // A result of 1 undoes the step by restoring the position saved in reload and
		     // cooldown, then calls moveEntity.
		     if (isPassable(actors[1].width, actors[1].height) == 1) {
		      actors[1].width = actors[1].reload;
		      actors[1].height = actors[1].cooldown;
		      moveEntity(1);
		     }
		     actors[1].walkFrame++;
		     if (actors[1].walkFrame > 7)
		      actors[1].walkFrame = 0;
		     if (currentMission == 44 || currentMission == 42)
		      actorIndex = 0;
		    } else if (currentMission == 44) {
		     actorIndex = 1;
		    } else if (currentMission == 42) {
		     System.out.println("MADE IT TO LEADER TO HEAL HIM");
		     actorIndex = 1;
		    }
		   }
		   if (getTileFrame(aimX, aimY) > getTileFrame(actors[1].width, actors[1].height)) {
		    int i16;
		    // The nearest type-8 record is measured from actor 0, not from the actor being moved.
		    if ((i16 = nearestHealerTile(0)) >= 0) {
		     int i17 = colorTable[i16 + 1];
		     byte b1 = eventData[i17 + 2];
		     byte b2 = eventData[i17 + 3];
		     aimX = (b1 * 32 + 16) << 8;
		     aimY = (b2 * 16 + 8) << 8;
		     // Pairs the entry record with the first type-9 record in the same column whose row is
		     // smaller.
		     int i18 = findTileBelow(b1, b2);
		     int i19 = colorTable[i18 + 1];
		     // The entry and exit cells are copied only while flagA is 0, so they stay fixed for
		     // the whole climb.
		     if (actors[1].flagA == 0) {
		      dropCount = b1;
		      alertLevel = b2;
		      bonusCount = eventData[i19 + 2];
		      gameTimeLeft = eventData[i19 + 3];
		      actors[1].direction = directionTo(aimX >> 8,
		        aimY >> 8, actors[1].width >> 8,
		        actors[1].height >> 8);
		     }
		     int i20 = distance(aimX >> 8, aimY >> 8, actors[1].width >> 8,
		       actors[1].height >> 8);
		     if (actors[1].flagA == 0) {
		      if (i20 > 16) {
		       actors[1].width += directionOffsets[(actors[1].direction << 1) + 0];
		       actors[1].height += directionOffsets[(actors[1].direction << 1) + 1];
		       if (isPassable(actors[1].width, actors[1].height) == 1) {
		        actors[1].width = actors[1].reload;
		        actors[1].height = actors[1].cooldown;
		        moveEntity(1);
		       }
		       actors[1].walkFrame++;
		       if (actors[1].walkFrame > 7)
		        actors[1].walkFrame = 0;
		      } else {
		       // Within 16 pixels the actor snaps to the column centre, faces direction 6 (up) and
		       // starts climbing.
		       actors[1].direction = 6;
		       actors[1].width = (b1 * 32 + 16) << 8;
		       actors[1].flagA = 1;
		       actors[1].flagB = 0;
		       if (getTileType(1) == 2)
		        actors[1].flagB = 0;
		       else {
		        actors[1].flagB = 1;
		       }
		      }
		     }
		    }
		    if (actors[1].flagA == 1) {
		     // directionOffsets[13] is -1024, so each frame of the climb moves the actor 4 pixels
		     // up. The climb ends when its tile frame matches the exit cell's, and the aim then
		     // returns to actor 0.
		     actors[1].height += directionOffsets[13];
		     actors[1].speed++;
		     if (actors[1].speed == GameTables.lookup[0])
		      actors[1].speed = GameTables.lookup[2];
		     else if (actors[1].speed < 0) {
		      actors[1].speed = GameTables.lookup[0] - 1;
		     }
		     aimX = (bonusCount * 32 + 16) << 8;
		     aimY = (gameTimeLeft * 16 + 8) << 8;
		     int i17 = getTileFrame((bonusCount * 32 << 8) + 4096, gameTimeLeft * 16 << 8);
		     int i18;
		     if ((i18 = getTileFrame(actors[1].width, actors[1].height)) == i17) {
		      actors[1].flagA = 0;
		      actors[1].speed = GameTables.lookup[2];
		      aimX = actors[0].width;
		      aimY = actors[0].height;
		      return;
		     }
		    }
		   } else if (getTileFrame(aimX, aimY) < getTileFrame(actors[1].width, actors[1].height)) {
		    int i16;
		    if ((i16 = nearestTileNine(0)) >= 0) {
		     int i17 = colorTable[i16 + 1];
		     byte b1 = eventData[i17 + 2];
		     byte b2 = eventData[i17 + 3];
		     aimX = (b1 * 32 + 16) << 8;
		     aimY = (b2 * 16 + 8) << 8;
		     int i18 = findTileAbove(b1, b2);
		     int i19 = colorTable[i18 + 1];
		     if (actors[1].flagA == 0) {
		      bonusCount = b1;
		      gameTimeLeft = b2;
		      dropCount = eventData[i19 + 2];
		      alertLevel = eventData[i19 + 3];
		      actors[1].direction = directionTo(aimX >> 8,
		        aimY >> 8, actors[1].width >> 8,
		        actors[1].height >> 8);
		     }
		     int i20 = distance(aimX >> 8, aimY >> 8, actors[1].width >> 8,
		       actors[1].height >> 8);
		     if (actors[1].flagA == 0) {
		      if (i20 > 16) {
		       actors[1].width += directionOffsets[(actors[1].direction << 1) + 0];
		       actors[1].height += directionOffsets[(actors[1].direction << 1) + 1];
		       if (isPassable(actors[1].width, actors[1].height) == 1) {
		        actors[1].width = actors[1].reload;
		        actors[1].height = actors[1].cooldown;
		        moveEntity(1);
		       }
		       actors[1].walkFrame++;
		       if (actors[1].walkFrame > 7)
		        actors[1].walkFrame = 0;
		      } else {
		       actors[1].direction = 2;
		       actors[1].width = (b1 * 32 + 16) << 8;
		       actors[1].flagA = 1;
		       actors[1].flagB = 0;
		       if (getTileType(1) == 5)
		        actors[1].flagB = 0;
		       else {
		        actors[1].flagB = 1;
		       }
		      }
		     }
		    }
		    if (actors[1].flagA == 1) {
		     // directionOffsets[5] is +1024, so each frame moves the actor 4 pixels down until its
		     // tile frame matches the exit cell's.
		     actors[1].height += directionOffsets[5];
		     actors[1].speed--;
		     if (actors[1].speed == GameTables.lookup[0])
		      actors[1].speed = GameTables.lookup[2];
		     else if (actors[1].speed < 0) {
		      actors[1].speed = GameTables.lookup[0] - 1;
		     }
		     aimX = (dropCount * 32 + 16) << 8;
		     aimY = (alertLevel * 16 + 8) << 8;
		     int i17 = getTileFrame((dropCount * 32 << 8) + 4096, (alertLevel * 16 << 8) + 4096);
		     int i18;
		     if ((i18 = getTileFrame(actors[1].width, actors[1].height)) == i17) {
		      actors[1].flagA = 0;
		      actors[1].speed = GameTables.lookup[2];
		      aimX = actors[0].width;
		      aimY = actors[0].height;
		     }
		    }
		   }
		  }
		 }

		 /** Returns the direction index (0-7) pointing from (i3, i4) toward (i1, i2). */
		 public static final byte directionTo(int i1, int i2, int i3, int i4) {
		  // Straight directions allow a slack of 2 in whatever unit the caller passes: pixels from
		  // updateLeader, fixed-point from advanceActor. Coinciding points fall through to 0.
		  if (i3 >= i1 - 2 && i3 <= i1 + 2 && i4 > i2) {
		   return 6;
		  }
		  if (i3 < i1 && i4 > i2) {
		   return 7;
		  }
		  if (i3 < i1 && i4 >= i2 - 2 && i4 <= i2 + 2) {
		   return 0;
		  }
		  if (i3 < i1 && i4 < i2) {
		   return 1;
		  }
		  if (i3 >= i1 - 2 && i3 <= i1 + 2 && i4 < i2) {
		   return 2;
		  }
		  if (i3 > i1 && i4 < i2) {
		   return 3;
		  }
		  if (i3 > i1 && i4 >= i2 - 2 && i4 <= i2 + 2) {
		   return 4;
		  }
		  if (i3 > i1 && i4 > i2) {
		   return 5;
		  } else {
		   return 0;
		  }
		 }
		}
