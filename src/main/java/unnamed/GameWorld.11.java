package unnamed;

public final class GameWorld {
  public static GameCanvas canvas;
  public Slot[] slots = {null, null, null, null, null, null, null, null, null, null, null, null, null};
  public static int gameState = 0;
  public static int menuIndex = 0;
  public static int currentRoom = 0;
  public static int stageIndex = 0;
  public static int levelFlag = 0;
  public static int cursorMode = 0;
  public static int cursorColumn = 0;
  public static int cursorRow = 0;
  public static int chargeBarVisible = 0;
  public static int chargeLevel = 0;
  public static int heldItemVisible = 0;
  public static int heldItemX = 0;
  public static int heldItemY = 0;
  public static int chargeMax = 10;
  public static int alertedUnit = 0;
  public static int effectCounter = 0;
  public static int viewportHeight = 0;
  public static int counter2 = 0;
  public static int animFrame = 0;
  public static int y2 = 0;
  public static int flagZ = 0;
  public static int scrollRowB = 0;
  public static int bridgeCount = 0;
  public static int pendingAction = 0;
  public static int actionTimer = 0;
  public static int selectionIndex = 0;
  public static int scrollStep = 0;
  public static int listTop = 0;
  public static int listCount = 0;
  public static int pageIndex = 0;
  public static int pageTimer = 0;
  public static int fadeLevel = 0;
  public static int messageTimer = 0;
  public static int loadStep = 0;
  public static byte[][] tileLayers;
  public static int levelIndex = 0;
  public static int levelTimer = 0;
  public static int spawnTimer = 0;
  public static int spawnIndex = 0;
  public static int waveIndex = 0;
  public static int bufferSize = 2048;
  public static byte[] resourceData;
  public static String[][] textTable;
  public static String[] textLines;
  public static int spriteCount = 0;
  public static int overlayTimer = 0;
  public static int hudFlags = 0;
  public static int objectCount = 0;
  public static Bitmap titleImage;
  public static Bitmap backgroundImage;
  public static Bitmap actorSprite;
  public static Bitmap tabIcon;
  public static int selectedSlot = -1;
  public static int blinkTick = 0;
  public static int soundEnabled = 1;
  public static int actorCount = 5;
  public static Actor[] actors;
  public static int playerIndex = 0;
  public static int hudRow = 4;
  public static int turretCount = 6;
  public static int maxProjectiles = 64;
  public static int[][] projectiles;
  public static int[][] doorTable;
  public static int debugX = 0;
  public static int debugY = 0;
  public static Bitmap overlayImage;
  public static Bitmap effectSprite;
  public static Bitmap flashSprite;
  public static Bitmap blastImage;
  public static int currentBlockIndex = 0;
  public static int collisionMode = 0;
  public static int currentObjectIndex = 0;
  public static int bombState = 0;
  public static int cameraX2 = 0;
  public static int c4Y = 0;
  public static int effectType = 0;
  public static int effectX = 0;
  public static int effectY = 0;
  public static byte inputState = 0;
  public static byte[] objectData;
  public static byte[] blockData;
  public static int[] triggerTable;
  public static byte[] eventData;
  public static int[] colorTable;

