package unnamed;

public final class GameWorld {
    /**
     * Thirteen slots, all empty until assigned.
     */
    public Assets[] slots = {null, null, null, null, null, null, null, null, null, null, null, null, null};
    
    public static GameCanvas canvas;
    
    public static int counter = 0;
    public static int cursorY = 0;
    public static int dialogDuration = 0;
    public static int dialogDelay = 0;
    public static int ammo = 0;
    public static int cursorY2 = 0;
    public static int currentRoom = 0;
    public static int lives = 0;
    public static int maxHealth = 100;
    
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int scrollY2 = 0;
    /**
     * Static fields initialise in textual order, so baseY takes 100 from maxHealth above.
     */
    public static int baseY = maxHealth;
    public static int cursorY3 = 0;
    public static int hudTimer = 0;
    public static int actionCount = 0;
    
    public static int cursorMode = 0;
    public static int blinkTimer2 = 0;
    public static int cursorRow = 0;
    public static int cameraX2 = 0;
    public static int cameraY = 0;
    public static int briefingFlag = 0;
    
    public static int bounceTimer = 0;
    public static int bulletY = 0;
    public static int c4Y = 0;
    public static int c4MadeHole = 0;
    public static int aimX = 0;
    public static int aimY = 0;
    public static int lastAimX = 0;
    public static int barTimer = 0;
    public static int bonusCount = 0;
    public static int pauseFlag = 0;
    public static int flagQ = 0;
    
    public static int roomX = 0;
    public static int damageTaken = 0;
    public static int alertedUnit = 0;
    public static int hudOffset = 0;
    public static int ammoLeftA = 7;
    public static int ammoLeftB = 7;
    public static int checkpointX = 0;
    public static int animTimer = 0;
    public static int alertFlag = 0;
    public static int objectivesDone = 0;
    public static int objectivesDone2 = 0;
    public static int missionIndex = 0;
    public static int levelWidth = 0;
    public static int mapHeight = 0;
    public static byte tileData[][];
    public static int viewWidth = 2048;
    /**
     * 32 rows of 16 pixels, 512. Both view sizes are replaced by setRoomDimensions.
     */
    public static int viewHeight = 32 << 4;
    public static byte[] collisionMap;
    public static String buttonLabels[];
    public static int blinkTimer = 0;
    public static int currentPage = 0;
    public static int pageCount = 0;
    public static String[] dialogStrings;
    public static Bitmap backgroundImage;
    public static Bitmap spriteSheet;
    public static Bitmap[] bgTiles;
    public static Bitmap bgTileset;
    public static Bitmap bulletImage;
    public static Bitmap accentSheet;
    public static int nextState = -1;
    public static ActorState[] actors;
    public static int playerIndex = 0;
    public static int loadPercent = 0;
    public static int screenMode = 0;
    public static int lastState = -1;
    public static int highlightIndex = 0;
    public static int debugX = 0;
    public static int debugY = 0;
    public static int playerCount = 0;
    public static byte buttonA = 0;
    public static byte buttonB = 0;
    public static byte allObjectivesDone = 0;
    public static byte buttonD = 0;
    public static byte buttonE = 0;
    public static byte rleBuffer[];
    public static byte eventData[];
    public static int colorTable[];
    public static int pendingAction = 0;

    public static final void loadFlagData()
    {
        System.out.println("LoadFlagData");
        int i = 0;
        
        // The whole flag file must fit in this 1000-byte buffer.
        final int MAX_MIS_FILESIZE = 1000;
        collisionMap = new byte[MAX_MIS_FILESIZE];

        for (i = 0; i < collisionMap.length; i++)
            collisionMap[i] = 0;
        
        int mis_filesize = canvas.readFile("/Map/60/Level_" + (missionIndex + 1) + ".C4M.flagdata", collisionMap);

        System.out.println("LoadFlagData::length = " + mis_filesize);

        int flagCount = collisionMap[0];
        // Java bytes are signed, so a count above 127 reads back negative. Adding 256 restores the
        // 0..255 range, for example -56 becomes 200.
        if(flagCount<0){
            flagCount += 256;
        }
        System.out.println("Number of Flags are "+flagCount);
        
        int j = 1;
        i = 0;

        eventData = new byte[mis_filesize];

        // Copies bytes 1..mis_filesize and drops the leading count byte. The last byte copied lies
        // past what readFile filled, so it comes from the zeroed buffer.
        for (; j < mis_filesize + 1; j++) {
            eventData[i] = collisionMap[j];
            i++;
        }

        collisionMap = null;
        // Sized from the count byte, so the file must hold no more records than flagCount, or the
        // pair writes run past the end.
        colorTable = new int[flagCount * 2];

        // each record holds its type and start offset; its length depends on the type
        for (i = 0, j = 0; j < eventData.length; j++) {
            colorTable[i] = eventData[j];
            colorTable[i + 1] = j;
            j += 3;

            if (eventData[j - 3] == 1) {
                j += 2;
            } else if (eventData[j - 3] == 2) {
                j += 1;
            } else if (eventData[j - 3] == 3) {
                j += 4;
            } else if (eventData[j - 3] == 4) {
                j += 3;
            } else if (eventData[j - 3] == 5) {
                j += 2;
            } else if (eventData[j - 3] == 6) {
                j += 2;
            } else if (eventData[j - 3] == 8) {
                j += 2;
            } else if (eventData[j - 3] == 9) {
                j += 2;
            } else if (eventData[j - 3] == 10) {
                j += 3;
            } else if (eventData[j - 3] == 12) {
                j += 1;
            }

            i += 2;
        }

        System.out.println("EOF LoadFlagData");
    }
    
