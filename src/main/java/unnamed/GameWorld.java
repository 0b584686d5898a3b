package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Couche gestion du jeu.
 *
 */
public final class GameWorld
{
	public static GameCanvas canvas;

	public Entity[] entities = {null, null, null, null, null, null, null, null, null, null, null, null, null};

	public static int viewWidth = 0;
	public static int viewHeight = 0;
	public static int hudOffset = 0;
	public static int checkpointX = 0;
	public static int animTimer = 0;
	public static int hudTimer = 0;
	public static int frameCounter = 0;
	public static int bonusCount = 0;
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static int stepDelay = 40;
	public static int animFrame = 0;
	public static int bulletY = 0;
	public static int maxHealth = 100;
	public static int bonusTimer = 0;
	public static int cameraX = 0;
	public static int cameraTargetX = 0;
	/**
	 * Static fields initialise in source order, so health starts at 100 only because maxHealth is
	 * declared above it.
	 */
	public static int health = maxHealth;
	public static int cameraY = 0;
	public static int currentObjectIndex = 0;
	public static int currentBlockIndex = 0;
	public static int collisionMode = 0;
	public static int screenMode = 0;
	public static int lastState = 0;
	public static int attackIndex = 0;
	public static int menuState = 0;
	public static int attackPending = 0;
	public static int bombX = 0;
	public static int bombY = 0;
	public static int dropCount = 0;
	public static int debugX = 0;
	public static int fireDelay = 10;
	public static int debugY = 0;
	public static int killCount = 0;
	public static int shotCount = 0;
	public static int targetX = 0;
	public static int targetY = 0;
	public static int pathIndex = 0;
	public static int pathLength = 0;
	public static int selectedUnit = 0;
	public static int unitCount = 0;
	public static int orderIndex = 0;
	public static int orderTimer = 0;
	public static int messageIndex = 0;
	public static int messageTimer = 0;
	public static int hqMessageIndex = 0;
	public static int hqMessageTimer = 0;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int blinkTimer2 = 0;
	public static int trailIndex = 0;
	public static int trailTimer = 0;
	public static int explosionFrame = 0;
	public static int explosionX = 0;
	public static int explosionY = 0;
	public static int tileCols = 7;
	public static int tileRows = 7;
	public static int missionTime = 0;
	public static int missionIndex = 0;
	public static int objectiveCount = 0;
	public static int objectivesDone = 0;
	public static int pauseSelection = 0;
	public static int pauseState = 0;

	public static RecordStore recordStore;
	public static int recordIndex = 0;

	public static int[][] drawQueue;
	public static int levelWidth = 0;
	public static int mapWidth = 0;
	public static int mapHeight = 0;
	public static int menuOffsetY = 0;
	public static int mapOffsetX = 0;
	public static int mapOffsetY = 0;

	public static byte[][] levelData;
	public static byte[][] tileData;
	public static byte[][] heightMap;

	public static int tileCount = 0;
	public static int layerCount = 0;
	public static int mapPixelWidth = 0;
	public static int mapPixelHeight = 0;
	public static int dataOffset = 0;
	public static int worldWidth = 2048;
	public static int worldHeight = 512;

	//----------------------------------------------------------------
	// Messages

	/** Tampon de lecture des fichiers texte */
	public static byte[] textBuffer;
	public static String[][] dialogText;
	public static String[] menuLabels;
	public static String[] buttonLabels;
	public static String currentText;
	public static int blinkTimer = 0;
	public static int currentPage = 0;
	public static int pageCount = 0;
	public static String[] dialogStrings;
	public static int briefingEntered = 0;
	public static int helpEntered = 0;
	public static int msgColor = 0;
	public static int idleTimer = 0;
	public static int fontLineSpacing = 20;

	public static Bitmap logoSprite;
	public static Bitmap publisherLogo;
	public static Bitmap studioLogo;
	public static Bitmap backgroundImage;
	public static Bitmap flagImage;
	public static Bitmap spriteSheet;
	public static Bitmap columnImage;
	public static Bitmap[] imageSet;
	public static Bitmap overlayImage;
	public static Bitmap fontImage;
	public static Bitmap accentSheet;

	public static int nextState = -1;
	public static int lastDrawn = -1;
	public static int exitState = 0;
	public static int blinkTick = 0;
	public static int soundEnabled = 1;
	public static int currentMission = 5;