  public static final void updateActorPositions() {
    for(int i = 0; i < actorCount; i++) {
      /* actor did not move since the last tick */
      if(actors[i].width == actors[i].healthLeft && actors[i].height == actors[i].cooldown)
        actors[i].direction = 0;
      // Stores this tick's position for the next tick's comparison. It must run after the check,
      // or direction would always be reset.
      actors[i].healthLeft = actors[i].width;
      actors[i].cooldown   = actors[i].height;
    }
  }
  public static final void drawPlayer() {
    if(cursorMode == 0) {
      // keyOffsets holds an x,y pair per direction index: entry score * 2 is x and score * 2 + 1
      // is y. Positions are 8.8 fixed point, hence >> 8.
      debugX = GameTables.keyOffsets[actors[playerIndex].score * 2];
      debugY = GameTables.keyOffsets[actors[playerIndex].score * 2 + 1];
      canvas.scrollTo((actors[playerIndex].width >> 8) + debugX, (actors[playerIndex].height >> 8) + debugY, 1);
      return;
    } else {
      // Cursor cells are 32 by 16 pixels, so column 3, row 2 scrolls to (96, 32).
      canvas.scrollTo(cursorColumn * 32, cursorRow * 16, 1);
    }
  }
  public static final void drawYellowMarkers() {
    /* draws slot entries of type 12 in yellow, only when their state is 1 */
    for(int i = 0; i < colorTable.length; i += 2) {
      // colorTable pairs a marker type with its offset into eventData. There, pos + 1 is the
      // state, pos + 2 and pos + 3 the cell, and pos + 4 the label.
      int   idx     = colorTable[i];
      int   pos     = colorTable[i + 1];
      byte  state   = eventData[pos + 1];
      byte  cellX   = eventData[pos + 2];
      byte  cellY   = eventData[pos + 3];
      if(idx == 12) {
        byte unk4 = eventData[pos + 4];
        if(state == 1) {
          // Markers fill a 32 by 16 cell, so cellX 3 starts at x 96 before scrolling. The label
          // sits 20 and 10 pixels inside the cell.
          GameCanvas.drawRect(cellX * 32 - GameCanvas.scrollX, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop, 32, 16, 0xFFFFFF00);
          drawText("" + unk4, cellX * 32 - GameCanvas.scrollX + 20, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop + 10, 1);
        }
      }
    }
  }
  public static final void drawItems() {
    /* iterate all triggerTable entries (stride 6) */
    int triggerIdx = 0;
    for(int i = 0; i < triggerTable.length; i += 6) {
      // triggerIdx * 6 always equals i. Each 6-int entry holds x, y and type at 0 to 2 and a
      // sizeTable kind at 5.
      int tx  = triggerTable[triggerIdx * 6 + 0];
      int ty  = triggerTable[triggerIdx * 6 + 1];
      int tt  = triggerTable[triggerIdx * 6 + 2];
      int tactor = 0;
      int kd  = triggerTable[triggerIdx * 6 + 5];
      /* only draw trigger type 1 (item) */
      if(tt == 1) {
        // sizeTable has 6 values per kind: source x and y at 0-1, width and height at 2-3. The
        // sprite is centred on the trigger point.
        int ww = GameTables.sizeTable[kd * 6 + 2];
        int hh = GameTables.sizeTable[kd * 6 + 3];
        int wa = GameTables.sizeTable[kd * 6 + 0];
        int ha = GameTables.sizeTable[kd * 6 + 1];
        canvas.drawRegion(flashSprite, tx - (ww >> 1), ty - (hh >> 1), ww, hh, wa, ha, 0);
      }
      triggerIdx++;
    }
    if(heldItemVisible == 1) {
      int sx = heldItemX >> 8;
      int sy = heldItemY >> 8;
      // Indices 42 to 45 are sizeTable kind 7, since 7 * 6 = 42.
      int sw = GameTables.sizeTable[44];
      int sh = GameTables.sizeTable[45];
      int sa = GameTables.sizeTable[42];
      int sb = GameTables.sizeTable[43];
      canvas.drawRegion(flashSprite, sx - (sw >> 1), sy - (sh >> 1), sw, sh, sa, sb, 0);
    }
  }
  public static final void drawRedMarkers() {
    for(int i = 0; i < colorTable.length; i += 2) {
      int  idx   = colorTable[i];
      int  pos   = colorTable[i + 1];
      byte state = eventData[pos + 1];
      byte cellX = eventData[pos + 2];
      byte cellY = eventData[pos + 3];
      if(idx == 10) {
        byte unk4 = eventData[pos + 4];
        if(state == 1) {
          GameCanvas.drawRect(cellX * 32 - GameCanvas.scrollX, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop, 32, 16, 0xFFFF0000);
          drawText("" + unk4, cellX * 32 - GameCanvas.scrollX + 20, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop + 10, 1);
        }
      }
    }
  }
  public static final void drawCyanMarkers() {
    for(int i = 0; i < colorTable.length; i += 2) {
      int  idx  = colorTable[i];
      int  pos  = colorTable[i + 1];
      int  goal = 0;
      byte cellX = eventData[pos + 2];
      byte cellY = eventData[pos + 3];
      if(idx == 3) {
        byte unk4 = eventData[pos + 4];
        GameCanvas.drawRect(cellX * 32 - GameCanvas.scrollX, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop, 32, 16, 0xFF00FFDD);
        drawText("" + unk4, cellX * 32 - GameCanvas.scrollX + 20, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop + 10, 1);
      }
    }
  }
  public static final void drawGreenMarkers() {
    for(int i = 0; i < colorTable.length; i += 2) {
      int  idx  = colorTable[i];
      int  pos  = colorTable[i + 1];
      byte state = eventData[pos + 1];
      byte cellX = eventData[pos + 2];
      byte cellY = eventData[pos + 3];
      if(idx == 5) {
        int  top  = 0;
        // Green markers show byte pos + 5 instead of pos + 4.
        byte goal = eventData[pos + 5];
        if(state == 1) {
          GameCanvas.drawRect(cellX * 32 - GameCanvas.scrollX, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop, 32, 16, 0xFF00FF00);
          drawText("" + goal, cellX * 32 - GameCanvas.scrollX + 20, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop + 10, 1);
        }
      }
    }
  }
  public static final void drawTargetMarkers() {
    /* draws target boxes for slot entries of type 11 */
    for(int i = 0; i < colorTable.length; i += 2) {
      int  idx  = colorTable[i];
      int  pos  = colorTable[i + 1];
      byte cellX = eventData[pos + 2];
      byte cellY = eventData[pos + 3];
      if(idx == 11) {
        int  goal = 0;
        // Three nested squares of 12, 10 and 8 pixels, centred on the cell middle, give a white
        // ring and a white core separated by a 1-pixel black gap.
        canvas.fillRect(cellX * 32 + 16 - GameCanvas.scrollX - 6, cellY * 16 + 8 - GameCanvas.scrollY - 6 + GameCanvas.viewTop, 12, 12, 0xFFFFFFFF);
        canvas.fillRect(cellX * 32 + 16 - GameCanvas.scrollX - 5, cellY * 16 + 8 - GameCanvas.scrollY - 5 + GameCanvas.viewTop, 10, 10, 0xFF000000);
        canvas.fillRect(cellX * 32 + 16 - GameCanvas.scrollX - 4, cellY * 16 + 8 - GameCanvas.scrollY - 4 + GameCanvas.viewTop, 8, 8, 0xFFFFFFFF);
      }
    }
  }
  public static final void drawPlayerSprite() {
    if(bombState != 0 || effectType != 0) {
      // While a bomb or effect is active the camera follows cameraX2/c4Y instead of the player.
      canvas.scrollTo(cameraX2 >> 8, c4Y >> 8, 1);
      return;
    }
    if(cursorMode == 0) {
      /* move debugX/debugY step by step toward the offset for the player's direction */
      if(debugX > GameTables.keyOffsets[actors[playerIndex].score * 2])
        debugX -= 8;
      else if(debugX < GameTables.keyOffsets[actors[playerIndex].score * 2])
        debugX += 8;
      if(debugY > GameTables.keyOffsets[actors[playerIndex].score * 2 + 1])
        debugY -= 8;
      else
        {if(debugY < GameTables.keyOffsets[actors[playerIndex].score * 2 + 1])
          debugY += 8;}
      canvas.scrollTo((actors[playerIndex].width >> 8) + debugX, (actors[playerIndex].height >> 8) + debugY, 1);
      return;
    }
    canvas.scrollTo(cursorColumn * 32, cursorRow * 16, 1);
  }
  public static final void resetScrolling() {
    /* reset all scrolling offsets */
    y2 = counter2 = 0;
    flagZ = 50;
    scrollRowB = 60;
    bridgeCount = GameCanvas.screenWidth;
  }