    public static final void createMissionBgTiles() {
        int i = 0;

        GameCanvas.setProgress(20);
        System.out.println("CreateMissionBGTILES() missionLevel = " + (missionIndex + 1));
        bgTiles = new Bitmap[pendingAction];
        bgTileset = null;

        bgTileset = canvas.loadImage(bgTileset, "/Map/60/60tileset");

        // Tile i is cut from the strip at y = i*16, so the tileset must be at least
        // pendingAction*16 pixels tall.
        for (i = 0; i < pendingAction; i++) {
            bgTiles[i] = canvas.createImage(bgTiles[i], 32, 16);
            canvas.drawImage(bgTileset, bgTiles[i], 0, i * 16, 32, 16, 0, 0);
        }

        // Only the cut tiles are kept. The source tileset is released once slicing is done.
        bgTileset = canvas.releaseImage(bgTileset);
        bgTileset = null;
        System.out.println("EOF CreateMissionBGTILES()");
        GameCanvas.setProgress(21);
    }
    
    public static final void destroyMissionBgTiles() {
        int i = 0;
        System.out.println("DestroyMissionBGTILES()");

        for (i = 0; i < pendingAction; i++) {
            bgTiles[i] = canvas.releaseImage( bgTiles[i] );
        }

        bgTiles = null;
        System.out.println("EOF DestroyMissionBGTILES()");
    }
    
    /**
     * Stores the load percentage and redraws at once, so progress shows during the long load.
     */
    public static final void setMode(int _loadPercent) {
        loadPercent = _loadPercent;
        canvas.refresh();
    }
    
