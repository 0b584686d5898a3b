package unnamed;

import javax.microedition.rms.RecordStore;

public final class GameWorld {

	// ---------------------------------------------------- STATIC STATE -----

	public static GameCanvas canvas;
	public Assets[] slots = {null, null, null, null, null, null, null, null, null, null, null, null, null};
	public static int gameState = 0;

	// ---------------------------------------------------------- scripted events / dialogue ----
	public static int dialogDuration = 0;
	public static int dialogIndex = 0;
	public static int dialogStart = 0;
	public static int dialogCounter = 0;
	public static int dialogDelay = 0;
	public static int dialogStyle = 0;

	public static int frameCounter = 0;
	public static int tickCounter = 0;
	public static int menuDelay = 40;
	public static int activeLayer = 0;
	public static int keyState = 0;
	public static int loadProgress = 100;
	public static int savedCameraX = 0;

	// ---------------------------------------------------------- C4 explosives ----
	public static int inPositionForC4 = 0;
	public static int c4Placed = 0;
	public static int c4X = 0;
	public static int c4Y = 0;
	public static int c4MadeHole = 0;

	/**
	 * In tiles of 32 by 16 pixels, matching the * 32 and * 16 used on event coordinates.
	 */
	public static int viewTileX = 0;
	public static int viewTileY = 0;
	public static int enemyKilledByPlayer = 0;
	public static int missionTimer = 0;
	public static int alertFlag = 0;
	public static int objectivesDone = 0;
	public static int blownObjectiveId = 0;

	public static RecordStore recordStore;
	public static byte[][] levelChunks;
	/**
	 * In pixels; these are compared against positions shifted right by 8.
	 */
	public static int viewWidth = 2048;
	public static int viewHeight = 512;
	public static byte[] fullMap;
	public static String[] menuStrings;
	public static int blinkTimer = 0;
	public static String[] dialogStrings;

	public static SpriteSheet hudSheet;
	public static SpriteSheet fontSheet;
	public static SpriteSheet playerSheet;
	public static SpriteSheet enemySheet;
	public static SpriteSheet tileSheet;
	public static SpriteSheet objectSheet;

	public static int sfxOn = 1;
	public static int actorCount = 5;
	public static ActorState[] actors;
	/**
	 * Either 0 or 1; the partner is always playerIndex ^ 1.
	 */
	public static int playerIndex = 0;

	// x/y step per facing direction, eight directions
	public static int[] directionOffsets = {1024, 0, 1024, 512, 0, 1024, -1024, 512, -1024, 0, -1024, -512, 0, -1024, 1024, -512};
	/**
	 * projData needs at least this many rows.
	 */
	public static int maxProjectiles = 64;
	public static int[][] projData;
	public static SpriteSheet effectSheet;

	public static int blockIndex = 0;
	public static int objectIndex = 0;
	public static int hitTargetType = 0;
	public static int targetX = 0;
	public static int targetY = 0;

	public static byte gameplayMode = 0;
	public static byte allObjectivesDone = 0;

	/**
	 * objectData records are 9 bytes and 1-based through objectIndex. blockData records are 6
	 * bytes.
	 */
	public static byte[] objectData;
	public static byte[] blockData;
	public static byte[] event;
	public static int[] eventOffsets;