	public static ActorState[] actors;
	public static int actorCount = 0;
	public static int loadPercent = 0;
	public static int playerIndex = 0;
	public static int selectedActor = -1;
	public static int actorTimer = 0;
	public static int squadSize = 4;

	public static int[] directionOffsets = {1024, 0, 1024, 512, 0, 1024, -1024, 512, -1024, 0, -1024, -512, 0, -1024, 1024, -512};
	public static int moveSpeed = 6;
	public static int maxObjects = 64;
	public static int[][] objectState;
	public static int[][] projectiles;
	public static int[][] objectTargets;
	public static int objectCount = 0;
	public static int projectileCount = 0;

	public static Bitmap explosionImage;
	public static Bitmap absTable;
	public static Bitmap enemyImage;
	public static Bitmap enemyImage2;
	public static Bitmap actorSprite;
	public static Bitmap explosionImage2;
	public static Bitmap badgeSprite;
	public static Bitmap footerSprite;
	public static Bitmap headerSprite;
	public static Bitmap iconSprite;
	public static Bitmap blastImage;
	public static Bitmap effectImage;
	public static Bitmap rangeSprite;
	public static Bitmap hoverSprites;
	public static Bitmap hqMsgImage;
	public static Bitmap imageIcon3;
	public static Bitmap headsImage;

	public static int orderMenuIndex = 0;
	public static int orderMenuTimer = 0;
	public static int crosshairX = 0;
	public static int crosshairY = 0;
	public static int targetFrame = 0;
	public static int trailCount = 0;
	public static int pickupCount = 0;
	public static int pickupTimer = 0;
	public static int alertLevel = 0;
	public static int alertTimer = 0;
	public static int gameOverTimer = 0;

	public static byte buttonA = 0;
	public static byte buttonB = 0;
	public static byte allObjectivesDone = 0;
	public static byte buttonD = 0;
	public static byte buttonE = 0;

	public static int rowHeight = 48;
	public static int buttonHeight = 29;

	public static byte[] enemyData;
	public static byte[] objectData;
	public static byte[] blockData;
	public static int[] triggerTable;
	public static byte[] eventData;
	public static byte[] rleBuffer;
	public static int[] doorTable;
	public static byte[] bounceTable = {0, 1, 1, 2, 2, 1, 1, 0};

	public static int menuSelection = 0;
	public static int languageConfirmed = 0;
	public static int selectionTimer = 0;
	public static int randomSeed = 43462;
	
	public final void attach(GameCanvas gameCanvas)
	{
		// Set before applyState because every load and draw goes through the static canvas.
		canvas = gameCanvas;
		applyState();
	}
	/**
	 * The parameter is unused, and drawing uses the static canvas set by attach.
	 */
	public static final void paint(GameCanvas gameCanvas) 
	{
		drawState();
	}
	public static final void update(GameCanvas gameCanvas)
	{
		updateState();
	}
	public final void applyState() 
	{
		nextState = lastDrawn;
		blinkTick = 0;
		// -1 means first start: initStartup runs the logos, the language choice and startup
		// loading before returning.
		if(nextState == -1) 
			initStartup();
		if(nextState == 1) 
			nextState = 1;		
		if(nextState == 2) 
		{
			GameCanvas.setProgress(40);
			initGame();
			GameCanvas.setProgress(41);	
		}
	}	
	/**
	 * Affichage selon l'état courant.
	 */
	public static final void drawState()
	{
		// States -3, 2, -1, 7 and 8 skip this full-screen clear. State -3 clears itself below, and
		// the others draw over the previous frame.
		if(nextState != -3 && nextState != 2 && nextState != -1 && nextState != 7 && nextState != 8)
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);

		// The states are tested with independent ifs, so a handler that changes nextState lets
		// later blocks run for the new state in the same call. The splash switching to -5 gets its
		// first -5 frame at once, while 3 going to 0 waits a call because 0 is tested earlier.
		if(nextState == 0) 
			updateLogoSplash();

		if(nextState == 1) 
			renderState();

