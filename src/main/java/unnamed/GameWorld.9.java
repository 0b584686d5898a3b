package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Holds the whole game state in static fields and runs one frame of logic and drawing per
 * updateFrame call.
 */
public final class GameWorld
{
    public static GameCanvas canvas;
    public Slot[] slots = {null, null, null, null, null, null, null, null, null, null, null, null, null};
    public static int counter = 0;
    public static int cursorX = 0;
    public static int cursorY = 0;
    public static int dialogDuration = 0;
    public static int dialogDelay = 0;
    public static int cursorX1 = 0;
    public static int gameState = 0;
    public static int currentMission = 40;
    public static int currentRoom = 0;
    public static int menuIndex = 0;
    public static int TID_UP = 100;
    /**
     * targetFlag selects what the action key does: TID_UP, 51 and 53 attack, 52 sets hudTimer, 54
     * sets setA2 and 55 sets actionCount.
     */
    public static int targetFlag = GameWorld.TID_UP;
    public static int setA2 = 0;
    public static int hudTimer = 0;
    public static int actionCount = 0;
    public static int attackTargetX = 0;
    public static int attackTargetY = 0;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int selectedItem = 0;
    public static int alertedUnit = 0;
    public static int viewX = 0;
    public static int viewY = 0;
    public static int tileX = 0;
    public static int tileY = 0;
    public static int animFrame = 0;
    public static int animTimer = 0;
    public static int actorIndex = 0;
    public static int ammoLeftA = 7;
    public static int ammoLeftB = 7;
    public static int shakeTimer = 0;
    public static int flashTimer = 0;
    public static int alertFlag = 0;
    public static int objectivesDone = 0;
    public static RecordStore recordStore;
    public static int[][] mapGrid;
    public static int attackId = 0;
    public static int missionIndex = 0;
    public static int menuSelection = 0;
    public static byte[][] tileMap;
    public static byte[][] collisionMap;
    public static int soundIndex = 0;
    public static int musicIndex = 0;
    public static int keyState = 0;
    public static int bufferSize = 2048;
    public static int chunkSize = 512;
    public static int blinkTimer = 0;
    public static int currentPage = 0;
    public static int pageCount = 0;
    public static String[] dialogStrings;
    public static int loadProgress = 0;
    public static int idleTimer = 0;
    public static int fontLineSpacing = 20;
    public static Picture tilesImage;
    public static Picture fontImage;
    public static Picture panelImage;
    public static Picture cursorImage;
    /**
     * -1 means no state change is requested.
     */
    public static int nextState = -1;
    public static int exitState = 0;
    public static int soundEnabled = 1;
    public static int actorCount = 5;
    public static Actor[] actors;
    public static int playerIndex = 0;
    public static int screenMode = 0;
    public static int highlightIndex = 0;
    public static int maxBlocks = 6;
    public static int[][] unitTable;
    public static int[][] doorTable;
    public static Picture headerSprite;
    public static Picture iconSprite;
    public static Picture hqMsgImage;
    public static Picture imageIcon3;
    public static Picture headsImage;
    public static int bonusTimer = 0;
    public static int targetX = 0;
    public static int targetY = 0;
    public static int attackMode = 0;
    public static int attackPending = 0;
    public static int bombX = 0;
    public static int bombY = 0;
    public static byte buttonA = 0;
    public static byte buttonB = 0;
    public static byte allObjectivesDone = 0;
    public static byte buttonD = 0;
    public static byte buttonE = 0;
    public static byte[] eventData;
    public static int[] colorTable;

    /**
     * The differences and squares are taken in long, so coordinates far apart cannot overflow int.
     * For (0,0) to (3,4) the sum is 25, and the result is cast back to int.
     */
    public static final int distance(int p_x1, int p_y1, int p_x2, int p_y2)
    {
        long temp_x = (long) p_x1 - p_x2;
        long temp_y = (long) p_y1 - p_y2;
        // Equal points return 0 without calling sqrt.
        if (temp_x == 0 && temp_y == 0)
            return 0;
        return (int)sqrt(temp_x * temp_x + temp_y * temp_y);
    }