    public static final void initGame() {
        System.out.println("InitGame()");
        // -3 holds during loading. State 2 is set only after all data is loaded.
        nextState = -3;
        setMode(5);
        canvas.clearScreen();
        GameCanvas.setProgress(10);
        // The tiles from the previous mission are released before the new map loads. This relies
        // on pendingAction still holding the count that was used when they were created.
        destroyMissionBgTiles();
        GameCanvas.setProgress(3);
        resetMap();
        setMode(10);
        GameCanvas.setProgress(4);
        createMissionBgTiles();
        loadObjectData();
        setMode(30);
        GameCanvas.setProgress(5);
        loadEnemyData();
        GameCanvas.setProgress(6);
        loadFlagData();
        setMode(20);
        GameCanvas.setProgress(7);
        currentRoom = 0;
        setRoomDimensions(currentRoom);
        setMode(45);
        computeHeightMap();
        alertedUnit = 0;
        setMode(60);
        resetRoomView();
        setMode(90);
        debugX = debugY = 0;
        
        // The camera takes pixel coordinates, so the fixed-point position is shifted down by 8.
        canvas.setCameraTarget(actors[playerIndex].width >> 8, actors[playerIndex].height >> 8, 1);
        setMode(100);
        nextState = 2;
        // Clears key 18 so a press made during loading is not acted on.
        GameCanvas.keys[18] = 0;
        GameCanvas.setProgress(8);
        dialogDuration = 0;
        playerIndex = 0;
        actionCount = 0;
        buttonA = 0;
        buttonB = 0;
        allObjectivesDone = 0;
        buttonD = 0;
        buttonE = 0;
        // A missionIndex outside 0..4 leaves playerCount at its earlier value.
        if (missionIndex == 0) {
            playerCount = 3;
        }
        if (missionIndex == 1) {
            playerCount = 2;
        }
        if (missionIndex == 2) {
            playerCount = 5;
        }
        if (missionIndex == 3) {
            playerCount = 1;
        }
        if (missionIndex == 4) {
            playerCount = 3;
        }
        ammo = 0;
        cursorY2 = 0;
        c4MadeHole = 0;
        ammoLeftA = 7;
        ammoLeftB = 7;
        // At debug level 1 the mission starts in its last room, with both actors placed from the
        // table.
        if (Debug.level == 1) {
            alertedUnit = 0;
            if (missionIndex == 0) {
                // Five ints per room: actor 0 x and y, actor 1 x and y, then the value stored in
                // score for both. currentRoom*5 picks the row.
                int spawnData[] = {16, 216, 48, 232, 7, 536, 52, 528, 48, 1, 672, 96, 656, 96, 1, 32, 352, 16, 352, 0, 320, 384, 304, 384, 1, 160, 560, 144, 560, 0, 800, 320, 816, 320, 4, 64, 784, 48, 784, 2, 640, 576, 624, 576, 1, 64, 1168, 48, 1168, 1};
                // levelWidth is used as the room count here, and the debug start is the last room.
                // For mission 0 that is room 4, entries 20..24: 320, 384, 304, 384, 1.
                levelWidth = 5;
                currentRoom = levelWidth - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                // Positions are fixed point with 8 fractional bits. 320<<8 = 81920, and >>8 turns
                // the value back into pixels.
                actors[0].width = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].height = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].score = spawnData[currentRoom * 5 + 4];
                actors[0].pending = currentRoom;
                // Each position set also copies x and y into reload and cooldown, so both pairs
                // start equal.
                actors[0].reload = actors[0].width;
                actors[0].cooldown = actors[0].height;
                actors[1].width = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].height = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].score = spawnData[currentRoom * 5 + 4];
                actors[1].pending = currentRoom;
                actors[1].reload = actors[1].width;
                actors[1].cooldown = actors[1].height;
            } else if (missionIndex == 1) {
                int spawnData[] = {48, 88, 80, 72, 1, 864, 416, 848, 416, 0, 448, 192, 432, 192, 1, 64, 256, 48, 256, 1, 64, 496, 48, 496, 1, 768, 400, 784, 400, 3, 416, 400, 400, 400, 1, 32, 672, 16, 672, 1, 608, 592, 592, 592, 1, 800, 304, 816, 304, 3, 928, 320, 944, 320, 4, 800, 1008, 784, 1008, 1, 352, 864, 336, 864, 1, 96, 1088, 80, 1088, 1,
                                      96, 1888, 112, 1888, 1, 736, 800, 752, 800, 4, 712, 980, 720, 976, 3, 704, 1312, 688, 1312, 0, 640, 1200, 656, 1200, 4, 960, 208, 976, 208, 4, 928, 1456, 912, 1456, 7, 320, 1472, 336, 1472, 4, 480, 1760, 464, 1760, 0, 352, 1696, 368, 1696, 4};
                levelWidth = 13;
                currentRoom = levelWidth - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                actors[0].width = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].height = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].score = spawnData[currentRoom * 5 + 4];
                actors[0].pending = currentRoom;
                actors[0].reload = actors[0].width;
                actors[0].cooldown = actors[0].height;
                actors[1].width = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].height = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].score = spawnData[currentRoom * 5 + 4];
                actors[1].pending = currentRoom;
                actors[1].reload = actors[1].width;
                actors[1].cooldown = actors[1].height;
            } else if (missionIndex == 2) {
                int spawnData[] = {176, 152, 208, 136, 5, 416, 96, 400, 96, 0, 0, 0, 0, 0, 0, 992, 96, 1008, 96, 4, 96, 304, 80, 304, 1, 480, 272, 464, 272, 0, 896, 976, 912, 979, 5, 192, 512, 208, 512, 3, 672, 768, 656, 768, 0, 512, 464, 496, 464, 1, 960, 224, 976, 224, 4, 960, 320, 976, 320, 4, 32, 1040, 16, 1040, 0, 448, 1232, 432, 1232, 0, 576, 1232, 592, 1232, 5, 864, 656, 848, 656, 1, 876, 1054, 880, 1056, 5};
                levelWidth = 8;
                currentRoom = levelWidth - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                actors[0].width = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].height = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].score = spawnData[currentRoom * 5 + 4];
                actors[0].pending = currentRoom;
                actors[0].reload = actors[0].width;
                actors[0].cooldown = actors[0].height;
                actors[1].width = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].height = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].score = spawnData[currentRoom * 5 + 4];
                actors[1].pending = currentRoom;
                actors[1].reload = actors[1].width;
                actors[1].cooldown = actors[1].height;
            } else if (missionIndex == 3) {
                int spawnData[] = {48, 264, 16, 248, 7, 728, 244, 720, 240, 1, 32, 368, 16, 368, 0, 224, 400, 240, 400, 5, 652, 590, 656, 592, 1, 64, 800, 48, 800, 7, 704, 96, 688, 96, 0, 576, 992, 560, 992, 0, 512, 912, 528, 912, 4, 32, 1296, 16, 1296, 0, 64, 928, 48, 928, 0, 576, 1104, 560, 1104, 1, 992, 1376, 1008, 1376, 3, 64, 1392, 48, 1392, 1, 448, 1408, 432, 1408, 1, 512, 1312, 496, 1312, 0, 544, 1712, 560, 1712, 3, 64, 1888, 48, 1888, 0, 544, 1824, 528, 1824, 1, 384, 2000, 400, 2000, 3, 800, 1472, 784, 1472, 1, 0, 0, 0, 0, 0, 768, 1712, 752, 1712, 1, 704, 1872, 688, 1872, 1, 960, 1856, 976, 1856, 3, 928, 1968, 944, 1968, 4, 544, 1936, 528, 1936, 0};
                levelWidth = 13;
                currentRoom = levelWidth - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                actors[0].width = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].height = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].score = spawnData[currentRoom * 5 + 4];
                actors[0].pending = currentRoom;
                actors[0].reload = actors[0].width;
                actors[0].cooldown = actors[0].height;
                actors[1].width = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].height = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].score = spawnData[currentRoom * 5 + 4];
                actors[1].pending = currentRoom;
                actors[1].reload = actors[1].width;
                actors[1].cooldown = actors[1].height;
            } else if (missionIndex == 4) {
                int spawnData[] = {272, 1272, 368, 1272, 6, 896, 240, 880, 240, 1, 0, 0, 0, 0, 0, 736, 1808, 720, 1808, 1, 112, 1296, 112, 1312, 6, 248, 80, 240, 80, 0, 560, 1304, 560, 1312, 6, 192, 1808, 176, 1808, 0, 768, 976, 752, 976, 0, 736, 704, 720, 704, 1, 800, 528, 816, 528, 4, 880, 660, 880, 656, 1, 704, 416, 720, 416, 3, 832, 832, 848, 832, 4, 576, 1584, 560, 1584, 1, 576, 1808, 592, 1808, 3, 800, 1248, 784, 1248, 7, 64, 1456, 48, 1456, 0, 800, 1456, 816, 1456, 4, 64, 1968, 48, 1968, 1, 960, 1984, 976, 1984, 4, 0, 0, 0, 0, 0};
                levelWidth = 7;
                currentRoom = levelWidth - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                actors[0].width = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].height = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].score = spawnData[currentRoom * 5 + 4];
                actors[0].pending = currentRoom;
                actors[0].reload = actors[0].width;
                actors[0].cooldown = actors[0].height;
                actors[1].width = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].height = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].score = spawnData[currentRoom * 5 + 4];
                actors[1].pending = currentRoom;
                actors[1].reload = actors[1].width;
                actors[1].cooldown = actors[1].height;
            }
        }
        counter = 0;
        dialogDuration = 0;
        dialogDelay = 0;
        GameCanvas.setProgress(9);
        initGameData();
        // Read after initGameData and after any debug placement, so the scroll start follows actor
        // 0's final position.
        scrollX = actors[0].width;
        scrollY = actors[0].height;
        scrollY2 = actors[0].score;
        GameCanvas.setProgress(10);
    }
    public static final void setRoomDimensions(int roomIndex) {
        System.out.println("setNewMapDimensionsForRoom:" + roomIndex + ":");
        // rleBuffer holds 4 signed bytes per room: x, y, width and height in tiles. Each field
        // must stay within 0..127 to read back positive.
        roomX = rleBuffer[roomIndex * 4];
        damageTaken = rleBuffer[roomIndex * 4 + 1];
        pauseFlag = rleBuffer[roomIndex * 4 + 2];
        flagQ = rleBuffer[roomIndex * 4 + 3];
        // Tiles are 32x16 pixels, so <<5 multiplies by 32 and <<4 by 16. A room 8 tiles wide and
        // 12 high gives 256x192 pixels.
        viewWidth = pauseFlag << 5;
        viewHeight = flagQ << 4;
        // lives becomes 1 when the room is narrower or shorter than the screen on either axis.
        lives = 0;
        if (viewWidth < GameCanvas.screenWidth)
        {
            lives = 1;
        }

        if (viewHeight < GameCanvas.screenHeight)
        {
            lives = 1;
        }
        canvas.setViewport(roomX << 5, damageTaken << 4, (roomX << 5) + viewWidth, (damageTaken << 4) + viewHeight);
        System.out.println("EOF setNewMapDimensionsForRoom:" + roomIndex + ":");
    }
    public static final void resetRoomView() {
        spawnStartActors();

        aimX = actors[0].width;
        aimY = actors[0].height;
        
        if (missionIndex == 0) {
            checkpointX = 0;
            animTimer = 0;
        }
        
        if (missionIndex == 2) {
            alertFlag = 0;
            objectivesDone = 0;
            objectivesDone2 = 0;
        }
    }
    
    public static final void setEntityPosition(int index, int x, int y, int dir) {
        actors[index].width = x;
        actors[index].height = y;
        actors[index].score = dir;
        actors[index].reload = actors[index].width;
        actors[index].cooldown = actors[index].height;
    }
    public static final void unloadAssets() {
        canvas.releaseAll();
        bulletImage = canvas.releaseImage(bulletImage);
        accentSheet = canvas.releaseImage(accentSheet);
        destroyGameGraphics();
        GameCanvas.setProgress(5);
    }
    //state engine renderer
    public static final void renderState() {
        // The menu highlight resets whenever screenMode changes. On the mission 0 main menu it
        // starts at entry 1.
        if(lastState != screenMode)
        {
            /* reset menu highlight when the state changes */
            highlightIndex = 0;
            if(missionIndex == 0 && screenMode == 0)
                highlightIndex = 1;
        }
        lastState = screenMode;
        
        // Scrolling runs only for the main menu, result and report screens.
        if (screenMode == 0 || screenMode == 3 || screenMode == 4) {
            updateScrolling();
        }
        
        if (screenMode == 0) {
            updateMainMenu();
        }
        
        if (screenMode == 1) {
            updateMissionBriefing();
        }
        
        if (screenMode == 2) {
            updateMissionDebriefing();
        }

        if (screenMode == 3) {
            updateResultScreen();
        }
        if (screenMode == 4) {
            updateReportScreen();
        }
        if (screenMode == 6) {
            updateTaskHelp();
        }
        if (screenMode == 8) {
            updateHelpPage();
        }
        if (screenMode == 7) {
            updateOptionsMenu();
        }
        if (screenMode == 9) {
            updateUnitList();
        }
        handleRowNavigation();
        GameCanvas.fillRect(0, 0, GameCanvas.width - 1, GameCanvas.height - 1, 0xFF008D00);
    }
    
    public static final int countLines(String text, int str) {
        int j = 0;
        int count = 0;

        for (j = 0; j < text.length(); j++) {
            char a = '\0';
            a = text.charAt(j);
            
            if (a == '\n') {
                count++;
            }
        }
        
        currentPage = 0;
        if (str == 1) {
            // Only newline characters are counted, so the last line without a trailing newline is
            // not included. With 17 lines per page, 20 newlines give 20/17 = 1 plus a partial
            // page, so 2. 17 newlines give 1 page, and fewer than 17 give 0.
            pageCount = count / 17;
            if (count - (pageCount * 17) > 0 && count > 17) {
                pageCount++;
            }
        } else {
            // The same rule with 8-line pages, matching drawMessage.
            pageCount = count / 8;
            if (count - (pageCount * 8) > 0 && count > 8) {
                pageCount++;
            }
        }
        return count;
    }
    public static final void drawTextBox(String str) {
        int i = 0, j = 0, count = 0;
        
        // blinkTimer == 0 means the current page has to be split into lines again. It is cleared
        // on every page change, and callers must clear it when the text changes.
        if(blinkTimer == 0) {
            buttonLabels = null;
            buttonLabels = new String[17];
            
            for(i = 0; i < 17; i++) {
                buttonLabels[i] = "";
            }
            count = 0;
            
            for (j = 0; j < str.length(); j++) {
                char l = '\0';
                l = str.charAt(j);
                
                if (l == '\n') {
                    count++;
                }
                
                else {
                    // Text before the current page is skipped. Each character is appended to its
                    // line slot, and the slot index stays within 0..16.
                    if (count >= currentPage * 17) {
                        buttonLabels[count - (currentPage * 17)] = buttonLabels[count - (currentPage * 17)] + l;
                    }
                }
                
                // Scanning stops once the line count passes the end of this page.
                if(count >= (currentPage + 1) * 17) {
                    j = str.length();
                }
            }
            blinkTimer = 1;
        }
        
        // The arrows reflect the page before this frame's key handling, so a page change shows on
        // the next frame.
        if(currentPage > 0)
            canvas.drawSprite(bulletImage, 40, 10, 4, 6, 103, 17, 0);
        
        if(currentPage < pageCount - 1)
            canvas.drawSprite(bulletImage, GameCanvas.width - 40, 10, 4, 6, 108, 17, 0);
        // Left edge that centres a 156-pixel text column.
        count = (GameCanvas.width - 156) >> 1; int k;
        
        for(k = 0; k < buttonLabels.length; k++) {
            drawText(buttonLabels[k], count, 20 + (k * 10), 1);
        }
        
        if(GameCanvas.keys[22] != 0) {
            GameCanvas.keys[22] = 0;
            System.out.println("NEXT::draw_TEXT");
            currentPage++;
            // At the last page the index is clamped and blinkTimer stays set, so the lines are not
            // rebuilt.
            if(currentPage >= pageCount) {
                currentPage = pageCount - 1;
            }
            else{
                blinkTimer = 0;
            }
        }
        
        if(GameCanvas.keys[21] != 0 || GameCanvas.keys[16] != 0) {
            
            GameCanvas.keys[21] = 0;
            GameCanvas.keys[16] = 0;
            // Key 23 is also cleared on a backward step so it does not act in the same frame.
            GameCanvas.keys[23] = 0;
            
            currentPage--;
            // At page 0 the index is clamped and the cached lines are kept.
            if(currentPage < 0) {
                currentPage = 0;
            }
            else {
                blinkTimer = 0;
            }
            System.out.println("PREV::draw_TEXT, currentPage = " + currentPage);
        }
    }
    
    public static final void drawMessage(int index, int unused1, int unused2, int _x, int _y) {
        int j = 0, count = 0;
        
        // Same paging as drawTextBox, with 8-line pages of dialogStrings[index] drawn at _x, _y.
        if(blinkTimer == 0) {
            buttonLabels = null;
            buttonLabels = new String[8];
            
            for(j = 0; j < 8; j++) {
                buttonLabels[j] = "";
            }
            count = 0;
            
            for (j = 0; j < dialogStrings[index].length(); j++) {
                char l = '\0';
                l = dialogStrings[index].charAt(j);
                
                if (l == '\n') {
                    count++;
                }
                else {
                    if (count >= currentPage * 8) {   
                        buttonLabels[count - (currentPage * 8)] = buttonLabels[count - (currentPage * 8)] + l;
                    }
                }
                
                if(count >= (currentPage + 1) * 8) {
                    j = dialogStrings[index].length();
                }
            }
            
            blinkTimer = 1;
        }
        
        if(currentPage > 0)
            canvas.drawSprite(bulletImage, _x + 30, _y + 10, 4, 6, 103, 17, 0);
        
        if(currentPage < pageCount - 1)
            canvas.drawSprite(bulletImage, GameCanvas.width - _x - 30, _y + 10, 4, 6, 108, 17, 0);
        
        for(j = 0; j < buttonLabels.length; j++) {
            drawText(buttonLabels[j], _x, _y + 20 + (j * 10), 1);
        }
        
        // Key 17 also advances a page here, as well as key 22.
        if(GameCanvas.keys[22] != 0 || GameCanvas.keys[17] != 0) {
            GameCanvas.keys[22] = 0;
            GameCanvas.keys[17] = 0;
            System.out.println("NEXT::draw_message_TEXT");
            currentPage++;
            if(currentPage >= pageCount) {
                currentPage = pageCount - 1;
            }
            else{
                blinkTimer = 0;
            }
        }
        
        if(GameCanvas.keys[21] != 0 || GameCanvas.keys[16] != 0) {
            GameCanvas.keys[21] = 0;
            GameCanvas.keys[16] = 0;
            GameCanvas.keys[23] = 0;
            
            currentPage--;
            if(currentPage < 0) {
                currentPage = 0;
            }
            else {
                blinkTimer = 0;
            }
            System.out.println("PREV::draw_message_TEXT, currentPage = " + currentPage);
        }
    }
}