		if(nextState == 2) 
		{
			updateFrame();
		}
		if(nextState == 4) 
		{
			updateSettingsMenu(); 
			handleRowNavigation();
		}
		if(nextState == 7) 
		{
			updateInfoScreen(); 
			handleUnitCycle();
		}
		if(nextState == 8) 
		{
			updateOrdersMenu();
			handleRowNavigation();
		}
		if(nextState == 6)
		{
			updateInGameHelp();
			handleRowNavigation();
		}
		if(nextState == 9) 
		{
			updateSummaryText();
			handleRowNavigation();
		}
		if(nextState == 5) 
		{
			updateReportScreen();
			handleRowNavigation();
		}
		if(nextState == 3) 
			resumeSavedState();

		// Choix de la langue : drapeaux défilants
		if(nextState == -4) 
		{
			canvas.fillRect(0, 0, GameCanvas.fullWidth, GameCanvas.panelY + GameCanvas.panelHeight, 0xFF000000);
			int spacing = 30;
			// This scroll target centres the chosen flag. Flag i sits at screenHeight/2 + 30*i +
			// 30 + menuOffsetY, so with selection 2 the target is -90 and flag 2 lands at
			// screenHeight/2.
			int destY = -((menuSelection + 1) * spacing);
			// Eases one pixel per frame, so a one-step change takes 30 frames to settle.
			if(menuOffsetY < destY) menuOffsetY++;
			if(menuOffsetY > destY) menuOffsetY--;

			for(int i = 0; i < 5; i++) 
			{
				canvas.fillRect((GameCanvas.screenWidth - 31 >> 1) - 1, (GameCanvas.screenHeight >> 1) + i * spacing + spacing + menuOffsetY - 1, 33, 22, 0xFF7F7F7F);
				// Flags are 31x20 cells laid side by side in flagImage, and cell i starts at x =
				// 31*i.
				canvas.drawRegion(flagImage, GameCanvas.screenWidth - 31 >> 1, (GameCanvas.screenHeight >> 1) + i * spacing + spacing + menuOffsetY, 31, 20, i * 31, 0, 0);
				if(i == menuSelection) 
				{
					// The red frame is 42 px wide and 30 tall, from 5 above the flag top to 24
					// below it.
					canvas.fillRect((GameCanvas.screenWidth - 40 >> 1) - 1, (GameCanvas.screenHeight >> 1) + menuOffsetY + i * spacing + spacing - 5, 42, 1, 0xFFFF0000);
					canvas.fillRect((GameCanvas.screenWidth - 40 >> 1) - 1, (GameCanvas.screenHeight >> 1) + menuOffsetY + i * spacing + spacing + 24, 42, 1, 0xFFFF0000);
					canvas.fillRect((GameCanvas.screenWidth - 40 >> 1) - 1, (GameCanvas.screenHeight >> 1) + menuOffsetY + i * spacing + spacing - 5, 1, 30, 0xFFFF0000);
					canvas.fillRect((GameCanvas.screenWidth - 40 >> 1) + 40, (GameCanvas.screenHeight >> 1) + menuOffsetY + i * spacing + spacing - 5, 1, 30, 0xFFFF0000);
				}
			}
		}
		if(nextState == -5) 
		{
			canvas.fillRect(0, 0, GameCanvas.fullWidth, GameCanvas.panelY + GameCanvas.panelHeight, 0xFF000000);
			blinkTimer2++;
			// Cycles 0, 1, 2, picking one of three 9-pixel rows in spriteSheet at y = 1, 10, 19.
			if (blinkTimer2 == 3) 
				blinkTimer2 = 0;

			int ht = GameCanvas.screenHeight >> 1;
			canvas.drawRegion(spriteSheet, 0, ht - 5, spriteSheet.width,
					9, 0, 1 + 9 * blinkTimer2, 0);
			// Centring assumes 6 pixels per character, so a 10-character label starts at
			// (screenWidth - 60) / 2.
			drawTextBox(dialogText[1][0], (GameCanvas.screenWidth - dialogText[1][0].length() * 6) >> 1, ht - 5, 1);

			handleFrontEndInput();
		}