	public static final void updateActiveActor() {
		int result = 0;

		// The selected weapon still has ammunition
		if (actors[playerIndex].spriteX[actors[playerIndex].lives] > 0) {

			// Weapons 1, 4 and 5 fire a projectile
			if (actors[playerIndex].lives == 1 || actors[playerIndex].lives == 5 || actors[playerIndex].lives == 4) {
				if (actors[playerIndex].lives == 1 && sfxOn == 1) {
					canvas.playSound(0);
				}
				if (actors[playerIndex].lives == 4 && sfxOn == 1) {
					canvas.playSound(3);
				}

				if (actors[playerIndex].lives == 5) {
					// Weapon 5 only starts a timer here and spawns no projectile from this path.
					actors[playerIndex].timer = 8;
				} else {
					spawnProjectile(actors[playerIndex], playerIndex);
					// Weapon 1 never uses up ammunition.
					if (actors[playerIndex].lives != 1) {
						actors[playerIndex].spriteX[actors[playerIndex].lives]--;
					}
					if (actors[playerIndex].ammo != -1) {
						actors[playerIndex].score = getDirectionIndex(
							actors[playerIndex].width, actors[playerIndex].height,
							actors[actors[playerIndex].ammo].width,
							actors[actors[playerIndex].ammo].height);
					}
					if (enemyKilledByPlayer == 0) {
						// Stores the player index plus one, so 0 can mean none yet. Only the first
						// shooter is kept.
						enemyKilledByPlayer = playerIndex + 1;
					}
				}
			}

			// Weapon 2: burst, up to three shots
			if (actors[playerIndex].lives == 2) {
				if (sfxOn == 1) {
					canvas.playSound(2);
				}
				// Burst size is three minus the ammo left, clamped at 0. reloadWeapon fires while
				// maxHealth is below 3, so with 1 round left, maxHealth becomes 2 and one more
				// round is fired.
				if (actors[playerIndex].spriteX[2] < 3) {
					actors[playerIndex].maxHealth = 3 - actors[playerIndex].spriteX[2];
				} else {
					actors[playerIndex].maxHealth = 0;
				}

				if (actors[playerIndex].ammo != -1) {
					actors[playerIndex].score = getDirectionIndex(
						actors[playerIndex].width, actors[playerIndex].height,
						actors[actors[playerIndex].ammo].width,
						actors[actors[playerIndex].ammo].height);
				}
				if (enemyKilledByPlayer == 0) {
					enemyKilledByPlayer = playerIndex + 1;
				}
			}

			// Weapon 3: hits the target actor or the targeted object
			if (actors[playerIndex].lives == 3) {
				if (sfxOn == 1) {
					canvas.playSound(0);
				}
				actors[playerIndex].spriteX[actors[playerIndex].lives]--;

				if (actors[playerIndex].ammo != -1) {
					actors[actors[playerIndex].ammo].healthLeft = 0;
				} else if (hitTargetType == 4) {
					byte objectType = objectData[(objectIndex - 1) * 9 + 1];

					int keepObject = 0;
					int clearNearby = 0;

					if (objectType != 12) {
						if (objectType == 22) {
							damageObject((objectIndex - 1) * 9);
						} else if (objectType == 23) {
							damageObject((objectIndex - 1) * 9);
						} else if (objectType == 24) {
							damageObject((objectIndex - 1) * 9);
						} else if (objectType == 25) {
							damageObject((objectIndex - 1) * 9);
						} else if (objectType == 26) {
							damageObject((objectIndex - 1) * 9);
						} else if (objectType == 32) {
							clearNearby = 1;
						} else if (objectType == 33) {
							clearNearby = 1;
						} else if (objectType == 43) {
							keepObject = 1;
						} else {
							System.out.println("2:SMOKE DAMAGE, typeOfObject = " + objectType);

							if (objectType >= 62 && objectType <= 66) {
								System.out.println("2:SMOKE DAMAGE, typeOfObject = " + objectType);
								keepObject = 1;
								spawnEffect(targetX >> 8, targetY >> 8, 6);

								int destroyed;
								if ((destroyed = checkObjItemOrVehicleDestroyed(objectIndex, objectType)) == 1) {
									int spare = 0;
									// Events are 1-based and take two ints each; the second int is
									// the start offset in event. dialogIndex 3 reads
									// eventOffsets[5].
									int eventPos = eventOffsets[(dialogIndex - 1 << 1) + 1];

									dialogIndex = event[eventPos + 4];
									dialogStyle = event[eventPos + 5];
									dialogStart = event[eventPos + 6];
									if (dialogStart < 0) {
										dialogStart += 256; // unsigned conversion
									}

									// Trigger the dialog to show
									dialogDuration = 1;
									dialogCounter = 10;
									dialogDelay = 10;
									runDialogueSequenceWithTiming(dialogStrings[dialogIndex], 0);
									blinkTimer = 0;
								}
							}
						}
					}

					// Apply standard object damage logic
					if (keepObject == 0) {
						// Clears byte 7 of the 9-byte object record and byte 4 of the 6-byte block
						// record. Type 12 and the types that fall through to here all take this
						// path.
						objectData[(objectIndex - 1) * 9 + 7] = 0;
						blockData[blockIndex * 6 + 4] = 0;
						spawnEffect(targetX >> 8, targetY >> 8, 5);

						if (sfxOn == 1) {
							canvas.playSound(1);
						}

						if (clearNearby == 1) {
							clearActorsNear(targetX, targetY);
						}

						blastObjectsAt(targetX >> 8, targetY >> 8);
					}
				}

				spawnEffect(targetX >> 8, targetY >> 8, 1);
			}

			// Weapon 0: close combat against the first enemy in reach
			if (actors[playerIndex].lives == 0) {
				int hitIndex = 0;
				// Actors 0 and 1 are the two player characters, so enemies start at index 2. That
				// also lets hitIndex > 0 mean "something was hit".
				for (int i = 2; i < actorCount; i++) {
					if (actors[i].state == 1) {
						if (resolveOverlap(actors[playerIndex], actors[i]) == 1) {
							actors[i].ammo = playerIndex;
							actors[i].score = getDirectionIndex(
								actors[i].width, actors[i].height,
								actors[playerIndex].width, actors[playerIndex].height);
						}

						// Hit only when the enemy is close and in front of the player
						if (distance(actors[playerIndex].width >> 8, actors[playerIndex].height >> 8,
								actors[i].width >> 8, actors[i].height >> 8) < 20 && ((actors[playerIndex].score
								== 5 || actors[playerIndex].score == 6 || actors[playerIndex].score == 7) && actors[playerIndex].height > actors[i].height
								|| (actors[playerIndex].score == 1 || actors[playerIndex].score == 2 || actors[playerIndex].score == 3) && actors[playerIndex].height < actors[i].height
								|| (actors[playerIndex].score == 3 || actors[playerIndex].score == 4 || actors[playerIndex].score == 5) && actors[playerIndex].width > actors[i].width
								|| (actors[playerIndex].score == 7 || actors[playerIndex].score == 0 || actors[playerIndex].score == 1) && actors[playerIndex].width < actors[i].width)) {
							// An enemy with ticks 0 dies at once; any other enemy loses one health
							// per hit.
							if (actors[i].ticks == 0) {
								if (sfxOn == 1) {
									canvas.playSound(4);
								}
								actors[i].healthLeft = 0;
							} else {
								actors[i].healthLeft--;
							}
							hitIndex = i;
							// Exit loop
							i = actorCount;
						}
					}
				}

				// Alert the enemies near the one that was hit
				if (hitIndex > 0) {
					for (int i = 2; i < actorCount; i++) {
						if (actors[i].state == 1 && hitIndex != i && isWithinRange(hitIndex, i, 65) == 1) {
							actors[i].bonus = 11;
						}
					}
				}
			}
		}

		// Weapon 6: C4 explosives
		if (actors[playerIndex].lives == 6) {
			System.out.println("EXPLOSIVES C4placedFlag = " + c4Placed
				+ ", C4placedMADEHOLE = " + c4MadeHole
				+ ", inPositionToPlaceC4 = " + inPositionForC4);

			if (c4Placed == 1) {
				System.out.println("*** DETONATE C4 ***");
				c4Placed = 0;
				if (blownObjectiveId == 0) {
					c4MadeHole = 1;
					System.out.println("C4 made a hole");
				} else {
					System.out.println("C4 blew up an Objective - " + blownObjectiveId);

					if (blownObjectiveId == 43) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 1");
						objectivesDone++;
						// Minus binds tighter than shift, so this is (id - 1) * 2. For id 43 the
						// event offset is read from eventOffsets[85].
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = eventOffsets[slotIndex + 1];
						event[eventPos + 1] = 0;
						spawnEffect(event[eventPos + 2] * 32, event[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}
					if (blownObjectiveId == 44) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 2");
						objectivesDone++;
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = eventOffsets[slotIndex + 1];
						event[eventPos + 1] = 0;
						spawnEffect(event[eventPos + 2] * 32, event[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}
					if (blownObjectiveId == 45) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 3");
						objectivesDone++;
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = eventOffsets[slotIndex + 1];
						event[eventPos + 1] = 0;
						spawnEffect(event[eventPos + 2] * 32, event[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}
					if (blownObjectiveId == 46) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 4");
						objectivesDone++;
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = eventOffsets[slotIndex + 1];
						event[eventPos + 1] = 0;
						spawnEffect(event[eventPos + 2] * 32, event[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}
					if (blownObjectiveId == 47) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 5");
						objectivesDone++;
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = eventOffsets[slotIndex + 1];
						event[eventPos + 1] = 0;
						spawnEffect(event[eventPos + 2] * 32, event[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}

					// This runs whenever any objective has been counted. The fifth one shows
					// dialog 6 instead of 5 and marks all objectives done.
					if (objectivesDone > 0) {
						if (objectivesDone == 5) {
							dialogIndex = 6;
						} else {
							dialogIndex = objectivesDone;
						}
						dialogStyle = 4;
						dialogStart = 0;

						// Trigger dialog
						dialogDuration = 1;
						dialogCounter = 10;
						dialogDelay = 10;
						runDialogueSequenceWithTiming(dialogStrings[dialogIndex], 0);
						blinkTimer = 0;
						if (objectivesDone >= 5) {
							allObjectivesDone = 1;
						}
					}

					// This works only because the blocks above reset blownObjectiveId for ids 43
					// to 47 and leave 41 untouched.
					if (blownObjectiveId == 41) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 1");
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = eventOffsets[slotIndex + 1];
						event[eventPos + 1] = 0;
						blownObjectiveId = 0;
						spawnEffect(event[eventPos + 2] * 32, event[eventPos + 3] * 16, 6);
						alertFlag = 1;
					}
				}

				// The blast always happens at the charge, whether or not it hit an objective.
				spawnEffect(c4X >> 8, c4Y >> 8, 5);
				if (sfxOn == 1) {
					canvas.playSound(1);
				}

				if (enemyKilledByPlayer == 0) {
					enemyKilledByPlayer = playerIndex + 1;
				}

				System.out.println("8:Check the see if players are in a blast radius");
				clearActorsNear(c4X, c4Y);
			} else if (actors[playerIndex].spriteX[actors[playerIndex].lives] > 0
						&& inPositionForC4 == 1
						&& c4Placed == 0) {
				System.out.println("*** PLACE C4 ***");
				actors[playerIndex].spriteX[6]--;
				c4Placed = 1;
				c4X = actors[playerIndex].width;
				c4Y = actors[playerIndex].height;
			}
		}

		// Weapon 7: medikit, used on the partner
		if (actors[playerIndex].lives == 7) {
			System.out.println("RES.S40_64K_BASIC == 0, press MEDIKIT button");
			// The own kit is used first, and then the partner's. The two characters must be within
			// 20 pixels of each other.
			if ((actors[playerIndex].spriteX[actors[playerIndex].lives] > 0 || actors[playerIndex ^ 1].spriteX[7] > 0)
					&& distance(actors[0].width >> 8, actors[0].height >> 8,
						actors[1].width >> 8, actors[1].height >> 8) < 20) {
				actors[playerIndex ^ 1].score = getDirectionIndex(
					actors[playerIndex].width, actors[playerIndex].height,
					actors[playerIndex ^ 1].width, actors[playerIndex ^ 1].height);
				actors[playerIndex].score = getDirectionIndex(
					actors[playerIndex ^ 1].width, actors[playerIndex ^ 1].height,
					actors[playerIndex].width, actors[playerIndex].height);

				// Sets health 5 when frame is negative and 10 otherwise.
				if (actors[playerIndex ^ 1].frame < 0) {
					actors[playerIndex ^ 1].healthLeft = 5;
				} else {
					actors[playerIndex ^ 1].healthLeft = 10;
				}
				actors[playerIndex ^ 1].frame = 1;

				if (actors[playerIndex].spriteX[actors[playerIndex].lives] > 0) {
					actors[playerIndex].spriteX[actors[playerIndex].lives]--;
				} else {
					actors[playerIndex ^ 1].spriteX[7]--;
				}

				// Switch to the next weapon the player owns
				actors[playerIndex].lives = 1;
				while (actors[playerIndex].spriteIds[actors[playerIndex].lives] == 0) {
					actors[playerIndex].lives++;
					actors[playerIndex].lives %= 8;
				}
			}
		}
	}

	/**
	 * x and y are 8.8 fixed-point. Only actors on activeLayer with frame above 0 and state
	 * non-zero are affected. The radius is 40 pixels: dx 30, dy 20 gives isqrt(1300) = 36, a hit.
	 */
	public static final void clearActorsNear(int x, int y) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].frame > 0
				&& actors[i].state != 0
				&& actors[i].pending == activeLayer) {
				int dx = actors[i].width - x >> 8;
				int dy = actors[i].height - y >> 8;
				int dist;
				if ((dist = isqrt(dx * dx + dy * dy)) < 40) {
					actors[i].healthLeft = 0;
					// On difficulty 2 the two player characters survive the blast with health 10.
					if (Config.difficulty == 2 && i < 2) {
						actors[i].healthLeft = 10;
					}
				}
			}
		}
	}