  public static final void updateScrolling() {
    /* update scroll positions (these change each frame) */
    y2     += 1;
    if(y2 >= GameCanvas.viewTop + GameCanvas.viewHeight - 1)
      y2 = 1;
    flagZ    += 1;
    if(flagZ >= GameCanvas.screenWidth - 1)
      flagZ = 1;
    // scrollRowB runs upward and wraps to the bottom of the view, while y2 runs downward and wraps
    // to 1.
    scrollRowB -= 1;
    if(scrollRowB <= 1)
      scrollRowB = GameCanvas.viewTop + GameCanvas.viewHeight - 1;
    bridgeCount -= 1;
    if(bridgeCount <= 1)
      bridgeCount = GameCanvas.screenWidth - 1;
    animFrame += 1;
    if(animFrame == 3)
      animFrame = 0;
    counter2 = GameCanvas.screenHeight - hudRow * 10 + viewportHeight;
    // Minus binds tighter than >>, so x is (screenWidth - width) / 2, which centres the
    // background.
    canvas.drawLayer(backgroundImage, GameCanvas.screenWidth - backgroundImage.width >> 1, 0, backgroundImage.width, backgroundImage.height, 0, 0, 0);
    canvas.drawLayer(tabIcon, flagZ, 0, tabIcon.width, tabIcon.height, 0, 0, 0);
    canvas.drawLayer(tabIcon, bridgeCount, 0, tabIcon.width, tabIcon.height, 0, 0, 0);
    // Row 0 of actorSprite is the 1-pixel line moved by y2 and scrollRowB.
    canvas.drawLayer(actorSprite, 0, y2, actorSprite.width, 1, 0, 0, 0);
    canvas.drawLayer(actorSprite, 0, scrollRowB, actorSprite.width, 1, 0, 0, 0);
    // Draws a 9-pixel strip that cycles through source rows 1, 10 and 19 as animFrame goes 0, 1,
    // 2. With hudRow 4 it sits 40 pixels above screenHeight plus viewportHeight.
    canvas.drawLayer(actorSprite, 0, counter2, actorSprite.width, 9, 0, 1 + 9 * animFrame, 0);
  }
  public static final void renderFrame() {
    // Draw order is back to front, so each later call paints over the earlier ones.
    drawTiles(GameCanvas.scrollX, GameCanvas.scrollY, 0);
    drawItems();
    /* event markers are only drawn in debug mode 3 */
    if(Debug.active == 1 && Debug.mode == 3) {
      drawCyanMarkers();
      drawYellowMarkers();
      drawTargetMarkers();
      drawGreenMarkers();
      drawRedMarkers();
    }
    collectObjects();
    drawQueuedSprites();
    drawOverlays();
    drawHud2();
    drawProjectiles();
    drawBomb();
    drawExplosion();
    if(chargeBarVisible == 1) {
      // py holds the player's x pixel and px its y, whatever the names say.
      int py = actors[playerIndex].width >> 8;
      int px = actors[playerIndex].height >> 8;
      GameCanvas.drawRect(py - GameCanvas.scrollX, px + GameCanvas.viewTop - GameCanvas.scrollY, 12, 5, 0xFF0000FF);
      canvas.fillRect(py - GameCanvas.scrollX + 1, px + GameCanvas.viewTop - GameCanvas.scrollY + 1, 10, 3, 0xFF000000);
      // The red fill is 10 - (chargeMax - chargeLevel) wide. With chargeMax 10, a chargeLevel of 7
      // fills 7 of the 10 pixels.
      canvas.fillRect(py - GameCanvas.scrollX + 1, px + GameCanvas.viewTop - GameCanvas.scrollY + 1, 10 - (chargeMax - chargeLevel), 3, 0xFFFF0000);
    }
  }