    public static final void drawHud()
    {
        int strBoxWidth;
        int strBoxHeight;
        
        canvas.fillRect(10, 5 + GameCanvas.screenTop, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 10, -13151936); // draw big box
        GameCanvas.drawRect(10, 5 + GameCanvas.screenTop, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 10, -16777216); // draw black border
        GameCanvas.drawRect(12, 5 + GameCanvas.screenTop + 2, GameCanvas.screenWidth - 20 - 4, GameCanvas.screenHeight - 10 - 4, -16777216); // draw black border
        GameCanvas.drawRect(13, 5 + GameCanvas.screenTop + 3, GameCanvas.screenWidth - 20 - 4 - 2, GameCanvas.screenHeight - 10 - 4 - 2, -11176099); // draw grey border
        GameCanvas.drawRect(14, 5 + GameCanvas.screenTop + 4, GameCanvas.screenWidth - 20 - 4 - 2 - 2, GameCanvas.screenHeight - 10 - 4 - 2 - 2, -11176099); // draw grey border
        canvas.fillRect(15, 5 + GameCanvas.screenTop + 5, GameCanvas.screenWidth - 20 - 4 - 2 - 2 - 2, GameCanvas.screenHeight - 10 - 4 - 2 - 2- 2, -16777216); // draw inner box
        
        // portrait frame centred above the message box
        strBoxWidth = (GameCanvas.screenWidth - 37) >> 1;
        // The portrait starts 23 px above screenTop, so its 38 px height overlaps the top border
        // of the message box at screenTop + 5.
        strBoxHeight = 5 + GameCanvas.screenTop - 28;
        canvas.fillRect(strBoxWidth - 5, strBoxHeight - 5, 47, 48, -13151936); // draw big box
        GameCanvas.drawRect(strBoxWidth - 5, strBoxHeight - 5, 47, 48, -16777216); // draw black border
        GameCanvas.drawRect(strBoxWidth - 3, strBoxHeight - 3, 43, 44, -16777216); // draw black border
        GameCanvas.drawRect(strBoxWidth - 2, strBoxHeight - 2, 41, 42, -11176099); // draw grey border
        GameCanvas.drawRect(strBoxWidth - 1, strBoxHeight - 1, 39, 40, -11176099); // draw grey border
        canvas.fillRect(strBoxWidth, strBoxHeight, 37, 38, -16777216);
        
        // cursorX1 picks the portrait, 1 to 5. Any other value leaves the black inner square
        // empty.
        if (cursorX1 == 1)
        {
            canvas.drawImage(imageIcon3, strBoxWidth, strBoxHeight, 37, 38, 0, 0, 0);
        }
        else if (cursorX1 == 2)
        {
            canvas.drawImage(headerSprite, strBoxWidth, strBoxHeight, 37, 38, 35, 4, 0);
        }
        else if (cursorX1 == 3)
        {
            canvas.drawImage(headerSprite, strBoxWidth, strBoxHeight, 37, 38, 166, 4, 0);
        }
        else if (cursorX1 == 4)
        {
            canvas.drawImage(hqMsgImage, strBoxWidth, strBoxHeight, 37, 38, 0, 0, 0);
        }
        else if (cursorX1 == 5)
        {
            canvas.drawImage(headsImage, strBoxWidth, strBoxHeight, 37, 38, 74, 0, 0);
        }
        // The text starts 2 px inside the inner box, which begins at x 15 and y screenTop + 10.
        drawMessage(cursorX, cursorX1, cursorY, 17, 5 + GameCanvas.screenTop + 7);
    }