	/**
	 * The partner fires without sound, and weapon 1 again costs no ammo. Setting maxHealth to 0
	 * lets reloadWeapon fire up to three burst rounds.
	 */
	public static final void updateOtherActor() {
		if (actors[playerIndex ^ 1].spriteX[actors[playerIndex ^ 1].lives] > 0) {

			if (actors[playerIndex ^ 1].lives == 1
				|| actors[playerIndex ^ 1].lives == 5
				|| actors[playerIndex ^ 1].lives == 4) {
				int partnerIndex = playerIndex ^ 1;
				spawnProjectile(actors[playerIndex ^ 1], partnerIndex);
				if (actors[playerIndex ^ 1].lives != 1) {
					actors[playerIndex ^ 1].spriteX[actors[playerIndex ^ 1].lives]--;
				}
			}

			if (actors[playerIndex ^ 1].lives == 2) {
				actors[playerIndex ^ 1].maxHealth = 0;
			}
		}
	}

	/**
	 * Fires one burst round per call while maxHealth is below 3. Each round costs one weapon-2
	 * round, and the count is clamped at 0.
	 */
	public static final void reloadWeapon(int actorId) {
		if (actors[actorId].maxHealth < 3) {
			spawnProjectile(actors[actorId], actorId);
			actors[actorId].spriteX[2]--;
			actors[actorId].maxHealth++;
			if (actors[actorId].spriteX[2] < 0) {
				actors[actorId].spriteX[2] = 0;
				return;
			}
		} else {
			actors[actorId].maxHealth = 3;
		}
	}