  public static final void drawExplosion() {
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    int step = 0;
    if(effectType > 0) {
      int frameIndex = 0;
      // Types 500 and 502 use frame 72, 501 uses frame 73, and any other positive type uses frame
      // 0. effectFrames has 8 values per frame.
      if(effectType != 500 && effectType != 502) {
        if(effectType == 501)
          frameIndex = 73;
      } else
        frameIndex = 72;
      int fw = GameTables.effectFrames[frameIndex * 8 + 2];
      int fh = GameTables.effectFrames[frameIndex * 8 + 3];
      int fx = GameTables.effectFrames[frameIndex * 8 + 0];
      int fy = GameTables.effectFrames[frameIndex * 8 + 1];
      if(effectType == 502) {
        /* blinks: drawn on every other tick */
        if(blinkTick % 2 == 0) {
          canvas.drawRegion(effectSprite, (effectX >> 8) - (fw >> 1), (effectY >> 8) - (fh >> 1), fw, fh, fx, fy, 0);
          return;
        }
      } else
        canvas.drawRegion(effectSprite, (effectX >> 8) - (fw >> 1), (effectY >> 8) - (fh >> 1), fw, fh, fx, fy, 0);
    }
  }

  public static final void drawBomb() {
    if(bombState > 0) {
      int frameIndex = bombState;
      // bombState 1 to 3 maps to frames 0 to 2, and state 4 reuses frame 1. Frames are squares of
      // blastImage.height laid side by side.
      if(bombState == 4)
        frameIndex = 2;
      frameIndex--;
      canvas.drawRegion(blastImage, (cameraX2 >> 8) - (blastImage.height >> 1), (c4Y >> 8) - (blastImage.height >> 1),
          blastImage.height, blastImage.height, frameIndex * blastImage.height, 0, 0);
    }
  }