    public static final int animateSlideBanner()
    {
        if (idleTimer > 0)
        {
            int cx, cy = GameCanvas.screenTop;
            int rowX;
            
            cx = GameCanvas.screenWidth / fontLineSpacing;
            rowX = GameCanvas.screenWidth % fontLineSpacing;
            // The banner edge moves one step of screenWidth / fontLineSpacing per frame, plus the
            // leftover pixels. With screenWidth 240 and fontLineSpacing 20, the step is 12 and the
            // remainder is 0. idleTimer 20 gives 24 px, and idleTimer 3 gives 228 px.
            rowX = rowX + (fontLineSpacing - idleTimer + 2) * cx;
            
            canvas.fillRect(0, cy, rowX, GameCanvas.screenHeight, -16777216);
            GameCanvas.drawRect(0, cy, rowX, GameCanvas.screenHeight, -11176099);
            GameCanvas.drawRect(0, cy, GameCanvas.screenWidth, GameCanvas.screenHeight, -11176099);
            
            idleTimer--;
            // On the frame idleTimer reaches 2, this falls through and returns 0, so the game
            // logic runs once. The banner keeps drawing and returning 1 while idleTimer is 2 and
            // 1, then returns 0 from idleTimer 0 on.
            if (idleTimer == 2)
            {
                drawPlayer();
                hudTimer = 0;
                actionCount = 0;
            }
            else
                return 1;
        }
        return 0;
    }