	/**
	 * Takes the first slot whose lifetime (field 2) is 0 and returns after filling it, so each
	 * call spawns at most one projectile. With all maxProjectiles slots busy nothing is spawned.
	 */
	public static final void spawnProjectile(ActorState actor, int ownerIndex) {
		int offsetX = 0;
		int offsetY = 0;
		int tileX = 0;
		int tileY = 0;
		int moveX = actor.width - actor.reload;
		int moveY = actor.height - actor.cooldown;

		for (int slot = 0; slot < maxProjectiles; slot++) {
			if (projData[slot][2] == 0) {
				projData[slot][6] = actor.score;
				projData[slot][12] = ownerIndex;
				byte weapon = actor.lives;

				if (actor.lives == 1 || actor.lives == 2 || actor.lives == 4) {
					projData[slot][13] = getAttackFrame(ownerIndex);
					projData[slot][0] = actor.width;
					projData[slot][1] = actor.height;

					// Muzzle position from the attack frame
					int frameWidth = SpriteData.animTable[projData[slot][13] * 8 + 2];
					int muzzleOffset = SpriteData.animTable[projData[slot][13] * 8 + 6];

					if (projData[slot][6] != 3 && projData[slot][6] != 4 && projData[slot][6] != 5) {
						// This parses as (muzzleOffset - frameWidth / 2) << 8, a pixel offset in
						// 8.8 fixed point. Facings 3 to 5 point toward -x, so the offset is
						// mirrored there.
						projData[slot][0] = projData[slot][0] + (muzzleOffset - (frameWidth >> 1) << 8);
					} else {
						projData[slot][0] = projData[slot][0] - (muzzleOffset - (frameWidth >> 1) << 8);
					}

					if (projData[slot][6] == 5 || projData[slot][6] == 7) {
						int muzzleHeight = SpriteData.animTable[199];
						projData[slot][1] = projData[slot][1] - (muzzleHeight << 8);
					}

					// Outside the visible area: drop the projectile
					if (projData[slot][0] >> 8 <= viewTileX * 32
						|| projData[slot][1] >> 8 <= viewTileY * 16
						|| projData[slot][0] >> 8 >= viewTileX * 32 + viewWidth
						|| projData[slot][1] >> 8 >= viewTileY * 16 + viewHeight) {

						if (projData[slot][3] == 1 || projData[slot][3] == 2) {
							spawnEffect(projData[slot][16], projData[slot][17], projData[slot][3]);
						}
						if (projData[slot][3] == 4) {
							spawnEffect(projData[slot][16] >> 8, projData[slot][17] >> 8, 5);
							if (sfxOn == 1) {
								canvas.playSound(1);
							}
						}

						projData[slot][2] = 0;
						return;
					}

					if (actor.ammo == -1) {
						// The untargeted velocity is four times the direction step plus 56.
						// Direction 0 gives 4152 and 56.
						projData[slot][10] = (directionOffsets[actor.score << 1] << 2) + 120 - 64;
						projData[slot][11] = (directionOffsets[(actor.score << 1) + 1] << 2) + 120 - 64;
					} else {
						// Aim at the target actor
						int targetDx = actors[actor.ammo].width - actor.width >> 8;
						int targetDy = actors[actor.ammo].height - actor.height >> 8;
						int dist;
						// A target on the same pixel would divide by zero. Returning here leaves
						// field 2 at 0, so the slot stays free.
						if ((dist = isqrt(targetDx * targetDx + targetDy * targetDy)) == 0) {
							return;
						}
						// Velocity is 3 << 10 along the unit vector to the target. For dx 30, dy
						// 40, dist 50 this gives 30720 * 3 / 50 = 1843 and 2457.
						int velocityX = (targetDx << 10) * 3 / dist;
						int velocityY = (targetDy << 10) * 3 / dist;
						projData[slot][10] = velocityX;
						projData[slot][11] = velocityY;
					}

					projData[slot][8] = getTileFrame(projData[slot][0], projData[slot][1]);
					projData[slot][9] = 0;

					if (actor.lives == 1 || actor.lives == 2) {
						projData[slot][4] = 2;
						projData[slot][5] = 2;
						projData[slot][15] = 8;
						projData[slot][2] = projData[slot][15];
					}

					if (actor.lives == 4) {
						projData[slot][4] = 4;
						projData[slot][5] = 4;
						projData[slot][15] = 128;
						projData[slot][2] = projData[slot][15];
					}
				}

				if (actor.lives == 5) {
					projData[slot][0] = actor.width;
					projData[slot][1] = actor.height;
					projData[slot][15] = 8;
					projData[slot][2] = projData[slot][15];

					// Facings 2 and 6 scale x by 4 and y by 2.5, and the other facings scale both
					// by 3. Facing 2 gives a y step of 2560.
					if (projData[slot][6] != 2 && projData[slot][6] != 6) {
						projData[slot][10] = directionOffsets[actor.score << 1] * 3;
						projData[slot][11] = directionOffsets[(actor.score << 1) + 1] * 3;
					} else {
						projData[slot][10] = directionOffsets[actor.score << 1] << 2;
						projData[slot][11] = directionOffsets[(actor.score << 1) + 1] * 5 >> 1;
					}

					projData[slot][0] += moveX;
					projData[slot][1] += moveY;
					projData[slot][8] = 1;
					projData[slot][9] = 0;
					projData[slot][4] = 4;
					projData[slot][5] = 4;
				}

				projData[slot][3] = weapon;

				// A projectile spawned inside a wall ends at once
				if (isPassable(projData[slot][0], projData[slot][1]) == 1) {
					int blocked = 1;
					int tile;
					if ((tile = getTileFrame(projData[slot][0], projData[slot][1])) <= projData[slot][8]) {
						if (tile < 0) {
							projData[slot][2] = 0;

							if (projData[slot][3] != 1 && projData[slot][3] != 2) {
								if (projData[slot][3] == 4) {
									spawnEffect(projData[slot][16] >> 8, projData[slot][17] >> 8, 5);
									if (sfxOn == 1) {
										canvas.playSound(1);
									}
								} else {
									spawnEffect(projData[slot][0] >> 8, projData[slot][1] >> 8, 5);
									if (sfxOn == 1) {
										canvas.playSound(1);
									}
								}
							} else {
								spawnEffect(projData[slot][16], projData[slot][17], projData[slot][3]);
							}
						}
						blocked = 0;
					}

					if (blocked == 1) {
						projData[slot][2] = 0;
						if (projData[slot][3] == 1 || projData[slot][3] == 2) {
							spawnEffect(projData[slot][16], projData[slot][17], projData[slot][3]);
							return;
						}
						if (projData[slot][3] == 4) {
							spawnEffect(projData[slot][16] >> 8, projData[slot][17] >> 8, 5);
							if (sfxOn == 1) {
								canvas.playSound(1);
								return;
							}
						} else {
							spawnEffect(projData[slot][0] >> 8, projData[slot][1] >> 8, 5);
							if (sfxOn == 1) {
								canvas.playSound(1);
							}
						}
					}
				}
				return;
			}
		}
	}

}