  public static final void updateTargeting() {
    int i = 0;
    // playerIndex ^ 1 is the other actor of the pair 0/1. ammo holds the index of its current
    // target, or -1 when none is in sight.
    actors[playerIndex^1].ammo = -1;
    if(actors[playerIndex^1].state != 0 && actors[playerIndex^1].frame != 0 && actors[playerIndex^1].lives != 0) {
      for(i = 2; i < actorCount; i++) {
        if (actors[i].frame > 0 && actors[i].state != 0 && actors[i].pending == currentRoom) {
          if (hasLineOfSight(actors[playerIndex^1].width, actors[playerIndex^1].height, getTileFrame(actors[playerIndex^1].width, actors[playerIndex^1].height), actors[playerIndex^1].score,
                  actors[i].width, actors[i].height, getTileFrame(actors[i].width, actors[i].height), 0) == 1) {
            actors[playerIndex^1].ammo = i;
            actors[playerIndex^1].score = getDirectionIndex(actors[playerIndex^1].width, actors[playerIndex^1].height, actors[i].width, actors[i].height);
            if (isWithinRange(i, playerIndex^1, 90) == 1 && getTileFrame(actors[playerIndex^1].width, actors[playerIndex^1].height) == getTileFrame(actors[i].width, actors[i].height)) {
              /* firing rate depends on the player's weapon type */
              if (actors[playerIndex].weaponType == 1 && blinkTick % 8 == 0) {
                updateOtherActor();
                // Setting i to actorCount ends the scan, so at most one target triggers
                // updateOtherActor per call. Only one of the four tests can match because
                // weaponType holds a single value.
                i = actorCount;
              }
              if (actors[playerIndex].weaponType == 4 && blinkTick % (canvas.tickRate << 1) == 0) {
                updateOtherActor();
                i = actorCount;
              }
              if (actors[playerIndex].weaponType == 5 && blinkTick % (canvas.tickRate << 1) == 0) {
                updateOtherActor();
                i = actorCount;
              }
              if (actors[playerIndex].weaponType == 2 && blinkTick % canvas.tickRate == 0) {
                updateOtherActor();
                i = actorCount;
              }
            }
          }
        }
      }
    }
  }
  public static final void fireTurrets() {
    int ac = 0;
    int bc = 0;
    int cc = 0;
    int dc = 0;
    int ec = 0;
    int fc = 0;
    int ranCalc = 0;
    int ranMask = 0;
    int dv = 0;
    int ex = 0;
    int ey = 0;
    if(actors[playerIndex].state != 0 && actors[playerIndex].frame > 0) {
      for(bc = 0; bc < turretCount; bc++) {
        // doorTable rows hold x, y, an active flag at 2 (only 1 fires) and a direction at 4.
        if(doorTable[bc][2] != 0) {
          cc = ((dc = GameTables.waveTable[doorTable[bc][4]]) * 6);

          fc = GameTables.boundsB[cc + 2];
          // Directions 7, 0 and 1 pull the muzzle x in by 3, 6 and 3 pixels.
          if(doorTable[bc][4] == 7)
            fc = GameTables.boundsB[cc + 2] - 3;
          else
            {if(doorTable[bc][4] == 0)
              fc = GameTables.boundsB[cc + 2] - 6;
            else
              {if(doorTable[bc][4] == 1)
                fc = GameTables.boundsB[cc + 2] - 3;}}
          ex = doorTable[bc][0] - fc + 0;
          ey = doorTable[bc][1] - GameTables.boundsB[cc + 5] + 0;
          ex += 7;
          ey += 6;
          // A 2 by 2 box at the muzzle must be on screen and in the current room. Shots come every
          // tickRate * 3 ticks.
          if(isRectInView(ex - GameCanvas.scrollX - 1, ey - GameCanvas.scrollY - 1, 2, 2) == 1 && findRoomIndex(ex, ey) == currentRoom && doorTable[bc][2] == 1) {
            doorTable[bc][4] = getDirectionIndex(ex << 8, ey << 8, actors[playerIndex].width, actors[playerIndex].height);
            if(blinkTick % (canvas.tickRate * 3) == 0) {
              /* take the first free projectile slot */
              for(ac = 0; ac < maxProjectiles; ac++) {
                if(projectiles[ac][2] == 0) {
                  projectiles[ac][6] = doorTable[bc][4];
                  projectiles[ac][12] = 2 + bc;
                  projectiles[ac][3] = 10;
                  projectiles[ac][0] = ex << 8;
                  projectiles[ac][1] = ey << 8;
                  // Shift binds looser than minus, so this is (player x - shot x) >> 8, in pixels.
                  ranCalc  = actors[playerIndex].width - projectiles[ac][0] >> 8;
                  ranMask = actors[playerIndex].height - projectiles[ac][1] >> 8;
                  // A turret exactly on the player's position returns from the whole method, so
                  // the turrets after it get no shot this call.
                  if((ec = isqrt(ranCalc * ranCalc + ranMask * ranMask)) == 0)
                    return;
                  else {
                    // Scales the direction to a length of about 3 << 10. Example: dx 30, dy 40 and
                    // distance 50 give 30 * 3072 / 50 = 1843 and 40 * 3072 / 50 = 2457.
                    dv = (ranCalc << 10) * 3 / ec;
                    ec = (ranMask << 10) * 3 / ec;
                    projectiles[ac][10] = dv; /* DELTA X */
                    projectiles[ac][11] = ec; /* DELTA Y */
                    projectiles[ac][8] = 0;
                    projectiles[ac][9] = 0;
                    projectiles[ac][4] = 4;
                    projectiles[ac][5] = 4;
                    projectiles[ac][15] = 128; // Duration
                    // A nonzero value at index 2 marks the slot as taken, so it is written after
                    // every other field of the shot.
                    projectiles[ac][2] = projectiles[ac][15]; // Set to duration upon firing
                    // Ends the slot search so each shot takes one slot. With no free slot the shot
                    // is dropped.
                    ac = maxProjectiles;
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  public static final void updateEnemyAi() {
    int i = 0;
    int ranCalc = 0;
    if(actors[playerIndex].state != 0 && actors[playerIndex].frame > 0) {
      // Indices 0 and 1 are the player pair, so enemies start at 2. An enemy that is dead, in
      // another room, inactive or out of sight gets ammo -1, meaning no target.
      for(i = 2; i < actorCount; i++) {
        if(actors[i].frame <= 0)
          actors[i].ammo = -1;
        else {/* live enemy — evaluate sight and firing */
          if(actors[i].pending != currentRoom)
            actors[i].ammo = -1;
          else {if(actors[i].state == 0) actors[i].ammo = -1; else {/* room matches, evaluate sight */
          if(hasLineOfSight(actors[i].width, actors[i].height, getTileFrame(actors[i].width, actors[i].height), actors[i].score, actors[playerIndex].width, actors[playerIndex].height, getTileFrame(actors[playerIndex].width, actors[playerIndex].height), 0) == 1) {
            actors[i].ammo = playerIndex;
            actors[i].score = getDirectionIndex(actors[i].width, actors[i].height, actors[playerIndex].width, actors[playerIndex].height);
            // alertedUnit only goes from 0 to 1 here, never higher.
            if(alertedUnit == 0)
              alertedUnit++;
            if(actors[i].phase != 0)
              actors[i].phase = 0;
            actors[i].ticks++;
            if(isWithinRange(playerIndex, i, 90) == 1 && getTileFrame(actors[playerIndex].width, actors[playerIndex].height) == getTileFrame(actors[i].width, actors[i].height)) {
              // Example: kind 1 masks with 5 (binary 101) and fires only when bit 0 is set and bit
              // 2 is clear, which is one of the four values of those two bits. Even then it fires
              // only on ticks divisible by 3.
              ranCalc = nextRandom();
              ranCalc &= actors[i].kind * 5;
              if(ranCalc == actors[i].kind * actors[i].kind) {
                if(blinkTick % 3 == 0)
                  spawnProjectile(actors[i], i);
              }
            }
          } else
            actors[i].ammo = -1;
        }
        }
        }
      }
    } else
      for(i = 2; i < actorCount; i++)
        actors[i].ammo = -1;
  }
  public static final int isWithinRange(int i, int j, int k) {
    int result = 0;
    int ac = 0;
    int bc = 0;
    // Positions are 8.8 fixed point, and the shift turns the difference into pixels. Returns 1
    // only when the distance is strictly below k. For example, offsets 60 and 80 give 100, which
    // is outside a range of 90.
    if((ac = isqrt((bc = (actors[j].width  - actors[i].width  >> 8)) * bc + (ac = (actors[j].height - actors[i].height >> 8)) * ac)) < k)
      result = 1;
    return result;
  }

  public static final void explodeBlocksOfType(int i) {
    int j = 0;
    int ac = 0;
    int bc = 0;
    int cc = 0;
    int dc = 0;
    for(j = 0; j < blockData.length; j += 6) {
      ac = readCoordinate(blockData[j / 6 * 6 + 0], blockData[j / 6 * 6 + 1]);
      bc = readCoordinate(blockData[j / 6 * 6 + 2], blockData[j / 6 * 6 + 3]);
      // The type byte is read as unsigned, 0 to 255.
      if((cc = blockData[j / 6 * 6 + 5]) < 0)
        cc += 256;
      if(cc == i) {
        System.out.println("count = " + (j / 6) + ", explode [" + i + "] to bits!");
        spawnDebris(ac, bc, 6);
        // Type 0 makes the block inert. Later calls with a nonzero type skip it, and findBlockAt
        // treats it as no collision.
        blockData[j / 6 * 6 + 5] = 0;
      }
    }
  }

  public static final int findBlockAt(int i, int j, int k) {
    int result = 0;
    int ac = 0;
    int bc = 0;
    int cc = 0;
    int dc = 0;
    int ec = 0;
    int fc = 0;
    // blockData holds 6-byte records: bytes 0-1 are x and 2-3 are y via readCoordinate, byte 4 is
    // the radius and byte 5 the type.
    for(ac = 0; ac < blockData.length; ac += 6) {
      bc = readCoordinate(blockData[ac / 6 * 6 + 0], blockData[ac / 6 * 6 + 1]);
      cc = readCoordinate(blockData[ac / 6 * 6 + 2], blockData[ac / 6 * 6 + 3]);
      ec = blockData[ac / 6 * 6 + 4]; // radius
      if((fc = blockData[ac / 6 * 6 + 5]) < 0)
        fc += 256;
      // With k == 0 the first block whose radius covers the point decides. Types 1 and 2 set
      // collisionMode and return 1. Type 0, or 3 and above, stops the search and returns 0, which
      // hides any later overlapping block.
      if(k == 0) {
        if(isInRadius(i, j, bc, cc, ec) == 1) {
          if(fc == 0) {
            result = 0;
            ac = blockData.length;
          } else if(fc >= 3) {
            result = 0;
            ac = blockData.length;
          } else {
            collisionMode    = fc;
            result = 1;
            ac = blockData.length;
          }
        }
      } else {
        /* types 3 and above are objects */
        if(fc >= 3 && isInRadius(i, j, bc, cc, ec) == 1) {
          // The first object block in radius wins. currentBlockIndex is the record number, not the
          // byte offset.
          currentObjectIndex = fc;
          currentBlockIndex = ac / 6;
          ac = blockData.length;
          result = 1;
        }
      }
    }

    return result;
  }
  public static final void blastObjectsAt(int i, int j) {
    int k = 0;
    int ac = 0;
    int bc = 0;
    int cc = 0;
    int dc = 0;
    int ec = 0;
    for(k = 0; k < blockData.length; k += 6) {
      ac = readCoordinate(blockData[k / 6 * 6 + 0], blockData[k / 6 * 6 + 1]);
      bc = readCoordinate(blockData[k / 6 * 6 + 2], blockData[k / 6 * 6 + 3]);
      if((cc = blockData[k / 6 * 6 + 5]) < 0)
        cc += 256;
      if(cc >= 3) /* types 3 and above are objects */ {
        // The blast radius is fixed at 40 around (i, j).
        if(isInRadius(ac, bc, i, j, 40) == 1) {
          // objectData holds 9-byte records indexed by type - 1, so type 3 starts at byte 18. Byte
          // 1 is the object kind, and only records whose byte 7 is above 0 are affected.
          if(objectData[(cc - 1) * 9 + 7] > 0) {
            dc = objectData[(cc - 1) * 9 + 1];
            System.out.println("99:Type of Object = " + dc);
            if(dc == 43) {
              objectData[(cc - 1) * 9 + 7] = 0;
              blockData[k / 6 * 6 + 4] = 0;
              spawnDebris(ac, bc, 5);
              clearActorsNear(ac, bc);
              if(soundEnabled == 1)
                canvas.playSound(1);
            }
            // Kind 43 also passes this test, so its state byte at offset 7 ends as 6 even though
            // the branch above just set it to 0. Reordering the two checks changes that result.
            if(dc >= 26) {
              objectData[(cc - 1) * 9 + 7] = 6;
              System.out.println("OBJECT [" + k + "] IS IN BLAST RADIUS");
            }
          }
        }
      }
    }
  }
}