    public static final void updateFrame()
    {
        // This flushes the previous frame before anything is drawn or updated.
        canvas.flush();
        
        if (animateSlideBanner() == 1)
        {
            // While the banner slides, only this 22 px wide icon is drawn, centred on x 183 at the
            // top edge, and only when actor 1 has hits set.
            if (actors[1].hits == 1)
            {
                int x = 183 - (iconSprite.width >> 1);
                int y = GameCanvas.screenTop - (iconSprite.height >> 1);
                canvas.drawImage(iconSprite, x, y, 11 * 2, iconSprite.height, 0, 0, 0);
            }
            return;
        }
        
        if (Config.debugEnabled == 1) System.out.println("1:HERE WE ARE");
        
        if ((counter == 0) && (GameCanvas.flags[14] != 0) && (actors[playerIndex].timer == 0) && (actors[playerIndex].flagA == 0))
        {
            nextState = 7;
            highlightIndex = actors[playerIndex].lives;
            return;
        }
        if ((counter == 0) && (GameCanvas.flags[15] != 0) && (playerIndex == 0))
        {
            // Unlike the flags[14] case, this does not return, so the rest of the frame still
            // runs.
            nextState = 8;
            highlightIndex = 0;
        }
        
        // An open popup stops all game logic for this frame.
        if (updatePopup() == 1)
            return;
        
        if (Config.invincible > 0)
        {
            // Only units that still have health are refilled to 10, so a unit at 0 stays down.
            if (actors[playerIndex ^ 1].healthLeft > 0)
                actors[playerIndex ^ 1].healthLeft = 10;
            if (actors[playerIndex].healthLeft > 0)
                actors[playerIndex].healthLeft = 10;
        }
        if (GameWorld.bonusTimer == 0 && GameWorld.attackPending == 0 && actors[playerIndex].timer == 0 && actors[playerIndex].frame > 0)
        {
            updateControlledUnit();
        }
        
        if (Config.debugEnabled == 1) System.out.println("2:HERE WE ARE");
        applyTriggers();
        if (Config.debugEnabled == 1) System.out.println("3:HERE WE ARE");
        updateVisibility();
        if (Config.debugEnabled == 1) System.out.println("4:HERE WE ARE");
        updateUnitTimers();
        if (Config.debugEnabled == 1) System.out.println("5:HERE WE ARE");
        
        // A room switch ends the frame here, before actors move in the newly loaded room.
        if (trySwitchUnit() == 1)
            return;
        
        updateActors();
        if (Config.debugEnabled == 1) System.out.println("6:HERE WE ARE");
        
        for (int actorId = 0; actorId < actorCount; actorId++)
        {
            // Any actor with a nonzero flagA is skipped, the player included.
            if (actorId == playerIndex && actors[actorId].flagA > 0 || actors[actorId].flagA != 0)
                continue;
            updatePlayer(actorId);
        }
        
        updateTargetPosition();
        
        if ((currentMission != 40 && attackMode == 1) || (currentMission == 41) || (currentMission == 42))
        {
            updateLeader();
        }
        if (Config.debugEnabled == 1) System.out.println("7:HERE WE ARE");
        
        updatePlayerMoves();
        if (Config.debugEnabled == 1) System.out.println("8:HERE WE ARE");
        updateActorPositions();
        if (Config.debugEnabled == 1) System.out.println("9:HERE WE ARE");
        updateEnemyAi();
        if (Config.debugEnabled == 1) System.out.println("10:HERE WE ARE");
        
        fireTurrets();
        if (Config.debugEnabled == 1) System.out.println("11:HERE WE ARE");
        findNearestTarget();
        
        if (currentMission == 44 && actors[1].state == 1 && actorIndex == 1)
        {
            int id = updateActiveActorIndex(1);
            actors[1].ammo = id;
            actors[1].score = getDirectionIndex(actors[1].width, actors[1].height, actors[id].width, actors[id].height);
        }
        
        if (currentMission == 41 && actors[1].state == 1 && actors[1].frame > 0)
        {
            int id = updateActiveActorIndex(1);
            actors[1].ammo = id;
            actors[1].score = getDirectionIndex(actors[1].width, actors[1].height, actors[id].width, actors[id].height);
        }
        
        // currentMission and actorIndex are reset first, so the care is given once. It consumes
        // one spriteX[7] from actor 1 when it has any, otherwise from actor 0.
        if (currentMission == 42 && actors[1].state == 1 && actorIndex == 1)
        {
            actorIndex = 0;
            currentMission = 40;
            System.out.println("close enough to give medical care");
            if (actors[1].spriteX[7] > 0 || actors[0].spriteX[7] > 0)
            {
                // A unit with a negative frame comes back with half health, 5 instead of 10.
                if (actors[0].frame < 0) actors[0].healthLeft = 5;
                else actors[0].healthLeft = 10;
                actors[0].frame = 1;
                if (actors[1].spriteX[7] > 0) actors[1].spriteX[7]--;
                else actors[0].spriteX[7]--;
            }
            actors[1].hits = 0;
        }
        
        if (GameWorld.alertedUnit > 0 || currentMission == 43 || currentMission == 44)
        {
            updateTargeting();
        }
        int temp_x;
        if (bonusTimer > 0)
        {
            stepPlayerCopy();
            updateTarget();
        }
        if (attackPending > 0)
        {
            clearAttack();
            temp_x = targetX;
            bombX = temp_x;
            bombY = targetY;
            updateCrosshair();
        }
        if (Config.debugEnabled == 1) System.out.println("12:HERE WE ARE");
        
        handleAttackInput();
        if (Config.debugEnabled == 1) System.out.println("13:HERE WE ARE");
        
        for (int actorId = 0; actorId < actorCount; actorId++)
        {
            reloadWeapon(actorId);
        }
        if (Config.debugEnabled == 1) System.out.println("14:HERE WE ARE");
        
        updateProjectiles();
        if (Config.debugEnabled == 1) System.out.println("15:HERE WE ARE");
        
        updateSmokeDamage();
        if (Config.debugEnabled == 1) System.out.println("16:HERE WE ARE");
        
        checkPlayerDeaths();
        handleTileEvents(playerIndex);
        
        // This catches the one frame where animateSlideBanner returned 0 with idleTimer still at
        // 2. Logic has run, but drawing would paint over the banner.
        if (idleTimer > 0)
            return;
        
        if (Config.debugEnabled == 1) System.out.println("17:HERE WE ARE");
        
        if (Config.debugEnabled == 1) System.out.println("18:HERE WE ARE");
        renderFrame();
        drawPlayerSprite();
        if (Config.debugEnabled == 1) System.out.println("19:HERE WE ARE");
        
        checkMissionObjectives();
        // This runs after checkMissionObjectives and after updatePopup has had the chance to clear
        // flags[17].
        if (GameCanvas.flags[17] != 0)
        {
            nextState = 4;
            highlightIndex = 0;
        }
        
    }