		if(nextState == -2) 
		{
			canvas.drawRegion(backgroundImage, 0, 0, backgroundImage.width, backgroundImage.height, 0, 0, 0);
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xff000000);
			// Multiplying before dividing keeps precision: 50 percent of a 176-pixel screen gives
			// an 88-pixel bar.
			canvas.fillRect(0, GameCanvas.screenHeight - 8, ((loadPercent * GameCanvas.screenWidth) / 100), 8, 0xFFFC0204);
		}
		if(nextState == -3) 
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xff000000);
			canvas.fillRect(0, GameCanvas.screenHeight - 8, ((loadPercent * GameCanvas.screenWidth) / 100), 8, 0xFFFC0204);
		}

		blinkTick++;
	}
	/**
	 * Mise à jour logique selon l'état courant.
	 */
	public static final void updateState()
	{
		// State 1 calls destroyFrontEnd on every update while it lasts.
		if(nextState == 1)
			destroyFrontEnd();	
		
		if(nextState == 2)
			updateGame();
	}

	/*--------------------------------------------------------------------------------------------
	 * METHODES DE CHARGEMENTS
	 * --------------------------------------------------------------------------------------------*/

	/**
	 * Boucle de sélection de la langue.
	 */
	public static final void runLanguageSelect() {
		// Blocking loop. It polls input and redraws by itself until a language is confirmed, and
		// nothing else runs meanwhile.
		nextState = -4;
		while(languageConfirmed == 0) 
		{
			if(GameCanvas.keyStates[19] != 0)
				--menuSelection;
			if(GameCanvas.keyStates[20] != 0) 
				++menuSelection;
			// Clamped to the five flags drawn by state -4, indices 0 to 4.
			if(menuSelection < 0) 
				menuSelection = 0;
			if(menuSelection > 4) 
				menuSelection = 4;
			if(GameCanvas.keyStates[23] != 0 || GameCanvas.keyStates[17] != 0) 
			{
				// Clearing the confirm keys keeps the same press from also validating the next
				// screen.
				GameCanvas.keyStates[23] = 0;
				GameCanvas.keyStates[17] = 0;
				++languageConfirmed;
				blinkTick = 0;
				// Config.language names the folder under /Text/ read by loadGameText and
				// loadMessages, so these codes must match the folder names.
				if(menuSelection == 0) Config.language = "UK";
				if(menuSelection == 1) Config.language = "FR";
				if(menuSelection == 2) Config.language = "IT";
				if(menuSelection == 3) Config.language = "DE";
				if(menuSelection == 4) Config.language = "ES";
			}
			canvas.pollInput();
			canvas.flushFrame();
			canvas.refreshScreen();
		}
	}
	/**
	 * Bascule le son (haut/bas) et valide l'écran d'accueil.
	 */
	public static final void handleFrontEndInput() 
	{
		if(GameCanvas.keyStates[19] != 0 || GameCanvas.keyStates[20] != 0) 
		{
			// Toggles between 0 and 1, and musicFlag mirrors it.
			soundEnabled ^= 1;
			canvas.musicFlag = soundEnabled;
			if(soundEnabled == 1) 
				canvas.startMusic();
			else 
				canvas.stopMusic();

			// Swapping entries 2 and 5 of section 2 flips the sound label, and [1][0] is the
			// string shown on screen -5. loadGameText does the same swap when sound starts off, so
			// the label and the state stay in step.
			String t = "" + dialogText[2][2];
			dialogText[2][2] = dialogText[2][5];
			dialogText[2][5] = t;
			dialogText[1][0] = dialogText[2][2];
		}
		if(GameCanvas.keyStates[23] != 0 || GameCanvas.keyStates[17] != 0) 
		{
			GameCanvas.keyStates[23] = 0;
			GameCanvas.keyStates[17] = 0;
			blinkTick = 0;
			// lastDrawn is what applyState copies into nextState.
			lastDrawn = 1;
			canvas.redrawFlag = 1;
		}
	}

	public static final void initStartup()
	{
		System.out.println("InitStartup");

		// Logos and flags load before the language loop, which draws them. The flag sheet is
		// released as soon as a language is chosen.
		logoSprite = canvas.loadImage(logoSprite, "/FE/60/s60_logo_8bit");

		publisherLogo = canvas.loadImage(publisherLogo, "/FE/60/s60_logo_Eidos");

		studioLogo = canvas.loadImage(studioLogo, "/FE/60/s60_logo_kayakSyn");

		flagImage = canvas.loadImage(flagImage, "/FE/flag");		

		runLanguageSelect();

		flagImage = canvas.releaseImage(flagImage);

		// -3 shows the black loading bar while startup data loads.
		nextState = -3;

		setMode(10);

		loadStartupData();

		canvas.clearCaches();

		setMode(60);

		canvas.playSound("/sound/tune");

		setMode(100);

		exitState = 0;
		// Ends in state 3 with exitState 0, so resumeSavedState moves on to the logo splash (state
		// 0) on the next draw.
		lastDrawn = 0;
		nextState = 3;
		
		System.out.println("EOF InitStartup");
	}

	public static final void initGameData()
	{
		System.out.println("InitialiseGameData()");

		// Each of the maxObjects (64) slots holds 18 ints of object state and 4 of projectile
		// state.
		objectState = new int[maxObjects][18];
		projectiles = new int[maxObjects][4];
		for(int i = 0; i < maxObjects; i++)
		{
			for(int j = 0; j < 18; j++)
				objectState[i][j] = 0;
			for(int j = 0; j < 4; j++)
				projectiles[i][j] = 0;
		}
	}
	public static final void updateLogoSplash()
	{	
		// The three tests overlap and the last drawing wins. Ticks 0-17 show logoSprite, 18-35
		// publisherLogo and 36-53 studioLogo. Tick 54 draws no logo, and cleanup waits for tick
		// 55.
		if(blinkTick < 54)
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
			canvas.drawRegion(studioLogo, (GameCanvas.screenWidth - studioLogo.width >> 1), (GameCanvas.screenHeight - studioLogo.height >> 1), 
					studioLogo.width, studioLogo.height, 0, 0, 0);
		}
		if (blinkTick < 36)
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
			canvas.drawRegion(publisherLogo, (GameCanvas.screenWidth - publisherLogo.width >> 1), (GameCanvas.screenHeight - publisherLogo.height >> 1), 
					publisherLogo.width, publisherLogo.height, 0, 0, 0);
		}
		if(blinkTick < 18)
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
			canvas.drawRegion(logoSprite, (GameCanvas.screenWidth - logoSprite.width >> 1), (GameCanvas.screenHeight - logoSprite.height >> 1), 
					logoSprite.width, logoSprite.height, 0, 0, 0);
		}

		// Runs once. loadAllAssets blocks until loading ends, and nextState then leaves 0, so this
		// branch is not reached again.
		if(blinkTick > 54)
		{
			logoSprite = canvas.releaseImage(logoSprite);
			publisherLogo = canvas.releaseImage(publisherLogo);
			studioLogo = canvas.releaseImage(studioLogo);
			loadAllAssets();
			nextState = -5;	
			if(soundEnabled == 1) 
				canvas.startMusic();		
		}
	}
	public static final void initFrontEnd() 
	{
		System.out.println("InitFE");
		GameCanvas.setProgress(0);
		nextState = -3;
		setMode(10);
		backgroundImage = canvas.loadImage(backgroundImage, "/FE/60/titleS60");
		spriteSheet = canvas.loadImage(spriteSheet, "/FE/60/FEbits1");
		columnImage = canvas.loadImage(columnImage, "/FE/60/FEbits2");
		fontImage = canvas.loadImage(fontImage, "/FE/60/font");
		setMode(20);
		accentSheet = canvas.loadImage(accentSheet, "/FE/60/fontforeign");
		setMode(30);
		GameCanvas.setProgress(1);
		System.out.println("End of InitFE");

	}
	public static final void destroyFrontEnd() 
	{
		GameCanvas.setProgress(2);
		System.out.println("End of DestroyFE");

	}
	public static final void loadAllAssets() 
	{	
		System.out.println("LoadTheLot()");

		nextState = -3;
		setMode(5);
		backgroundImage = canvas.loadImage(backgroundImage, "/FE/60/titleS60");
		spriteSheet = canvas.loadImage(spriteSheet, "/FE/60/FEbits1");
		columnImage = canvas.loadImage(columnImage, "/FE/60/FEbits2");
		
		resetScrolling();
		
		nextState = -2;
		setMode(15);
		// Runs after the language screen, so Config.language already selects the text folder.
		loadGameText();
		setMode(20);
		initFrontEnd();
		System.out.println("LOAD THE LOT!");
		loadGameGraphics();
		System.out.println("EOF LoadTheLot()");
	}
	public static final void loadGameGraphics() 
	{
		GameCanvas.setProgress(50);
		System.out.println("LoadGameGraphics()");
		enemyImage = canvas.loadImage(enemyImage, "/sprites/60/60scenery2");

		setMode(40);
		explosionImage2 = canvas.loadImage(explosionImage2, "/sprites/60/explosion");

		setMode(44);
		explosionImage = canvas.loadImage(explosionImage, "/sprites/60/vehicles1");

		setMode(48);
		enemyImage2 = canvas.loadImage(enemyImage2, "/sprites/60/enemy1");

		setMode(52);
		actorSprite = canvas.loadImage(actorSprite, "/sprites/60/soldier2");

		setMode(56);
		headerSprite = canvas.loadImage(headerSprite, "/sprites/60/HUDtop");

		setMode(60);
		footerSprite = canvas.loadImage(footerSprite, "/sprites/60/HUDbottom");

		setMode(64);
		absTable = canvas.loadImage(absTable, "/sprites/60/scenery1");

		setMode(68);
		headsImage = canvas.loadImage(headsImage, "/sprites/60/restofcharheads");

		setMode(72);
		badgeSprite = canvas.loadImage(badgeSprite, "/sprites/60/pickups");

		setMode(76);
		imageIcon3 = canvas.loadImage(imageIcon3, "/sprites/60/systemMsg");

		setMode(80);
		hqMsgImage = canvas.loadImage(hqMsgImage, "/sprites/60/HQMsg");

		setMode(84);
		effectImage = canvas.loadImage(effectImage, "/sprites/60/trail");

		setMode(88);
		hoverSprites = canvas.loadImage(hoverSprites, "/sprites/60/soldier3");

		setMode(92);
		blastImage = canvas.loadImage(blastImage, "/sprites/60/crosshairs");

		setMode(96);
		iconSprite = canvas.loadImage(iconSprite, "/sprites/60/orders");

		setMode(98);
		rangeSprite = canvas.loadImage(rangeSprite, "/sprites/60/target");

		setMode(100);
		setMode(100);
		System.out.println("EOF LoadGameGraphics()");
		
		GameCanvas.setProgress(51);
	}
	/**
	 * Libère les bitmaps du jeu
	 */
	public static final void destroyGameGraphics()
	{
		// Releases exactly the 17 bitmaps loadGameGraphics loads, so keep the two lists in step.
		System.out.println("DestroyGameGraphics()");
		explosionImage = canvas.releaseImage(explosionImage);
		absTable = canvas.releaseImage(absTable);
		enemyImage = canvas.releaseImage(enemyImage);
		enemyImage2 = canvas.releaseImage(enemyImage2);
		actorSprite = canvas.releaseImage(actorSprite);
		explosionImage2 = canvas.releaseImage(explosionImage2);
		badgeSprite = canvas.releaseImage(badgeSprite);	
		footerSprite = canvas.releaseImage(footerSprite);
		headerSprite = canvas.releaseImage(headerSprite);
		iconSprite = canvas.releaseImage(iconSprite);
		blastImage = canvas.releaseImage(blastImage);
		effectImage = canvas.releaseImage(effectImage);
		rangeSprite = canvas.releaseImage(rangeSprite);	
		hoverSprites = canvas.releaseImage(hoverSprites);
		hqMsgImage = canvas.releaseImage(hqMsgImage);
		imageIcon3 = canvas.releaseImage(imageIcon3);
		headsImage = canvas.releaseImage(headsImage);
		System.out.println("EOF DestroyGameGraphics()");
	}
	public static final void loadGameText() 
	{
		// Parsing stops at 4000 bytes, and sections beyond that come out as empty strings.
		textBuffer = new byte[4000];
		if(menuSelection == -1) 
			menuSelection = 0;

		loadTextSections("/Text/" + Config.language + "/G.txt");

		if(soundEnabled == 0) 
		{
			String t = "" + dialogText[2][2];
			dialogText[2][2] = dialogText[2][5];
			dialogText[2][5] = t;
			dialogText[1][0] = dialogText[2][2];
		}
	}
	public static final void loadTextSections(String path) 
	{
		canvas.readText(path, textBuffer);
		// Eight sections are read in this order, 43 strings in all. The counts must match the
		// ']'-terminated lines of G.txt, or every later section shifts.
		dialogText = new String[][] 
			                     {
				new String[4],
				new String[5],
				new String[6],
				new String[6],
				new String[5],
				new String[4],
				new String[8],
				new String[5]
			                     };

			                     int pos = 0;
			                     for(int j1 = 0; j1 < dialogText.length; j1++)
			                     {
			                    	 pos = parseTextBlock(pos, dialogText[j1], 0);
			                     }
			                     // The buffer is dropped after parsing, so each load allocates a
			                     // fresh one first.
			                     textBuffer = null;
			                     if(Config.variant == 0) 
			                     {
			                    	 // With Config.variant 0, entry [1][3] shows the text of
			                    	 // [1][4].
			                    	 dialogText[1][3] = dialogText[1][4];
			                     }
	}
	/**
	 * Découpe le tampon texte en lignes terminées par ']' ; sans keepNewlines,
	 * un saut de ligne termine aussi une ligne non vide.
	 * @return position suivante dans le tampon
	 */
	public static final int parseTextBlock(int pos, String lines[], int keepNewlines) 
	{
		// Skips one byte before the first line. Each section therefore needs a one-byte lead-in,
		// and the byte after a section's last ']' is skipped by the next call.
		pos++;
		for(int i = 0; i < lines.length; i++) 
		{
			lines[i] = "";
			do 
			{
				// At the end of the buffer the current line stops, and every remaining line is
				// left as "".
				if(pos >= textBuffer.length) 
					break;
				// ']' (93) ends a line and is consumed.
				if(textBuffer[pos] == 93) 
				{
					pos++;
					break;
				}
				// Without keepNewlines, a newline ends a non-empty line and is skipped while the
				// line is still empty, so blank lines do not count. CR (13) is always dropped.
				if(textBuffer[pos] == 10 && keepNewlines == 0)
				{
					pos++;
					if(lines[i].length() != 0)
						break;
				}
				else if(textBuffer[pos] != 13)
					lines[i] = lines[i] + (char)textBuffer[pos++];
				else pos++;
			} 
			while(true);
		}
		return pos;
	}
	public static final void loadMessages(int level, int type) 
	{
		textBuffer = new byte[5000];

		if(menuSelection == -1) 
			menuSelection = 0;

		for(int i1 = 0; i1 < textBuffer.length; i1++) 
			textBuffer[i1] = 0;

		// Only types 0, 1 and 3 read a file.
		if(type == 1) 
			canvas.readText("/Text/" + Config.language + "/M" + level + ".txt", textBuffer);

		if(type == 3) 
			canvas.readText("/Text/" + Config.language + "/C.txt", textBuffer);

		if(type == 0) 
			canvas.readText("/Text/" + Config.language + "/H.txt", textBuffer);

		setMode(70);

		dialogStrings = new String[35];
		// keepNewlines = 1 keeps line breaks inside each of the 35 strings, so only ']' separates
		// them.
		parseTextBlock(0, dialogStrings, 1);
		textBuffer = null;
		if(type == 1) 
		{
			// Retire les trois premiers caractères de chaque ligne
			for(int j1 = 0; j1 < dialogStrings.length; j1++) 
			{
				// Lines shorter than three characters end up empty.
				int i2 = 0;
				String s2 = "";
				do 
				{
					if(i2 >= dialogStrings[j1].length()) 
						break;
					if(i2 != 0 && i2 != 1 && i2 != 2) 
						s2 += dialogStrings[j1].charAt(i2);
					i2++;
				} 
				while(true);
				dialogStrings[j1] = s2;
			}

		}
		if(type == 3) 
		{
			dialogStrings[0] += "\n- VERSION 1.0.0 -";
			dialogStrings[0] += "\n\nSUPPORT@STUDIO.EXAMPLE";
		}

	}
	public static final void resumeSavedState() 
	{
		// exitState 1 keeps the current screen instead of clearing it.
		if(exitState != 1) 
			canvas.fillRect(0, 0, GameCanvas.fullWidth, GameCanvas.panelY + GameCanvas.panelHeight, 0xFF000000);

		nextState = exitState;
		canvas.redrawFlag = 1;
	}

}