    /**
     * Actors 0 and 1 are the player units, so enemies are counted from index 2. This returns 1 or
     * 0, not the count.
     */
    public static final int hasAlliesAlive()
    {
        int num = 0;
        for (int i = 2; i < actorCount; i++)
        {
            if (actors[i].pending == currentRoom && actors[i].frame > 0)
                num++;
        }
        if (num == 0)
            return 0;
        return 1;
    }

    /**
     * This returns 1 when at least one doorTable row has column 2 equal to 1, not how many.
     */
    public static final int countFlaggedTeams()
    {
        int counter = 0;
        for (int i = 0; i < maxBlocks; i++)
        {
            if (doorTable[i][2] == 1)
                counter++;
        }
        if (counter == 0)
            return 0;
        return 1;
    }

    public static final int hasActiveUnits()
    {
        int number = 0;
        for (int i = 2; i < actorCount; i++)
        {
            if (actors[i].frame > 0)
                number++;
        }
        if (number == 0)
            return 0;
        return 1;
    }

    public static final void checkMissionObjectives()
    {

        int pos;

        if (missionIndex == 0)
        {
            if (GameWorld.buttonA == 1 && GameWorld.buttonB == 1 && GameWorld.allObjectivesDone == 1 && GameWorld.buttonD == 0 && GameWorld.buttonE == 0)
            {
                cursorX = 104;
                // (cursorX - 1 << 1) parses as (cursorX - 1) << 1, because shift binds looser than
                // minus. Event 104 reads colorTable[205], the second int of pair 103.
                pos = colorTable[(cursorX - 1 << 1) + 1];
                
                // Each event record holds the text index, the portrait and the next event link at
                // offsets 4, 5 and 6.
                cursorX = ((int)eventData[pos + 4]);
                cursorX1 = ((int)eventData[pos + 5]);
                cursorY = ((int)eventData[pos + 6]);
                // Bytes are signed in Java, so only cursorY is brought back into 0..255. cursorX
                // and cursorX1 are used as read.
                if(cursorY < 0) cursorY += 256;
                counter = 1;
                
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
                GameWorld.buttonD = 1;
            }
        }
        else if (missionIndex == 1)
        {
            if (GameWorld.buttonA == 0 && hasActiveUnits() == 0)
            {
                System.out.println("Achieved M2 objective 1");
                cursorX = 13;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
                GameWorld.buttonA = 1;
            }
            if (GameWorld.buttonA == 1 && GameWorld.buttonB == 1 && GameWorld.allObjectivesDone == 0 && GameWorld.buttonD == 0 && GameWorld.buttonE == 0)
            {
                GameWorld.allObjectivesDone = 1;
                GameWorld.buttonD = 1;
            }
        }
        else if (missionIndex == 2)
        {
            if (GameWorld.buttonA == 1 && GameWorld.buttonB == 1 && GameWorld.allObjectivesDone == 1 && GameWorld.buttonD == 1 && GameWorld.buttonE == 0 && GameWorld.objectivesDone == 1 && counter == 0)
            {
                System.out.println("MISSION 3::Display OBJECTIVES COMPLETE");
                cursorX = 23;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
                GameWorld.buttonE = 1;
            }
            if (GameWorld.buttonA == 0 && GameWorld.alertFlag == 1)
            {
                System.out.println("MISSION 3::Display OBJECTIVE 1");
                cursorX = 5;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
                GameWorld.buttonA = 1;
            }
            if (GameWorld.objectivesDone == 0 && hasActiveUnits() == 0)
            {
                System.out.println("Achieved M3 objective 5");
                cursorX = 9;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
                GameWorld.objectivesDone = 1;
            }
        }
        else if (missionIndex == 3)
        {
            if (GameWorld.buttonA == 0)
            {
                int counter1 = countFlaggedTeams();
                int counter2 = hasActiveUnits();
                // countFlaggedTeams returns only 0 or 1, so counter1 <= 1 always holds. This stage
                // then waits on hasActiveUnits alone.
                if (counter2 == 0 && counter1 <= 1)
                {
                    System.out.println("Achieved M4 objective 1");
                    cursorX = 5;
                    cursorX1 = 4;
                    cursorY = 6;
                    counter = 1;
                    GameWorld.dialogDuration = 10;
                    GameWorld.dialogDelay = 10;
                    countLines(dialogStrings[cursorX], 0);
                    blinkTimer = 0;
                    GameWorld.buttonA = 1;
                }
            }
            if (GameWorld.buttonA == 1 && GameWorld.buttonB == 1 && GameWorld.allObjectivesDone == 0 && GameWorld.buttonD == 0 && GameWorld.buttonE == 0)
            {
                System.out.println("Achieved M4 objectives Complete");
                cursorX = 23;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                System.out.println("----------------------------------");
                System.out.println("'" + dialogStrings[cursorX] + "' ");
                System.out.println("----------------------------------");
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
                GameWorld.buttonB = 1;
                GameWorld.allObjectivesDone = 1;
                GameWorld.buttonD = 1;
            }
        }
        else if (missionIndex == 4)
        {
            // ammoLeftA starts at 7. The even values 6, 4, 2 and 0 each show one message and are
            // bumped to the next odd value at once, so each message plays once. At 0 the stage
            // latches and the count resets to 7.
            if (GameWorld.buttonA == 0 && GameWorld.ammoLeftA == 6)
            {
                cursorX = 1;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                GameWorld.ammoLeftA = 5;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
            }
            else if (GameWorld.buttonA == 0 && GameWorld.ammoLeftA == 4)
            {
                cursorX = 2;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                GameWorld.ammoLeftA = 3;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
            }
            else if (GameWorld.buttonA == 0 && GameWorld.ammoLeftA == 2)
            {
                cursorX = 3;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                GameWorld.ammoLeftA = 1;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
            }
            else if (GameWorld.buttonA == 0 && GameWorld.ammoLeftA == 0)
            {
                cursorX = 4;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                GameWorld.buttonA = 1;
                GameWorld.ammoLeftA = 7;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
            }
            // This is the same countdown on ammoLeftB. It only starts once buttonA is set.
            if (GameWorld.buttonA == 1 && GameWorld.buttonB == 0 && GameWorld.ammoLeftB == 6)
            {
                cursorX = 5;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                GameWorld.ammoLeftB = 5;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
            }
            else if (GameWorld.buttonA == 1 && GameWorld.buttonB == 0 && GameWorld.ammoLeftB == 4)
            {
                cursorX = 6;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                GameWorld.ammoLeftB = 3;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
            }
            else if (GameWorld.buttonA == 1 && GameWorld.buttonB == 0 && GameWorld.ammoLeftB == 2)
            {
                cursorX = 7;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                GameWorld.ammoLeftB = 1;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
            }
            else if (GameWorld.buttonA == 1 && GameWorld.buttonB == 0 && GameWorld.ammoLeftB == 0)
            {
                cursorX = 8;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                GameWorld.buttonB = 1;
                GameWorld.ammoLeftB = 7;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
            }
            if (GameWorld.buttonA == 1 && GameWorld.buttonB == 1 && GameWorld.allObjectivesDone == 1 && GameWorld.buttonD == 0 && GameWorld.buttonE == 0 && counter == 0)
            {
                cursorX = 23;
                cursorX1 = 4;
                cursorY = 0;
                counter = 1;
                
                GameWorld.dialogDuration = 10;
                GameWorld.dialogDelay = 10;
                countLines(dialogStrings[cursorX], 0);
                blinkTimer = 0;
                GameWorld.buttonD = 1;
            }
        }
        // Mission 2 sets buttonE in its own branch. Elsewhere the mission ends only once no popup
        // is open and no enemy in the current room has frame > 0.
        if (missionIndex != 2 && GameWorld.buttonA == 1 && GameWorld.buttonB == 1 && GameWorld.allObjectivesDone == 1 && GameWorld.buttonD == 1 && GameWorld.buttonE == 0 && counter == 0 && hasAlliesAlive() == 0)
        {
            System.out.println("*** MISSION COMPLETE ***");
            GameWorld.buttonE = 1;
            // This delay means the check below cannot fire in the same frame. It waits until
            // updatePopup has counted dialogDelay down to 0.
            GameWorld.dialogDelay = 10;
        }
        // All five latches must be 1. They are set in order by the mission branches above, and
        // each one is only ever raised here, never cleared.
        if (GameWorld.buttonA == 1 && GameWorld.buttonB == 1 && GameWorld.allObjectivesDone == 1 && GameWorld.buttonD == 1 && GameWorld.buttonE == 1 && GameWorld.dialogDelay == 0)
        {
            
            nextState = 1;
            screenMode = 2;
            exitState = 2;
            System.out.println("MISSION COMPLETE, GO BACK TO MAIN MENU");
            if (soundEnabled == 1)
            {
                canvas.stopSound();
            }
        }
    }

    public static final void handleAttackInput()
    {
        final int TID_BOMB = 52;
        final int TID_LEFT = 51;
        final int TID_RIGHT = 53;
        
        if (actors[playerIndex].frame > 0 && (GameCanvas.flags[18]) != 0)
        {
            if ((targetFlag == TID_UP) || (targetFlag == TID_RIGHT) || (targetFlag == TID_LEFT))
            {
                if (actors[playerIndex].flagA == 0)
                {
                    if (GameWorld.attackPending == 0)
                    {
                        startAttack();
                    }
                    else
                    {
                        // A second press while an attack is pending confirms it. In mission 43
                        // with attackPending 501, the target is taken from actor attackId's
                        // position.
                        if (currentMission == 43 && GameWorld.attackPending == 501)
                        {
                            GameWorld.attackMode = 1;
                            System.out.println("ATTACKID = " + attackId);
                            attackTargetX = actors[attackId].width;
                            attackTargetY = actors[attackId].height;
                        }
                        GameWorld.attackPending = 0;
                        // actors[1].hits mirrors attackMode, and updateFrame uses it to show the
                        // icon during the banner.
                        if (GameWorld.attackMode == 1)
                            actors[1].hits = 1;
                        else
                            actors[1].hits = 0;
                    }
                }
            }
            if (targetFlag == TID_BOMB)
                hudTimer = 1;
            if (targetFlag == 54)
                setA2 = 1;
            if (targetFlag == 55)
                actionCount = 1;
        }
    }

    public static final int trySwitchUnit()
    {
        if ((GameCanvas.flags[13] != 0))
        {
            // Switching is refused while actor 1 has flagA set to 1.
            if (actors[1].flagA == 1)
                return 0;
            int z = actors[playerIndex].pending;
            int w = actors[playerIndex ^ 1].pending;
            // When the other unit is in the same room, the switch is immediate. When it is in
            // another room, the room is loaded and the rest of this method is skipped, so the
            // mission and attack resets below do not run on a room change.
            if (z != w)
            {
                // the other unit is in another room: load it and slide the banner
                currentRoom = w;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                idleTimer = fontLineSpacing;
                
                // The toggle comes after the room load and only flips between 0 and 1, so
                // playerIndex must already be 0 or 1.
                playerIndex = playerIndex ^ 1;
                // Returning 1 makes updateFrame stop for this frame, after the room geometry was
                // reloaded.
                return 1;
            }
            else
            {
                playerIndex = playerIndex ^ 1;
                actors[1].hits = 0;
            }
            currentMission = 40;
            actorIndex = 0;
            attackPending = 0;
            // A unit with lives 3 starts a bonus run aimed 256 units above its own position.
            if (actors[playerIndex].lives == 3)
            {
                bonusTimer = 1;
                targetX = actors[playerIndex].width;
                targetY = actors[playerIndex].height - 256;
            }
            else
                bonusTimer = 0;
        }
        return 0;
    }

    public static final void updateUnitTimers()
    {
        if (alertedUnit > 0)
        {
            // alertedUnit counts up to 10 and then stays there. From then on, every enemy in the
            // room turns toward the player on every frame.
            if (alertedUnit >= 10)
            {
                for (int i = 2; i < actorCount; i++)
                {
                    // pending is compared with currentRoom, so it holds the room an actor is in.
                    if (actors[i].pending == currentRoom)
                    {
                        actors[i].score = getDirectionIndex(actors[i].width, actors[i].height, actors[playerIndex].width, actors[playerIndex].height);
                    }
                }
            }
            else
                alertedUnit++;
        }
        for (int i = 2; i < actorCount; i++)
        {
            // The decrement happens before the check. A bonus of 3 makes the enemy turn two frames
            // later, while a bonus of 1 drops straight to 0 and never turns it.
            if (actors[i].bonus > 0)
                actors[i].bonus--;
            if (actors[i].bonus == 1)
            {
                actors[i].score = getDirectionIndex(actors[i].width, actors[i].height, actors[playerIndex].width, actors[playerIndex].height);
                actors[i].bonus = 0;
            }
        }
    }

    public static final int updatePopup()
    {
        if (dialogDelay > 0)
        {
            // While the delay runs, this returns 0 and the world keeps updating. The popup opens
            // only once dialogDelay reaches 0.
            dialogDelay--;
            return 0;
        }
        int commonSec1 = 0;
        if (counter == 1)
        {
            drawHud();
            if (dialogDuration > 0)
                dialogDuration--;
            boolean doneTyping = false;
            if ((GameCanvas.flags[23] != 0) || (GameCanvas.flags[17] != 0))
            {
                // Both keys are cleared here, so a page turn is not also read as the flags[17]
                // exit at the end of updateFrame.
                GameCanvas.flags[23] = 0;
                GameCanvas.flags[17] = 0;
                currentPage++;
                // currentPage is held at the last page, and the dialog only finishes on a press
                // made past it.
                if (currentPage >= pageCount)
                {
                    currentPage = pageCount - 1;
                    doneTyping = true;
                }
                else
                    blinkTimer = 0;
                System.out.println("NEXT::popupMSGdisplayAndAction(), currentPage = " + currentPage);
            }
            if (doneTyping == true)
            {
                
                // A nonzero dialogDuration keeps the last page up, so a dialog cannot close within
                // 10 frames of opening even if the key is held.
                if (dialogDuration != 0)
                    ;
                else if ((counter == 1) && (cursorY == -1))
                {
                    counter = 0;
                    dialogDelay = 0;
                    System.out.println("END OF GAME, GO BACK TO MAIN MENU");
                    screenMode = 0;
                    nextState = 1;
                    exitState = 2;
                    if (soundEnabled == 1)
                    {
                        canvas.stopSound();
                    }
                }
                else if ((counter == 1) && (cursorY == 0))
                {
                    counter = 0;
                    dialogDelay = 0;
                }
                else
                {
                    // This is true for mission 3, and for mission 4 outside room 0. Only mission 3
                    // then sets a fixed follow-up text with link 0, so the next page close ends
                    // the chain.
                    if (((missionIndex == 3) || (missionIndex == 4)) && ((missionIndex != 4) || (currentRoom != 0)))
                    {
                        if (missionIndex == 3)
                        {
                            cursorX = 6;
                            cursorX1 = 4;
                            cursorY = 0;
                            
                        }
                    }
                    else
                    {
                        
                        // This follows the next event link stored in cursorY, using the same
                        // lookup as the mission 0 trigger.
                        commonSec1 = colorTable[(cursorY - 1 << 1) + 1];
                        
                        cursorX = ((int)eventData[commonSec1 + 4]);
                        cursorX1 = ((int)eventData[commonSec1 + 5]);
                        cursorY = ((int)eventData[commonSec1 + 6]);
                        if(cursorY < 0) cursorY += 256;
                    }
                    countLines(dialogStrings[cursorX], 0);
                    blinkTimer = 0;
                    clearItemFlag(cursorX);
                }
            }
            // While a popup is open, this returns 1 every frame, so updateFrame freezes the rest
            // of the game.
            return 1;
        }
        return 0;
    }

}
