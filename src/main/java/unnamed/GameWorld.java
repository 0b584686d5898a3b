package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Couche gestion du jeu.
 *
 * Holds the whole game state in static fields and runs one frame of logic and drawing per
 * updateFrame call.
 *
 * Static game state shared by the canvas. Actor and projectile positions are 8.8 fixed point, and
 * the map bounds are tested in pixels.
 */
public final class GameWorld
{
	public static GameCanvas canvas;

	/**
	 * Thirteen slots, all empty until assigned.
	 */
	public Entity[] entities = {null, null, null, null, null, null, null, null, null, null, null, null, null};

	public static int mapDx = 0;
	public static int mapDy = 0;
	public static int dialogOpen = 0;
	// index into dialogStrings
	public static int dialogMessage = 0;
	public static int nextMessageFlag = 0;
	public static int dialogDuration = 0;
	public static int dialogDelay = 0;
	public static int dialogPortrait = 0;
	public static int firstActorDeaths = 0;
	public static int secondActorDeaths = 0;
	public static int partnerOrder = 40;
	public static int currentRoom = 0;
	public static int roomSmallerThanScreen = 0;
	public static int defaultActionIcon = 100;
	public static int savedPlayerX = 0;
	public static int savedPlayerY = 0;
	public static int savedPlayerDirection = 0;
	/**
	 * Static fields initialise in source order, so actionIcon starts at 100 only because
	 * defaultActionIcon is declared above it.
	 * actionIcon selects what the action key does: defaultActionIcon, 51 and 53 attack, 52 sets doorRequested, 54
	 * sets lookRequested and 55 sets objectiveRequested.
	 */
	public static int actionIcon = defaultActionIcon;
	public static int lookRequested = 0;
	public static int doorRequested = 0;
	public static int objectiveRequested = 0;
	// 非 0 时玩家不能移动
	public static int lookMode = 0;
	public static int lookColumn = 0;
	public static int lookRow = 0;
	public static int actionState = 0;
	public static int actionCountdown = 0;
	public static int inC4Position = 0;
	public static int c4Placed = 0;
	public static int c4X = 0;
	public static int c4Y = 0;
	public static int c4MadeHole = 0;
	public static int actionDuration = 10;
	public static int hasVehicles = 0;
	public static int aimX = 0;
	public static int aimY = 0;
	public static int lastAimX = 0;
	public static int lastAimY = 0;
	public static int ladderBottomColumn = 0;
	public static int ladderBottomRow = 0;
	public static int ladderTopColumn = 0;
	public static int ladderTopRow = 0;
	public static int roomColumns = 0;
	public static int roomRows = 0;
	/**
	 * In tiles of 32 by 16 pixels, matching the * 32 and * 16 used on event coordinates.
	 */
	// 地图瓦片水平偏移
	public static int mapTileX = 0;
	/**
	 * Vertical tile origin of the view, paired with mapTileX in drawTiles and getHeightAt.
	 */
	public static int mapTileY = 0;
	public static int alarmCounter = 0;
	/**
	 * Overwritten by drawOptions with the y of its first row.
	 */
	public static int firstRowY = 0;
	// 高亮菜单项的 Y 偏移量
	public static int highlightOffset = 0;
	public static int highlightBarY = 0;
	// 动画帧索引
	public static int animFrame = 0;
	public static int lineDownY = 0;
	public static int sweepRightX = 0;
	public static int partnerArrived = 0;
	public static int lineUpY = 0;
	public static int sweepLeftX = 0;
	public static int vehicleCountdown = 7;
	public static int objectiveCountdown = 7;
	public static int firstTriggerHit = 0;
	public static int secondTriggerHit = 0;
	public static int firstObjectiveBlown = 0;
	public static int objectivesDone = 0;
	public static int enemiesCleared = 0;
	public static int blownObjectiveId = 0;

	public static RecordStore recordStore;
	public static int drawCount = 0;

	public static int[][] drawQueue;
	public static int followedActor = 0;
	public static int missionIndex = 0;
	public static int debugRoomNumber = 0;
	public static int menuOffsetY = 0;
	public static int mapWidth = 0;
	public static int mapHeight = 0;

	/**
	 * Indexed [row][column]; each entry is a bgTiles index plus one.
	 */
	// 关卡瓦片布局
	public static byte[][] levelData;
	/**
	 * Indexed [row][column]. 0 is open, 1 is blocked, and 2 to 5 are diagonal, as isPassable tests
	 * them.
	 */
	// 瓦片类型数据
	public static byte[][] tileData;
	// 瓦片帧查找表
	public static byte[][] heightMap;

	public static int heightStep = 0;
	public static int deltaX = 0;
	public static int deltaY = 0;
	public static int slopeDyPerDx = 0;
	public static int slopeDxPerDy = 0;
	/**
	 * 64 columns of 32 px.
	 */
	/**
	 * In pixels; these are compared against positions shifted right by 8.
	 */
	// 地图渲染宽度（像素）
	public static int viewWidth = 2048;
	/**
	 * 32 rows of 16 pixels, 512. Both view sizes are replaced by loadMapCollisionData and
	 * setRoomDimensions.
	 */
	public static int viewHeight = 512;

	//----------------------------------------------------------------
	// Messages

	/** Tampon de lecture des fichiers */
	public static byte[] readBuffer;
	public static String[][] menuTexts;
	public static String[] missionList;
	public static String[] pageLines;
	public static String summaryText;
	public static int pageLinesReady = 0;
	public static int currentPage = 0;
	public static int pageCount = 0;
	public static String[] dialogStrings;
	public static int briefingReady = 0;
	public static int helpReady = 0;
	public static int summaryReady = 0;
	public static int roomFadeTimer = 0;
	public static int roomFadeDuration = 20;

	public static Bitmap logoSprite;
	public static Bitmap publisherLogo;
	public static Bitmap studioLogo;
	public static Bitmap backgroundImage;
	public static Bitmap flagImage;
	// 菜单高亮条图像
	public static Bitmap highlightBarImage;
	public static Bitmap sweepImage;
	// 背景地砖集合
	public static Bitmap[] bgTiles;
	public static Bitmap bgTileset;
	// 普通字体图
	public static Bitmap fontImage;
	// 扩展字体图
	public static Bitmap accentSheet;

	/**
	 * -1 means the first start: applyState then runs initStartup.
	 */
	public static int nextState = -1;
	public static int requestedState = -1;
	public static int exitState = 0;
	public static int stateTick = 0;
	public static int soundEnabled = 1;
	public static int actorCount = 5;

	public static ActorState[] actors;
	/**
	 * Either 0 or 1; the partner is always playerIndex ^ 1.
	 */
	public static int playerIndex = 0;
	public static int loadPercent = 0;
	// 当前屏幕模式
	public static int menuScreen = 0;
	public static int lastMenuScreen = -1;
	// 菜单高亮索引
	public static int selectedRow = 0;
	/**
	 * Number of rows drawOptions draws.
	 */
	public static int rowCount = 4;

	// Push offsets as x/y pairs, used when two actors overlap
	// Step vectors (x, y pairs in 8.8 fixed point) for the eight movement directions.
	// 8 compass directions × (dx, dy) step per direction. Indexed as
	// (direction << 1) + axisBit: axisBit 0 = horizontal step, 1 = vertical.
	public static int[] directionOffsets = {1024, 0, 1024, 512, 0, 1024, -1024, 512, -1024, 0, -1024, -512, 0, -1024, 1024, -512};
	public static int vehicleCount = 6;
	/**
	 * projectiles needs at least this many rows.
	 */
	public static int maxObjects = 64;
	public static int[][] projectiles;
	public static int[][] effects;
	public static int[][] vehicleTable;
	public static int lookAheadX = 0;
	public static int lookAheadY = 0;

	public static Bitmap vehicleImage;
	public static Bitmap sceneryImage1;
	public static Bitmap sceneryImage2;
	public static Bitmap enemyImage;
	public static Bitmap soldierImage;
	public static Bitmap explosionImage;
	public static Bitmap weaponIcons;
	public static Bitmap footerSprite;
	public static Bitmap headerSprite;
	public static Bitmap ordersImage;
	public static Bitmap crosshairImage;
	public static Bitmap trailImage;
	public static Bitmap targetImage;
	public static Bitmap climbingImage;
	public static Bitmap hqMsgImage;
	public static Bitmap systemMsgImage;
	public static Bitmap headsImage;

	public static int targetedBlock = 0;
	public static int collisionMode = 0;
	public static int targetedObject = 0;
	public static int aimResult = 0;
	public static int targetX = 0;
	public static int targetY = 0;
	public static int attackMode = 0;
	public static int attackPending = 0;
	public static int orderX = 0;
	public static int orderY = 0;
	public static int objectiveCount = 0;

	public static byte objective1Done = 0;
	public static byte objective2Done = 0;
	public static byte objective3Done = 0;
	public static byte objective4Done = 0;
	public static byte objective5Done = 0;

	public static int burstDepthOffset = 48;
	public static int fadeDepthOffset = 29;

	public static byte[] enemyData;
	/**
	 * objectData records are 9 bytes and 1-based through targetedObject. blockData records are 6
	 * bytes.
	 */
	public static byte[] objectData;
	public static byte[] blockData;
	public static int[] triggerTable;
	public static byte[] roomBounds;
	public static byte[] eventData;
	// pairs of (flag type, offset into eventData)
	public static int[] flagTable;
	/**
	 * Indexed by 8 - projectiles[i][2], so projectiles[i][2] must be 1 to 8. Both ends map to 0,
	 * and the middle values reach 2.
	 */
	public static byte[] grenadeFrameOffsets = {0, 1, 1, 2, 2, 1, 1, 0};

	public static int menuSelection = 0;
	public static int languageConfirmed = 0;
	/**
	 * Number of bgTiles entries drawTiles may draw.
	 */
	public static int bgTileCount = 0;
	public static int randomSeed = 43462;

	public static int roomStep = 0;
	public static final int DEATH_FRAMES = 20;
	public static final int FIRE_TICK = 4;

	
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
		nextState = requestedState;
		stateTick = 0;
		// -1 means first start: initStartup runs the logos, the language choice and startup
		// loading before returning.
		if(nextState == -1) 
			initStartup();
		if(nextState == 2) 
		{
			GameCanvas.setLoadCheckpoint(40);
			initGame();
			GameCanvas.setLoadCheckpoint(41);	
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
			UpdateInGameMenu(); 
			handleRowNavigation();
		}
		if(nextState == 7) 
		{
			UpdateItemSelect(); 
			handleItemCycle();
		}
		if(nextState == 8) 
		{
			UpdateOrdersMenu();
			handleRowNavigation();
		}
		if(nextState == 6)
		{
			UpdateInGameHelp();
			handleRowNavigation();
		}
		if(nextState == 9) 
		{
			UpdateSummaryText();
			handleRowNavigation();
		}
		if(nextState == 5) 
		{
			UpdateQuitConfirm();
			handleRowNavigation();
		}
		if(nextState == 3) 
			switchToExitState();

		// Choix de la langue : drapeaux défilants
		if(nextState == -4) 
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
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
				canvas.drawImage(flagImage, GameCanvas.screenWidth - 31 >> 1, (GameCanvas.screenHeight >> 1) + i * spacing + spacing + menuOffsetY, 31, 20, i * 31, 0, 0);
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
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
			animFrame++;
			// Cycles 0, 1, 2, picking one of three 9-pixel rows in highlightBarImage
			// at y = 1, 10, 19.
			if (animFrame == 3) 
				animFrame = 0;

			int centerY = GameCanvas.screenHeight >> 1;
			canvas.drawImage(highlightBarImage, 0, centerY - 5, highlightBarImage.width,
					9, 0, 1 + 9 * animFrame, 0);
			// Centring assumes 6 pixels per character, so a 10-character label starts at
			// (screenWidth - 60) / 2.
			drawText(menuTexts[1][0], (GameCanvas.screenWidth - menuTexts[1][0].length() * 6) >> 1, centerY - 5, 1);

			handleFrontEndInput();
		}

		if(nextState == -2) 
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xff000000);
			canvas.drawImage(backgroundImage, 0, 0, backgroundImage.width, backgroundImage.height, 0, 0, 0);
			// Multiplying before dividing keeps precision: 50 percent of a 176-pixel screen gives
			// an 88-pixel bar.
			canvas.fillRect(0, GameCanvas.screenHeight - 8, ((loadPercent * GameCanvas.screenWidth) / 100), 8, 0xFFFC0204);
		}
		if(nextState == -3) 
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xff000000);
			canvas.fillRect(0, GameCanvas.screenHeight - 8, ((loadPercent * GameCanvas.screenWidth) / 100), 8, 0xFFFC0204);
		}

		stateTick++;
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
				stateTick = 0;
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
			// Toggles between 0 and 1, and canvas.soundOn mirrors it.
			soundEnabled ^= 1;
			canvas.soundOn = soundEnabled;
			if(soundEnabled == 1) 
				canvas.playMusic();
			else 
				canvas.stopMusic();

			// Swapping entries 2 and 5 of section 2 flips the sound label, and [1][0] is the
			// string shown on screen -5. loadGameText does the same swap when sound starts off, so
			// the label and the state stay in step.
			String t = "" + menuTexts[2][2];
			menuTexts[2][2] = menuTexts[2][5];
			menuTexts[2][5] = t;
			menuTexts[1][0] = menuTexts[2][2];
		}
		if(GameCanvas.keyStates[23] != 0 || GameCanvas.keyStates[17] != 0) 
		{
			GameCanvas.keyStates[23] = 0;
			GameCanvas.keyStates[17] = 0;
			stateTick = 0;
			// requestedState is what applyState copies into nextState.
			requestedState = 1;
			canvas.stateChangeRequested = 1;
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

		setLoadPercent(10);

		loadGame();

		canvas.clearCaches();

		setLoadPercent(60);

		canvas.loadMusic("/sound/tune");

		setLoadPercent(100);

		exitState = 0;
		// Ends in state 3 with exitState 0, so switchToExitState moves on to the logo splash (state
		// 0) on the next draw.
		requestedState = 0;
		nextState = 3;
		
		System.out.println("EOF InitStartup");
	}

	public static final void initGameData()
	{
		System.out.println("InitialiseGameData()");

		// Each of the maxObjects (64) slots holds 18 ints of projectile state and 4 of effect
		// state.
		projectiles = new int[maxObjects][18];
		effects = new int[maxObjects][4];
		for(int i = 0; i < maxObjects; i++)
		{
			for(int j = 0; j < 18; j++)
				projectiles[i][j] = 0;
			for(int j = 0; j < 4; j++)
				effects[i][j] = 0;
		}
	}
	public static final void updateLogoSplash()
	{	
		// The three tests overlap and the last drawing wins. Ticks 0-17 show logoSprite, 18-35
		// publisherLogo and 36-53 studioLogo. Tick 54 draws no logo, and cleanup waits for tick
		// 55.
		if(stateTick < 54)
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
			canvas.drawImage(studioLogo, (GameCanvas.screenWidth - studioLogo.width >> 1), (GameCanvas.screenHeight - studioLogo.height >> 1), 
					studioLogo.width, studioLogo.height, 0, 0, 0);
		}
		if (stateTick < 36)
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
			canvas.drawImage(publisherLogo, (GameCanvas.screenWidth - publisherLogo.width >> 1), (GameCanvas.screenHeight - publisherLogo.height >> 1), 
					publisherLogo.width, publisherLogo.height, 0, 0, 0);
		}
		if(stateTick < 18)
		{
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
			canvas.drawImage(logoSprite, (GameCanvas.screenWidth - logoSprite.width >> 1), (GameCanvas.screenHeight - logoSprite.height >> 1), 
					logoSprite.width, logoSprite.height, 0, 0, 0);
		}

		// Runs once. loadAllAssets blocks until loading ends, and nextState then leaves 0, so this
		// branch is not reached again.
		if(stateTick > 54)
		{
			logoSprite = canvas.releaseImage(logoSprite);
			publisherLogo = canvas.releaseImage(publisherLogo);
			studioLogo = canvas.releaseImage(studioLogo);
			loadAllAssets();
			nextState = -5;	
			if(soundEnabled == 1) 
				canvas.playMusic();		
		}
	}
	public static final void initFrontEnd() 
	{
		System.out.println("InitFE");
		GameCanvas.setLoadCheckpoint(0);
		nextState = -3;
		setLoadPercent(10);
		backgroundImage = canvas.loadImage(backgroundImage, "/FE/60/titleS60");
		highlightBarImage = canvas.loadImage(highlightBarImage, "/FE/60/FEbits1");
		sweepImage = canvas.loadImage(sweepImage, "/FE/60/FEbits2");
		fontImage = canvas.loadImage(fontImage, "/FE/60/font");
		setLoadPercent(20);
		accentSheet = canvas.loadImage(accentSheet, "/FE/60/fontforeign");
		setLoadPercent(30);
		GameCanvas.setLoadCheckpoint(1);
		System.out.println("End of InitFE");

	}
	public static final void destroyFrontEnd() 
	{
		GameCanvas.setLoadCheckpoint(2);
		System.out.println("End of DestroyFE");

	}
	/**
	 * State 2's update. The frame's logic already runs once per paint in updateFrame, so nothing
	 * is left to do here.
	 */
	public static final void updateGame()
	{
	}
	public static final void loadAllAssets() 
	{	
		System.out.println("LoadTheLot()");

		nextState = -3;
		setLoadPercent(5);
		backgroundImage = canvas.loadImage(backgroundImage, "/FE/60/titleS60");
		highlightBarImage = canvas.loadImage(highlightBarImage, "/FE/60/FEbits1");
		sweepImage = canvas.loadImage(sweepImage, "/FE/60/FEbits2");
		
		resetScrolling();
		
		nextState = -2;
		setLoadPercent(15);
		// Runs after the language screen, so Config.language already selects the text folder.
		loadGameText();
		setLoadPercent(20);
		initFrontEnd();
		System.out.println("LOAD THE LOT!");
		loadGameGraphics();
		System.out.println("EOF LoadTheLot()");
	}
	public static final void loadGameGraphics() 
	{
		GameCanvas.setLoadCheckpoint(50);
		System.out.println("LoadGameGraphics()");
		sceneryImage2 = canvas.loadImage(sceneryImage2, "/sprites/60/60scenery2");

		setLoadPercent(40);
		explosionImage = canvas.loadImage(explosionImage, "/sprites/60/explosion");

		setLoadPercent(44);
		vehicleImage = canvas.loadImage(vehicleImage, "/sprites/60/vehicles1");

		setLoadPercent(48);
		enemyImage = canvas.loadImage(enemyImage, "/sprites/60/enemy1");

		setLoadPercent(52);
		soldierImage = canvas.loadImage(soldierImage, "/sprites/60/soldier2");

		setLoadPercent(56);
		headerSprite = canvas.loadImage(headerSprite, "/sprites/60/HUDtop");

		setLoadPercent(60);
		footerSprite = canvas.loadImage(footerSprite, "/sprites/60/HUDbottom");

		setLoadPercent(64);
		sceneryImage1 = canvas.loadImage(sceneryImage1, "/sprites/60/scenery1");

		setLoadPercent(68);
		headsImage = canvas.loadImage(headsImage, "/sprites/60/restofcharheads");

		setLoadPercent(72);
		weaponIcons = canvas.loadImage(weaponIcons, "/sprites/60/pickups");

		setLoadPercent(76);
		systemMsgImage = canvas.loadImage(systemMsgImage, "/sprites/60/systemMsg");

		setLoadPercent(80);
		hqMsgImage = canvas.loadImage(hqMsgImage, "/sprites/60/HQMsg");

		setLoadPercent(84);
		trailImage = canvas.loadImage(trailImage, "/sprites/60/trail");

		setLoadPercent(88);
		climbingImage = canvas.loadImage(climbingImage, "/sprites/60/soldier3");

		setLoadPercent(92);
		crosshairImage = canvas.loadImage(crosshairImage, "/sprites/60/crosshairs");

		setLoadPercent(96);
		ordersImage = canvas.loadImage(ordersImage, "/sprites/60/orders");

		setLoadPercent(98);
		targetImage = canvas.loadImage(targetImage, "/sprites/60/target");

		setLoadPercent(100);
		setLoadPercent(100);
		System.out.println("EOF LoadGameGraphics()");
		
		GameCanvas.setLoadCheckpoint(51);
	}
	/**
	 * Libère les bitmaps du jeu
	 */
	public static final void destroyGameGraphics()
	{
		// Releases exactly the 17 bitmaps loadGameGraphics loads, so keep the two lists in step.
		System.out.println("DestroyGameGraphics()");
		vehicleImage = canvas.releaseImage(vehicleImage);
		sceneryImage1 = canvas.releaseImage(sceneryImage1);
		sceneryImage2 = canvas.releaseImage(sceneryImage2);
		enemyImage = canvas.releaseImage(enemyImage);
		soldierImage = canvas.releaseImage(soldierImage);
		explosionImage = canvas.releaseImage(explosionImage);
		weaponIcons = canvas.releaseImage(weaponIcons);	
		footerSprite = canvas.releaseImage(footerSprite);
		headerSprite = canvas.releaseImage(headerSprite);
		ordersImage = canvas.releaseImage(ordersImage);
		crosshairImage = canvas.releaseImage(crosshairImage);
		trailImage = canvas.releaseImage(trailImage);
		targetImage = canvas.releaseImage(targetImage);	
		climbingImage = canvas.releaseImage(climbingImage);
		hqMsgImage = canvas.releaseImage(hqMsgImage);
		systemMsgImage = canvas.releaseImage(systemMsgImage);
		headsImage = canvas.releaseImage(headsImage);
		System.out.println("EOF DestroyGameGraphics()");
	}
	public static final void loadGameText() 
	{
		// Parsing stops at 4000 bytes, and sections beyond that come out as empty strings.
		readBuffer = new byte[4000];
		if(menuSelection == -1) 
			menuSelection = 0;

		loadTextSections("/Text/" + Config.language + "/G.txt");

		if(soundEnabled == 0) 
		{
			String t = "" + menuTexts[2][2];
			menuTexts[2][2] = menuTexts[2][5];
			menuTexts[2][5] = t;
			menuTexts[1][0] = menuTexts[2][2];
		}
	}
	public static final void loadTextSections(String path) 
	{
		canvas.loadResource(path, readBuffer);
		// Eight sections are read in this order, 43 strings in all. The counts must match the
		// ']'-terminated lines of G.txt, or every later section shifts.
		menuTexts = new String[][] 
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
			                     for(int section = 0; section < menuTexts.length; section++)
			                     {
			                    	 pos = parseTextBlock(pos, menuTexts[section], 0);
			                     }
			                     // The buffer is dropped after parsing, so each load allocates a
			                     // fresh one first.
			                     readBuffer = null;
			                     if(Config.variant == 0) 
			                     {
			                    	 // With Config.variant 0, entry [1][3] shows the text of
			                    	 // [1][4].
			                    	 menuTexts[1][3] = menuTexts[1][4];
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
				if(pos >= readBuffer.length) 
					break;
				// ']' (93) ends a line and is consumed.
				if(readBuffer[pos] == 93) 
				{
					pos++;
					break;
				}
				// Without keepNewlines, a newline ends a non-empty line and is skipped while the
				// line is still empty, so blank lines do not count. CR (13) is always dropped.
				if(readBuffer[pos] == 10 && keepNewlines == 0)
				{
					pos++;
					if(lines[i].length() != 0)
						break;
				}
				else if(readBuffer[pos] != 13)
					lines[i] = lines[i] + (char)readBuffer[pos++];
				else pos++;
			} 
			while(true);
		}
		return pos;
	}
	public static final void loadMessages(int level, int type) 
	{
		readBuffer = new byte[5000];

		if(menuSelection == -1) 
			menuSelection = 0;

		for(int pos = 0; pos < readBuffer.length; pos++) 
			readBuffer[pos] = 0;

		// Only types 0, 1 and 3 read a file.
		if(type == 1) 
			canvas.loadResource("/Text/" + Config.language + "/M" + level + ".txt", readBuffer);

		if(type == 3) 
			canvas.loadResource("/Text/" + Config.language + "/C.txt", readBuffer);

		if(type == 0) 
			canvas.loadResource("/Text/" + Config.language + "/H.txt", readBuffer);

		setLoadPercent(70);

		dialogStrings = new String[35];
		// keepNewlines = 1 keeps line breaks inside each of the 35 strings, so only ']' separates
		// them.
		parseTextBlock(0, dialogStrings, 1);
		readBuffer = null;
		if(type == 1) 
		{
			// Retire les trois premiers caractères de chaque ligne
			for(int line = 0; line < dialogStrings.length; line++) 
			{
				// Lines shorter than three characters end up empty.
				int charIndex = 0;
				String trimmed = "";
				do 
				{
					if(charIndex >= dialogStrings[line].length()) 
						break;
					if(charIndex != 0 && charIndex != 1 && charIndex != 2) 
						trimmed += dialogStrings[line].charAt(charIndex);
					charIndex++;
				} 
				while(true);
				dialogStrings[line] = trimmed;
			}

		}
		if(type == 3) 
		{
			dialogStrings[0] += "\n- VERSION 1.0.0 -";
			dialogStrings[0] += "\n\nSUPPORT@STUDIO.EXAMPLE";
		}

	}
	public static final void switchToExitState() 
	{
		// exitState 1 keeps the current screen instead of clearing it.
		if(exitState != 1) 
			canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);

		nextState = exitState;
		canvas.stateChangeRequested = 1;
	}

	/**
	 * Positions are fixed point with 8 fractional bits, and the box test uses whole units. It
	 * checks a's four corners against b's 8-by-8 box in order, and the first corner that overlaps
	 * decides which way b is pushed. Each push is 1024 or 512, which is 4 or 2 whole units. It
	 * returns 1 on any corner overlap, even if no branch moves b, and 0 otherwise.
	 */
	public static final int resolveOverlap(ActorState a, ActorState b) {
		int ax = a.x >> 8;
		int ay = a.y >> 8;
		int bx = b.x >> 8;
		int by = b.y >> 8;
		if (ax >= bx && ax <= bx + 8 && ay >= by && ay <= by + 8) {
			if (a.x < a.prevX && a.y == a.prevY)
				b.y += directionOffsets[13];
			else if (a.x == a.prevX && a.y < a.prevY)
				b.x += directionOffsets[6];
			else if (a.x >= a.prevX && a.y <= a.prevY)
				b.x += directionOffsets[6];
			else if (a.x <= a.prevX && a.y >= a.prevY)
				b.y += directionOffsets[7];
			else if (a.x <= a.prevX && a.y <= a.prevY)
				b.y += directionOffsets[7];
			return 1;
		}
		if (ax + 8 >= bx && ax + 8 <= bx + 8 && ay >= by && ay <= by + 8) {
			if (a.x > a.prevX && a.y == a.prevY)
				b.y += directionOffsets[13];
			else if (a.x == a.prevX && a.y < a.prevY)
				b.x += directionOffsets[2];
			else if (a.x <= a.prevX && a.y <= a.prevY)
				b.x += directionOffsets[2];
			else if (a.x >= a.prevX && a.y >= a.prevY)
				b.y += directionOffsets[3];
			else if (a.x >= a.prevX && a.y <= a.prevY)
				b.y += directionOffsets[3];
			return 1;
		}
		if (ax >= bx && ax <= bx + 8 && ay + 8 >= by && ay + 8 <= by + 8) {
			if (a.x < a.prevX && a.y == a.prevY)
				b.y += directionOffsets[5];
			else if (a.x == a.prevX && a.y > a.prevY)
				b.x += directionOffsets[8];
			else if (a.x <= a.prevX && a.y <= a.prevY)
				b.y += directionOffsets[9];
			else if (a.x >= a.prevX && a.y >= a.prevY)
				b.x += directionOffsets[8];
			else if (a.x <= a.prevX && a.y >= a.prevY)
				b.y += directionOffsets[9];
			return 1;
		}
		if (ax + 8 >= bx && ax + 8 <= bx + 8 && ay + 8 >= by && ay + 8 <= by + 8) {
			if (a.x > a.prevX && a.y == a.prevY)
				b.y += directionOffsets[5];
			else if (a.x == a.prevX && a.y > a.prevY)
				b.x += directionOffsets[0];
			else if (a.x <= a.prevX && a.y >= a.prevY)
				b.x += directionOffsets[0];
			else if (a.x >= a.prevX && a.y <= a.prevY)
				b.y += directionOffsets[1];
			else if (a.x >= a.prevX && a.y >= a.prevY)
				b.y += directionOffsets[1];
			return 1;
		}
		return 0;
	}

	public static final void loadEnemyData() {
		System.out.println("LoadEnemyData_Setup_Players()");
		readBuffer = new byte[2000];
		for (int pos = 0; pos < readBuffer.length; pos++) {
			readBuffer[pos] = 0;
		}
		int dataLength;
		dataLength = canvas.loadResource("/Map/" + 60 + "/" + ("Level_" + (missionIndex + 1) + ".C4M" + ".enemydata"),
				readBuffer);
		int headerCount;
		if ((headerCount = readBuffer[0]) < 0)
			headerCount += 256;
		System.out.println("1:maxEnemies = " + headerCount);
		enemyData = new byte[dataLength - 1];
		// Drops header byte 0 and copies the dataLength - 1 record bytes after it.
		for (int pos = 1; pos < enemyData.length + 1; pos++) {
			enemyData[pos - 1] = readBuffer[pos];
		}
		readBuffer = null;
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
		aimResult = 0;
		attackPending = 0;
		attackMode = 0;
		partnerOrder = 40;
		partnerArrived = 0;
		actors = new ActorState[actorCount];
		for (int player = 0; player < 2; player++) {
			actors[player] = new ActorState();
			actors[player].x = -128;
			actors[player].y = -128;
			actors[player].facing = 2;
			actors[player].walkStep = 0;
			actors[player].lifeState = 1;
			actors[player].targetIndex = -1;
			actors[player].burstShots = 3;
			actors[player].hasItem[3] = 0;
			actors[player].hasItem[1] = 1;
			actors[player].hasItem[0] = 1;
			actors[player].hasItem[2] = 1;
			actors[player].hasItem[7] = 1;
			actors[player].hasItem[6] = 0;
			actors[player].hasItem[4] = 0;
			actors[player].hasItem[5] = 0;
			actors[player].itemCount[0] = 1;
			actors[player].itemCount[7] = 1;
			actors[player].itemCount[5] = 0;
			actors[player].itemCount[4] = 0;
			actors[player].itemCount[6] = 0;
			actors[player].itemCount[3] = 0;
			// itemCount[2] is 50 times (missionIndex + 1) for missions 0..4. Other mission indexes
			// keep the default of 0.
			if (missionIndex == 0)
				actors[player].itemCount[2] = 50;
			if (missionIndex == 1) {
				actors[player].itemCount[2] = 100;
				if (player == 0) {
					actors[player].hasItem[3] = 1;
					actors[player].itemCount[3] = 2;
				}
				actors[player].hasItem[4] = 1;
				actors[player].itemCount[4] = 2;
			}
			if (missionIndex == 2) {
				actors[player].itemCount[2] = 150;
				if (player == 0) {
					actors[player].hasItem[3] = 1;
					actors[player].itemCount[3] = 4;
				}
				actors[player].hasItem[5] = 1;
				actors[player].itemCount[5] = 1;
				actors[player].hasItem[6] = 5;
				actors[player].itemCount[6] = 5;
				actors[player].hasItem[4] = 1;
				actors[player].itemCount[4] = 4;
			}
			if (missionIndex == 3) {
				actors[player].itemCount[2] = 200;
				if (player == 0) {
					actors[player].hasItem[3] = 1;
					actors[player].itemCount[3] = 6;
				}
				actors[player].itemCount[5] = 2;
				actors[player].hasItem[5] = 1;
				actors[player].hasItem[6] = 1;
				actors[player].itemCount[6] = 1;
				actors[player].hasItem[4] = 1;
				actors[player].itemCount[4] = 6;
			}
			if (missionIndex == 4) {
				actors[player].itemCount[2] = 250;
				if (player == 0) {
					actors[player].hasItem[3] = 1;
					actors[player].itemCount[3] = 8;
				}
				actors[player].itemCount[5] = 2;
				actors[player].hasItem[5] = 1;
				actors[player].hasItem[4] = 1;
				actors[player].itemCount[4] = 8;
			}
			actors[player].itemCount[1] = 10;
			actors[player].healthLeft = 10;
		}

		actors[0].selectedItem = 1;
		actors[1].selectedItem = 1;
		for (int enemy = 2; enemy < actorCount; enemy++) {
			actors[enemy] = new ActorState();
			actors[enemy].x = -128;
			actors[enemy].y = -128;
			actors[enemy].walkStep = 0;
			actors[enemy].lifeState = -DEATH_FRAMES;
			actors[enemy].targetIndex = -1;
			actors[enemy].selectedItem = 1;
			actors[enemy].hasItem[1] = 1;
			actors[enemy].patrolBackward = 0;
			actors[enemy].turnDelay = 0;
			actors[enemy].burstShots = 3;
			actors[enemy].alertTicks = 0;
		}

		int recordState = 0;
		int actorSlot = 2;
		int gridField = 0;
		int gridRow = 0;
		byte gridRows = 0;
		// Fill the enemy slots from the records; the first waypoint also gives the start position
		for (int pos = 0; pos < enemyData.length; pos++) {
			if (recordState == 0) {
				actors[actorSlot].selectedItem = 1;
				recordState++;
			} else if (recordState == 1) {
				actors[actorSlot].lifeState = enemyData[pos];
				recordState++;
			} else if (recordState == 2) {
				actors[actorSlot].healthLeft = enemyData[pos];
				recordState++;
			} else if (recordState == 3) {
				recordState++;
			} else if (recordState == 4) {
				actors[actorSlot].enemyKind = enemyData[pos];
				recordState++;
			} else if (recordState == 5) {
				actors[actorSlot].chasesTarget = enemyData[pos];
				recordState++;
			} else if (recordState == 6) {
				gridRows = enemyData[pos];
				actors[actorSlot].waypoints = new byte[gridRows][3];
				gridRow = 0;
				gridField = 0;
				recordState++;
			} else if (recordState == 7) {
				if (gridField == 0) {
					actors[actorSlot].waypoints[gridRow][gridField] = enemyData[pos];
					if (gridRow == 0)
						actors[actorSlot].x = 4096 + (enemyData[pos] * 32 << 8);
				}
				if (gridField == 1) {
					actors[actorSlot].waypoints[gridRow][gridField] = enemyData[pos];
					if (gridRow == 0)
						actors[actorSlot].y = 2048 + (enemyData[pos] * 16 << 8);
				}
				if (gridField == 2) {
					actors[actorSlot].waypoints[gridRow][gridField] = enemyData[pos];
					// Runs on the third byte of waypoint 0, after x and y have been set
					// from bytes 0 and 1.
					if (gridRow == 0)
						actors[actorSlot].room = findRoomIndex(actors[actorSlot].x >> 8,
								actors[actorSlot].y >> 8);
				}
				if (++gridField == 3) {
					gridRow++;
					gridField = 0;
				}
				if (gridRow == gridRows)
					recordState++;
			} else if (recordState == 8) {
				actors[actorSlot].patrolMode = enemyData[pos];
				actors[actorSlot].patrolBackward = 0;
				recordState++;
			} else if (recordState == 9) {
				actors[actorSlot].facing = decrementToZero(enemyData[pos]);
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
		readBuffer = new byte[2500];
		for (int pos = 0; pos < readBuffer.length; pos++) {
			readBuffer[pos] = 0;
		}
		canvas.loadResource("/Map/" + 60 + "/" + ("Level_" + (missionIndex + 1) + ".C4M" + ".objectdata"),
				readBuffer);
		int objectCount;
		if ((objectCount = readBuffer[0]) < 0)
			objectCount += 256;
		// objectCount is an unsigned byte of at most 255. That gives at most 2295 data bytes plus
		// the header, which fits the 2500-byte buffer.
		objectData = new byte[objectCount * 9];
		for (int pos = 1; pos < objectData.length + 1; pos++) {
			objectData[pos - 1] = readBuffer[pos];
		}
		readBuffer = null;
		int triggerCount = 0;
		// This count is copied into vehicleCount below.
		int numberOfVehicles = 0;
		hasVehicles = 0;
		// Each object record is nine bytes: type, subtype, x (2 bytes), y (2 bytes) and three more
		for (int offset = 0; offset < objectData.length; offset += 9) {
			byte type = objectData[offset + 0];
			byte subtype = objectData[offset + 1];
			if (type == 1 && (subtype == 22 || subtype == 23 || subtype == 24 || subtype == 25 || subtype == 26)) {
				triggerCount++;
			}
			if (type == 3 && subtype == 2) {
				numberOfVehicles++;
				// Acts as a flag: it is 1 when at least one type 3 / subtype 2 object exists.
				hasVehicles = 1;
			}
		}

		System.out.println("numberOfVehicles = " + numberOfVehicles);
		triggerTable = new int[6 * triggerCount];
		vehicleCount = numberOfVehicles;
		vehicleTable = new int[vehicleCount][6];
		for (int vehicle = 0; vehicle < vehicleCount; vehicle++) {
			for (int field = 0; field < 6; field++) {
				vehicleTable[vehicle][field] = 0;
			}

		}

		int trigger = 0;
		int vehicle = 0;
		for (int offset = 0; offset < objectData.length; offset += 9) {
			byte type = objectData[offset + 0];
			byte subtype = objectData[offset + 1];
			int x = combineBytes(objectData[offset + 2], objectData[offset + 3]);
			int y = combineBytes(objectData[offset + 4], objectData[offset + 5]);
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
				vehicleTable[vehicle][0] = x;
				vehicleTable[vehicle][1] = y;
				vehicleTable[vehicle][2] = 1;
				vehicleTable[vehicle][3] = offset;
				vehicleTable[vehicle][4] = 2;
				vehicleTable[vehicle][5] = vehicle;
				vehicle++;
			}
		}

		// One row per object, plus actorCount and maxObjects. With 20 objects, 5 actors and 64
		// extra slots this gives 89 rows. Because the size depends on actorCount, loadEnemyData
		// must run first.
		drawQueue = new int[objectData.length / 9 + actorCount + maxObjects][3];
		System.out.println("EOF LoadObjectData()");
	}

	public static final void loadMapCollisionData() {
		System.out.println("LoadMapCollisionData()");
		readBuffer = new byte[10000];
		for (int pos = 0; pos < readBuffer.length; pos++) {
			readBuffer[pos] = 0;
		}
		// File layout: byte 1 bgTileCount, bytes 2 and 3 width and height (unsigned); then
		// width*height levelData bytes and width*height tileData bytes, row-major; then a block
		// count with 6 bytes per block, and a room count with 4 bytes per room. The whole
		// file must fit in 10000 bytes.
		canvas.loadResource("/Map/" + 60 + "/" + ("Level_" + (missionIndex + 1) + ".C4M"), readBuffer);
		int value;
		if ((value = readBuffer[1]) < 0) {
			value += 256;
			bgTileCount = value;
		} else {
			bgTileCount = value;
		}
		if ((value = readBuffer[2]) < 0) {
			value += 256;
			mapWidth = value;
		} else {
			mapWidth = value;
		}
		if ((value = readBuffer[3]) < 0) {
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
			levelData[row][col] = readBuffer[pos];
			col++;
			if (col == mapWidth) {
				col = 0;
				row++;
			}
		}

		col = 0;
		row = 0;
		for (int pos = 4 + mapWidth * mapHeight; pos < 4 + mapWidth * mapHeight + mapWidth * mapHeight; pos++) {
			tileData[row][col] = readBuffer[pos];
			col++;
			if (col == mapWidth) {
				col = 0;
				row++;
			}
		}

		int numberOfBlocks;
		if ((numberOfBlocks = readBuffer[4 + mapWidth * mapHeight + mapWidth * mapHeight]) < 0)
			numberOfBlocks += 256;
		int blockStart = 4 + mapWidth * mapHeight + mapWidth * mapHeight + 1;
		int blockEnd = blockStart + numberOfBlocks * 6;
		blockData = new byte[numberOfBlocks * 6];
		int index = 0;
		for (int pos = blockStart; pos < blockEnd; pos++) {
			blockData[index] = readBuffer[pos];
			index++;
		}

		// Unlike the other counts, this one is read signed, so it must stay within 0..127.
		byte numberOfRooms = readBuffer[blockEnd];
		int roomStart = blockEnd + 1;
		int roomEnd = roomStart + numberOfRooms * 4;
		roomBounds = new byte[numberOfRooms * 4];
		index = 0;
		for (int pos = roomStart; pos < roomEnd; pos++) {
			roomBounds[index] = readBuffer[pos];
			index++;
		}

		readBuffer = null;
		System.out.println("EOF LoadMapCollisionData");
	}

	public static final void computeHeightMap() {
		// Recomputes heightMap for the window starting at column mapTileX and row mapTileY,
		// sized viewWidth/32 by viewHeight/16 tiles. The window must lie inside tileData and
		// levelData; after loadMapCollisionData the window is the whole map, so both offsets must
		// be 0.
		int startCol = mapTileX;
		int startRow = mapTileY;
		int endCol = mapTileX + viewWidth / 32;
		int endRow = mapTileY + viewHeight / 16;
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
					if (falling) {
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

    public static final void loadFlagData()
    {
        System.out.println("LoadFlagData");
        int i = 0;
        
        // The whole flag file must fit in this 1000-byte buffer.
        final int MAX_FILE_SIZE = 1000;
        readBuffer = new byte[MAX_FILE_SIZE];

        for (i = 0; i < readBuffer.length; i++)
            readBuffer[i] = 0;
        
        int fileSize = canvas.loadResource("/Map/60/Level_" + (missionIndex + 1) + ".C4M.flagdata", readBuffer);

        System.out.println("LoadFlagData::length = " + fileSize);

        int flagCount = readBuffer[0];
        // Java bytes are signed, so a count above 127 reads back negative. Adding 256 restores the
        // 0..255 range, for example -56 becomes 200.
        if(flagCount<0){
            flagCount += 256;
        }
        System.out.println("Number of Flags are "+flagCount);
        
        int j = 1;
        i = 0;

        eventData = new byte[fileSize - 1];

        // Copies bytes 1..fileSize - 1, the records after the leading count byte.
        for (; j < fileSize; j++) {
            eventData[i] = readBuffer[j];
            i++;
        }

        readBuffer = null;
        // Sized from the count byte, so the file must hold no more records than flagCount, or the
        // pair writes run past the end.
        flagTable = new int[flagCount * 2];

        // each record holds its type and start offset; its length depends on the type
        for (i = 0, j = 0; j < eventData.length; j++) {
            flagTable[i] = eventData[j];
            flagTable[i + 1] = j;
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

        GameCanvas.setLoadCheckpoint(20);
        System.out.println("CreateMissionBGTILES() missionLevel = " + (missionIndex + 1));
        bgTiles = new Bitmap[bgTileCount];
        bgTileset = null;

        bgTileset = canvas.loadImage(bgTileset, "/Map/60/60tileset");

        // Tile i is cut from the strip at y = i*16, so the tileset must be at least
        // bgTileCount*16 pixels tall.
        for (i = 0; i < bgTileCount; i++) {
            bgTiles[i] = canvas.createImage(bgTiles[i], 32, 16);
            canvas.drawImage(bgTileset, bgTiles[i], 0, i * 16, 32, 16, 0, 0);
        }

        // Only the cut tiles are kept. The source tileset is released once slicing is done.
        bgTileset = canvas.releaseImage(bgTileset);
        System.out.println("EOF CreateMissionBGTILES()");
        GameCanvas.setLoadCheckpoint(21);
    }
    
    public static final void destroyMissionBgTiles() {
        int i = 0;
        System.out.println("DestroyMissionBGTILES()");

        for (i = 0; i < bgTileCount; i++) {
            bgTiles[i] = canvas.releaseImage( bgTiles[i] );
        }

        bgTiles = null;
        System.out.println("EOF DestroyMissionBGTILES()");
    }
    
    /**
     * Stores the load percentage and redraws at once, so progress shows during the long load.
     */
    public static final void setLoadPercent(int percent) {
        loadPercent = percent;
        canvas.refreshScreen();
    }
    
    public static final void initGame() {
        System.out.println("InitGame()");
        // -3 holds during loading. State 2 is set only after all data is loaded.
        nextState = -3;
        setLoadPercent(5);
        canvas.clearCaches();
        GameCanvas.setLoadCheckpoint(10);
        // The tiles from the previous mission are released before the new map loads. This relies
        // on bgTileCount still holding the count that was used when they were created.
        destroyMissionBgTiles();
        GameCanvas.setLoadCheckpoint(3);
        loadMapCollisionData();
        setLoadPercent(10);
        GameCanvas.setLoadCheckpoint(4);
        createMissionBgTiles();
        loadEnemyData();
        setLoadPercent(30);
        GameCanvas.setLoadCheckpoint(5);
        loadObjectData();
        GameCanvas.setLoadCheckpoint(6);
        loadFlagData();
        setLoadPercent(20);
        GameCanvas.setLoadCheckpoint(7);
        currentRoom = 0;
        setRoomDimensions(currentRoom);
        setLoadPercent(45);
        computeHeightMap();
        alarmCounter = 0;
        setLoadPercent(60);
        resetMissionState();
        setLoadPercent(90);
        lookAheadX = lookAheadY = 0;
        
        // The camera takes pixel coordinates, so the fixed-point position is shifted down by 8.
        canvas.scrollTo(actors[playerIndex].x >> 8, actors[playerIndex].y >> 8, 1);
        setLoadPercent(100);
        nextState = 2;
        // Clears key 18 so a press made during loading is not acted on.
        GameCanvas.keyStates[18] = 0;
        GameCanvas.setLoadCheckpoint(8);
        dialogDuration = 0;
        playerIndex = 0;
        objectiveRequested = 0;
        objective1Done = 0;
        objective2Done = 0;
        objective3Done = 0;
        objective4Done = 0;
        objective5Done = 0;
        // A missionIndex outside 0..4 leaves objectiveCount at its earlier value.
        if (missionIndex == 0) {
            objectiveCount = 3;
        }
        if (missionIndex == 1) {
            objectiveCount = 2;
        }
        if (missionIndex == 2) {
            objectiveCount = 5;
        }
        if (missionIndex == 3) {
            objectiveCount = 1;
        }
        if (missionIndex == 4) {
            objectiveCount = 3;
        }
        firstActorDeaths = 0;
        secondActorDeaths = 0;
        c4MadeHole = 0;
        vehicleCountdown = 7;
        objectiveCountdown = 7;
        // At debug level 1 the mission starts in its last room, with both actors placed from the
        // table.
        if (Debug.level == 1) {
            alarmCounter = 0;
            if (missionIndex == 0) {
                // Five ints per room: actor 0 x and y, actor 1 x and y, then the value stored in
                // facing for both. currentRoom*5 picks the row.
                int spawnData[] = {16, 216, 48, 232, 7, 536, 52, 528, 48, 1, 672, 96, 656, 96, 1, 32, 352, 16, 352, 0, 320, 384, 304, 384, 1, 160, 560, 144, 560, 0, 800, 320, 816, 320, 4, 64, 784, 48, 784, 2, 640, 576, 624, 576, 1, 64, 1168, 48, 1168, 1};
                // debugRoomNumber counts rooms from 1, and the debug start is the last room.
                // For mission 0 that is room 4, entries 20..24: 320, 384, 304, 384, 1.
                debugRoomNumber = 5;
                currentRoom = debugRoomNumber - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                // Positions are fixed point with 8 fractional bits. 320<<8 = 81920, and >>8 turns
                // the value back into pixels.
                actors[0].x = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].y = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].facing = spawnData[currentRoom * 5 + 4];
                actors[0].room = currentRoom;
                // Each position set also copies x and y into prevX and prevY, so both pairs
                // start equal.
                actors[0].prevX = actors[0].x;
                actors[0].prevY = actors[0].y;
                actors[1].x = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].y = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].facing = spawnData[currentRoom * 5 + 4];
                actors[1].room = currentRoom;
                actors[1].prevX = actors[1].x;
                actors[1].prevY = actors[1].y;
            } else if (missionIndex == 1) {
                int spawnData[] = {48, 88, 80, 72, 1, 864, 416, 848, 416, 0, 448, 192, 432, 192, 1, 64, 256, 48, 256, 1, 64, 496, 48, 496, 1, 768, 400, 784, 400, 3, 416, 400, 400, 400, 1, 32, 672, 16, 672, 1, 608, 592, 592, 592, 1, 800, 304, 816, 304, 3, 928, 320, 944, 320, 4, 800, 1008, 784, 1008, 1, 352, 864, 336, 864, 1, 96, 1088, 80, 1088, 1,
                                      96, 1888, 112, 1888, 1, 736, 800, 752, 800, 4, 712, 980, 720, 976, 3, 704, 1312, 688, 1312, 0, 640, 1200, 656, 1200, 4, 960, 208, 976, 208, 4, 928, 1456, 912, 1456, 7, 320, 1472, 336, 1472, 4, 480, 1760, 464, 1760, 0, 352, 1696, 368, 1696, 4};
                debugRoomNumber = 13;
                currentRoom = debugRoomNumber - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                actors[0].x = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].y = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].facing = spawnData[currentRoom * 5 + 4];
                actors[0].room = currentRoom;
                actors[0].prevX = actors[0].x;
                actors[0].prevY = actors[0].y;
                actors[1].x = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].y = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].facing = spawnData[currentRoom * 5 + 4];
                actors[1].room = currentRoom;
                actors[1].prevX = actors[1].x;
                actors[1].prevY = actors[1].y;
            } else if (missionIndex == 2) {
                int spawnData[] = {176, 152, 208, 136, 5, 416, 96, 400, 96, 0, 0, 0, 0, 0, 0, 992, 96, 1008, 96, 4, 96, 304, 80, 304, 1, 480, 272, 464, 272, 0, 896, 976, 912, 979, 5, 192, 512, 208, 512, 3, 672, 768, 656, 768, 0, 512, 464, 496, 464, 1, 960, 224, 976, 224, 4, 960, 320, 976, 320, 4, 32, 1040, 16, 1040, 0, 448, 1232, 432, 1232, 0, 576, 1232, 592, 1232, 5, 864, 656, 848, 656, 1, 876, 1054, 880, 1056, 5};
                debugRoomNumber = 8;
                currentRoom = debugRoomNumber - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                actors[0].x = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].y = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].facing = spawnData[currentRoom * 5 + 4];
                actors[0].room = currentRoom;
                actors[0].prevX = actors[0].x;
                actors[0].prevY = actors[0].y;
                actors[1].x = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].y = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].facing = spawnData[currentRoom * 5 + 4];
                actors[1].room = currentRoom;
                actors[1].prevX = actors[1].x;
                actors[1].prevY = actors[1].y;
            } else if (missionIndex == 3) {
                int spawnData[] = {48, 264, 16, 248, 7, 728, 244, 720, 240, 1, 32, 368, 16, 368, 0, 224, 400, 240, 400, 5, 652, 590, 656, 592, 1, 64, 800, 48, 800, 7, 704, 96, 688, 96, 0, 576, 992, 560, 992, 0, 512, 912, 528, 912, 4, 32, 1296, 16, 1296, 0, 64, 928, 48, 928, 0, 576, 1104, 560, 1104, 1, 992, 1376, 1008, 1376, 3, 64, 1392, 48, 1392, 1, 448, 1408, 432, 1408, 1, 512, 1312, 496, 1312, 0, 544, 1712, 560, 1712, 3, 64, 1888, 48, 1888, 0, 544, 1824, 528, 1824, 1, 384, 2000, 400, 2000, 3, 800, 1472, 784, 1472, 1, 0, 0, 0, 0, 0, 768, 1712, 752, 1712, 1, 704, 1872, 688, 1872, 1, 960, 1856, 976, 1856, 3, 928, 1968, 944, 1968, 4, 544, 1936, 528, 1936, 0};
                debugRoomNumber = 13;
                currentRoom = debugRoomNumber - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                actors[0].x = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].y = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].facing = spawnData[currentRoom * 5 + 4];
                actors[0].room = currentRoom;
                actors[0].prevX = actors[0].x;
                actors[0].prevY = actors[0].y;
                actors[1].x = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].y = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].facing = spawnData[currentRoom * 5 + 4];
                actors[1].room = currentRoom;
                actors[1].prevX = actors[1].x;
                actors[1].prevY = actors[1].y;
            } else if (missionIndex == 4) {
                int spawnData[] = {272, 1272, 368, 1272, 6, 896, 240, 880, 240, 1, 0, 0, 0, 0, 0, 736, 1808, 720, 1808, 1, 112, 1296, 112, 1312, 6, 248, 80, 240, 80, 0, 560, 1304, 560, 1312, 6, 192, 1808, 176, 1808, 0, 768, 976, 752, 976, 0, 736, 704, 720, 704, 1, 800, 528, 816, 528, 4, 880, 660, 880, 656, 1, 704, 416, 720, 416, 3, 832, 832, 848, 832, 4, 576, 1584, 560, 1584, 1, 576, 1808, 592, 1808, 3, 800, 1248, 784, 1248, 7, 64, 1456, 48, 1456, 0, 800, 1456, 816, 1456, 4, 64, 1968, 48, 1968, 1, 960, 1984, 976, 1984, 4, 0, 0, 0, 0, 0};
                debugRoomNumber = 7;
                currentRoom = debugRoomNumber - 1;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                actors[0].x = spawnData[currentRoom * 5 + 0] << 8;
                actors[0].y = spawnData[currentRoom * 5 + 1] << 8;
                actors[0].facing = spawnData[currentRoom * 5 + 4];
                actors[0].room = currentRoom;
                actors[0].prevX = actors[0].x;
                actors[0].prevY = actors[0].y;
                actors[1].x = spawnData[currentRoom * 5 + 2] << 8;
                actors[1].y = spawnData[currentRoom * 5 + 3] << 8;
                actors[1].facing = spawnData[currentRoom * 5 + 4];
                actors[1].room = currentRoom;
                actors[1].prevX = actors[1].x;
                actors[1].prevY = actors[1].y;
            }
        }
        dialogOpen = 0;
        dialogDuration = 0;
        dialogDelay = 0;
        GameCanvas.setLoadCheckpoint(9);
        initGameData();
        // Read after initGameData and after any debug placement, so the saved start follows actor
        // 0's final position.
        savedPlayerX = actors[0].x;
        savedPlayerY = actors[0].y;
        savedPlayerDirection = actors[0].facing;
        GameCanvas.setLoadCheckpoint(10);
    }
    public static final void setRoomDimensions(int roomIndex) {
        System.out.println("setNewMapDimensionsForRoom:" + roomIndex + ":");
        // roomBounds holds 4 signed bytes per room: x, y, width and height in tiles. Each field
        // must stay within 0..127 to read back positive.
        mapTileX = roomBounds[roomIndex * 4];
        mapTileY = roomBounds[roomIndex * 4 + 1];
        roomColumns = roomBounds[roomIndex * 4 + 2];
        roomRows = roomBounds[roomIndex * 4 + 3];
        // Tiles are 32x16 pixels, so <<5 multiplies by 32 and <<4 by 16. A room 8 tiles wide and
        // 12 high gives 256x192 pixels.
        viewWidth = roomColumns << 5;
        viewHeight = roomRows << 4;
        // roomSmallerThanScreen becomes 1 when the room is narrower or shorter than the screen on
        // either axis.
        roomSmallerThanScreen = 0;
        if (viewWidth < GameCanvas.screenWidth)
        {
            roomSmallerThanScreen = 1;
        }

        if (viewHeight < GameCanvas.screenHeight)
        {
            roomSmallerThanScreen = 1;
        }
        canvas.setViewport(mapTileX << 5, mapTileY << 4, (mapTileX << 5) + viewWidth, (mapTileY << 4) + viewHeight);
        System.out.println("EOF setNewMapDimensionsForRoom:" + roomIndex + ":");
    }
    public static final void resetMissionState() {
        spawnStartActors();

        aimX = actors[0].x;
        aimY = actors[0].y;
        
        if (missionIndex == 0) {
            firstTriggerHit = 0;
            secondTriggerHit = 0;
        }
        
        if (missionIndex == 2) {
            firstObjectiveBlown = 0;
            objectivesDone = 0;
            enemiesCleared = 0;
        }
    }
    
    public static final void setActorPosition(int index, int x, int y, int dir) {
        actors[index].x = x;
        actors[index].y = y;
        actors[index].facing = dir;
        actors[index].prevX = actors[index].x;
        actors[index].prevY = actors[index].y;
    }
    public static final void unloadAssets() {
        canvas.releaseAll();
        fontImage = canvas.releaseImage(fontImage);
        accentSheet = canvas.releaseImage(accentSheet);
        destroyGameGraphics();
        GameCanvas.setLoadCheckpoint(5);
    }
    //state engine renderer
    public static final void renderState() {
        // The menu highlight resets whenever menuScreen changes. On the mission 0 main menu it
        // starts at entry 1.
        if(lastMenuScreen != menuScreen)
        {
            /* reset menu highlight when the state changes */
            selectedRow = 0;
            if(missionIndex == 0 && menuScreen == 0)
                selectedRow = 1;
        }
        lastMenuScreen = menuScreen;
        
        // Scrolling runs only for the main menu, options and quit confirmation screens.
        if (menuScreen == 0 || menuScreen == 3 || menuScreen == 4) {
            updateScrolling();
        }
        
        if (menuScreen == 0) {
            UpdateMainMenu();
        }
        
        if (menuScreen == 1) {
            UpdateMissionBriefing();
        }
        
        if (menuScreen == 2) {
            UpdateMissionDebriefing();
        }

        if (menuScreen == 3) {
            UpdateOptionsMenu();
        }
        if (menuScreen == 4) {
            UpdateQuitConfirm();
        }
        if (menuScreen == 6) {
            UpdateTaskHelp();
        }
        if (menuScreen == 8) {
            UpdateCreditsPage();
        }
        if (menuScreen == 7) {
            UpdateNewGameConfirm();
        }
        if (menuScreen == 9) {
            UpdateMissionSelect();
        }
        handleRowNavigation();
        GameCanvas.drawRect(0, 0, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, 0xFF008D00);
    }
    
    public static final int countLines(String text, int fullScreen) {
        int j = 0;
        int count = 0;

        for (j = 0; j < text.length(); j++) {
            char ch = text.charAt(j);
            
            if (ch == '\n') {
                count++;
            }
        }
        
        currentPage = 0;
        if (fullScreen == 1) {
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
        
        // pageLinesReady == 0 means the current page has to be split into lines again. It is
        // cleared on every page change, and callers must clear it when the text changes.
        if(pageLinesReady == 0) {
            pageLines = null;
            pageLines = new String[17];
            
            for(i = 0; i < 17; i++) {
                pageLines[i] = "";
            }
            
            for (j = 0; j < str.length(); j++) {
                char ch = str.charAt(j);
                
                if (ch == '\n') {
                    count++;
                }
                
                else {
                    // Text before the current page is skipped. Each character is appended to its
                    // line slot, and the slot index stays within 0..16.
                    if (count >= currentPage * 17) {
                        pageLines[count - (currentPage * 17)] = pageLines[count - (currentPage * 17)] + ch;
                    }
                }
                
                // Scanning stops once the line count passes the end of this page.
                if(count >= (currentPage + 1) * 17) {
                    j = str.length();
                }
            }
            pageLinesReady = 1;
        }
        
        // The arrows reflect the page before this frame's key handling, so a page change shows on
        // the next frame.
        if(currentPage > 0)
            canvas.drawImage(fontImage, 40, 10, 4, 6, 103, 17, 0);
        
        if(currentPage < pageCount - 1)
            canvas.drawImage(fontImage, GameCanvas.screenWidth - 40, 10, 4, 6, 108, 17, 0);
        // Left edge that centres a 156-pixel text column.
        count = (GameCanvas.screenWidth - 156) >> 1; int k;
        
        for(k = 0; k < pageLines.length; k++) {
            drawText(pageLines[k], count, 20 + (k * 10), 1);
        }
        
        if(GameCanvas.keyStates[22] != 0) {
            GameCanvas.keyStates[22] = 0;
            System.out.println("NEXT::draw_TEXT");
            currentPage++;
            // At the last page the index is clamped and pageLinesReady stays set, so the lines
            // are not rebuilt.
            if(currentPage >= pageCount) {
                currentPage = pageCount - 1;
            }
            else{
                pageLinesReady = 0;
            }
        }
        
        if(GameCanvas.keyStates[21] != 0 || GameCanvas.keyStates[16] != 0) {
            
            GameCanvas.keyStates[21] = 0;
            GameCanvas.keyStates[16] = 0;
            // Key 23 is also cleared on a backward step so it does not act in the same frame.
            GameCanvas.keyStates[23] = 0;
            
            currentPage--;
            // At page 0 the index is clamped and the cached lines are kept.
            if(currentPage < 0) {
                currentPage = 0;
            }
            else {
                pageLinesReady = 0;
            }
            System.out.println("PREV::draw_TEXT, currentPage = " + currentPage);
        }
    }
    
    public static final void drawMessage(int index, int unused1, int unused2, int x, int y) {
        int j = 0, count = 0;
        
        // Same paging as drawTextBox, with 8-line pages of dialogStrings[index] drawn at x, y.
        if(pageLinesReady == 0) {
            pageLines = null;
            pageLines = new String[8];
            
            for(j = 0; j < 8; j++) {
                pageLines[j] = "";
            }
            
            for (j = 0; j < dialogStrings[index].length(); j++) {
                char ch = dialogStrings[index].charAt(j);
                
                if (ch == '\n') {
                    count++;
                }
                else {
                    if (count >= currentPage * 8) {   
                        pageLines[count - (currentPage * 8)] = pageLines[count - (currentPage * 8)] + ch;
                    }
                }
                
                if(count >= (currentPage + 1) * 8) {
                    j = dialogStrings[index].length();
                }
            }
            
            pageLinesReady = 1;
        }
        
        if(currentPage > 0)
            canvas.drawImage(fontImage, x + 30, y + 10, 4, 6, 103, 17, 0);
        
        if(currentPage < pageCount - 1)
            canvas.drawImage(fontImage, GameCanvas.screenWidth - x - 30, y + 10, 4, 6, 108, 17, 0);
        
        for(j = 0; j < pageLines.length; j++) {
            drawText(pageLines[j], x, y + 20 + (j * 10), 1);
        }
        
        // Key 17 also advances a page here, as well as key 22.
        if(GameCanvas.keyStates[22] != 0 || GameCanvas.keyStates[17] != 0) {
            GameCanvas.keyStates[22] = 0;
            GameCanvas.keyStates[17] = 0;
            System.out.println("NEXT::draw_message_TEXT");
            currentPage++;
            if(currentPage >= pageCount) {
                currentPage = pageCount - 1;
            }
            else{
                pageLinesReady = 0;
            }
        }
        
        if(GameCanvas.keyStates[21] != 0 || GameCanvas.keyStates[16] != 0) {
            GameCanvas.keyStates[21] = 0;
            GameCanvas.keyStates[16] = 0;
            GameCanvas.keyStates[23] = 0;
            
            currentPage--;
            if(currentPage < 0) {
                currentPage = 0;
            }
            else {
                pageLinesReady = 0;
            }
            System.out.println("PREV::draw_message_TEXT, currentPage = " + currentPage);
        }
    }
   
   public static final void UpdateMissionBriefing() {
      // On first entry, load this mission's messages (missionIndex + 1) and count the lines of the
      // briefing page. nextState is -3 during the load.
      if (briefingReady == 0) {
         nextState = -3;
         setLoadPercent(40);
         loadMessages(missionIndex + 1, 1);
         setLoadPercent(100);
         nextState = 1;
         briefingReady = 1;
         countLines(dialogStrings[0], 1);
         pageLinesReady = 0;
      }
      drawTextBox(dialogStrings[0]);
      boolean startMission = false;
      // Keys 21 and 16 page back. Key 23 is cleared too, so a forward press in the same frame
      // cannot undo the step.
      if (GameCanvas.keyStates[21] != 0 || GameCanvas.keyStates[16] != 0) {
         currentPage--;
         // At page 0 the clamp keeps the current scroll; only a real page change resets
         // pageLinesReady.
         if (currentPage < 0) {
            currentPage = 0;
         } else {
            pageLinesReady = 0;
         }
         System.out.println("PREV::FE_Task_MISSION_BRIEFING, currentPage = " + currentPage);
         GameCanvas.keyStates[21] = 0;
         GameCanvas.keyStates[16] = 0;
         GameCanvas.keyStates[23] = 0;
      }
      if (GameCanvas.keyStates[23] != 0 || GameCanvas.keyStates[17] != 0) {
         GameCanvas.keyStates[23] = 0;
         GameCanvas.keyStates[17] = 0;
         System.out.println("NEXT::FE_Task_MISSION_BRIEFING");
         currentPage++;
         // Pressing forward on the last page starts the mission instead of paging further.
         if (currentPage >= pageCount) {
            currentPage = pageCount - 1;
            startMission = true;
         } else {
            pageLinesReady = 0;
         }
      }
      if (startMission) {
         GameCanvas.keyStates[23] = 0;
         GameCanvas.keyStates[17] = 0;
         // nextState is held at -3 while initGame runs. Clearing briefingReady makes the next
         // briefing reload its messages.
         nextState = -3;
         initGame();
         nextState = 2;
         briefingReady = 0;
      }
   }
   
   /*.. MISSION DEBRIEFING MENU ..*/
   public static final void UpdateMissionDebriefing() {
      if (briefingReady == 0) {
         briefingReady = 1;
         countLines(dialogStrings[24], 1);
         pageLinesReady = 0;
      }
      drawTextBox(dialogStrings[24]);
      boolean finished = false;
      if (GameCanvas.keyStates[21] != 0 || GameCanvas.keyStates[16] != 0) {
         currentPage--;
         if (currentPage < 0) {
            currentPage = 0;
         } else {
            pageLinesReady = 0;
         }
         System.out.println("PREV::FE_Task_MISSION_DEBRIEFING, currentPage = " + currentPage);
         GameCanvas.keyStates[21] = 0;
         GameCanvas.keyStates[16] = 0;
         GameCanvas.keyStates[23] = 0;
      }
      if (GameCanvas.keyStates[23] != 0 || GameCanvas.keyStates[17] != 0) {
         GameCanvas.keyStates[23] = 0;
         GameCanvas.keyStates[17] = 0;
         System.out.println("NEXT::FE_Task_MISSION_DE_BRIEFING");
         currentPage++;
         if (currentPage >= pageCount) {
            currentPage = pageCount - 1;
            finished = true;
         } else {
            pageLinesReady = 0;
         }
      }
      if (finished) {
         GameCanvas.keyStates[23] = 0;
         GameCanvas.keyStates[17] = 0;
         missionIndex++;
         // Missions run 0 to 4. Finishing the last one wraps back to 0, and the progress is saved
         // before the main menu.
         if (missionIndex > 4) {
            missionIndex = 0;
         }
         saveGame();
         nextState = 1;
         menuScreen = 0;
         briefingReady = 0;
      }
   }
   
   /*.. MAIN MENU ..*/
   public static final void UpdateMainMenu() {
      rowCount = 4;
      drawOptions(menuTexts[0], 1);
      if (GameCanvas.keyStates[23] != 0 || GameCanvas.keyStates[17] != 0) {
         GameCanvas.keyStates[23] = 0;
         GameCanvas.keyStates[17] = 0;
         if (selectedRow == 0) {
            // keep the current sound setting over the loaded one
            int sound = soundEnabled;
            loadGame();
            soundEnabled = sound;
            if (missionIndex > 0) {
               menuScreen = 1;
               nextState = 1;
               if (soundEnabled == 1) {
                  canvas.stopMusic();
               }
            }
         }
         if (selectedRow == 1) {
            // With no progress a new game starts directly. Otherwise screen 7 asks for
            // confirmation first.
            if (missionIndex == 0) {
               if (soundEnabled == 1) {
                  canvas.stopMusic();
               }
               menuScreen = 1;
               missionIndex = 0;
               saveGame();
            } else {
               menuScreen = 7;
               if (soundEnabled == 1) {
                  canvas.stopMusic();
               }
            }
         }
         if (selectedRow == 2) {
            menuScreen = 3;
         }
         if (selectedRow == 3) {
            menuScreen = 4;
         }
      }
   }
   
   /*.. NEW GAME CONFIRMATION ..*/
   public static final void UpdateNewGameConfirm() {
      rowCount = 2;
      // Centred for 6 px glyphs: on a 240 px screen a 10-character line starts at (240 - 60) / 2 =
      // 90.
      drawText(menuTexts[5][3], (GameCanvas.screenWidth - menuTexts[5][3].length() * 6) >> 1, GameCanvas.screenHeight - 50, 1);
      drawOptions(menuTexts[5], 0);
      if (GameCanvas.keyStates[23] != 0) {
         if (selectedRow == 0) {
            menuScreen = 0;
            if (soundEnabled == 1) {
               canvas.playMusic();
            }
         }
         if (selectedRow == 1) {
            if (soundEnabled == 1) {
               canvas.stopMusic();
            }
            menuScreen = 1;
            missionIndex = 0;
            saveGame();
         }
      }
      // Key 17 backs out to the main menu and resumes music.
      if (GameCanvas.keyStates[17] != 0) {
         menuScreen = 0;
         if (soundEnabled == 1) {
            canvas.playMusic();
         }
      }
   }
   
   /*.. OPTION MENU ..*/
   public static final void UpdateOptionsMenu() {
      // Mission select adds a row, so the back row is index 4 with it and 3 without.
      if (Config.missionSelect == 1) {
         rowCount = 5;
      }
      if (Config.missionSelect == 0) {
         rowCount = 4;
      }
      drawOptions(menuTexts[1], 0);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         if (selectedRow == 0) {
            // XOR flips soundEnabled between 0 and 1. The canvas copy must match it.
            soundEnabled ^= 1;
            canvas.soundOn = soundEnabled;
            if (soundEnabled == 1) {
               canvas.playMusic();
            } else {
               canvas.stopMusic();
            }
            // swap the sound on/off labels
            String s = "" + menuTexts[2][2];
            menuTexts[2][2] = menuTexts[2][5];
            menuTexts[2][5] = s;
            // The options row mirrors the in-game label so both menus show the same state.
            menuTexts[1][0] = menuTexts[2][2];
         }
         if (selectedRow == 1) {
            menuScreen = 6;
         }
         if (selectedRow == 2) {
            menuScreen = 8;
         }
         if (Config.missionSelect == 1) {
            if (selectedRow == 3) {
               menuScreen = 9;
               // Entries 0 to 4 are the missions and 5 is back. UpdateMissionSelect treats row 5 as
               // back and any other row as a mission index.
               missionList = new String[7];
               for (int i = 0; i < 5; i++) {
                  missionList[i] = menuTexts[3][i];
               }
               missionList[5] = menuTexts[3][5];
            }
            if (selectedRow == 4) {
               menuScreen = 0;
            }
         }
         if (Config.missionSelect == 0 && selectedRow == 3) {
            menuScreen = 0;
         }
      }
      if (GameCanvas.keyStates[17] != 0) {
         menuScreen = 0;
      }
   }
   
   /*.. IN-GAME MENU ..*/
   public static final void UpdateInGameMenu() {
      rowCount = 5;
      drawOptions(menuTexts[2], 0);
      if (GameCanvas.keyStates[23] != 0) {
         if (selectedRow == 0) {
            nextState = 2;
         }
         if (selectedRow == 1) {
            nextState = 9;
            summaryReady = 0;
         }
         if (selectedRow == 2) {
            // This toggle changes only the flag and the labels; music is not started or stopped
            // here.
            soundEnabled ^= 1;
            canvas.soundOn = soundEnabled;
            String s = "" + menuTexts[2][2];
            menuTexts[2][2] = menuTexts[2][5];
            menuTexts[2][5] = s;
            menuTexts[1][0] = menuTexts[2][2];
         }
         if (selectedRow == 3) {
            nextState = 6;
            helpReady = 0;
         }
         if (selectedRow == 4) {
            nextState = 5;
         }
         // Key 23 is cleared after any row is handled.
         GameCanvas.keyStates[23] = 0;
      }
   }
   
   /*.. ORDERS MENU ..*/
   public static final void UpdateOrdersMenu() {
      rowCount = 5;
      // The panel is 70 px tall and starts 29 px below the view.
      canvas.fillRect(0, GameCanvas.viewTop + 29, GameCanvas.screenWidth, 70, 0xFF000000);
      GameCanvas.drawLine(0, GameCanvas.viewTop + 29, GameCanvas.screenWidth, GameCanvas.viewTop + 29, 0xFF55775D);
      GameCanvas.drawLine(0, GameCanvas.viewTop + 29 + 70, GameCanvas.screenWidth, GameCanvas.viewTop + 29 + 70, 0xFF55775D);
      // The cursor cycles through three 9 px frames stacked from y = 1 in its image, so frame 2
      // reads from y = 19.
      animFrame++;
      if (animFrame == 3) {
         animFrame = 0;
      }
      // Rows sit 10 px apart from 10 px into the panel, so the cursor for row r is at 10 * (r +
      // 1).
      canvas.drawImage(highlightBarImage, 0, GameCanvas.viewTop + 29 + 10 * (selectedRow + 1), highlightBarImage.width, 9, 0, 1 + 9 * animFrame, 0);
      drawText(menuTexts[7][0], (GameCanvas.screenWidth - menuTexts[7][0].length() * 6) >> 1, GameCanvas.viewTop + 29 + 10, 1);
      drawText(menuTexts[7][1], (GameCanvas.screenWidth - menuTexts[7][1].length() * 6) >> 1, GameCanvas.viewTop + 29 + 20, 1);
      drawText(menuTexts[7][2], (GameCanvas.screenWidth - menuTexts[7][2].length() * 6) >> 1, GameCanvas.viewTop + 29 + 30, 1);
      drawText(menuTexts[7][3], (GameCanvas.screenWidth - menuTexts[7][3].length() * 6) >> 1, GameCanvas.viewTop + 29 + 40, 1);
      drawText(menuTexts[7][4], (GameCanvas.screenWidth - menuTexts[7][4].length() * 6) >> 1, GameCanvas.viewTop + 29 + 50, 1);
      if (GameCanvas.keyStates[23] != 0) {
         attackMode = 0;
         if (selectedRow == 0) {
            partnerOrder = 41;
            // actors[1] is flagged only while it still has health.
            if (actors[1].healthLeft > 0) {
               actors[1].followsLeader = 1;
            }
            attackPending = 0;
            aimX = actors[0].x;
            aimY = actors[0].y;
         }
         if (selectedRow == 1) {
            partnerOrder = 42;
            attackPending = 0;
            System.out.println("ORDER_HEAL");
            // slot 7 holds the medipaks
            if (actors[1].itemCount[7] <= 0 && actors[0].itemCount[7] <= 0) {
               System.out.println("NO MEDIPAKS between you, stay where you are");
               partnerOrder = 40;
            } else {
               actors[1].followsLeader = 0;
               if (actors[1].healthLeft > 0) {
                  actors[1].followsLeader = 1;
               }
               aimX = actors[0].x;
               aimY = actors[0].y;
               partnerArrived = 0;
               System.out.println("ORDER_HEAL::start moving towards target");
            }
         }
         if (selectedRow == 2) {
            partnerOrder = 43;
            // Orders 43 and 44 share a range of 500 and a target 256 units above the selected
            // unit. They differ only in attackMode.
            attackPending = 500;
            targetX = actors[playerIndex].x;
            targetY = actors[playerIndex].y - 256;
            attackMode = 0;
            actors[1].followsLeader = 0;
            followedActor = 0;
         }
         if (selectedRow == 3) {
            partnerOrder = 44;
            attackPending = 500;
            targetX = actors[playerIndex].x;
            targetY = actors[playerIndex].y - 256;
            attackMode = 1;
            actors[1].followsLeader = 0;
         }
         if (selectedRow == 4) {
            partnerOrder = 40;
            partnerArrived = 0;
            actors[1].followsLeader = 0;
            attackPending = 0;
         }
         GameCanvas.keyStates[23] = 0;
         // Any accepted order returns to play.
         nextState = 2;
      }
   }
   
   public static final void UpdateItemSelect() {
      rowCount = 9;
      canvas.fillRect(0, GameCanvas.viewTop + 29, GameCanvas.screenWidth, 70, 0xFF000000);
      GameCanvas.drawLine(0, GameCanvas.viewTop + 29, GameCanvas.screenWidth, GameCanvas.viewTop + 29, 0xFF55775D);
      GameCanvas.drawLine(0, GameCanvas.viewTop + 29 + 70, GameCanvas.screenWidth, GameCanvas.viewTop + 29 + 70, 0xFF55775D);
      animFrame++;
      if (animFrame == 3) {
         animFrame = 0;
      }
      // The cursor stays at one fixed row, 15 px into the panel.
      canvas.drawImage(highlightBarImage, 0, GameCanvas.viewTop + 29 + 20 - 5, highlightBarImage.width, 9, 0, 1 + 9 * animFrame, 0);
      drawSelectedItem(menuTexts[6], 0);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         nextState = 2;
      }
   }
   
   /*.. QUIT CONFIRMATION ..*/
   public static final void UpdateQuitConfirm() {
      if (nextState == 5) {
         canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF000000);
      }
      rowCount = 2;
      drawText(menuTexts[5][2], (GameCanvas.screenWidth - menuTexts[5][2].length() * 6) >> 1, GameCanvas.screenHeight - 50, 1);
      drawOptions(menuTexts[5], 0);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         if (selectedRow == 0) {
            if (nextState == 1) {
               menuScreen = 0;
            }
            if (nextState == 5) {
               nextState = 4;
            }
         }
         // Yes from the main menu saves and asks the canvas to close. Yes from play abandons the
         // mission for the main menu.
         if (selectedRow == 1) {
            if (nextState == 1) {
               saveGame();
               canvas.quitRequested = 1;
               canvas.appClosing = 1;
               if (soundEnabled == 1) {
                  canvas.stopMusic();
               }
            }
            if (nextState == 5) {
               menuScreen = 0;
               nextState = 1;
               exitState = 2;
               if (soundEnabled == 1) {
                  canvas.playMusic();
               }
            }
         }
      }
      // Key 17 acts like choosing row 0.
      if (GameCanvas.keyStates[17] != 0) {
         if (nextState == 1) {
            menuScreen = 0;
         }
         if (nextState == 5) {
            nextState = 4;
         }
      }
   }
   
   /*.. MISSION SELECT ..*/
   public static final void UpdateMissionSelect() {
      rowCount = 6;
      drawOptions(missionList, 0);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         // Row 5 returns to options. Any other row becomes the mission index and is saved before
         // starting.
         if (selectedRow == 5) {
            missionList = null;
            menuScreen = 3;
         } else {
            missionList = null;
            if (soundEnabled == 1) {
               canvas.stopMusic();
            }
            menuScreen = 1;
            missionIndex = selectedRow;
            saveGame();
         }
      }
   }
   
   /*.. CREDITS PAGE (OPTIONS) ..*/
   public static final void UpdateCreditsPage() {
      // The credits text loads once per visit. helpReady is cleared on exit so the next visit
      // reloads it.
      if (helpReady == 0) {
         nextState = -3;
         setLoadPercent(40);
         loadMessages(0, 3);
         setLoadPercent(100);
         nextState = 1;
         helpReady = 1;
         countLines(dialogStrings[0], 1);
         pageLinesReady = 0;
      }
      drawTextBox(dialogStrings[0]);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         menuScreen = 3;
         helpReady = 0;
      }
   }
   
   /*.. MISSION SUMMARY ..*/
   public static final void UpdateSummaryText() {
      // The summary is built only once per visit. summaryReady stays 1 until the player accepts.
      if (summaryReady == 0) {
         summaryReady = 1;
         summaryText = menuTexts[4][3] + "\n\n";
         summaryText = summaryText + dialogStrings[30];
         // Objective one is always listed, even when objectiveCount is 0. Each objective gets its
         // label from dialogStrings[30..34], then menuTexts[4][0] when its state is 1 and
         // menuTexts[4][1] otherwise.
         if (objective1Done == 1) {
            summaryText = summaryText + menuTexts[4][0] + "\n\n";
         } else {
            summaryText = summaryText + menuTexts[4][1] + "\n\n";
         }
         if (objectiveCount > 1) {
            summaryText = summaryText + dialogStrings[31];
            if (objective2Done == 1) {
               summaryText = summaryText + menuTexts[4][0] + "\n\n";
            } else {
               summaryText = summaryText + menuTexts[4][1] + "\n\n";
            }
         }
         if (objectiveCount > 2) {
            summaryText = summaryText + dialogStrings[32];
            if (objective3Done == 1) {
               summaryText = summaryText + menuTexts[4][0] + "\n\n";
            } else {
               summaryText = summaryText + menuTexts[4][1] + "\n\n";
            }
         }
         if (objectiveCount > 3) {
            summaryText = summaryText + dialogStrings[33];
            if (objective4Done == 1) {
               summaryText = summaryText + menuTexts[4][0] + "\n\n";
            } else {
               summaryText = summaryText + menuTexts[4][1] + "\n\n";
            }
         }
         if (objectiveCount > 4) {
            summaryText = summaryText + dialogStrings[34];
            if (objective5Done == 1) {
               // The last entry adds no trailing blank line.
               summaryText = summaryText + menuTexts[4][0];
            } else {
               summaryText = summaryText + menuTexts[4][1];
            }
         }
         countLines(summaryText, 1);
         pageLinesReady = 0;
      }
      drawTextBox(summaryText);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         summaryText = null;
         nextState = 4;
         summaryReady = 0;
      }
   }
   
   /*.. SHOW HELP .. inside game */
   public static final void UpdateInGameHelp() {
      if (helpReady == 0) {
         // nextState stays -3 while the help text loads, then becomes 6 so this screen keeps
         // running.
         nextState = -3;
         setLoadPercent(40);
         loadMessages(0, 0);
         setLoadPercent(100);
         nextState = 6;
         helpReady = 1;
         countLines(dialogStrings[0], 1);
         pageLinesReady = 0;
      }
      drawTextBox(dialogStrings[0]);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         System.out.println("UpdateInGameHelp::ACCEPT");
         nextState = -3;
         setLoadPercent(40);
         // Reload the current mission's messages, the same set the briefing loads, before play
         // resumes at nextState 4.
         loadMessages(missionIndex + 1, 1);
         setLoadPercent(100);
         nextState = 4;
         helpReady = 0;
      }
   }
   
   public static final void UpdateTaskHelp() {
      if (helpReady == 0) {
         nextState = -3;
         setLoadPercent(40);
         loadMessages(0, 0);
         setLoadPercent(100);
         nextState = 1;
         helpReady = 1;
         countLines(dialogStrings[0], 1);
         pageLinesReady = 0;
      }
      drawTextBox(dialogStrings[0]);
      if (GameCanvas.keyStates[23] != 0) {
         System.out.println("FE_Task_HELP::ACCEPT");
         GameCanvas.keyStates[23] = 0;
         menuScreen = 3;
         helpReady = 0;
      }
   }
   
   // steps the selected unit's slot, skipping empty slots
   public static final void handleItemCycle() {
      if (GameCanvas.keyStates[19] != 0) {
         // Down steps backwards through slots 0..7, so 0 goes to -1 and wraps to 7.
         actors[playerIndex].selectedItem--;
         if (actors[playerIndex].selectedItem < 0) {
            actors[playerIndex].selectedItem = 7;
         }
         // The modulo also folds a stored value of 8 or more back into range, so 9 becomes 8 after
         // the decrement and then 0.
         actors[playerIndex].selectedItem %= 8;
         while (actors[playerIndex].hasItem[actors[playerIndex].selectedItem] == 0) {
            actors[playerIndex].selectedItem--;
            if (actors[playerIndex].selectedItem < 0) {
               actors[playerIndex].selectedItem = 7;
            }
            actors[playerIndex].selectedItem %= 8;
         }
         // Keep the menu highlight on the same slot as the unit.
         selectedRow = actors[playerIndex].selectedItem;
         // Slot 3 shows a target marker 256 units above the unit, the same offset orders 43 and 44
         // use.
         if (actors[playerIndex].selectedItem == 3) {
            aimResult = 1;
            targetX = actors[playerIndex].x;
            targetY = actors[playerIndex].y - 256;
         } else {
            aimResult = 0;
         }
      }
      if (GameCanvas.keyStates[20] != 0) {
         actors[playerIndex].selectedItem++;
         actors[playerIndex].selectedItem %= 8;
         while (actors[playerIndex].hasItem[actors[playerIndex].selectedItem] == 0) {
            actors[playerIndex].selectedItem++;
            actors[playerIndex].selectedItem %= 8;
         }
         selectedRow = actors[playerIndex].selectedItem;
         if (actors[playerIndex].selectedItem == 3) {
            aimResult = 1;
            targetX = actors[playerIndex].x;
            targetY = actors[playerIndex].y - 256;
         } else {
            aimResult = 0;
         }
      }
   }
   
   /**
    * Up/down move the highlighted row with wraparound. On the main menu, before any mission is
    * reached (missionIndex 0), row 0 is never selectable. With rowCount 4, up from row 1 goes 0,
    * -1, then wraps to 3, and down from 3 goes to 4 and wraps to 1 instead of 0.
    */
   public static final void handleRowNavigation() {
      if (GameCanvas.keyStates[19] != 0) {
         selectedRow--;
         // on the first mission the main menu skips its first row
         if (missionIndex == 0 && selectedRow == 0 && menuScreen == 0) {
            selectedRow--;
         }
      }
      if (GameCanvas.keyStates[20] != 0) {
         selectedRow++;
         if (missionIndex == 0 && selectedRow == rowCount && menuScreen == 0) {
            selectedRow = 1;
         }
      }
      if (selectedRow >= rowCount) {
         selectedRow = 0;
      }
      if (selectedRow < 0) {
         selectedRow = rowCount - 1;
      }
   }
   
   public static final void drawSelectedItem(String[] options, int oy) {
      int icon = 0;

      //Draw Items
      for (int i = 0; i < rowCount; i++) {
         if (i == selectedRow) {
            switch (i) {
               case 0:
                  icon = 19;
                  break;
               case 1:
                  icon = 18;
                  break;
               case 2:
                  icon = 16;
                  break;
               case 3:
                  icon = 21;
                  break;
               case 4:
                  icon = 20;
                  break;
               case 5:
                  icon = 23;
                  break;
               case 6:
                  icon = 25;
                  break;
               case 7:
                  icon = 22;
                  break;
            }

            //Icon
            int centerX = GameCanvas.screenWidth >> 1;
            int centerY = GameCanvas.viewTop + 29 + 20;
            // pickupFrames has six entries per icon, with srcX, srcY, width and height at offsets 0
            // to 3. Icon 19 reads entries 114 to 117.
            int width = GameTables.pickupFrames[icon * 6 + 2];
            int height = GameTables.pickupFrames[icon * 6 + 3];
            int srcX = GameTables.pickupFrames[icon * 6 + 0];
            int srcY = GameTables.pickupFrames[icon * 6 + 1];
            canvas.drawImage(weaponIcons, centerX - (width >> 1), centerY - (height >> 1), width, height, srcX, srcY, 0);

            //Name
            if (stateTick % canvas.blinkInterval != 0) {
               drawText(options[i], (GameCanvas.screenWidth - (options[i].length() * 6)) >> 1, GameCanvas.viewTop + 29 + 35, 1);
            }

            //Count, shifted left by half its width
            int shift = 3;
            if (actors[playerIndex].itemCount[i] > 99) {
               shift = 9;
            } else if (actors[playerIndex].itemCount[i] > 9) {
               shift = 6;
            }
            // Slot 2 shows the value split by 25 as "a/b", with 6 px more shift for the slash; 60
            // shows "2/10". Slots 0 and 1 show no count.
            if (actors[playerIndex].selectedItem == 2) {
               drawText("" + actors[playerIndex].itemCount[actors[playerIndex].selectedItem] / 25 + "/"
                     + actors[playerIndex].itemCount[actors[playerIndex].selectedItem] % 25, centerX - shift - 6, GameCanvas.viewTop + 29 + 50, 1);
            } else if (actors[playerIndex].selectedItem != 1 && actors[playerIndex].selectedItem != 0) {
               drawText("" + actors[playerIndex].itemCount[i], centerX - shift, GameCanvas.viewTop + 29 + 50, 1);
            }
         }
      }
   }


    /**
     * 绘制选项菜单。
     * @param choicesStrings 菜单项文本数组
     * @param mainMenu 为 1 且 missionIndex 为 0 时跳过第一项
     */
    public static final void drawOptions(String[] choicesStrings, int mainMenu) {
        // Draws rowCount rows aligned to the bottom, 10 px apart, each centred for 6-px glyphs.
        // This overwrites firstRowY and highlightOffset. choicesStrings must hold at least
        // rowCount entries.
        int i, drawBar;
        // animFrame cycles 0, 1, 2 once per call and selects the 9-px highlight frame at source y
        // 1, 10 or 19 of highlightBarImage.
        animFrame++;
        if (animFrame == 3) {
            animFrame = 0;
        }
        // When drawBar is 1, the bar is drawn behind the highlighted row. Screen modes 0, 3 and 4
        // draw text only, unless nextState is 4.
        drawBar = 1;
        if (menuScreen == 0 || menuScreen == 3 || menuScreen == 4) {
            drawBar = 0;
        }

        if (nextState == 4) {
            drawBar = 1;
        }
        // With screenHeight 208 and rowCount 4, the first row sits at y 168.
        firstRowY = GameCanvas.screenHeight - rowCount * 10;

        for (i = 0; i < rowCount; i++) {
            // A skipped row still keeps its 10-px slot.
            if (mainMenu == 1 && missionIndex == 0 && i == 0) {
                continue;
            }
            // The highlighted row is drawn only when Config.mode is 0 or 1.
            if (i == selectedRow) {
                highlightOffset = i * 10;

                if (Config.mode == 1) {
                    if (menuScreen == 9) {
                        if (drawBar == 0) {
                            // Centring example: width 176 and 5 characters give (176 - 30) >> 1 =
                            // 73.
                            drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + highlightOffset, 1);
                        }
                        if (drawBar == 1) {
                            canvas.drawImage(
                                    highlightBarImage,
                                    0,
                                    firstRowY + highlightOffset,
                                    highlightBarImage.width,
                                    9,
                                    0,
                                    1 + (9 * animFrame),
                                    0);
                            drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + highlightOffset, 1);
                        }
                    } else {
                        if (drawBar == 0) {
                            drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + highlightOffset, 1);
                        }
                        if (drawBar == 1) {
                            canvas.drawImage(
                                    highlightBarImage,
                                    0,
                                    firstRowY + highlightOffset,
                                    highlightBarImage.width,
                                    9,
                                    0,
                                    1 + (9 * animFrame),
                                    0);
                            drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + highlightOffset, 1);
                        }
                    }
                }

                if (Config.mode == 0) {
                    if (drawBar == 0) {
                        drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + highlightOffset, 1);
                    }
                    if (drawBar == 1) {
                        canvas.drawImage(
                                highlightBarImage,
                                0,
                                firstRowY + highlightOffset,
                                highlightBarImage.width,
                                9,
                                0,
                                1 + (9 * animFrame),
                                0);
                        drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + highlightOffset, 1);
                    }
                }

            } else {
                if (Config.mode == 0) {
                    drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + (i * 10), 1);
                }
                if (Config.mode == 1) {
                    if (menuScreen == 9) {
                        drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + (i * 10), 1);
                    } else {
                        drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, firstRowY + (i * 10), 1);
                    }
                }
            }
        }
    }

    /**
     * 绘制字符串文本
     * ---------------------------------------------------------------
     * 本函数使用自定义字体（位图）在屏幕上逐字绘制字符串，每个字符为 6x8 像素。
     * ---------------------------------------------------------------
     * 核心流程说明：
     * 1. 遍历输入字符串的每一个字符
     * 2. 根据字符码决定其在字体图中的索引：
     *    - ASCII 33~90：直接计算偏移
     *    - 重音字符表中的字符：索引为表中位置 + 36
     *    - 其余非空格字符：在扩展字体图中查找
     * 3. 从对应字体图中裁出区域绘制
     * 4. 每绘一个字符（包括空格）后 X 坐标右移 6 像素
     * ---------------------------------------------------------------
     * @param text 要绘制的字符串内容
     * @param x 起始 X 坐标（像素）
     * @param y 起始 Y 坐标（像素）
     * @param fontType 字体类型标记（3 表示使用扩展字体图）
     */
    public static final void drawText(String text, int x, int y, int fontType) {

        // 备份原始 fontType，扩展字体只用于单个字符
        int savedFontType = fontType;

        // Passing 3 as fontType sends every glyph to accentSheet, with the index computed as
        // usual.
        for (int i = 0; i < text.length(); i++) {
            // 获取当前字符的字符码
            int value = text.charAt(i);

            // 每个字符映射到字体图中的索引位置
            int index = 0;

            // -----------------------------
            // 常规字符（字母/数字/标点）
            // ASCII 范围 33~90 在字体图中是顺序排列的
            // -----------------------------
            if (value > 32 && value <= 90) {
                // 将 ASCII 转为字体图中的对应索引
                index = (value - 33);

            }

            // -----------------------------
            // 特殊字符（~ 表示波浪符）
            // ~ 是 ASCII 126，字体图中预设了这个字符
            // -----------------------------
            else if (value == 126) {
                // Follows the block 0 to 57 used for codes 33 to 90.
                index = 58; // 手动指定的索引
            }

            // -----------------------------
            // 其余字符：先在重音字符表中查找索引
            // -----------------------------
            else {
                String accentChars = "¿¡ÁÀÄÉÈÍÌÑÓÖÚÙÜÏÔÊÛÂÎŒÇ";
                boolean exist = false;

                // 遍历重音字符集合，找到其在字体图中的索引
                for (int k = 0; k < accentChars.length(); k++) {
                    if (((char) value) == accentChars.charAt(k)) {
                        index = k + 36; // 在字体图中的实际位置
                        exist = true;
                        break;
                    }
                }

                // 字符不在重音字符表中且不是空格时，改用扩展字体图
                if (!exist && value != 32) {
                    // 强制将字体类型切换为 3（使用扩展字体图）
                    fontType = 3;


                    // 扩展字体图中各字符相对 65400 的码值
                    byte[] letters =
                            {71, 41, 73, 72, 76, 81, 80, 85, 84, 89, 91, 94, 98, 97, 100,
                                    87, 92, 82, 99, 74, 86, 20, 79};

                    // The code minus 65400 is looked up in letters, and the position found is the
                    // glyph column in accentSheet.
                    value -= 65400;

                    // 在 letters 中查找字符在扩展字体图中的位置
                    for (int j = 0; j < letters.length; j++) {
                        // Entries are distinct, so at most one matches. With no match, index stays
                        // 0 and glyph 0 is drawn.
                        if (value == letters[j]) {
                        	index = j;
                        }
                    }
                }
            }

            // -------------------------
            // 绘制实际字符
            // -------------------------
            if (value != 32) {
                // 扩展字符用 accentSheet（另一张字体图）
                if (fontType == 3) {
                    // accentSheet is one row of 6x8 glyphs. fontImage below has 21 glyphs per
                    // row, so index 25 is read at (24, 8).
                    canvas.drawImage(
                            accentSheet,    // 来源图像：扩展字体图
                            x,              // 屏幕 X 坐标
                            y,              // 屏幕 Y 坐标
                            6, 8,           // 区域宽/高
                            index * 6,      // 在字体图中水平偏移位置
                            0,              // 垂直位置（单行）
                            0               // 不翻转
                    );
                    // 恢复字体类型（扩展字体只用一次）
                    fontType = savedFontType;
                } else {
                    // 普通字符用 fontImage（普通字体图）
                    canvas.drawImage(
                            fontImage,
                            x,
                            y,
                            6, 8,
                            (index % 21) * 6,     // 列索引
                            (index / 21) * 8,     // 行索引
                            0
                    );
                }

                // 每个字符之后，X 坐标右移 6 像素（字符宽度）
                x += 6;
            } else {
                // 如果是空格，仍然偏移 6 像素
                x += 6;
            }
        }
    }

    /**
     * 绘制地图瓦片（背景）
     **/
    public static final void drawTiles(int scrollX, int scrollY, int tileId) {
        // Draws levelData with the view's top-left at pixel scrollX, scrollY. These are plain pixels,
        // not 1/256 px.
        int columnX;
        int rowY;
        columnX = 0;
        rowY = 0;

        int firstColumn = scrollX / 32;
        int firstRow = scrollY / 16;
        // The +2 covers the partial column or row at each edge. With clipWidth 176 and scrollX 40,
        // columns 1 to 7 are drawn.
        int endColumn = firstColumn + (GameCanvas.clipWidth / 32) + 2;
        int endRow = firstRow + (GameCanvas.clipHeight / 16) + 2;

        // Clamped to the view: mapTileX + 64 columns and mapTileY + 32 rows.
        if (endColumn > mapTileX + (viewWidth / 32)) {
            endColumn = mapTileX + (viewWidth / 32);
        }
        if (endRow > mapTileY + (viewHeight / 16)) {
            endRow = mapTileY + (viewHeight / 16);
        }

        for (int i = firstColumn; i < endColumn; i++) {
            rowY = 0;
            for (int j = firstRow; j < endRow; j++) {
                // levelData holds a bgTiles index plus one. Indexes at or above bgTileCount are
                // not drawn.
                if ((tileId = levelData[j][i] - 1) < bgTileCount) {

                    // Subtracting the in-tile offset shifts the whole grid; for example 40 & 31 =
                    // 8. scrollX and scrollY must not be negative for & to equal the remainder.
                    canvas.drawImage(bgTiles[tileId], columnX - (scrollX & (32 - 1)) + GameCanvas.originX, rowY - (scrollY & (16 - 1)) + GameCanvas.viewTop);
                }
                rowY += 16;
            }
            columnX += 32;
        }

        // When the map is narrower or shorter than the clip, the uncovered part is painted black.
        if (viewWidth < GameCanvas.clipWidth) {
            canvas.fillRect(GameCanvas.originX + viewWidth, GameCanvas.viewTop, GameCanvas.clipWidth - viewWidth, GameCanvas.clipHeight, 0xFF000000);
        }
        if (viewHeight < GameCanvas.clipHeight) {
            canvas.fillRect(GameCanvas.originX, GameCanvas.viewTop + viewHeight, GameCanvas.clipWidth, GameCanvas.clipHeight - viewHeight, 0xFF000000);
        }

        // 调试模式：绘制瓦片边界
        if (Config.mode == 1) {
            if (Config.platform == 2) {
                columnX = 0;

                for (int i = firstColumn; i < endColumn; i++) {
                    rowY = 0;
                    for (int j = firstRow; j < endRow; j++) {
                        if ((tileId = levelData[j][i] - 1) < bgTileCount) {
                            GameCanvas.drawRect(columnX - (scrollX % ((32))) + GameCanvas.originX, rowY - (scrollY % (16)) + GameCanvas.viewTop, (32), (16), 0xFF0000FF);
                        }

                        rowY += 16;
                    }
                    columnX += 32;
                }
            }
        }

    }

    /**
     * After a step, moves the actor along diagonal tile types according to its facing.
     * Only facings 0, 2, 4 and 6 are handled, and other facings leave the position as it is. Every
     * nudge is a whole directionOffsets pair of 1024 or 512, which is 4 or 2 px.
     */
    public static final void moveEntity(int actor) {
        int tileX = (actors[actor].x >> 8) / 32;
        int tileY = (actors[actor].y >> 8) / 16;
        int offsetX = (actors[actor].x >> 8) % 32;
        int offsetY = (actors[actor].y >> 8) % 16;
        if (offsetX == 0) {
            --tileX;
        }

        if (offsetY == 0) {
            --tileY;
        }

        // Beyond the bottom or right edge, the actor is not moved.
        if (tileY >= mapHeight) {
            return;
        }

        if (tileX >= mapWidth) {
            return;
        }

        int tileType = tileData[tileY][tileX];
        // The start position is kept so that facings 0 and 4 can undo a nudge that lands on a
        // type-0 cell.
        int startX = actors[actor].x, startY = actors[actor].y;
        if (actors[actor].facing == 6) {
            if (tileType == 2) {
                actors[actor].x += directionOffsets[14];
                actors[actor].y += directionOffsets[15];
                if (getTileType(actor) == 0) {
                    actors[actor].x += directionOffsets[6];
                    actors[actor].y += directionOffsets[7];
                }
                if (getTileType(actor) == 3) {
                    actors[actor].x += directionOffsets[6];
                    actors[actor].y += directionOffsets[7];
                }

            }
            if (tileType == 3) {
                actors[actor].x += directionOffsets[10];
                actors[actor].y += directionOffsets[11];
                if (getTileType(actor) == 0) {
                    actors[actor].x += directionOffsets[2];
                    actors[actor].y += directionOffsets[3];
                }

            }
            // On a type-1 cell, the cell one step ahead in the facing's own direction is probed,
            // and its type picks the diagonal.
            if (tileType == 1) {
                int aheadType;
                if ((aheadType = getTileAt(actors[actor].x + directionOffsets[12], actors[actor].y + directionOffsets[13])) == 3) {
                    actors[actor].x += directionOffsets[10];
                    actors[actor].y += directionOffsets[11];
                }
                if (aheadType == 2) {
                    actors[actor].x += directionOffsets[14];
                    actors[actor].y += directionOffsets[15];
                }

            }
        }
        if (actors[actor].facing == 2) {
            if (tileType == 5) {
                actors[actor].x += directionOffsets[6];
                actors[actor].y += directionOffsets[7];
                if (getTileType(actor) == 0) {
                    actors[actor].x += directionOffsets[14];
                    actors[actor].y += directionOffsets[15];
                }
            }
            if (tileType == 4) {
                actors[actor].x += directionOffsets[2];
                actors[actor].y += directionOffsets[3];
                if (getTileType(actor) == 0) {
                    actors[actor].x += directionOffsets[10];
                    actors[actor].y += directionOffsets[11];
                    if (tileType == 5) {
                        actors[actor].y += directionOffsets[13];

                    }
                }
                if (getTileType(actor) == 5) {
                    actors[actor].x += directionOffsets[10];
                    actors[actor].y += directionOffsets[11];
                }
            }
            if (tileType == 0) {
                actors[actor].x += directionOffsets[12];
                actors[actor].y += directionOffsets[13];
            }
            if (tileType == 1) {

                int aheadType;
                if ((aheadType = getTileAt(actors[actor].x + directionOffsets[4], actors[actor].y + directionOffsets[5])) == 5) {
                    actors[actor].x += directionOffsets[6];
                    actors[actor].y += directionOffsets[7];
                }
                if (aheadType == 4) {
                    actors[actor].x += directionOffsets[2];
                    actors[actor].y += directionOffsets[3];
                }
            }
        }
        if (actors[actor].facing == 0) {
            if (tileType == 5) {
                actors[actor].x += directionOffsets[14];
                actors[actor].y += directionOffsets[15];
                if (getTileType(actor) == 0) {
                    actors[actor].x = startX;
                    actors[actor].y = startY;
                }
            }
            if (tileType == 3) {
                actors[actor].x += directionOffsets[2];
                actors[actor].y += directionOffsets[3];
                if (getTileType(actor) == 0) {
                    actors[actor].x = startX;
                    actors[actor].y = startY;
                }
            }
            if (tileType == 1) {

                int aheadType;
                if ((aheadType = getTileAt(actors[actor].x + directionOffsets[0], actors[actor].y + directionOffsets[1])) == 5) {
                    actors[actor].x += directionOffsets[14];
                    actors[actor].y += directionOffsets[15];
                }
                if (aheadType == 3) {
                    actors[actor].x += directionOffsets[2];
                    actors[actor].y += directionOffsets[3];
                }
            }
            if (tileType == 2) {
                actors[actor].x += directionOffsets[2];
                actors[actor].y += directionOffsets[3];
            }
            if (tileType == 4) {
                actors[actor].x += directionOffsets[14];
                actors[actor].y += directionOffsets[15];
            }
        }
        if (actors[actor].facing == 4) {
            if (tileType == 2) {
                actors[actor].x += directionOffsets[6];
                actors[actor].y += directionOffsets[7];
                if (getTileType(actor) == 0) {
                    actors[actor].x = startX;
                    actors[actor].y = startY;
                }
            }
            if (tileType == 4) {
                actors[actor].x += directionOffsets[10];
                actors[actor].y += directionOffsets[11];
                if (getTileType(actor) == 0) {
                    actors[actor].x = startX;
                    actors[actor].y = startY;
                }
            }
            if (tileType == 1) {

                int aheadType;
                if ((aheadType = getTileAt(actors[actor].x + directionOffsets[8], actors[actor].y + directionOffsets[9])) == 2) {
                    actors[actor].x += directionOffsets[6];
                    actors[actor].y += directionOffsets[7];
                }
                if (aheadType == 4) {
                    actors[actor].x += directionOffsets[10];
                    actors[actor].y += directionOffsets[11];
                }
            }
        }

    }

    /**
     * Returns the tileData type under the actor's position, using the same border rule as
     * isPassable. Past the bottom or right edge it returns mapHeight - 1 or mapWidth - 1, not a
     * tileData entry.
     */
    public static final int getTileType(int actor) {
        int tileX = (actors[actor].x >> 8) / 32;
        int tileY = (actors[actor].y >> 8) / 16;
        int offsetX = (actors[actor].x >> 8) % 32;
        int offsetY = (actors[actor].y >> 8) % 16;
        if (offsetX == 0) {
            --tileX;
        }

        if (offsetY == 0) {
            --tileY;
        }
        if (tileY >= mapHeight) {
            return mapHeight - 1;
        }

        if (tileX >= mapWidth) {
            return mapWidth - 1;
        }
        return tileData[tileY][tileX];
    }

    /**
     * The same lookup as getTileType, for any point given in 1/256 px.
     */
    public static final int getTileAt(int tileX, int tileY) {
        int offsetX = (tileX >> 8) % 32;
        int offsetY = (tileY >> 8) % 16;
        tileX = (tileX >> 8) / 32;
        tileY = (tileY >> 8) / 16;
        if (offsetX == 0) {
            --tileX;
        }

        if (offsetY == 0) {
            --tileY;
        }

        if (tileY >= mapHeight) {
            return mapHeight - 1;
        }

        if (tileX >= mapWidth) {
            return mapWidth - 1;
        }
        return tileData[tileY][tileX];
    }

    /**
     * ---------------------------------------------------------------
     * 函数名：getHeightAt
     * ---------------------------------------------------------------
     * 根据坐标所在格子的瓦片类型（斜坡等）以及该点是否可通过，
     * 从 heightMap 中取出帧编号并做 ±1 修正。
     * 若所在格子类型为 0，则向下查找第一个非 0 的瓦片类型来决定修正。
     * ---------------------------------------------------------------
     * @param x 实际像素位置 X（带 *256 精度）
     * @param y 实际像素位置 Y（带 *256 精度）
     * @return 帧编号
     */
    public static final int getHeightAt(int x, int y) {
        // 坐标为 8 位定点数，右移 8 位后换算为格子坐标及格内偏移
        int cellX = (x >> 8) / 32;
        int cellY = (y >> 8) / 16;
        int offsetX = (x >> 8) % 32;
        int offsetY = (y >> 8) % 16;

        if (offsetX == 0) {
            --cellX;
        }

        if (offsetY == 0) {
            --cellY;
        }

        // heightMap 以地图偏移为原点
        int localX = cellX - mapTileX;
        int localY = cellY - mapTileY;

        // Out of range, this returns a map dimension rather than a height.
        if (cellY >= mapHeight) {
            return mapHeight - 1;
        }

        if (cellX >= mapWidth) {
            return mapWidth - 1;
        }

        // 取当前 tile 类型，后续判断用
        byte tileType = 0;

        // Types 2 and 3 add 1 when the point is open, and 4 and 5 subtract 1. A blocked point
        // keeps the stored height.
        if ((tileType = tileData[cellY][cellX]) == 2) {
            if (isPassable(x, y) == 1) {
                return heightMap[localY][localX] + 1;
            } else {
                return heightMap[localY][localX];
            }
        } else if (tileType == 3) {
            if (isPassable(x, y) == 1) {
                return heightMap[localY][localX] + 1;
            } else {
                return heightMap[localY][localX];
            }
        } else if (tileType == 4) {
            if (isPassable(x, y) == 1) {
                return heightMap[localY][localX] - 1;
            } else {
                return heightMap[localY][localX];
            }
        } else if (tileType == 5) {
            if (isPassable(x, y) == 1) {
                return heightMap[localY][localX] - 1;
            } else {
                return heightMap[localY][localX];
            }
        } else if (tileType == 0) {
            // If every cell below is 0, tileType stays 0 and the stored height is returned
            // unchanged.
            for (int i = cellY; i < mapHeight; i++) {
                tileType = tileData[i][cellX];
                if (tileType != 0) {
                    i = mapHeight; // 向下找到第一个非 0 的瓦片类型后跳出循环
                }
            }
            // Under a type-0 cell, types 2 and 3 move an even height to odd: down when blocked,
            // up when open. So 6 becomes 5 or 7, and 7 stays 7. Types 4 and 5 ignore parity.
            if (tileType == 2) {
                if (isPassable(x, y) == 0) {
                    if (heightMap[localY][localX] % 2 == 0)
                    {
                        return heightMap[localY][localX] - 1;
                    } else {
                        return heightMap[localY][localX];
                    }
                } else {
                    if (heightMap[localY][localX] % 2 == 0)
                    {
                        return heightMap[localY][localX] + 1;
                    } else {
                        return heightMap[localY][localX];
                    }
                }
            } else if (tileType == 3) {
                if (isPassable(x, y) == 0) {
                    if (heightMap[localY][localX] % 2 == 0)
                    {
                        return heightMap[localY][localX] - 1;
                    } else {
                        return heightMap[localY][localX];
                    }
                } else {
                    if (heightMap[localY][localX] % 2 == 0)
                    {
                        return heightMap[localY][localX] + 1;
                    } else {
                        return heightMap[localY][localX];
                    }
                }
            } else if (tileType == 4) {
                if (isPassable(x, y) == 0) {
                    return heightMap[localY][localX];
                } else {
                    return heightMap[localY][localX] - 1;
                }
            } else if (tileType == 5) {
                if (isPassable(x, y) == 0) {
                    return heightMap[localY][localX];
                } else {
                    return heightMap[localY][localX] - 1;
                }
            }
        }

        // 普通地砖（非斜坡），直接返回 height 值即可

        return heightMap[localY][localX];
    }

    /**
     * 可通过性
     **/
    public static final int isPassable(int tileX, int tileY) {
        // Returns 1 when the point is open and 0 when it is blocked. Input is in 1/256 px. In
        // tileData, 0 is open and 1 is blocked, and 2 to 5 are split by a 2:1 diagonal that fits
        // the 32x16 cell.
        int offsetX = 0;
        int offsetY = 0;
        offsetX = (tileX >> 8) % 32;
        offsetY = (tileY >> 8) % 16;
        tileX = (tileX >> 8) / 32;
        tileY = (tileY >> 8) / 16;
        // An offset of 0 puts the point on the cell's right or bottom border, so it is charged to
        // the previous cell. Pixel x 64 gives 64 / 32 = 2 with remainder 0, so the point is in
        // column 1.
        if (offsetX == 0) {
            --tileX;
        }

        if (offsetY == 0) {
            --tileY;
        }
        // Points past the bottom or right edge are logged and then treated as open.
        if (tileY >= mapHeight) {
            System.out.println("7:ARRAY OUT OF BOUNDS, tileinY = " + tileY + ", (Players[PlayerSelected].y>>8) = " + (actors[playerIndex].y >> 8));
            {
                return 1;
            }
        } else if (tileX >= mapWidth) {
            System.out.println("8:ARRAY OUT OF BOUNDS, tileinX" + tileX);
            return 1;
        }
        int tileType;
        if ((tileType = tileData[tileY][tileX]) == 0) {
            return 1;
        }
        if (tileType == 1) {
            return 0;
        }
        // Type 2 is blocked right of the line from the top-right corner to the bottom-left corner,
        // that is, when 2y > 32 - x. With x 20 and y 8, 16 > 12, so blocked. A y of 0 is the
        // bottom border and counts as 16. An x of 0 is the right border and is always blocked.
        if (tileType == 2) {
            if (offsetY == 0) {
                offsetY = 16;
            }
            if (offsetX == 0) {
                return 0;
            }
            offsetX = 32 - offsetX;
            if (offsetY << 1 > offsetX) {
                return 0;
            }
        }
        // Type 3 is blocked when 2y > x, below the line from the top-left to the bottom-right
        // corner. With x 10 and y 8, 16 > 10, so blocked. An x of 0 returns open before the test.
        if (tileType == 3) {
            if (offsetY == 0) {
                offsetY = 16;
            }
            if (offsetX == 0) {
                return 1;
            } else {
                if (offsetY << 1 > offsetX) {
                    return 0;
                }
            }
        }
        // Type 4 is blocked when 2y <= x, above the line from the top-left to the bottom-right
        // corner. With x 20 and y 8, 16 <= 20, so blocked. An x of 0 is always blocked because 2y
        // never exceeds 30. A y of 0 is open.
        if (tileType == 4) {
            if (offsetX == 0 && offsetY << 1 <= 32) {
                return 0;
            }
            if (offsetY == 0) {
                return 1;
            } else if (offsetY << 1 <= offsetX) {
                return 0;
            }
        }
        // Type 5 is blocked when 2y <= 32 - x. With x 10 and y 8, 16 <= 22, so blocked. A y of 0,
        // or an x of 0 (which makes 32 - x equal 32), is open.
        if (tileType == 5) {
            if (offsetY == 0) {
                return 1;
            }
            if ((offsetX = 32 - offsetX) == 32) {
                return 1;
            } else {
                if (offsetY << 1 <= offsetX) {
                    return 0;
                }
            }
        }
        return 1;
    }


    /**
     * 更新玩家位置
     **/
    public static final void updateControlledUnit() {
        // lifeState 为 0 时不处理移动
        if (actors[playerIndex].lifeState == 0) {
            return;
        }
        // Only one key is acted on per call, in the order 22, 12, 20, 10, 21, 4, 19, 6. facing
        // receives the directionOffsets pair index for that key: pair k sits at indexes 2k and
        // 2k+1. Right is 1024 (4 px), and a diagonal is 1024 by 512, a 4:2 step that matches the
        // 32x16 cell.
        if (GameCanvas.keyStates[22] != 0) {
            if (actors[playerIndex].climbing == 0) {
                actors[playerIndex].facing = 0; //方向
            }
            // A non-zero lookMode or climbing keeps the player in place. Facing still changes
            // whenever climbing is 0.
            if (lookMode == 0 && actors[playerIndex].climbing == 0 &&
                    canMoveTo(actors[playerIndex].x + directionOffsets[0], actors[playerIndex].y)
                            == 1) {
                actors[playerIndex].x += directionOffsets[0];
                {
                    actors[playerIndex].walkStep++;
                } // 移动步数
            }
        } else if (GameCanvas.keyStates[12] != 0) {
            if (actors[playerIndex].climbing == 0) {
                actors[playerIndex].facing = 1;
            }
            if (lookMode == 0 && actors[playerIndex].climbing == 0 &&
                    canMoveTo(actors[playerIndex].x + directionOffsets[2],
                            actors[playerIndex].y + directionOffsets[3])
                            == 1) {
                actors[playerIndex].x += directionOffsets[2];

                actors[playerIndex].y += directionOffsets[3];

                actors[playerIndex].walkStep++;

            }
        } else if (GameCanvas.keyStates[20] != 0) {
            // Keys 20 and 19 set facing even while climbing is set.
            actors[playerIndex].facing = 2;
            if (lookMode == 0) {
                if (actors[playerIndex].climbing == 0) {
                    if (canMoveTo(actors[playerIndex].x,
                            actors[playerIndex].y + directionOffsets[5])
                            == 1) {
                        actors[playerIndex].y += directionOffsets[5];
                        actors[playerIndex].walkStep++;

                    }
                } else {
                    // With climbing set, only the vertical keys move, by half a step (512, or
                    // 2 px). Instead of walkStep, they step climbFrame down for key 20 and up for
                    // key 19.
                    if (canMoveTo(actors[playerIndex].x,
                            actors[playerIndex]
                                    .y
                                    + (directionOffsets[5] >> 1))
                            == 1) {
                        actors[playerIndex].y += directionOffsets[5] >> 1;

                        actors[playerIndex].climbFrame--;

                    }
                }
            }
        } else if (GameCanvas.keyStates[10] != 0) {
            if (actors[playerIndex].climbing == 0) {
                actors[playerIndex].facing = 3;

            }
            if (lookMode == 0 && actors[playerIndex].climbing == 0 &&
                    canMoveTo(actors[playerIndex].x + directionOffsets[6],
                            actors[playerIndex].y + directionOffsets[7])
                            == 1) {
                actors[playerIndex].x += directionOffsets[6];

                actors[playerIndex].y += directionOffsets[7];

                actors[playerIndex].walkStep++;

            }
        } else if (GameCanvas.keyStates[21] != 0) {
            if (actors[playerIndex].climbing == 0) {
                actors[playerIndex].facing = 4;
            }
            if (lookMode == 0 && actors[playerIndex].climbing == 0 &&
                    canMoveTo(actors[playerIndex].x + directionOffsets[8],
                            actors[playerIndex].y)
                            == 1) {
                actors[playerIndex].x += directionOffsets[8];
                actors[playerIndex].walkStep++;

            }
        } else if (GameCanvas.keyStates[4] != 0) {
            if (actors[playerIndex].climbing == 0) {
                actors[playerIndex].facing = 5;

            }
            if (lookMode == 0 && actors[playerIndex].climbing == 0 &&
                    canMoveTo(actors[playerIndex].x + directionOffsets[10],
                            actors[playerIndex].y + directionOffsets[11])
                            == 1) {
                actors[playerIndex].x += directionOffsets[10];
                actors[playerIndex].y += directionOffsets[11];
                actors[playerIndex].walkStep++;
            }
        } else if (GameCanvas.keyStates[19] != 0) {
            actors[playerIndex].facing = 6;
            if (lookMode == 0) {
                if (actors[playerIndex].climbing == 0) {
                    if (canMoveTo(actors[playerIndex].x,
                            actors[playerIndex].y + directionOffsets[13])
                            == 1) {
                        actors[playerIndex].y += directionOffsets[13];
                        actors[playerIndex].walkStep++;

                    }
                } else {
                    if (canMoveTo(actors[playerIndex].x,
                            actors[playerIndex]
                                    .y
                                    + (directionOffsets[13] >> 1))
                            == 1) {
                        actors[playerIndex].y += directionOffsets[13] >> 1;
                        actors[playerIndex].climbFrame++;

                    }
                }
            }
        } else if (GameCanvas.keyStates[6] != 0) {
            if (actors[playerIndex].climbing == 0) {
                actors[playerIndex].facing = 7;
            }
            if (lookMode == 0 && actors[playerIndex].climbing == 0 &&
                    canMoveTo(actors[playerIndex].x + directionOffsets[14],
                            actors[playerIndex].y + directionOffsets[15])
                            == 1) {
                actors[playerIndex].x += directionOffsets[14];
                actors[playerIndex].y += directionOffsets[15];
                actors[playerIndex].walkStep++;
            }
        }
        if (actors[playerIndex].walkStep > 7) {
            // 步数在 0~7 之间循环
            actors[playerIndex].walkStep = 0;
        }

        // climbFrame wraps: reaching climbFrameIds[0] sets it to climbFrameIds[2], and going
        // below 0 sets it to climbFrameIds[0] - 1.
        if (actors[playerIndex].climbFrame == GameTables.climbFrameIds[0]) {
            actors[playerIndex].climbFrame = GameTables.climbFrameIds[2];
        } else if (actors[playerIndex].climbFrame
                < 0) {
            actors[playerIndex].climbFrame = GameTables.climbFrameIds[0] - 1;
        }
    }


    // Moves the target point one step in the direction of the first pressed key, if the new point is inside the map.
    public static final void stepCrosshair()
    {
        // Keys are tested in a fixed order, so with several pressed only the first in this list
        // moves, one step per call.
        if (GameCanvas.keyStates[22] != 0) {
            if (isInsideMap(targetX + directionOffsets[0], targetY + directionOffsets[1]) == 1)
            {
                targetX += directionOffsets[0];
                targetY += directionOffsets[1];
            }
        } else if (GameCanvas.keyStates[12] != 0) {
            if (isInsideMap(targetX + directionOffsets[2], targetY + directionOffsets[3]) == 1)
            {
                targetX += directionOffsets[2];
                targetY += directionOffsets[3];
            }
        } else if (GameCanvas.keyStates[20] != 0) {
            if (isInsideMap(targetX + directionOffsets[4], targetY + directionOffsets[5]) == 1)
            {
                targetX += directionOffsets[4];
                targetY += directionOffsets[5];
            }
        } else if (GameCanvas.keyStates[10] != 0) {
            if (isInsideMap(targetX + directionOffsets[6], targetY + directionOffsets[7]) == 1)
            {
                targetX += directionOffsets[6];
                targetY += directionOffsets[7];
            }
        } else if (GameCanvas.keyStates[21] != 0) {
            if (isInsideMap(targetX + directionOffsets[8], targetY + directionOffsets[9]) == 1)
            {
                targetX += directionOffsets[8];
                targetY += directionOffsets[9];
            }
        } else if (GameCanvas.keyStates[4] != 0) {
            // Directions 5 to 7 are refused while aimResult is 3; directions 0 to 4 are not.
            if (aimResult != 3)
            {
                if (isInsideMap(targetX + directionOffsets[10], targetY + directionOffsets[11]) == 1)
                {
                    targetX += directionOffsets[10];
                    targetY += directionOffsets[11];
                }
            }
        } else if (GameCanvas.keyStates[19] != 0) {
            if (aimResult != 3)
            {
                if (isInsideMap(targetX + directionOffsets[12], targetY + directionOffsets[13]) == 1)
                {
                    targetX += directionOffsets[12];
                    targetY += directionOffsets[13];
                }
            }
        } else if (GameCanvas.keyStates[6] != 0) {
            if (aimResult != 3)
            {
                if (isInsideMap(targetX + directionOffsets[14], targetY + directionOffsets[15]) == 1)
                {
                    targetX += directionOffsets[14];
                    targetY += directionOffsets[15];
                }
            }
        }
    }


    /**
     * Same key order, direction table and aimResult rule as stepCrosshair.
     */
    public static final void stepAimCursor()
    {
        if (GameCanvas.keyStates[22] != 0)
        {
            if (isInsideMap(targetX + directionOffsets[0], targetY + directionOffsets[1]) == 1)
            {
                targetX += directionOffsets[0];
                targetY += directionOffsets[1];
            }
        }
        else if (GameCanvas.keyStates[12] != 0)
        {
            if (isInsideMap(targetX + directionOffsets[2], targetY + directionOffsets[3]) == 1)
            {
                targetX += directionOffsets[2];
                targetY += directionOffsets[3];
            }
        }
        else if (GameCanvas.keyStates[20] != 0)
        {
            if (isInsideMap(targetX + directionOffsets[4], targetY + directionOffsets[5]) == 1)
            {
                targetX += directionOffsets[4];
                targetY += directionOffsets[5];
            }
        }
        else if (GameCanvas.keyStates[10] != 0)
        {
            if (isInsideMap(targetX + directionOffsets[6], targetY + directionOffsets[7]) == 1)
            {
                targetX += directionOffsets[6];
                targetY += directionOffsets[7];
            }
        }
        else if (GameCanvas.keyStates[21] != 0)
        {
            if (isInsideMap(targetX + directionOffsets[8], targetY + directionOffsets[9]) == 1)
            {
                targetX += directionOffsets[8];
                targetY += directionOffsets[9];
            }
        }
        else if (GameCanvas.keyStates[4] != 0)
        {
            if (aimResult != 3)
            {
                if (isInsideMap(targetX + directionOffsets[10], targetY + directionOffsets[11]) == 1)
                {
                    targetX += directionOffsets[10];
                    targetY += directionOffsets[11];
                }
            }
        }
        else if (GameCanvas.keyStates[19] != 0)
        {
            if (aimResult != 3)
            {
                if (isInsideMap(targetX + directionOffsets[12], targetY + directionOffsets[13]) == 1)
                {
                    targetX += directionOffsets[12];
                    targetY += directionOffsets[13];
                }
            }
        }
        else if (GameCanvas.keyStates[6] != 0)
        {
            if (aimResult != 3)
            {
                if (isInsideMap(targetX + directionOffsets[14], targetY + directionOffsets[15]) == 1)
                {
                    targetX += directionOffsets[14];
                    targetY += directionOffsets[15];
                }
            }
        }
    }


    /**
     * Counts down by one but holds at 0; a negative input still drops by one.
     */
    public static final int decrementToZero(int i)
    {
        return (i == 0) ? 0 : (i - 1);
    }


    // --- Line-of-sight / path check ---
    public static final int isPathClear(int startX, int startY, int startH, int facing, int endX, int endY, int endH, int aimMode)
    {
        // Returns 1 when the path is clear and 0 otherwise; coordinates are 8.8 fixed point, so
        // each >> 8 gives whole units.
        int sx = startX, sy = startY;
        int originX = startX, originY = startY;
        int reached = 0, goalX = endX, goalY = endY;
        // heightStep is the per-step height increment of the second pass and is left at 0 or 3
        // after the call.
        heightStep = 0;
        int heightDirection = 0;
        // Points in different rooms are never connected.
        if (findRoomIndex(startX >> 8, startY >> 8) != findRoomIndex(endX >> 8, endY >> 8)) return 0;
        int facesTarget = 0;
        // deltaX, deltaY, slopeDyPerDx and slopeDxPerDy are static and keep this call's values
        // afterwards.
        deltaX = sx - goalX;
        deltaY = sy - goalY;
        deltaX = abs(deltaX);
        deltaY = abs(deltaY);

        slopeDyPerDx = 0;
        if (deltaX != 0)
        {
            // Slope scaled by 10, e.g. deltaX 100, deltaY 30 gives slopeDyPerDx 3 and
            // slopeDxPerDy 33; the tests against 20 mean a ratio of at most 2. A zero divisor
            // leaves the value at 0.
            slopeDyPerDx = deltaY * 10 / deltaX;
        }

        slopeDxPerDy = 0;
        if (deltaY != 0)
        {
            slopeDxPerDy = deltaX * 10 / deltaY;
        }
        // The target must lie in the facing direction.
        if ((startY > goalY) && (slopeDxPerDy <= 20) && (facing == 6))
            facesTarget = 1;
        else if ((startY < goalY) && (slopeDxPerDy <= 20) && (facing == 2))
            facesTarget = 1;
        else if ((sx < goalX) && (slopeDyPerDx <= 20) && (facing == 0))
            facesTarget = 1;
        else if ((sx > goalX) && (slopeDyPerDx <= 20) && (facing == 4))
            facesTarget = 1;
        else if ((((sx <= goalX) && (startY <= goalY)) || (((slopeDxPerDy >= 20) && (sx <= goalX)))) && (facing == 1))
            facesTarget = 1;
        else if ((((sx >= goalX) && (startY <= goalY)) || (((slopeDxPerDy >= 20) && (sx >= goalX)))) && (facing == 3))
            facesTarget = 1;
        else if ((((sx >= goalX) && (startY >= goalY)) || (((slopeDxPerDy >= 20) && (sx >= goalX)))) && (facing == 5))
            facesTarget = 1;
        else if ((((sx <= goalX) && (startY >= goalY)) || (((slopeDxPerDy >= 20) && (sx <= goalX)))) && (facing == 7))
            facesTarget = 1;

        // A nonzero aimMode skips the facing test.
        if ((facesTarget == 0) && (aimMode == 0)) return 0;

        if (startH < endH)
        {
            heightDirection = 1;
            // Raises the start by 16 units per level in 8.8, e.g. a difference of 2 levels
            // subtracts 32 << 8 = 8192.
            startY -= (((endH - startH) * 16) << 8);
        }
        else if (startH > endH)
        {
            // Walk from the lower end instead.
            heightDirection = 2;
            int swapX = goalX, swapY = goalY;
            goalX = sx;
            goalY = sy;
            sx = swapX;
            startY = swapY;
            startH = endH;
        }

        // With aimMode 1, any height difference fails.
        if ((heightDirection != 0) && (aimMode == 1)) return 0;

        int lastHeight = 0, nextHeight = 0;
        int goalHeight = getHeightAt(goalX, goalY);
        // Step towards the target in fixed-point increments until it is within 16 units.
        while (reached == 0)
        {
            int ddx = (goalX - sx) >> 8;
            int ddy = (goalY - startY) >> 8;
            int dist = isqrt((ddx * ddx) + (ddy * ddy));

            // Endpoints in the same whole unit count as blocked here, but as clear in the second
            // pass.
            if (dist == 0) return 0;

            // Scales the direction to 3072 / 256 = 12 units per step, shorter than the 16-unit
            // stop radius; e.g. ddx 100, dist 100 gives 3072. The fraction is dropped on each
            // step.
            ddx = ((ddx << 10) * 3) / dist;
            ddy = ((ddy << 10) * 3) / dist;
            sx = (sx >> 8) + (ddx >> 8);
            sx = sx << 8;
            startY = (startY >> 8) + (ddy >> 8);
            startY = startY << 8;
            int blocked = 1;
            nextHeight = getHeightAt(sx, startY);

            if ((heightDirection == 1) || (heightDirection == 2))
            {
                // With a height difference the tile height may not fall from one step to the
                // next; lastHeight starts at 0, so a negative first height fails.
                if (nextHeight >= lastHeight) blocked = 0;
                lastHeight = nextHeight;
            }
            else
            {
                // On level ground every step must land on the same height as the target tile;
                // any other height, -1 included, fails.
                if (getHeightAt(sx, startY) == goalHeight) blocked = 0;
                else if (getHeightAt(sx, startY) == -1) blocked = 1;
            }

            if (blocked == 1) return 0;

            int diffX = (goalX - sx) >> 8;
            int diffY = (goalY - startY) >> 8;

            // 256 is 16 squared, so the walk ends within 16 units of the target.
            if (((diffX * diffX) + (diffY * diffY)) < 256) reached = 1;
        }

        if (heightDirection == 0) return 1;

        // Second pass: a rising line must stay above the tile heights along the way.
        heightStep = 3;
        boolean complete = false;
        // originX and originY hold the start as it was before the 16-unit raise.
        int startX2 = originX, startY2 = originY;
        // The height is kept in tenths so the step of 3 adds 0.3 level, e.g. startH 2 gives 20,
        // then 35 after five steps, compared as level 3.
        int lineHeight = startH * 10;
        if (heightDirection == 2)
        {
            // For a falling line the second walk also begins at the end point.
            goalX = startX2;
            goalY = startY2;
            startX2 = endX;
            startY2 = endY;
            lineHeight = endH * 10;
        }
        while (!complete)
        {
            int dx = (goalX - startX2) >> 8;
            int dy = (goalY - startY2) >> 8;
            int dist = isqrt((dx * dx) + (dy * dy));

            if (dist == 0) return 1;

            dx = ((dx << 10) * 3) / dist;
            dy = ((dy << 10) * 3) / dist;
            startX2 = (startX2 >> 8) + (dx >> 8);
            startX2 = startX2 << 8;
            startY2 = (startY2 >> 8) + (dy >> 8);
            startY2 = startY2 << 8;

            if ((heightDirection == 1) || (heightDirection == 2))
            {
                lineHeight += heightStep;
            }

            // Only passable tiles are compared with the rising height.
            if (isPassable(startX2, startY2) == 1)
            {
                int tileHeight = getHeightAt(startX2, startY2);

                if ((heightDirection == 1) || (heightDirection == 2))
                {
                    if (tileHeight > (lineHeight / 10)) return 0;
                }
            }

            int diffX2 = (goalX - startX2) >> 8;
            int diffY2 = (goalY - startY2) >> 8;
            if (((diffX2 * diffX2) + (diffY2 * diffY2)) < 256) complete = true;
        }
        return 1;
    }

	public static final void useSelectedItem() {

		// The selected weapon still has ammunition
		if (actors[playerIndex].itemCount[actors[playerIndex].selectedItem] > 0) {

			// Weapons 1 and 4 fire a projectile; weapon 5 starts its throw timer
			if (actors[playerIndex].selectedItem == 1 || actors[playerIndex].selectedItem == 5 || actors[playerIndex].selectedItem == 4) {
				if (actors[playerIndex].selectedItem == 1 && soundEnabled == 1) {
					canvas.playSound(0);
				}
				if (actors[playerIndex].selectedItem == 4 && soundEnabled == 1) {
					canvas.playSound(3);
				}

				if (actors[playerIndex].selectedItem == 5) {
					// Weapon 5 only starts a timer here and spawns no projectile from this path.
					actors[playerIndex].throwTimer = 8;
				} else {
					spawnProjectile(actors[playerIndex], playerIndex);
					// Weapon 1 never uses up ammunition.
					if (actors[playerIndex].selectedItem != 1) {
						actors[playerIndex].itemCount[actors[playerIndex].selectedItem]--;
					}
					if (actors[playerIndex].targetIndex != -1) {
						actors[playerIndex].facing = getDirectionIndex(
							actors[playerIndex].x, actors[playerIndex].y,
							actors[actors[playerIndex].targetIndex].x,
							actors[actors[playerIndex].targetIndex].y);
					}
					if (alarmCounter == 0) {
						// Starts at the player index plus one, so 0 can mean none yet;
						// updateUnitTimers then counts it up to 10.
						alarmCounter = playerIndex + 1;
					}
				}
			}

			// Weapon 2: burst, up to three shots
			if (actors[playerIndex].selectedItem == 2) {
				if (soundEnabled == 1) {
					canvas.playSound(2);
				}
				// burstShots is set to three minus the ammo left, clamped at 0. fireBurstRound
				// fires while burstShots is below 3, so with 1 round left, burstShots becomes 2
				// and one more round is fired.
				if (actors[playerIndex].itemCount[2] < 3) {
					actors[playerIndex].burstShots = 3 - actors[playerIndex].itemCount[2];
				} else {
					actors[playerIndex].burstShots = 0;
				}

				if (actors[playerIndex].targetIndex != -1) {
					actors[playerIndex].facing = getDirectionIndex(
						actors[playerIndex].x, actors[playerIndex].y,
						actors[actors[playerIndex].targetIndex].x,
						actors[actors[playerIndex].targetIndex].y);
				}
				if (alarmCounter == 0) {
					alarmCounter = playerIndex + 1;
				}
			}

			// Weapon 3: hits the target actor or the targeted object
			if (actors[playerIndex].selectedItem == 3) {
				if (soundEnabled == 1) {
					canvas.playSound(0);
				}
				actors[playerIndex].itemCount[actors[playerIndex].selectedItem]--;

				if (actors[playerIndex].targetIndex != -1) {
					actors[actors[playerIndex].targetIndex].healthLeft = 0;
				} else if (aimResult == 4) {
					byte objectType = objectData[(targetedObject - 1) * 9 + 1];

					int keepObject = 0;
					int clearNearby = 0;

					if (objectType != 12) {
						if (objectType == 22) {
							activateTrigger((targetedObject - 1) * 9);
						} else if (objectType == 23) {
							activateTrigger((targetedObject - 1) * 9);
						} else if (objectType == 24) {
							activateTrigger((targetedObject - 1) * 9);
						} else if (objectType == 25) {
							activateTrigger((targetedObject - 1) * 9);
						} else if (objectType == 26) {
							activateTrigger((targetedObject - 1) * 9);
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

								if (checkObjective(targetedObject, objectType) == 1) {
									// Flags are 1-based and take two ints each; the second int is
									// the start offset in eventData. dialogMessage 3 reads
									// flagTable[5].
									int eventPos = flagTable[(dialogMessage - 1 << 1) + 1];

									dialogMessage = eventData[eventPos + 4];
									dialogPortrait = eventData[eventPos + 5];
									nextMessageFlag = eventData[eventPos + 6];
									if (nextMessageFlag < 0) {
										nextMessageFlag += 256; // unsigned conversion
									}

									// Trigger the dialog to show
									dialogOpen = 1;
									dialogDuration = 10;
									dialogDelay = 10;
									countLines(dialogStrings[dialogMessage], 0);
									pageLinesReady = 0;
								}
							}
						}
					}

					// Apply standard object damage logic
					if (keepObject == 0) {
						// Clears byte 7 of the 9-byte object record and byte 4 of the 6-byte block
						// record. Type 12 and the types that fall through to here all take this
						// path.
						objectData[(targetedObject - 1) * 9 + 7] = 0;
						blockData[targetedBlock * 6 + 4] = 0;
						spawnEffect(targetX >> 8, targetY >> 8, 5);

						if (soundEnabled == 1) {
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
			if (actors[playerIndex].selectedItem == 0) {
				int hitIndex = 0;
				// Actors 0 and 1 are the two player characters, so enemies start at index 2. That
				// also lets hitIndex > 0 mean "something was hit".
				for (int i = 2; i < actorCount; i++) {
					if (actors[i].onScreen == 1) {
						if (resolveOverlap(actors[playerIndex], actors[i]) == 1) {
							actors[i].targetIndex = playerIndex;
							actors[i].facing = getDirectionIndex(
								actors[i].x, actors[i].y,
								actors[playerIndex].x, actors[playerIndex].y);
						}

						// Hit only when the enemy is close and in front of the player
						if (distance(actors[playerIndex].x >> 8, actors[playerIndex].y >> 8,
								actors[i].x >> 8, actors[i].y >> 8) < 20 && ((actors[playerIndex].facing
								== 5 || actors[playerIndex].facing == 6 || actors[playerIndex].facing == 7) && actors[playerIndex].y > actors[i].y
								|| (actors[playerIndex].facing == 1 || actors[playerIndex].facing == 2 || actors[playerIndex].facing == 3) && actors[playerIndex].y < actors[i].y
								|| (actors[playerIndex].facing == 3 || actors[playerIndex].facing == 4 || actors[playerIndex].facing == 5) && actors[playerIndex].x > actors[i].x
								|| (actors[playerIndex].facing == 7 || actors[playerIndex].facing == 0 || actors[playerIndex].facing == 1) && actors[playerIndex].x < actors[i].x)) {
							// An enemy with alertTicks 0 dies at once; any other enemy loses
							// one health per hit.
							if (actors[i].alertTicks == 0) {
								if (soundEnabled == 1) {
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
						if (actors[i].onScreen == 1 && hitIndex != i && isWithinRange(hitIndex, i, 65) == 1) {
							actors[i].turnDelay = 11;
						}
					}
				}
			}
		}

		// Weapon 6: C4 explosives
		if (actors[playerIndex].selectedItem == 6) {
			System.out.println("EXPLOSIVES C4placedFlag = " + c4Placed
				+ ", C4placedMADEHOLE = " + c4MadeHole
				+ ", inPositionToPlaceC4 = " + inC4Position);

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
						// event offset is read from flagTable[85].
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = flagTable[slotIndex + 1];
						eventData[eventPos + 1] = 0;
						spawnEffect(eventData[eventPos + 2] * 32, eventData[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}
					if (blownObjectiveId == 44) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 2");
						objectivesDone++;
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = flagTable[slotIndex + 1];
						eventData[eventPos + 1] = 0;
						spawnEffect(eventData[eventPos + 2] * 32, eventData[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}
					if (blownObjectiveId == 45) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 3");
						objectivesDone++;
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = flagTable[slotIndex + 1];
						eventData[eventPos + 1] = 0;
						spawnEffect(eventData[eventPos + 2] * 32, eventData[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}
					if (blownObjectiveId == 46) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 4");
						objectivesDone++;
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = flagTable[slotIndex + 1];
						eventData[eventPos + 1] = 0;
						spawnEffect(eventData[eventPos + 2] * 32, eventData[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}
					if (blownObjectiveId == 47) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 3, PART 5");
						objectivesDone++;
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = flagTable[slotIndex + 1];
						eventData[eventPos + 1] = 0;
						spawnEffect(eventData[eventPos + 2] * 32, eventData[eventPos + 3] * 16, 6);
						blownObjectiveId = 0;
					}

					// This runs whenever any objective has been counted. The fifth one shows
					// dialog 6 instead of 5 and marks all objectives done.
					if (objectivesDone > 0) {
						if (objectivesDone == 5) {
							dialogMessage = 6;
						} else {
							dialogMessage = objectivesDone;
						}
						dialogPortrait = 4;
						nextMessageFlag = 0;

						// Trigger dialog
						dialogOpen = 1;
						dialogDuration = 10;
						dialogDelay = 10;
						countLines(dialogStrings[dialogMessage], 0);
						pageLinesReady = 0;
						if (objectivesDone >= 5) {
							objective3Done = 1;
						}
					}

					// This works only because the blocks above reset blownObjectiveId for ids 43
					// to 47 and leave 41 untouched.
					if (blownObjectiveId == 41) {
						System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 1");
						int slotIndex = blownObjectiveId - 1 << 1;
						int eventPos = flagTable[slotIndex + 1];
						eventData[eventPos + 1] = 0;
						blownObjectiveId = 0;
						spawnEffect(eventData[eventPos + 2] * 32, eventData[eventPos + 3] * 16, 6);
						firstObjectiveBlown = 1;
					}
				}

				// The blast always happens at the charge, whether or not it hit an objective.
				spawnEffect(c4X >> 8, c4Y >> 8, 5);
				if (soundEnabled == 1) {
					canvas.playSound(1);
				}

				if (alarmCounter == 0) {
					alarmCounter = playerIndex + 1;
				}

				System.out.println("8:Check the see if players are in a blast radius");
				clearActorsNear(c4X, c4Y);
			} else if (actors[playerIndex].itemCount[actors[playerIndex].selectedItem] > 0
						&& inC4Position == 1
						&& c4Placed == 0) {
				System.out.println("*** PLACE C4 ***");
				actors[playerIndex].itemCount[6]--;
				c4Placed = 1;
				c4X = actors[playerIndex].x;
				c4Y = actors[playerIndex].y;
			}
		}

		// Weapon 7: medikit, used on the partner
		if (actors[playerIndex].selectedItem == 7) {
			System.out.println("RES.S40_64K_BASIC == 0, press MEDIKIT button");
			// The own kit is used first, and then the partner's. The two characters must be within
			// 20 pixels of each other.
			if ((actors[playerIndex].itemCount[actors[playerIndex].selectedItem] > 0 || actors[playerIndex ^ 1].itemCount[7] > 0)
					&& distance(actors[0].x >> 8, actors[0].y >> 8,
						actors[1].x >> 8, actors[1].y >> 8) < 20) {
				actors[playerIndex ^ 1].facing = getDirectionIndex(
					actors[playerIndex].x, actors[playerIndex].y,
					actors[playerIndex ^ 1].x, actors[playerIndex ^ 1].y);
				actors[playerIndex].facing = getDirectionIndex(
					actors[playerIndex ^ 1].x, actors[playerIndex ^ 1].y,
					actors[playerIndex].x, actors[playerIndex].y);

				// Sets health 5 when lifeState is negative and 10 otherwise.
				if (actors[playerIndex ^ 1].lifeState < 0) {
					actors[playerIndex ^ 1].healthLeft = 5;
				} else {
					actors[playerIndex ^ 1].healthLeft = 10;
				}
				actors[playerIndex ^ 1].lifeState = 1;

				if (actors[playerIndex].itemCount[actors[playerIndex].selectedItem] > 0) {
					actors[playerIndex].itemCount[actors[playerIndex].selectedItem]--;
				} else {
					actors[playerIndex ^ 1].itemCount[7]--;
				}

				// Switch to the next weapon the player owns
				actors[playerIndex].selectedItem = 1;
				while (actors[playerIndex].hasItem[actors[playerIndex].selectedItem] == 0) {
					actors[playerIndex].selectedItem++;
					actors[playerIndex].selectedItem %= 8;
				}
			}
		}
	}

	/**
	 * x and y are 8.8 fixed-point. Only actors on currentRoom with lifeState above 0 and
	 * onScreen non-zero are affected. The radius is 40 pixels: dx 30, dy 20 gives
	 * isqrt(1300) = 36, a hit.
	 */
	public static final void clearActorsNear(int x, int y) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].lifeState > 0
				&& actors[i].onScreen != 0
				&& actors[i].room == currentRoom) {
				int dx = actors[i].x - x >> 8;
				int dy = actors[i].y - y >> 8;
				if (isqrt(dx * dx + dy * dy) < 40) {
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
	 * The partner fires without sound, and weapon 1 again costs no ammo. Setting burstShots to 0
	 * lets fireBurstRound fire up to three burst rounds.
	 */
	public static final void firePartnerWeapon() {
		if (actors[playerIndex ^ 1].itemCount[actors[playerIndex ^ 1].selectedItem] > 0) {

			if (actors[playerIndex ^ 1].selectedItem == 1
				|| actors[playerIndex ^ 1].selectedItem == 5
				|| actors[playerIndex ^ 1].selectedItem == 4) {
				int partnerIndex = playerIndex ^ 1;
				spawnProjectile(actors[playerIndex ^ 1], partnerIndex);
				if (actors[playerIndex ^ 1].selectedItem != 1) {
					actors[playerIndex ^ 1].itemCount[actors[playerIndex ^ 1].selectedItem]--;
				}
			}

			if (actors[playerIndex ^ 1].selectedItem == 2) {
				actors[playerIndex ^ 1].burstShots = 0;
			}
		}
	}

	/**
	 * Fires one burst round per call while burstShots is below 3. Each round costs one weapon-2
	 * round, and the count is clamped at 0.
	 */
	public static final void fireBurstRound(int actorId) {
		if (actors[actorId].burstShots < 3) {
			spawnProjectile(actors[actorId], actorId);
			actors[actorId].itemCount[2]--;
			actors[actorId].burstShots++;
			if (actors[actorId].itemCount[2] < 0) {
				actors[actorId].itemCount[2] = 0;
				return;
			}
		} else {
			actors[actorId].burstShots = 3;
		}
	}

	/**
	 * Takes the first slot whose lifetime (field 2) is 0 and returns after filling it, so each
	 * call spawns at most one projectile. With all maxObjects slots busy nothing is spawned.
	 */
	public static final void spawnProjectile(ActorState actor, int ownerIndex) {
		int moveX = actor.x - actor.prevX;
		int moveY = actor.y - actor.prevY;

		for (int slot = 0; slot < maxObjects; slot++) {
			if (projectiles[slot][2] == 0) {
				projectiles[slot][6] = actor.facing;
				projectiles[slot][12] = ownerIndex;
				byte weapon = actor.selectedItem;

				if (actor.selectedItem == 1 || actor.selectedItem == 2 || actor.selectedItem == 4) {
					projectiles[slot][13] = getBodyFrame(ownerIndex);
					projectiles[slot][0] = actor.x;
					projectiles[slot][1] = actor.y;

					// Muzzle position from the body frame
					int frameWidth = GameTables.animTable[projectiles[slot][13] * 8 + 2];
					int muzzleOffset = GameTables.animTable[projectiles[slot][13] * 8 + 6];

					if (projectiles[slot][6] != 3 && projectiles[slot][6] != 4 && projectiles[slot][6] != 5) {
						// This parses as (muzzleOffset - frameWidth / 2) << 8, a pixel offset in
						// 8.8 fixed point. Facings 3 to 5 point toward -x, so the offset is
						// mirrored there.
						projectiles[slot][0] = projectiles[slot][0] + (muzzleOffset - (frameWidth >> 1) << 8);
					} else {
						projectiles[slot][0] = projectiles[slot][0] - (muzzleOffset - (frameWidth >> 1) << 8);
					}

					if (projectiles[slot][6] == 5 || projectiles[slot][6] == 7) {
						int muzzleHeight = GameTables.animTable[199];
						projectiles[slot][1] = projectiles[slot][1] - (muzzleHeight << 8);
					}

					// Outside the visible area: drop the projectile
					if (projectiles[slot][0] >> 8 <= mapTileX * 32
						|| projectiles[slot][1] >> 8 <= mapTileY * 16
						|| projectiles[slot][0] >> 8 >= mapTileX * 32 + viewWidth
						|| projectiles[slot][1] >> 8 >= mapTileY * 16 + viewHeight) {

						if (projectiles[slot][3] == 1 || projectiles[slot][3] == 2) {
							spawnEffect(projectiles[slot][16], projectiles[slot][17], projectiles[slot][3]);
						}
						if (projectiles[slot][3] == 4) {
							spawnEffect(projectiles[slot][16] >> 8, projectiles[slot][17] >> 8, 5);
							if (soundEnabled == 1) {
								canvas.playSound(1);
							}
						}

						projectiles[slot][2] = 0;
						return;
					}

					if (actor.targetIndex == -1) {
						// The untargeted velocity is four times the direction step plus 56.
						// Direction 0 gives 4152 and 56.
						projectiles[slot][10] = (directionOffsets[actor.facing << 1] << 2) + 120 - 64;
						projectiles[slot][11] = (directionOffsets[(actor.facing << 1) + 1] << 2) + 120 - 64;
					} else {
						// Aim at the target actor
						int targetDx = actors[actor.targetIndex].x - actor.x >> 8;
						int targetDy = actors[actor.targetIndex].y - actor.y >> 8;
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
						projectiles[slot][10] = velocityX;
						projectiles[slot][11] = velocityY;
					}

					projectiles[slot][8] = getHeightAt(projectiles[slot][0], projectiles[slot][1]);
					projectiles[slot][9] = 0;

					if (actor.selectedItem == 1 || actor.selectedItem == 2) {
						projectiles[slot][4] = 2;
						projectiles[slot][5] = 2;
						projectiles[slot][15] = 8;
						projectiles[slot][2] = projectiles[slot][15];
					}

					if (actor.selectedItem == 4) {
						projectiles[slot][4] = 4;
						projectiles[slot][5] = 4;
						projectiles[slot][15] = 128;
						projectiles[slot][2] = projectiles[slot][15];
					}
				}

				if (actor.selectedItem == 5) {
					projectiles[slot][0] = actor.x;
					projectiles[slot][1] = actor.y;
					projectiles[slot][15] = 8;
					projectiles[slot][2] = projectiles[slot][15];

					// Facings 2 and 6 scale x by 4 and y by 2.5, and the other facings scale both
					// by 3. Facing 2 gives a y step of 2560.
					if (projectiles[slot][6] != 2 && projectiles[slot][6] != 6) {
						projectiles[slot][10] = directionOffsets[actor.facing << 1] * 3;
						projectiles[slot][11] = directionOffsets[(actor.facing << 1) + 1] * 3;
					} else {
						projectiles[slot][10] = directionOffsets[actor.facing << 1] << 2;
						projectiles[slot][11] = directionOffsets[(actor.facing << 1) + 1] * 5 >> 1;
					}

					projectiles[slot][0] += moveX;
					projectiles[slot][1] += moveY;
					projectiles[slot][8] = 1;
					projectiles[slot][9] = 0;
					projectiles[slot][4] = 4;
					projectiles[slot][5] = 4;
				}

				projectiles[slot][3] = weapon;

				// A projectile spawned inside a wall ends at once
				if (isPassable(projectiles[slot][0], projectiles[slot][1]) == 1) {
					int blocked = 1;
					int tile;
					if ((tile = getHeightAt(projectiles[slot][0], projectiles[slot][1])) <= projectiles[slot][8]) {
						if (tile < 0) {
							projectiles[slot][2] = 0;

							if (projectiles[slot][3] != 1 && projectiles[slot][3] != 2) {
								if (projectiles[slot][3] == 4) {
									spawnEffect(projectiles[slot][16] >> 8, projectiles[slot][17] >> 8, 5);
									if (soundEnabled == 1) {
										canvas.playSound(1);
									}
								} else {
									spawnEffect(projectiles[slot][0] >> 8, projectiles[slot][1] >> 8, 5);
									if (soundEnabled == 1) {
										canvas.playSound(1);
									}
								}
							} else {
								spawnEffect(projectiles[slot][16], projectiles[slot][17], projectiles[slot][3]);
							}
						}
						blocked = 0;
					}

					if (blocked == 1) {
						projectiles[slot][2] = 0;
						if (projectiles[slot][3] == 1 || projectiles[slot][3] == 2) {
							spawnEffect(projectiles[slot][16], projectiles[slot][17], projectiles[slot][3]);
							return;
						}
						if (projectiles[slot][3] == 4) {
							spawnEffect(projectiles[slot][16] >> 8, projectiles[slot][17] >> 8, 5);
							if (soundEnabled == 1) {
								canvas.playSound(1);
								return;
							}
						} else {
							spawnEffect(projectiles[slot][0] >> 8, projectiles[slot][1] >> 8, 5);
							if (soundEnabled == 1) {
								canvas.playSound(1);
							}
						}
					}
				}
				return;
			}
		}
	}

    public static final void spawnStartActors() {
        // create actors
        for (int i = 0; i < flagTable.length; i += 2) {
            int flagType = flagTable[i];
            int offset = flagTable[i + 1];
            // Every flag record keeps its active byte at +1 and tile x, y at +2 and +3. The bytes
            // from +4 on depend on the flag type.
            byte tileX = eventData[offset + 2];
            byte tileY = eventData[offset + 3];
            if (flagType == 1) {
                byte actorId = eventData[offset + 4];
                // Positions are 8.8 fixed point on 32x16 pixel tiles. Adding 4096 (16 px) and 2048
                // (8 px) puts the actor at the tile centre, so tile (2,3) gives x 80<<8 and y
                // 56<<8. The actor id and direction bytes are one-based.
                setActorPosition(actorId - 1, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 2048, eventData[offset + 5] - 1);
                actors[actorId - 1].lifeState = 1;
                actors[actorId - 1].onScreen = 1;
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
        for (int i = 0; i < flagTable.length; i += 2) {
            int ignoreDoor = 0;
            int flagType = flagTable[i];
            int offset = flagTable[i + 1];
            byte active = eventData[offset + 1];
            byte flagX = eventData[offset + 2];
            byte flagY = eventData[offset + 3];
            int onFlag = 0;
            if (tileX == flagX && tileY == flagY) {
                onFlag = 1;
            }
            // a door shares its tile with an active message flag: the door is skipped
            if (flagType == 3 && onFlag == 1) {
                for (int j = 0; j < flagTable.length; j += 2) {
                    int otherType = flagTable[j];
                    int otherOffset = flagTable[j + 1];
                    byte otherActive = eventData[otherOffset + 1];
                    byte otherX = eventData[otherOffset + 2];
                    byte otherY = eventData[otherOffset + 3];
                    int onOther = 0;
                    if (tileX == otherX && tileY == otherY) {
                        onOther = 1;
                    }
                    if (otherType == 10 && onOther == 1 && otherActive == 1) {
                        System.out.println("2:IGNORE DOOR FLAG, messageID = " + eventData[otherOffset + 4] + ", tileX = " + tileX + ", tileY = " + tileY);
                        ignoreDoor = 1;
                        // Setting j past the end stops the inner scan at the first matching
                        // message flag.
                        j = flagTable.length;
                    }
                }
            }
            // Every matched flag branch below returns. So when several flags share a tile, their
            // order in flagTable decides which one is handled, and the resets after the loop are
            // skipped.
            if (ignoreDoor != 1) {
                if (flagType == 3 && onFlag == 1) {
                    byte targetFlag = eventData[offset + 4];
                    byte doorOption = eventData[offset + 5];
                    byte duration = eventData[offset + 6];
                    byte doorDirection;
                    if (decrementToZero(doorDirection = eventData[offset + 7]) == actors[player].facing) {
                        // In mission 4, the door in room index 6 (currentRoom + 1 == 7) opens only
                        // after the first objective.
                        if (missionIndex != 4 || missionIndex == 4 && currentRoom + 1 != 7 || missionIndex == 4 && currentRoom + 1 == 7 && objective1Done == 1) {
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
                if (flagType == 4 && onFlag == 1 && player == playerIndex) {
                    // The converted direction is cast to byte before being compared with the
                    // actor's facing.
                    handleWarpFlag(active, flagX, flagY, eventData[offset + 4], eventData[offset + 5], (byte) decrementToZero(eventData[offset + 6]), player);
                    if (c4MadeHole == 0) {
                        actionIcon = 51;
                    }
                    return;
                }
                if (flagType == 5 && onFlag == 1 && player == playerIndex) {
                    handleExitFlag(active, flagX, flagY, eventData[offset + 4], eventData[offset + 5], player);
                    return;
                }
                if (flagType == 6 && onFlag == 1 && player == playerIndex) {
                    int lookTarget;
                    // Bytes are signed, so adding 256 lets target flag numbers run from 0 to 255.
                    // For example, -56 becomes 200.
                    if ((lookTarget = eventData[offset + 4]) < 0) {
                        lookTarget += 256;
                    }
                    if (decrementToZero(eventData[offset + 5]) == actors[player].facing) {
                        actionIcon = 54;
                        if (lookRequested == 1 && lookMode == 0) {
                            System.out.println("look:flagType = 6");
                            startLook(lookTarget);
                            return;
                        }
                    } else {
                        if (lookMode != 0) {
                            actionIcon = defaultActionIcon;
                            lookRequested = 0;
                            // Turning away from a look point reloads the room around the flag
                            // itself, undoing the view that startLook switched to.
                            currentRoom = findRoomIndex(flagX * 32 + 16, flagY * 16 + 8);
                            setRoomDimensions(currentRoom);
                            roomStep = 0;
                            roomFadeTimer = roomFadeDuration;
                        }
                        lookMode = 0;
                    }
                    return;
                }
                // Up ladders serve only actors 0 and 1, while down ladders serve any actor.
                if (flagType == 8 && onFlag == 1 && player < 2) {
                    if (actors[player].facing != 6 && actors[player].facing != 2) {
                        actors[player].climbing = 0;
                        actors[player].climbFrame = GameTables.climbFrameIds[2];
                    } else {
                        handleLadderUp(player, flagX, flagY);
                    }
                    actionIcon = 53;
                    return;
                }
                if (flagType == 9 && onFlag == 1) {
                    if (actors[player].facing != 2 && actors[player].facing != 6) {
                        actors[player].climbing = 0;
                        actors[player].climbFrame = GameTables.climbFrameIds[2];
                    } else {
                        handleLadderDown(player, flagX, flagY);
                    }
                    actionIcon = 53;
                    return;
                }
                if (flagType == 10 && onFlag == 1 && active == 1) {
                    dialogOpen = 1;
                    dialogMessage = eventData[offset + 4];
                    dialogPortrait = eventData[offset + 5];
                    nextMessageFlag = eventData[offset + 6];
                    if (nextMessageFlag < 0) {
                        nextMessageFlag += 256;
                    }
                    countLines(dialogStrings[dialogMessage], 0);
                    pageLinesReady = 0;
                    deactivateMessageFlags(dialogMessage);
                    return;
                }
                // Returning here still matters. It ends the scan and skips the resets below, so an
                // active type 11 flag keeps the current climb and action state.
                if (flagType == 11 && onFlag == 1 && active == 1) {
                    return;
                }
                if (flagType == 12 && onFlag == 1 && active == 1) {
                    byte objectiveId = eventData[offset + 4];
                    System.out.println("[" + i + "]FLAG_OBJECTIVE: Active = " + active + ", X = " + flagX + ", Y = " + flagY + ", ObjectiveID = " + objectiveId);
                    // In mission 2 only objective 7 goes through the timed handler. The others
                    // just set up an interaction.
                    if (missionIndex == 2 && objectiveId != 7) {
                        actionIcon = 51;
                        inC4Position = 1;
                        // i steps by two, so (i >> 1) + 1 is the one-based flag number. For
                        // example, i = 10 gives flag 6.
                        blownObjectiveId = (i >> 1) + 1;
                        System.out.println("C4objectiveflagID = " + blownObjectiveId);
                        return;
                    }
                    // In mission 3 this flag needs no hold. Stepping on it after the first
                    // objective completes the second.
                    if (missionIndex == 3 && objective1Done == 1 && objective2Done == 0) {
                        System.out.println("reached EVAC ROOF");
                        objective2Done = 1;
                        return;
                    }
                    if (missionIndex != 3) {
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
                if (levelData[tileY][tileX] == 0 && actors[player].climbing > 0) {
                    return;
                }
            }
        }
        // Reached only when no flag claimed the tile. Climbing stops, and any look, pending
        // interaction or timed action is cancelled.
        if (actors[player].climbing > 0) {
            actors[player].climbing = 0;
        }
        lookMode = 0;
        inC4Position = 0;
        actionState = 0;
        actionCountdown = 0;
    }

    public static final void applyTriggers() {
        int pickup = 0;
        // each pickup takes six ints: x, y, active, ..., type
        for (int i = 0; i < triggerTable.length; i += 6) {
            // pickup * 6 always equals i here.
            if (triggerTable[pickup * 6 + 2] == 1) {
                int pickupX = triggerTable[pickup * 6 + 0];
                int pickupY = triggerTable[pickup * 6 + 1];
                // Only actors 0 and 1 collect pickups, and only within 15 pixels.
                for (int a = 0; a < 2; a++) {
                    if (isWithinRange(actors[a].x >> 8, actors[a].y >> 8, pickupX, pickupY, 15) == 1) {
                        int type;
                        // Each type adds a fixed amount to one item slot. Type 0 adds 50 to slot 2
                        // without setting hasItem, and any other type is used up with nothing
                        // given.
                        if ((type = triggerTable[pickup * 6 + 5]) == 4) {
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
                        triggerTable[pickup * 6 + 2] = 0;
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
                if (missionIndex != 4) {
                    actionCountdown--;
                    if (actionCountdown == 0) {
                        actionState = 2;
                    }
                } else if (flagPos != 238) {
                    actionCountdown--;
                    if (actionCountdown == 0) {
                        actionState = 2;
                    }
                } else if (objective1Done != 0 && objective2Done != 0 || dialogOpen != 0) {
                    actionCountdown--;
                    if (actionCountdown == 0) {
                        actionState = 2;
                    }
                } else {
                    dialogMessage = 22;
                    dialogPortrait = 4;
                    nextMessageFlag = 0;
                    dialogOpen = 1;
                    dialogDuration = 0;
                    dialogDelay = 0;
                    countLines(dialogStrings[dialogMessage], 0);
                    pageLinesReady = 0;
                    actionState = 0;
                    objectiveRequested = 0;
                }
            }
            if (actionState == 2) {
                actionCountdown = 0;
                int offset = flagTable[flagPos + 1];
                // Clearing the active byte keeps this objective from completing again.
                eventData[offset + 1] = 0;
                actionIcon = defaultActionIcon;
                if (missionIndex == 0) {
                    objective1Done = 1;
                    dialogMessage = 100;
                    // Message 100 is used here as a flag number. The record of flag 100, whose
                    // offset is kept at flagTable[199], supplies the real message id, type and
                    // value.
                    int messageOffset = flagTable[(dialogMessage - 1 << 1) + 1];
                    dialogMessage = eventData[messageOffset + 4];
                    dialogPortrait = eventData[messageOffset + 5];
                    nextMessageFlag = eventData[messageOffset + 6];
                    if (nextMessageFlag < 0) {
                        nextMessageFlag += 256;
                    }
                    dialogOpen = 1;
                    dialogDuration = 5;
                    countLines(dialogStrings[dialogMessage], 0);
                    pageLinesReady = 0;
                    return;
                }
                if (missionIndex == 1) {
                    objective2Done = 1;
                    System.out.println("Achieved M2 objectives Complete");
                    dialogMessage = 23;
                    dialogPortrait = 4;
                    nextMessageFlag = 0;
                    dialogOpen = 1;
                    dialogDuration = 10;
                    dialogDelay = 10;
                    countLines(dialogStrings[dialogMessage], 0);
                    pageLinesReady = 0;
                    return;
                }
                if (missionIndex == 2 && objectiveId + 1 == 8) {
                    objective2Done = 1;
                    dialogMessage = 8;
                    dialogPortrait = 4;
                    nextMessageFlag = 0;
                    dialogOpen = 1;
                    dialogDuration = 5;
                    countLines(dialogStrings[dialogMessage], 0);
                    pageLinesReady = 0;
                    return;
                }
                if (missionIndex == 4) {
                    // Decremented for every completed mission 4 objective. The message below fires
                    // at most once, because it sets objective3Done.
                    objectiveCountdown--;
                    if (objective1Done == 1 && objective2Done == 1 && objective3Done == 0 && objective4Done == 0 && objective5Done == 0 && dialogOpen == 0) {
                        dialogMessage = 9;
                        dialogPortrait = 4;
                        nextMessageFlag = 0;
                        dialogOpen = 1;
                        dialogDuration = 10;
                        dialogDelay = 10;
                        countLines(dialogStrings[dialogMessage], 0);
                        pageLinesReady = 0;
                        objective3Done = 1;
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
                // offset from flagTable[2n - 1]. For example, target flag 3 gives flagTable[5].
                int targetOffset = flagTable[(targetFlag - 1 << 1) + 1];
                byte targetX = eventData[targetOffset + 2];
                byte targetY = eventData[targetOffset + 3];
                // currentRoom must be set before moveActorToTile, which copies it into the actor's
                // room.
                currentRoom = findRoomIndex(targetX * 32 + 16, targetY * 16 + 8);
                roomStep = 0;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                moveActorToTile(targetX, targetY, actor, 2);
                if (actor == 0) {
                    savedPlayerX = actors[actor].x;
                    savedPlayerY = actors[actor].y;
                    savedPlayerDirection = actors[actor].facing;
                }
                actionCountdown = 0;
                // both doors of the pair are used up
                int offset = flagTable[flagPos + 1];
                eventData[offset + 1] = 0;
                int otherOffset = flagTable[(targetFlag - 1 << 1) + 1];
                eventData[otherOffset + 1] = 0;
                actionIcon = defaultActionIcon;
                roomFadeTimer = roomFadeDuration;
                return;
            }
        } else {
            // An inactive door takes the actor through at once, with no countdown, and stays
            // inactive.
            int targetOffset = flagTable[(targetFlag - 1 << 1) + 1];
            byte targetX = eventData[targetOffset + 2];
            byte targetY = eventData[targetOffset + 3];
            currentRoom = findRoomIndex(targetX * 32 + 16, targetY * 16 + 8);
            System.out.println("currentRoom = " + currentRoom);
            roomStep = 0;
            setRoomDimensions(currentRoom);
            computeHeightMap();
            moveActorToTile(targetX, targetY, actor, 2);
            if (actor == 0) {
                savedPlayerX = actors[actor].x;
                savedPlayerY = actors[actor].y;
                savedPlayerDirection = actors[actor].facing;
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
        if ((doorType = getTileAt((tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 2048)) == 2) {
            dir = 1;
        } else if (doorType == 3) {
            dir = 3;
        } else if (doorType == 4) {
            dir = 7;
        } else if (doorType == 5) {
            dir = 5;
        } else if (mode != 0) {
            // turn the actor around
            if (actors[actorIndex].facing == 1) {
                dir = 5;
            } else if (actors[actorIndex].facing == 5) {
                dir = 1;
            } else if (actors[actorIndex].facing == 3) {
                dir = 7;
            } else if (actors[actorIndex].facing == 7) {
                dir = 3;
            } else {
                dir = actors[actorIndex].facing;
            }
        } else {
            dir = actors[actorIndex].facing;
        }
        // Vertical placement from the tile top is 14 px (3584) for door types 2 and 3, none for
        // types 4 and 5, and 16 px (4096) otherwise.
        if (doorType != 2 && doorType != 3) {
            if (doorType != 4 && doorType != 5) {
                setActorPosition(actorIndex, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 4096, dir);
            } else {
                setActorPosition(actorIndex, (tileX * 32 << 8) + 4096, tileY * 16 << 8, dir);
            }
        } else {
            setActorPosition(actorIndex, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 3584, dir);
        }
        actors[actorIndex].room = currentRoom;
        // a following partner comes along
        if (actors[1].followsLeader == 1 && actors[1].healthLeft > 0) {
            if (doorType != 2 && doorType != 3) {
                if (doorType != 4 && doorType != 5) {
                    setActorPosition(1, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 4096, dir);
                    // One step is four pixels; for example, direction 2 adds 1024 to y. Copying
                    // into prevX and prevY makes the previous position match the moved one.
                    actors[0].x += directionOffsets[(dir << 1) + 0];
                    actors[0].y += directionOffsets[(dir << 1) + 1];
                    actors[0].prevX = actors[0].x;
                    actors[0].prevY = actors[0].y;
                } else {
                    setActorPosition(1, (tileX * 32 << 8) + 4096, tileY * 16 << 8, dir);
                    if (doorType == 4) {
                        setActorPosition(0, (tileX * 32 << 8) + 8192, tileY * 16 << 8, dir);
                    }
                    if (doorType == 5) {
                        setActorPosition(0, tileX * 32 << 8, tileY * 16 << 8, dir);
                    }
                }
            } else {
                setActorPosition(1, (tileX * 32 << 8) + 4096, (tileY * 16 << 8) + 4096, dir);
                if (doorType == 2) {
                    setActorPosition(0, (tileX * 32 << 8) + 7680, (tileY * 16 << 8) + 3584, dir);
                }
                if (doorType == 3) {
                    setActorPosition(0, tileX * 32 << 8, (tileY * 16 << 8) + 4096, dir);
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
    public static final int findRoomIndex(int x, int y) {
        // Rectangles are four tile-unit bytes each, with inclusive edges, so a point on a shared
        // edge belongs to the earlier room. For example, {0,0,4,3} covers pixels x 0..128 and y
        // 0..48.
        int room = 0;
        for (int i = 0; i < roomBounds.length; i += 4) {
            int left = roomBounds[i] * 32;
            int top = roomBounds[i + 1] * 16;
            int width = roomBounds[i + 2] * 32;
            int height = roomBounds[i + 3] * 16;
            if (x >= left && y >= top && x <= left + width && y <= top + height) {
                return room;
            }
            room++;
        }
        return room;
    }

    public static final void handleWarpFlag(byte active, byte x, byte y, byte targetFlag, byte option, byte direction, int actor) {
        // Set on every call so the action prompt stays up. The warp itself needs a hole made by C4,
        // the flag's facing and a living actor.
        inC4Position = 1;
        if (c4MadeHole == 1 && direction == actors[actor].facing && actors[actor].lifeState > 0) {
            int targetOffset = flagTable[(targetFlag - 1 << 1) + 1];
            byte targetX = eventData[targetOffset + 2];
            byte targetY = eventData[targetOffset + 3];
            currentRoom = findRoomIndex(targetX * 32 + 16, targetY * 16 + 8);
            setRoomDimensions(currentRoom);
            computeHeightMap();
            roomFadeTimer = roomFadeDuration;
            roomStep = 0;
            moveActorToTile(targetX, targetY, actor, 1);
            if (actor == 0) {
                savedPlayerX = actors[actor].x;
                savedPlayerY = actors[actor].y;
                savedPlayerDirection = actors[actor].facing;
            }
        }
    }

    public static final void handleExitFlag(byte active, byte x, byte y, byte targetFlag, byte directionCode, int actor) {
        // The exit fires as soon as the actor faces its direction; no action input is needed.
        if ((byte) decrementToZero(directionCode) == actors[actor].facing) {
            int targetOffset = flagTable[(targetFlag - 1 << 1) + 1];
            byte targetX = eventData[targetOffset + 2];
            byte targetY = eventData[targetOffset + 3];
            currentRoom = findRoomIndex(targetX * 32 + 16, targetY * 16 + 8);
            setRoomDimensions(currentRoom);
            computeHeightMap();
            roomFadeTimer = roomFadeDuration;
            roomStep = 0;
            moveActorToTile(targetX, targetY, actor, 0);
            if (actor == 0) {
                savedPlayerX = actors[actor].x;
                savedPlayerY = actors[actor].y;
                savedPlayerDirection = actors[actor].facing;
            }
        }
    }

    public static final void startLook(int targetFlag) {
        // Only the room changes and no actor moves. handleTileEvents restores the view when the
        // player turns away.
        int offset = flagTable[(targetFlag - 1 << 1) + 1];
        lookMode = 1;
        lookColumn = eventData[offset + 2];
        lookRow = eventData[offset + 3];
        currentRoom = findRoomIndex(lookColumn * 32 + 16, lookRow * 16 + 8);
        setRoomDimensions(currentRoom);
        roomStep = 0;
        roomFadeTimer = roomFadeDuration;
    }

    public static final void handleLadderUp(int actor, byte ladderX, byte ladderY) {
        // Distance is measured to the ladder tile's bottom centre. Within 16 px the actor is
        // snapped to the column; for example, ladderX 3 gives x = 112 << 8.
        if (abs(distance(actors[actor].x >> 8, actors[actor].y >> 8, ladderX * 32 + 16, ladderY * 16 + 16)) < 16) {
            // snap onto the ladder
            actors[actor].x = ladderX * 32 + 16 << 8;
            actors[actor].climbing = 1;
            // Tile type 2 sets climbTransform to 1 at an up ladder; at a down ladder the type is 5.
            if (getTileType(actor) == 2) {
                actors[actor].climbTransform = 1;
                return;
            }
        } else if (actors[actor].y >> 8 > ladderY * 16 + 16) {
            actors[actor].climbing = 0;
            actors[actor].climbFrame = GameTables.climbFrameIds[2];
        }
    }

    public static final void handleLadderDown(int actor, byte ladderX, byte ladderY) {
        if (abs(distance(actors[actor].x >> 8, actors[actor].y >> 8, ladderX * 32 + 16, ladderY * 16 + 16)) < 16) {
            // snap onto the ladder
            actors[actor].x = ladderX * 32 + 16 << 8;
            actors[actor].climbing = 1;
            if (getTileType(actor) == 5) {
                actors[actor].climbTransform = 1;
                return;
            }
        } else if (actors[actor].y >> 8 < ladderY * 16 + 16) {
            actors[actor].climbing = 0;
            actors[actor].climbFrame = GameTables.climbFrameIds[2];
        }
    }

    /**
     * The differences and squares are taken in long, so coordinates far apart cannot overflow int.
     * For (0,0) to (3,4) the sum is 25, and the result is cast back to int.
     */
    public static final int distance(int x1, int y1, int x2, int y2)
    {
        long dx = (long) x1 - x2;
        long dy = (long) y1 - y2;
        // Equal points return 0 without calling sqrt.
        if (dx == 0 && dy == 0)
            return 0;
        return (int)sqrt(dx * dx + dy * dy);
    }

    public static final void drawMessageBox()
    {
        int portraitX;
        int portraitY;
        
        canvas.fillRect(10, 5 + GameCanvas.viewTop, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 10, 0xFF375140); // draw big box
        GameCanvas.drawRect(10, 5 + GameCanvas.viewTop, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 10, 0xFF000000); // draw black border
        GameCanvas.drawRect(12, 5 + GameCanvas.viewTop + 2, GameCanvas.screenWidth - 20 - 4, GameCanvas.screenHeight - 10 - 4, 0xFF000000); // draw black border
        GameCanvas.drawRect(13, 5 + GameCanvas.viewTop + 3, GameCanvas.screenWidth - 20 - 4 - 2, GameCanvas.screenHeight - 10 - 4 - 2, 0xFF55775D); // draw grey border
        GameCanvas.drawRect(14, 5 + GameCanvas.viewTop + 4, GameCanvas.screenWidth - 20 - 4 - 2 - 2, GameCanvas.screenHeight - 10 - 4 - 2 - 2, 0xFF55775D); // draw grey border
        canvas.fillRect(15, 5 + GameCanvas.viewTop + 5, GameCanvas.screenWidth - 20 - 4 - 2 - 2 - 2, GameCanvas.screenHeight - 10 - 4 - 2 - 2- 2, 0xFF000000); // draw inner box
        
        // portrait frame centred above the message box
        portraitX = (GameCanvas.screenWidth - 37) >> 1;
        // The portrait starts 23 px above viewTop, so its 38 px height overlaps the top border
        // of the message box at viewTop + 5.
        portraitY = 5 + GameCanvas.viewTop - 28;
        canvas.fillRect(portraitX - 5, portraitY - 5, 47, 48, 0xFF375140); // draw big box
        GameCanvas.drawRect(portraitX - 5, portraitY - 5, 47, 48, 0xFF000000); // draw black border
        GameCanvas.drawRect(portraitX - 3, portraitY - 3, 43, 44, 0xFF000000); // draw black border
        GameCanvas.drawRect(portraitX - 2, portraitY - 2, 41, 42, 0xFF55775D); // draw grey border
        GameCanvas.drawRect(portraitX - 1, portraitY - 1, 39, 40, 0xFF55775D); // draw grey border
        canvas.fillRect(portraitX, portraitY, 37, 38, 0xFF000000);
        
        // dialogPortrait picks the portrait, 1 to 5. Any other value leaves the black inner square
        // empty.
        if (dialogPortrait == 1)
        {
            canvas.drawImage(systemMsgImage, portraitX, portraitY, 37, 38, 0, 0, 0);
        }
        else if (dialogPortrait == 2)
        {
            canvas.drawImage(headerSprite, portraitX, portraitY, 37, 38, 35, 4, 0);
        }
        else if (dialogPortrait == 3)
        {
            canvas.drawImage(headerSprite, portraitX, portraitY, 37, 38, 166, 4, 0);
        }
        else if (dialogPortrait == 4)
        {
            canvas.drawImage(hqMsgImage, portraitX, portraitY, 37, 38, 0, 0, 0);
        }
        else if (dialogPortrait == 5)
        {
            canvas.drawImage(headsImage, portraitX, portraitY, 37, 38, 74, 0, 0);
        }
        // The text starts 2 px inside the inner box, which begins at x 15 and y viewTop + 10.
        drawMessage(dialogMessage, dialogPortrait, nextMessageFlag, 17, 5 + GameCanvas.viewTop + 7);
    }

    public static final int animateSlideBanner()
    {
        if (roomFadeTimer > 0)
        {
            int stepWidth, bannerTop = GameCanvas.viewTop;
            int bannerWidth;
            
            stepWidth = GameCanvas.screenWidth / roomFadeDuration;
            bannerWidth = GameCanvas.screenWidth % roomFadeDuration;
            // The banner edge moves one step of screenWidth / roomFadeDuration per frame, plus the
            // leftover pixels. With screenWidth 240 and roomFadeDuration 20, the step is 12 and the
            // remainder is 0. roomFadeTimer 20 gives 24 px, and roomFadeTimer 3 gives 228 px.
            bannerWidth = bannerWidth + (roomFadeDuration - roomFadeTimer + 2) * stepWidth;
            
            canvas.fillRect(0, bannerTop, bannerWidth, GameCanvas.screenHeight, 0xFF000000);
            GameCanvas.drawRect(0, bannerTop, bannerWidth, GameCanvas.screenHeight, 0xFF55775D);
            GameCanvas.drawRect(0, bannerTop, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xFF55775D);
            
            roomFadeTimer--;
            // On the frame roomFadeTimer reaches 2, this falls through and returns 0, so the game
            // logic runs once. The banner keeps drawing and returning 1 while roomFadeTimer is 2
            // and 1, then returns 0 from roomFadeTimer 0 on.
            if (roomFadeTimer == 2)
            {
                snapCamera();
                doorRequested = 0;
                objectiveRequested = 0;
            }
            else
                return 1;
        }
        return 0;
    }

    public static final void updateFrame()
    {
        // This flushes the previous frame before anything is drawn or updated.
        canvas.flushFrame();
        
        if (animateSlideBanner() == 1)
        {
            // While the banner slides, only this 22 px wide icon is drawn, centred on x 183 at the
            // top edge, and only when actor 1 has followsLeader set.
            if (actors[1].followsLeader == 1)
            {
                int x = 183 - (ordersImage.width >> 1);
                int y = GameCanvas.viewTop - (ordersImage.height >> 1);
                canvas.drawImage(ordersImage, x, y, 11 * 2, ordersImage.height, 0, 0, 0);
            }
            return;
        }
        
        if (Config.debugEnabled == 1) System.out.println("1:HERE WE ARE");
        
        if ((dialogOpen == 0) && (GameCanvas.keyStates[14] != 0) && (actors[playerIndex].throwTimer == 0) && (actors[playerIndex].climbing == 0))
        {
            nextState = 7;
            selectedRow = actors[playerIndex].selectedItem;
            return;
        }
        if ((dialogOpen == 0) && (GameCanvas.keyStates[15] != 0) && (playerIndex == 0))
        {
            // Unlike the keyStates[14] case, this does not return, so the rest of the frame still
            // runs.
            nextState = 8;
            selectedRow = 0;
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
        if (aimResult == 0 && attackPending == 0 && actors[playerIndex].throwTimer == 0 && actors[playerIndex].lifeState > 0)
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
            // Any climbing actor is skipped, the player included.
            if (actorId == playerIndex && actors[actorId].climbing > 0 || actors[actorId].climbing != 0)
                continue;
            updateActorMovement(actorId);
        }
        
        updateCameraTarget();
        
        if ((partnerOrder != 40 && attackMode == 1) || (partnerOrder == 41) || (partnerOrder == 42))
        {
            movePartner();
        }
        if (Config.debugEnabled == 1) System.out.println("7:HERE WE ARE");
        
        resolveBlockCollisions();
        if (Config.debugEnabled == 1) System.out.println("8:HERE WE ARE");
        updateActorPositions();
        if (Config.debugEnabled == 1) System.out.println("9:HERE WE ARE");
        updateEnemyAi();
        if (Config.debugEnabled == 1) System.out.println("10:HERE WE ARE");
        
        fireTurrets();
        if (Config.debugEnabled == 1) System.out.println("11:HERE WE ARE");
        findNearestTarget();
        
        if (partnerOrder == 44 && actors[1].onScreen == 1 && partnerArrived == 1)
        {
            int id = nearestEnemyIndex(1);
            actors[1].targetIndex = id;
            actors[1].facing = getDirectionIndex(actors[1].x, actors[1].y, actors[id].x, actors[id].y);
        }
        
        if (partnerOrder == 41 && actors[1].onScreen == 1 && actors[1].lifeState > 0)
        {
            int id = nearestEnemyIndex(1);
            actors[1].targetIndex = id;
            actors[1].facing = getDirectionIndex(actors[1].x, actors[1].y, actors[id].x, actors[id].y);
        }
        
        // partnerOrder and partnerArrived are reset first, so the care is given once. It
        // consumes one itemCount[7] from actor 1 when it has any, otherwise from actor 0.
        if (partnerOrder == 42 && actors[1].onScreen == 1 && partnerArrived == 1)
        {
            partnerArrived = 0;
            partnerOrder = 40;
            System.out.println("close enough to give medical care");
            if (actors[1].itemCount[7] > 0 || actors[0].itemCount[7] > 0)
            {
                // A unit with a negative lifeState comes back with half health, 5 instead of 10.
                if (actors[0].lifeState < 0) actors[0].healthLeft = 5;
                else actors[0].healthLeft = 10;
                actors[0].lifeState = 1;
                if (actors[1].itemCount[7] > 0) actors[1].itemCount[7]--;
                else actors[0].itemCount[7]--;
            }
            actors[1].followsLeader = 0;
        }
        
        if (alarmCounter > 0 || partnerOrder == 43 || partnerOrder == 44)
        {
            updateTargeting();
        }
        if (aimResult > 0)
        {
            stepAimCursor();
            updateTarget();
        }
        if (attackPending > 0)
        {
            stepCrosshair();
            orderX = targetX;
            orderY = targetY;
            updateCrosshair();
        }
        if (Config.debugEnabled == 1) System.out.println("12:HERE WE ARE");
        
        handleAttackInput();
        if (Config.debugEnabled == 1) System.out.println("13:HERE WE ARE");
        
        for (int actorId = 0; actorId < actorCount; actorId++)
        {
            fireBurstRound(actorId);
        }
        if (Config.debugEnabled == 1) System.out.println("14:HERE WE ARE");
        
        updateProjectiles();
        if (Config.debugEnabled == 1) System.out.println("15:HERE WE ARE");
        
        updateSmokeDamage();
        if (Config.debugEnabled == 1) System.out.println("16:HERE WE ARE");
        
        checkPlayerDeaths();
        handleTileEvents(playerIndex);
        
        // This catches the one frame where animateSlideBanner returned 0 with roomFadeTimer
        // still at 2. Logic has run, but drawing would paint over the banner.
        if (roomFadeTimer > 0)
            return;
        
        if (Config.debugEnabled == 1) System.out.println("17:HERE WE ARE");
        
        if (Config.debugEnabled == 1) System.out.println("18:HERE WE ARE");
        renderFrame();
        scrollCamera();
        if (Config.debugEnabled == 1) System.out.println("19:HERE WE ARE");
        
        checkMissionObjectives();
        // This runs after checkMissionObjectives and after updatePopup has had the chance to clear
        // keyStates[17].
        if (GameCanvas.keyStates[17] != 0)
        {
            nextState = 4;
            selectedRow = 0;
        }
        
    }

    /**
     * Actors 0 and 1 are the player units, so enemies are counted from index 2. This returns 1 or
     * 0, not the count.
     */
    public static final int hasEnemiesInRoom()
    {
        int num = 0;
        for (int i = 2; i < actorCount; i++)
        {
            if (actors[i].room == currentRoom && actors[i].lifeState > 0)
                num++;
        }
        if (num == 0)
            return 0;
        return 1;
    }

    /**
     * This returns 1 when at least one vehicleTable row has column 2 equal to 1, not how many.
     */
    public static final int hasActiveVehicles()
    {
        int count = 0;
        for (int i = 0; i < vehicleCount; i++)
        {
            if (vehicleTable[i][2] == 1)
                count++;
        }
        if (count == 0)
            return 0;
        return 1;
    }

    public static final int hasEnemiesAlive()
    {
        int number = 0;
        for (int i = 2; i < actorCount; i++)
        {
            if (actors[i].lifeState > 0)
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
            if (objective1Done == 1 && objective2Done == 1 && objective3Done == 1 && objective4Done == 0 && objective5Done == 0)
            {
                dialogMessage = 104;
                // (dialogMessage - 1 << 1) parses as (dialogMessage - 1) << 1, because shift binds
                // looser than minus. Event 104 reads flagTable[207], the second int of pair 103.
                pos = flagTable[(dialogMessage - 1 << 1) + 1];
                
                // Each event record holds the text index, the portrait and the next event link at
                // offsets 4, 5 and 6.
                dialogMessage = eventData[pos + 4];
                dialogPortrait = eventData[pos + 5];
                nextMessageFlag = eventData[pos + 6];
                // Bytes are signed in Java, so only nextMessageFlag is brought back into 0..255.
                // dialogMessage and dialogPortrait are used as read.
                if(nextMessageFlag < 0) nextMessageFlag += 256;
                dialogOpen = 1;
                
                dialogDuration = 10;
                dialogDelay = 10;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
                objective4Done = 1;
            }
        }
        else if (missionIndex == 1)
        {
            if (objective1Done == 0 && hasEnemiesAlive() == 0)
            {
                System.out.println("Achieved M2 objective 1");
                dialogMessage = 13;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
                objective1Done = 1;
            }
            if (objective1Done == 1 && objective2Done == 1 && objective3Done == 0 && objective4Done == 0 && objective5Done == 0)
            {
                objective3Done = 1;
                objective4Done = 1;
            }
        }
        else if (missionIndex == 2)
        {
            if (objective1Done == 1 && objective2Done == 1 && objective3Done == 1 && objective4Done == 1 && objective5Done == 0 && enemiesCleared == 1 && dialogOpen == 0)
            {
                System.out.println("MISSION 3::Display OBJECTIVES COMPLETE");
                dialogMessage = 23;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
                objective5Done = 1;
            }
            if (objective1Done == 0 && firstObjectiveBlown == 1)
            {
                System.out.println("MISSION 3::Display OBJECTIVE 1");
                dialogMessage = 5;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
                objective1Done = 1;
            }
            if (enemiesCleared == 0 && hasEnemiesAlive() == 0)
            {
                System.out.println("Achieved M3 objective 5");
                dialogMessage = 9;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
                enemiesCleared = 1;
            }
        }
        else if (missionIndex == 3)
        {
            if (objective1Done == 0)
            {
                int vehiclesLeft = hasActiveVehicles();
                int enemiesLeft = hasEnemiesAlive();
                // hasActiveVehicles returns only 0 or 1, so vehiclesLeft <= 1 always holds. This stage
                // then waits on hasEnemiesAlive alone.
                if (enemiesLeft == 0 && vehiclesLeft <= 1)
                {
                    System.out.println("Achieved M4 objective 1");
                    dialogMessage = 5;
                    dialogPortrait = 4;
                    nextMessageFlag = 6;
                    dialogOpen = 1;
                    dialogDuration = 10;
                    dialogDelay = 10;
                    countLines(dialogStrings[dialogMessage], 0);
                    pageLinesReady = 0;
                    objective1Done = 1;
                }
            }
            if (objective1Done == 1 && objective2Done == 1 && objective3Done == 0 && objective4Done == 0 && objective5Done == 0)
            {
                System.out.println("Achieved M4 objectives Complete");
                dialogMessage = 23;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                System.out.println("----------------------------------");
                System.out.println("'" + dialogStrings[dialogMessage] + "' ");
                System.out.println("----------------------------------");
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
                objective2Done = 1;
                objective3Done = 1;
                objective4Done = 1;
            }
        }
        else if (missionIndex == 4)
        {
            // vehicleCountdown starts at 7. The even values 6, 4, 2 and 0 each show one message and
            // are bumped to the next odd value at once, so each message plays once. At 0 the stage
            // latches and the count resets to 7.
            if (objective1Done == 0 && vehicleCountdown == 6)
            {
                dialogMessage = 1;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                vehicleCountdown = 5;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
            else if (objective1Done == 0 && vehicleCountdown == 4)
            {
                dialogMessage = 2;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                vehicleCountdown = 3;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
            else if (objective1Done == 0 && vehicleCountdown == 2)
            {
                dialogMessage = 3;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                vehicleCountdown = 1;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
            else if (objective1Done == 0 && vehicleCountdown == 0)
            {
                dialogMessage = 4;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                objective1Done = 1;
                vehicleCountdown = 7;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
            // This is the same countdown on objectiveCountdown. It only starts once objective1Done
            // is set.
            if (objective1Done == 1 && objective2Done == 0 && objectiveCountdown == 6)
            {
                dialogMessage = 5;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                objectiveCountdown = 5;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
            else if (objective1Done == 1 && objective2Done == 0 && objectiveCountdown == 4)
            {
                dialogMessage = 6;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                objectiveCountdown = 3;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
            else if (objective1Done == 1 && objective2Done == 0 && objectiveCountdown == 2)
            {
                dialogMessage = 7;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                objectiveCountdown = 1;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
            else if (objective1Done == 1 && objective2Done == 0 && objectiveCountdown == 0)
            {
                dialogMessage = 8;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                dialogDuration = 10;
                dialogDelay = 10;
                objective2Done = 1;
                objectiveCountdown = 7;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
            if (objective1Done == 1 && objective2Done == 1 && objective3Done == 1 && objective4Done == 0 && objective5Done == 0 && dialogOpen == 0)
            {
                dialogMessage = 23;
                dialogPortrait = 4;
                nextMessageFlag = 0;
                dialogOpen = 1;
                
                dialogDuration = 10;
                dialogDelay = 10;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
                objective4Done = 1;
            }
        }
        // Mission 2 sets objective5Done in its own branch. Elsewhere the mission ends only once
        // no popup is open and no enemy in the current room has lifeState > 0.
        if (missionIndex != 2 && objective1Done == 1 && objective2Done == 1 && objective3Done == 1 && objective4Done == 1 && objective5Done == 0 && dialogOpen == 0 && hasEnemiesInRoom() == 0)
        {
            System.out.println("*** MISSION COMPLETE ***");
            objective5Done = 1;
            // This delay means the check below cannot fire in the same frame. It waits until
            // updatePopup has counted dialogDelay down to 0.
            dialogDelay = 10;
        }
        // All five latches must be 1. They are set in order by the mission branches above, and
        // each one is only ever raised here, never cleared. Mission 3 opens its closing message
        // when it sets objective5Done, so the mission ends once that pop-up is closed.
        if (objective1Done == 1 && objective2Done == 1 && objective3Done == 1 && objective4Done == 1 && objective5Done == 1 && dialogDelay == 0 && dialogOpen == 0)
        {
            
            nextState = 1;
            menuScreen = 2;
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
        final int DOOR_ICON = 52;
        final int WARP_ICON = 51;
        final int LADDER_ICON = 53;
        
        if (actors[playerIndex].lifeState > 0 && (GameCanvas.keyStates[18]) != 0)
        {
            if ((actionIcon == defaultActionIcon) || (actionIcon == LADDER_ICON) || (actionIcon == WARP_ICON))
            {
                if (actors[playerIndex].climbing == 0)
                {
                    if (attackPending == 0)
                    {
                        useSelectedItem();
                    }
                    else
                    {
                        // A second press while an attack is pending confirms it. Under partner
                        // order 43, with attackPending 501, the target is taken from actor
                        // followedActor's position.
                        if (partnerOrder == 43 && attackPending == 501)
                        {
                            attackMode = 1;
                            System.out.println("ATTACKID = " + followedActor);
                            aimX = actors[followedActor].x;
                            aimY = actors[followedActor].y;
                        }
                        attackPending = 0;
                        // actors[1].followsLeader mirrors attackMode, and updateFrame uses it to
                        // show the icon during the banner.
                        if (attackMode == 1)
                            actors[1].followsLeader = 1;
                        else
                            actors[1].followsLeader = 0;
                    }
                }
            }
            if (actionIcon == DOOR_ICON)
                doorRequested = 1;
            if (actionIcon == 54)
                lookRequested = 1;
            if (actionIcon == 55)
                objectiveRequested = 1;
        }
    }

    public static final int trySwitchUnit()
    {
        if ((GameCanvas.keyStates[13] != 0))
        {
            // Switching is refused while actor 1 has climbing set to 1.
            if (actors[1].climbing == 1)
                return 0;
            int playerRoom = actors[playerIndex].room;
            int otherRoom = actors[playerIndex ^ 1].room;
            // When the other unit is in the same room, the switch is immediate. When it is in
            // another room, the room is loaded and the rest of this method is skipped, so the
            // order and attack resets below do not run on a room change.
            if (playerRoom != otherRoom)
            {
                // the other unit is in another room: load it and slide the banner
                currentRoom = otherRoom;
                setRoomDimensions(currentRoom);
                computeHeightMap();
                roomFadeTimer = roomFadeDuration;
                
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
                actors[1].followsLeader = 0;
            }
            partnerOrder = 40;
            partnerArrived = 0;
            attackPending = 0;
            // A unit with selectedItem 3 starts the aim cursor 256 units above its own position.
            if (actors[playerIndex].selectedItem == 3)
            {
                aimResult = 1;
                targetX = actors[playerIndex].x;
                targetY = actors[playerIndex].y - 256;
            }
            else
                aimResult = 0;
        }
        return 0;
    }

    public static final void updateUnitTimers()
    {
        if (alarmCounter > 0)
        {
            // alarmCounter counts up to 10 and then stays there. From then on, every enemy in the
            // room turns toward the player on every frame.
            if (alarmCounter >= 10)
            {
                for (int i = 2; i < actorCount; i++)
                {
                    if (actors[i].room == currentRoom)
                    {
                        actors[i].facing = getDirectionIndex(actors[i].x, actors[i].y, actors[playerIndex].x, actors[playerIndex].y);
                    }
                }
            }
            else
                alarmCounter++;
        }
        for (int i = 2; i < actorCount; i++)
        {
            // The decrement happens before the check. A turnDelay of 3 makes the enemy turn two
            // frames later, while a turnDelay of 1 drops straight to 0 and never turns it.
            if (actors[i].turnDelay > 0)
                actors[i].turnDelay--;
            if (actors[i].turnDelay == 1)
            {
                actors[i].facing = getDirectionIndex(actors[i].x, actors[i].y, actors[playerIndex].x, actors[playerIndex].y);
                actors[i].turnDelay = 0;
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
        int messageOffset = 0;
        if (dialogOpen == 1)
        {
            drawMessageBox();
            if (dialogDuration > 0)
                dialogDuration--;
            boolean doneTyping = false;
            if ((GameCanvas.keyStates[23] != 0) || (GameCanvas.keyStates[17] != 0))
            {
                // Both keys are cleared here, so a page turn is not also read as the keyStates[17]
                // exit at the end of updateFrame.
                GameCanvas.keyStates[23] = 0;
                GameCanvas.keyStates[17] = 0;
                currentPage++;
                // currentPage is held at the last page, and the dialog only finishes on a press
                // made past it.
                if (currentPage >= pageCount)
                {
                    currentPage = pageCount - 1;
                    doneTyping = true;
                }
                else
                    pageLinesReady = 0;
                System.out.println("NEXT::popupMSGdisplayAndAction(), currentPage = " + currentPage);
            }
            if (doneTyping)
            {
                
                // A nonzero dialogDuration keeps the last page up, so a dialog cannot close within
                // 10 frames of opening even if the key is held.
                if (dialogDuration != 0)
                    ;
                else if ((dialogOpen == 1) && (nextMessageFlag == -1))
                {
                    dialogOpen = 0;
                    dialogDelay = 0;
                    System.out.println("END OF GAME, GO BACK TO MAIN MENU");
                    menuScreen = 0;
                    nextState = 1;
                    exitState = 2;
                    if (soundEnabled == 1)
                    {
                        canvas.stopSound();
                    }
                }
                else if ((dialogOpen == 1) && (nextMessageFlag == 0))
                {
                    dialogOpen = 0;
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
                            dialogMessage = 6;
                            dialogPortrait = 4;
                            nextMessageFlag = 0;
                            
                        }
                    }
                    else
                    {
                        
                        // This follows the next event link stored in nextMessageFlag, using the
                        // same lookup as the mission 0 trigger.
                        messageOffset = flagTable[(nextMessageFlag - 1 << 1) + 1];
                        
                        dialogMessage = eventData[messageOffset + 4];
                        dialogPortrait = eventData[messageOffset + 5];
                        nextMessageFlag = eventData[messageOffset + 6];
                        if(nextMessageFlag < 0) nextMessageFlag += 256;
                    }
                    countLines(dialogStrings[dialogMessage], 0);
                    pageLinesReady = 0;
                    deactivateMessageFlags(dialogMessage);
                }
            }
            // While a popup is open, this returns 1 every frame, so updateFrame freezes the rest
            // of the game.
            return 1;
        }
        return 0;
    }



	/** Checks whether the crosshair stands on a free spot and, for attack
	  * and follow orders, records the aimed position and target actor. */
	 public static final void updateCrosshair() {
		  int actorId;
		  // attackPending records the outcome: 500 for a free spot, 501 for a free spot on a live
		  // actor (partner order 43 only), 502 when the spot is blocked.
		  if (isPassable(orderX, orderY) == 0
		    && findBlockAt(orderX >> 8, orderY >> 8, 0) == 0) {
		   attackPending = 500;
		   if (partnerOrder == 43) {
		    for (actorId = 2; actorId < actorCount; actorId++) {
		     if (actors[actorId].lifeState > 0) {
		      if (isNearOffset(orderX, orderY, actors[actorId].x, actors[actorId].y) == 1) {
		       attackPending = 501;
		       attackMode = 1;
		       followedActor = actorId;
		       aimX = orderX;
		       aimY = orderY;
		       System.out.println("3:ORDER_ATTACK - CrossHairValid = " + attackMode);
		       // Setting the counter to actorCount ends the loop. Without it a later actor would
		       // reach the else branch and clear the match just recorded.
		       actorId = actorCount;
		      } else {
		       followedActor = 0;
		       attackMode = 0;
		      }
		     }
		    }
		   }
		   if (partnerOrder == 44) {
		    attackMode = 1;
		    aimX = orderX;
		    aimY = orderY;
		    // The aim point is also kept in lastAimX and lastAimY because movePartner restores it
		    // from there under order 44.
		    lastAimX = aimX;
		    lastAimY = aimY;
		    return;
		   }
		  } else {
		   attackPending = 502;
		   attackMode = 0;
		   followedActor = 0;
		  }
		 }


	 public static final void updateTarget() {
		  // targetIndex holds the index of the actor at the target, or -1 when there is none.
		  // aimResult reports the result: 4 means blocked by a block, 3 means no clear path, 1
		  // means a clear path, and 2 means a clear path onto a live actor, where the last such
		  // actor wins.
		  actors[playerIndex].targetIndex = -1;
		  actors[playerIndex].facing = getDirectionIndex(actors[playerIndex].x,
		    actors[playerIndex].y, targetX, targetY);
		  if (findBlockAt(targetX >> 8, targetY >> 8, 1) > 0) {
		   aimResult = 4;
		   return;
		  }
		  if (isPathClear(actors[playerIndex].x, actors[playerIndex].y,
		    getHeightAt(actors[playerIndex].x, actors[playerIndex].y),
		    actors[playerIndex].facing, targetX, targetY, getHeightAt(
		      targetX, targetY), 1) == 1) {
		   aimResult = 1;
		   for (int actorId = 2; actorId < actorCount; actorId++) {
		    if (actors[actorId].lifeState > 0
		      && isNearOffset(targetX, targetY, actors[actorId].x,
		        actors[actorId].y) == 1) {
		     aimResult = 2;
		     actors[playerIndex].targetIndex = actorId;
		    }
		   }
		   return;
		  }
		  aimResult = 3;
		 }

	 /** Moves the actors: patrolling actors follow their waypoints while in the
	  * current room, chasing actors step toward their target while it is far. */
	 public static final void updateActors() {
		  for (int actorId = 2; actorId < actorCount; actorId++) {
		   if (actors[actorId].lifeState > 0) {
		    if (actors[actorId].patrolMode != 0) {
		     if (actors[actorId].room == currentRoom) {
		      advanceActor(actorId);
		     }
		    } else {
		     if (actors[actorId].chasesTarget == 1 && actors[actorId].targetIndex != -1) {
		      // A chasing actor follows the actor whose index is in targetIndex and only
		      // steps while more than 58 pixels away from it.
		      if (distance(actors[actorId].x >> 8, actors[actorId].y >> 8,
		        actors[actors[actorId].targetIndex].x >> 8, actors[actors[actorId].targetIndex].y >> 8) > 58) {
		       // Each step moves 1024 units (4 pixels) per axis. Diagonals move half as far
		       // vertically, matching the 2:1 cell shape.
		       actors[actorId].x += directionOffsets[(actors[actorId].facing << 1) + 0];
		       actors[actorId].y += directionOffsets[(actors[actorId].facing << 1) + 1];
		       actors[actorId].walkStep++;
		       if (actors[actorId].walkStep > 7)
		        actors[actorId].walkStep = 0;
		       updateActorMovement(actorId);
		      }
		     }
		    }
		   }
		  }
		 }

		 /** Steps an actor toward its current waypoint; once reached, picks the
		  * next one (looping for patrolMode 1, back and forth for patrolMode 2). */
		 public static final void advanceActor(int actor) {
		  // Waypoint cells are 32 by 16 pixels and coordinates carry 8 fraction bits, so cell (3,
		  // 2) gives centre (28672, 10240), which is pixel (112, 40). The threshold of 32 here is
		  // in these fixed-point units, not pixels.
		  if (distance(actors[actor].x, actors[actor].y,
		    (actors[actor].waypoints[actors[actor].waypointIndex][0] * 32 << 8) + 4096,
		    (actors[actor].waypoints[actors[actor].waypointIndex][1] * 16 << 8) + 2048) > 32) {
		   actors[actor].facing = directionTo(
		     (actors[actor].waypoints[actors[actor].waypointIndex][0] * 32 << 8) + 4096,
		     (actors[actor].waypoints[actors[actor].waypointIndex][1] * 16 << 8) + 2048,
		     actors[actor].x, actors[actor].y);
		   actors[actor].walkStep++;
		   if (actors[actor].walkStep > 7)
		    actors[actor].walkStep = 0;
		   // The position before the step is kept in prevX and prevY so that a blocked move
		   // can be undone by restoring it.
		   actors[actor].prevX = actors[actor].x;
		   actors[actor].prevY = actors[actor].y;
		   actors[actor].x += directionOffsets[(actors[actor].facing << 1) + 0];
		   actors[actor].y += directionOffsets[(actors[actor].facing << 1) + 1];
		   return;
		  }
		  // Patrol mode 1 loops back to index 0. Mode 2 walks back and forth, with patrolBackward
		  // 1 meaning it moves toward index 0. A single waypoint is never advanced.
		  if (actors[actor].waypoints.length > 1)
		   if (actors[actor].patrolMode == 1) {
		    actors[actor].waypointIndex++;
		    if (actors[actor].waypointIndex == actors[actor].waypoints.length) {
		     actors[actor].waypointIndex = 0;
		     return;
		    }
		   } else {
		    if (actors[actor].patrolMode == 2) {
		     if (actors[actor].patrolBackward == 1) {
		      actors[actor].waypointIndex--;
		      if (actors[actor].waypointIndex == 0) {
		       actors[actor].patrolBackward ^= 1;
		       return;
		      }
		     } else {
		      actors[actor].waypointIndex++;
		      // This steps back from past the last waypoint to the last one and turns around.
		      if (actors[actor].waypointIndex == actors[actor].waypoints.length) {
		       actors[actor].waypointIndex--;
		       actors[actor].patrolBackward ^= 1;
		      }
		     }
		    }
		   }
		 }

		 public static final void updateVisibility() {
		  for (int actorId = 0; actorId < actorCount; actorId++) {
		   int screenX = (actors[actorId].x >> 8) - GameCanvas.scrollX;
		   int screenY = (actors[actorId].y >> 8) - GameCanvas.scrollY;
		   // An actor counts as visible when a 2 by 2 box around its pixel position is in view.
		   // nearestEnemyIndex only considers visible actors.
		   if (isOnScreen(screenX - 1, screenY - 1, 2, 2) == 1) {
		    actors[actorId].onScreen = 1;
		   } else {
		    actors[actorId].onScreen = 0;
		   }
		  }
		 }

		 public static final void deactivateMessageFlags(int textIndex) {
		  int offset = 0;
		  // flagTable holds (type, offset) pairs. The offset points at an eventData record whose
		  // byte 1 is a flag, bytes 2 and 3 are column and row, and byte 4 is an id compared here
		  // as a signed byte.
		  for (int i = 0; i < flagTable.length; i += 2) {
		   int flagType = flagTable[i];
		   offset = flagTable[i + 1];
		   if (flagType == 10 && textIndex == eventData[offset + 4]) {
		    eventData[flagTable[i + 1] + 1] = 0;
		   }
		  }
		 }

		 /**
		  * Returns the nearest visible live actor in the current room, with ties going to the
		  * later index. It returns 0 when none qualifies, which is also a valid index.
		  */
		 public static final int nearestEnemyIndex(int actor) {
		  int nearest = 0;
		  int nearestDistance = 0;
		  int result = 0;
		  int candidates = 0;
		  for (int actorId = 2; actorId < actorCount; actorId++) {
		   if (actors[actorId].lifeState > 0 && actors[actorId].onScreen != 0
		     && actors[actorId].room == currentRoom) {
		    int dist = distance(actors[actorId].x >> 8,
		      actors[actorId].y >> 8, actors[actor].x >> 8, actors[actor].y >> 8);
		    if (candidates == 0) {
		     nearestDistance = dist;
		    }
		    if (dist <= nearestDistance) {
		     nearest = actorId;
		     nearestDistance = dist;
		    }
		    candidates++;
		    result = nearest;
		   }
		  }
		  return result;
		 }

		 /**
		  * Returns the flagTable index of the type-8 record nearest to the actor, or -1 if there
		  * is none. The caller reads the offset at index + 1.
		  */
		 public static final int nearestLadderBottom(int actor) {
		  int nearest = -1;
		  int nearestDistance = 0;
		  int candidates = 0;
		  for (int i = 0; i < flagTable.length; i += 2) {
		   int flagType = flagTable[i];
		   int offset = flagTable[i + 1];
		   byte flagX = eventData[offset + 2];
		   byte flagY = eventData[offset + 3];
		   if (flagType == 8) {
		    int dist = distance(flagX * 32 + 16, flagY * 16 + 8,
		      actors[actor].x >> 8, actors[actor].y >> 8);
		    if (candidates == 0) {
		     nearestDistance = dist;
		    }
		    if (dist <= nearestDistance) {
		     nearest = i;
		     nearestDistance = dist;
		    }
		    candidates++;
		   }
		  }
		  return nearest;
		 }

		 /**
		  * Returns the first type-8 record in column tileX whose row is greater than tileY, in
		  * table order rather than the nearest one, or -1 if there is none.
		  */
		 public static final int findLadderBottomBelow(int tileX, int tileY) {
		  int offset = 0;
		  int flagX = 0;
		  for (int i = 0; i < flagTable.length; i += 2) {
		   int flagType = flagTable[i];
		   offset = flagTable[i + 1];
		   flagX = eventData[offset + 2];
		   int flagY = eventData[offset + 3];
		   if (flagType == 8 && tileX == flagX && tileY < flagY) {
		    return i;
		   }
		  }
		  return -1;
		 }

		 /**
		  * Works like findLadderBottomBelow, but for type-9 records with a smaller row.
		  */
		 public static final int findLadderTopAbove(int tileX, int tileY) {
		  int offset = 0;
		  int flagX = 0;
		  for (int i = 0; i < flagTable.length; i += 2) {
		   int flagType = flagTable[i];
		   offset = flagTable[i + 1];
		   flagX = eventData[offset + 2];
		   int flagY = eventData[offset + 3];
		   if (flagType == 9 && tileX == flagX && tileY > flagY) {
		    return i;
		   }
		  }
		  return -1;
		 }

		 public static final int nearestLadderTop(int actor) {
		  int nearest = -1;
		  int nearestDistance = 0;
		  int candidates = 0;
		  for (int i = 0; i < flagTable.length; i += 2) {
		   int flagType = flagTable[i];
		   int offset = flagTable[i + 1];
		   byte flagX = eventData[offset + 2];
		   byte flagY = eventData[offset + 3];
		   if (flagType == 9) {
		    int dist = distance(flagX * 32 + 16, flagY * 16 + 8,
		      actors[actor].x >> 8, actors[actor].y >> 8);
		    if (candidates == 0) {
		     nearestDistance = dist;
		    }
		    if (dist <= nearestDistance) {
		     nearest = i;
		     nearestDistance = dist;
		    }
		    candidates++;
		   }
		  }
		  return nearest;
		 }

		 /**
		  * Distance is measured from actor 0, but the clear-path test runs from actor 1 to a point
		  * 2 pixels left of and 2 below the cell centre.
		  */
		 public static final int findPathTarget() {
		  int nearest = -1;
		  int nearestDistance = 0;
		  int candidates = 0;
		  for (int i = 0; i < flagTable.length; i += 2) {
		   int flagType = flagTable[i];
		   int offset = flagTable[i + 1];
		   byte flagX = eventData[offset + 2];
		   byte flagY = eventData[offset + 3];
		   if (flagType == 11 && findRoomIndex((flagX * 32) + 16, (flagY * 16) + 8) == currentRoom) {
		    int dist = distance((flagX * 32) + 16, (flagY * 16) + 8,
		      actors[0].x >> 8, actors[0].y >> 8);
		    if (isPathClear(actors[1].x, actors[1].y,
		      getHeightAt(actors[1].x, actors[1].y),
		      actors[1].facing, ((flagX * 32) + 16 - 2) << 8,
		      ((flagY * 16) + 8 + 2) << 8, getHeightAt(
		        ((flagX * 32) + 16 - 2) << 8, ((flagY * 16) + 8 + 2) << 8),
		      0) == 1) {
		     if (candidates == 0) {
		      nearestDistance = dist;
		     }
		     if (dist <= nearestDistance) {
		      nearest = i;
		      nearestDistance = dist;
		     }
		     candidates++;
		    }
		   }
		  }
		  return nearest;
		 }

		 /** Moves the second squad member toward the aimed position, using the
		  * room's waypoints and climbing between levels where needed. */
		 public static final void movePartner() {
		  int usingPathNode = 0;
		  if (lookMode == 1)
		   return;
		  if (actors[1].healthLeft == 0)
		   return;
		  if (actors[1].followsLeader == 1) {
		   if (playerIndex == 1) {
		    actors[1].followsLeader = 0;
		    return;
		   }
		   if (findRoomIndex(actors[1].x >> 8, actors[1].y >> 8) != findRoomIndex(
		     aimX >> 8, aimY >> 8)) {
		    // setActorPosition gets savedPlayerX, savedPlayerY and savedPlayerDirection. If actor 1
		    // then sits exactly on actor 0, actor 0 moves two steps along that direction.
		    setActorPosition(1, savedPlayerX, savedPlayerY, savedPlayerDirection);
		    if ((actors[1].x == actors[0].x)
		      && (actors[1].y == actors[0].y)) {
		     actors[0].x += (directionOffsets[(savedPlayerDirection << 1) + 0] << 1);
		     actors[0].y += (directionOffsets[(savedPlayerDirection << 1) + 1] << 1);
		    }
		    actors[1].room = findRoomIndex(actors[1].x >> 8, actors[1].y >> 8);
		    return;
		   }
		   int turnDistance;
		   int turnRadius;
		   // Outside orders 41 and 42 the turn radius is 0, so the partner always turns toward the
		   // aim point (or a waypoint when the direct path is blocked).
		   if (partnerOrder != 41 && partnerOrder != 42) {
		    turnDistance = distance(aimX >> 8, aimY >> 8, actors[1].x >> 8,
		      actors[1].y >> 8);
		    turnRadius = 0;
		   } else {
		    // For orders 41 and 42 the stop radius is 8 plus 8, 12 or 16 pixels. The two
		    // nextRandom calls are separate draws, so 12 comes up 1 time in 4, 16 comes up 3 in
		    // 16, and 8 the remaining 9 in 16.
		    int randomRadius = 8;
		    if ((nextRandom() & 3) == 1)
		     randomRadius = 12;
		    else if ((nextRandom() & 3) == 2)
		     randomRadius = 16;
		    turnDistance = distance(aimX >> 8, aimY >> 8, actors[1].x >> 8,
		      actors[1].y >> 8);
		    turnRadius = 8 + randomRadius;
		   }
		   if (actors[1].climbing == 0 && turnDistance > turnRadius) {
		    actors[1].facing = getDirectionIndex(actors[1].x,
		      actors[1].y, aimX, aimY);
		    int nodeIndex;
		    if (isPathClear(actors[1].x, actors[1].y,
		      getHeightAt(actors[1].x, actors[1].y),
		      actors[1].facing, aimX, aimY, getHeightAt(aimX,
		        aimY), 0) == 0
		      && (nodeIndex = findPathTarget()) >= 0) {
		     // The direct path is blocked, so the aim becomes the nearest reachable type-11 point,
		     // and usingPathNode = 1 shrinks the stop radius to 12.
		     int nodeOffset = flagTable[nodeIndex + 1];
		     byte nodeX = eventData[nodeOffset + 2];
		     byte nodeY = eventData[nodeOffset + 3];
		     aimX = ((nodeX * 32) + 16 - 2) << 8;
		     aimY = ((nodeY * 16) + 8 + 2) << 8;
		     usingPathNode = 1;
		    }
		   }
		   if (actors[1].climbing == 0 && getHeightAt(aimX, aimY) == getHeightAt(
		     actors[1].x, actors[1].y)) {
		    if (partnerOrder == 44) {
		     aimX = lastAimX;
		     aimY = lastAimY;
		    }
		    int randomRadius = 8;
		    if ((nextRandom() & 3) == 1)
		     randomRadius = 12;
		    else if ((nextRandom() & 3) == 2)
		     randomRadius = 16;
		    int aimDistance = distance(aimX >> 8, aimY >> 8, actors[1].x >> 8,
		      actors[1].y >> 8);
		    int stopRadius = randomRadius;
		    if (partnerOrder != 41 && partnerOrder != 42) {
		     if (partnerOrder == 43)
		      stopRadius = 32;
		     else if (partnerOrder == 44)
		      stopRadius = 16;
		    } else {
		     stopRadius = 8 + randomRadius;
		     if (usingPathNode == 1)
		      stopRadius = 12;
		    }
		    if (aimDistance > stopRadius) {
		     actors[1].x += directionOffsets[(actors[1].facing << 1) + 0];
		     actors[1].y += directionOffsets[(actors[1].facing << 1) + 1];
		     // A result of 1 undoes the step by restoring the position saved in prevX and prevY,
		     // then calls moveEntity.
		     if (isPassable(actors[1].x, actors[1].y) == 1) {
		      actors[1].x = actors[1].prevX;
		      actors[1].y = actors[1].prevY;
		      moveEntity(1);
		     }
		     actors[1].walkStep++;
		     if (actors[1].walkStep > 7)
		      actors[1].walkStep = 0;
		     if (partnerOrder == 44 || partnerOrder == 42)
		      partnerArrived = 0;
		    } else if (partnerOrder == 44) {
		     partnerArrived = 1;
		    } else if (partnerOrder == 42) {
		     System.out.println("MADE IT TO LEADER TO HEAL HIM");
		     partnerArrived = 1;
		    }
		   }
		   if (getHeightAt(aimX, aimY) > getHeightAt(actors[1].x, actors[1].y)) {
		    int ladderIndex;
		    // The nearest type-8 record is measured from actor 0, not from the actor being moved.
		    if ((ladderIndex = nearestLadderBottom(0)) >= 0) {
		     int ladderOffset = flagTable[ladderIndex + 1];
		     byte ladderX = eventData[ladderOffset + 2];
		     byte ladderY = eventData[ladderOffset + 3];
		     aimX = (ladderX * 32 + 16) << 8;
		     aimY = (ladderY * 16 + 8) << 8;
		     // Pairs the entry record with the first type-9 record in the same column whose row is
		     // smaller.
		     int exitIndex = findLadderTopAbove(ladderX, ladderY);
		     int exitOffset = flagTable[exitIndex + 1];
		     // The entry and exit cells are copied only while climbing is 0, so they stay fixed for
		     // the whole climb.
		     if (actors[1].climbing == 0) {
		      ladderBottomColumn = ladderX;
		      ladderBottomRow = ladderY;
		      ladderTopColumn = eventData[exitOffset + 2];
		      ladderTopRow = eventData[exitOffset + 3];
		      actors[1].facing = directionTo(aimX >> 8,
		        aimY >> 8, actors[1].x >> 8,
		        actors[1].y >> 8);
		     }
		     int ladderDistance = distance(aimX >> 8, aimY >> 8, actors[1].x >> 8,
		       actors[1].y >> 8);
		     if (actors[1].climbing == 0) {
		      if (ladderDistance > 16) {
		       actors[1].x += directionOffsets[(actors[1].facing << 1) + 0];
		       actors[1].y += directionOffsets[(actors[1].facing << 1) + 1];
		       if (isPassable(actors[1].x, actors[1].y) == 1) {
		        actors[1].x = actors[1].prevX;
		        actors[1].y = actors[1].prevY;
		        moveEntity(1);
		       }
		       actors[1].walkStep++;
		       if (actors[1].walkStep > 7)
		        actors[1].walkStep = 0;
		      } else {
		       // Within 16 pixels the actor snaps to the column centre, faces direction 6 (up) and
		       // starts climbing.
		       actors[1].facing = 6;
		       actors[1].x = (ladderX * 32 + 16) << 8;
		       actors[1].climbing = 1;
		       actors[1].climbTransform = 0;
		       if (getTileType(1) == 2)
		        actors[1].climbTransform = 0;
		       else {
		        actors[1].climbTransform = 1;
		       }
		      }
		     }
		    }
		    if (actors[1].climbing == 1) {
		     // directionOffsets[13] is -1024, so each frame of the climb moves the actor 4 pixels
		     // up. The climb ends when its height matches the exit cell's, and the aim then
		     // returns to actor 0.
		     actors[1].y += directionOffsets[13];
		     actors[1].climbFrame++;
		     if (actors[1].climbFrame == GameTables.climbFrameIds[0])
		      actors[1].climbFrame = GameTables.climbFrameIds[2];
		     else if (actors[1].climbFrame < 0) {
		      actors[1].climbFrame = GameTables.climbFrameIds[0] - 1;
		     }
		     aimX = (ladderTopColumn * 32 + 16) << 8;
		     aimY = (ladderTopRow * 16 + 8) << 8;
		     int exitHeight = getHeightAt((ladderTopColumn * 32 << 8) + 4096, ladderTopRow * 16 << 8);
		     if (getHeightAt(actors[1].x, actors[1].y) == exitHeight) {
		      actors[1].climbing = 0;
		      actors[1].climbFrame = GameTables.climbFrameIds[2];
		      aimX = actors[0].x;
		      aimY = actors[0].y;
		      return;
		     }
		    }
		   } else if (getHeightAt(aimX, aimY) < getHeightAt(actors[1].x, actors[1].y)) {
		    int ladderIndex;
		    if ((ladderIndex = nearestLadderTop(0)) >= 0) {
		     int ladderOffset = flagTable[ladderIndex + 1];
		     byte ladderX = eventData[ladderOffset + 2];
		     byte ladderY = eventData[ladderOffset + 3];
		     aimX = (ladderX * 32 + 16) << 8;
		     aimY = (ladderY * 16 + 8) << 8;
		     int exitIndex = findLadderBottomBelow(ladderX, ladderY);
		     int exitOffset = flagTable[exitIndex + 1];
		     if (actors[1].climbing == 0) {
		      ladderTopColumn = ladderX;
		      ladderTopRow = ladderY;
		      ladderBottomColumn = eventData[exitOffset + 2];
		      ladderBottomRow = eventData[exitOffset + 3];
		      actors[1].facing = directionTo(aimX >> 8,
		        aimY >> 8, actors[1].x >> 8,
		        actors[1].y >> 8);
		     }
		     int ladderDistance = distance(aimX >> 8, aimY >> 8, actors[1].x >> 8,
		       actors[1].y >> 8);
		     if (actors[1].climbing == 0) {
		      if (ladderDistance > 16) {
		       actors[1].x += directionOffsets[(actors[1].facing << 1) + 0];
		       actors[1].y += directionOffsets[(actors[1].facing << 1) + 1];
		       if (isPassable(actors[1].x, actors[1].y) == 1) {
		        actors[1].x = actors[1].prevX;
		        actors[1].y = actors[1].prevY;
		        moveEntity(1);
		       }
		       actors[1].walkStep++;
		       if (actors[1].walkStep > 7)
		        actors[1].walkStep = 0;
		      } else {
		       actors[1].facing = 2;
		       actors[1].x = (ladderX * 32 + 16) << 8;
		       actors[1].climbing = 1;
		       actors[1].climbTransform = 0;
		       if (getTileType(1) == 5)
		        actors[1].climbTransform = 0;
		       else {
		        actors[1].climbTransform = 1;
		       }
		      }
		     }
		    }
		    if (actors[1].climbing == 1) {
		     // directionOffsets[5] is +1024, so each frame moves the actor 4 pixels down until its
		     // height matches the exit cell's.
		     actors[1].y += directionOffsets[5];
		     actors[1].climbFrame--;
		     if (actors[1].climbFrame == GameTables.climbFrameIds[0])
		      actors[1].climbFrame = GameTables.climbFrameIds[2];
		     else if (actors[1].climbFrame < 0) {
		      actors[1].climbFrame = GameTables.climbFrameIds[0] - 1;
		     }
		     aimX = (ladderBottomColumn * 32 + 16) << 8;
		     aimY = (ladderBottomRow * 16 + 8) << 8;
		     int exitHeight = getHeightAt((ladderBottomColumn * 32 << 8) + 4096, (ladderBottomRow * 16 << 8) + 4096);
		     if (getHeightAt(actors[1].x, actors[1].y) == exitHeight) {
		      actors[1].climbing = 0;
		      actors[1].climbFrame = GameTables.climbFrameIds[2];
		      aimX = actors[0].x;
		      aimY = actors[0].y;
		     }
		    }
		   }
		  }
		 }

		 /** Returns the direction index (0-7) pointing from (fromX, fromY) toward (toX, toY). */
		 public static final byte directionTo(int toX, int toY, int fromX, int fromY) {
		  // Straight directions allow a slack of 2 in whatever unit the caller passes: pixels from
		  // movePartner, fixed-point from advanceActor. Coinciding points fall through to 0.
		  if (fromX >= toX - 2 && fromX <= toX + 2 && fromY > toY) {
		   return 6;
		  }
		  if (fromX < toX && fromY > toY) {
		   return 7;
		  }
		  if (fromX < toX && fromY >= toY - 2 && fromY <= toY + 2) {
		   return 0;
		  }
		  if (fromX < toX && fromY < toY) {
		   return 1;
		  }
		  if (fromX >= toX - 2 && fromX <= toX + 2 && fromY < toY) {
		   return 2;
		  }
		  if (fromX > toX && fromY < toY) {
		   return 3;
		  }
		  if (fromX > toX && fromY >= toY - 2 && fromY <= toY + 2) {
		   return 4;
		  }
		  if (fromX > toX && fromY > toY) {
		   return 5;
		  } else {
		   return 0;
		  }
		 }

  public static final void updateActorPositions() {
    for(int i = 0; i < actorCount; i++) {
      /* actor did not move since the last tick */
      if(actors[i].x == actors[i].prevX && actors[i].y == actors[i].prevY)
        actors[i].walkStep = 0;
      // Stores this tick's position for the next tick's comparison. It must run after the check,
      // or walkStep would always be reset.
      actors[i].prevX = actors[i].x;
      actors[i].prevY   = actors[i].y;
    }
  }
  public static final void snapCamera() {
    if(lookMode == 0) {
      // lookAheadOffsets holds an x,y pair per direction index: entry facing * 2 is x and
      // facing * 2 + 1 is y. Positions are 8.8 fixed point, hence >> 8.
      lookAheadX = GameTables.lookAheadOffsets[actors[playerIndex].facing * 2];
      lookAheadY = GameTables.lookAheadOffsets[actors[playerIndex].facing * 2 + 1];
      canvas.scrollTo((actors[playerIndex].x >> 8) + lookAheadX, (actors[playerIndex].y >> 8) + lookAheadY, 1);
      return;
    } else {
      // Look cells are 32 by 16 pixels, so column 3, row 2 scrolls to (96, 32).
      canvas.scrollTo(lookColumn * 32, lookRow * 16, 1);
    }
  }
  public static final void drawObjectiveMarkers() {
    /* draws slot entries of type 12 in yellow, only when their state is 1 */
    for(int i = 0; i < flagTable.length; i += 2) {
      // flagTable pairs a marker type with its offset into eventData. There, pos + 1 is the
      // state, pos + 2 and pos + 3 the cell, and pos + 4 the label.
      int   flagType     = flagTable[i];
      int   pos     = flagTable[i + 1];
      byte  state   = eventData[pos + 1];
      byte  cellX   = eventData[pos + 2];
      byte  cellY   = eventData[pos + 3];
      if(flagType == 12) {
        byte objectiveId = eventData[pos + 4];
        if(state == 1) {
          // Markers fill a 32 by 16 cell, so cellX 3 starts at x 96 before scrolling. The label
          // sits 20 and 10 pixels inside the cell.
          GameCanvas.drawRect(cellX * 32 - GameCanvas.scrollX, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop, 32, 16, 0xFFFFFF00);
          drawText("" + objectiveId, cellX * 32 - GameCanvas.scrollX + 20, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop + 10, 1);
        }
      }
    }
  }
  public static final void drawItems() {
    /* iterate all triggerTable entries (stride 6) */
    int triggerIdx = 0;
    for(int i = 0; i < triggerTable.length; i += 6) {
      // triggerIdx * 6 always equals i. Each 6-int entry holds x, y and the active flag
      // at 0 to 2 and a pickupFrames kind at 5.
      int pickupX  = triggerTable[triggerIdx * 6 + 0];
      int pickupY  = triggerTable[triggerIdx * 6 + 1];
      int state  = triggerTable[triggerIdx * 6 + 2];
      int pickupType  = triggerTable[triggerIdx * 6 + 5];
      /* only draw triggers in state 1 (active) */
      if(state == 1) {
        // pickupFrames has 6 values per kind: source x and y at 0-1, width and height at 2-3. The
        // sprite is centred on the trigger point.
        int spriteWidth = GameTables.pickupFrames[pickupType * 6 + 2];
        int spriteHeight = GameTables.pickupFrames[pickupType * 6 + 3];
        int srcX = GameTables.pickupFrames[pickupType * 6 + 0];
        int srcY = GameTables.pickupFrames[pickupType * 6 + 1];
        canvas.drawRegion(weaponIcons, pickupX - (spriteWidth >> 1), pickupY - (spriteHeight >> 1), spriteWidth, spriteHeight, srcX, srcY, 0);
      }
      triggerIdx++;
    }
    if(c4Placed == 1) {
      int x = c4X >> 8;
      int y = c4Y >> 8;
      // Indices 42 to 45 are pickupFrames kind 7, since 7 * 6 = 42.
      int spriteWidth = GameTables.pickupFrames[44];
      int spriteHeight = GameTables.pickupFrames[45];
      int srcX = GameTables.pickupFrames[42];
      int srcY = GameTables.pickupFrames[43];
      canvas.drawRegion(weaponIcons, x - (spriteWidth >> 1), y - (spriteHeight >> 1), spriteWidth, spriteHeight, srcX, srcY, 0);
    }
  }
  public static final void drawMessageMarkers() {
    for(int i = 0; i < flagTable.length; i += 2) {
      int  flagType   = flagTable[i];
      int  pos   = flagTable[i + 1];
      byte state = eventData[pos + 1];
      byte cellX = eventData[pos + 2];
      byte cellY = eventData[pos + 3];
      if(flagType == 10) {
        byte textIndex = eventData[pos + 4];
        if(state == 1) {
          GameCanvas.drawRect(cellX * 32 - GameCanvas.scrollX, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop, 32, 16, 0xFFFF0000);
          drawText("" + textIndex, cellX * 32 - GameCanvas.scrollX + 20, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop + 10, 1);
        }
      }
    }
  }
  public static final void drawDoorMarkers() {
    for(int i = 0; i < flagTable.length; i += 2) {
      int  flagType  = flagTable[i];
      int  pos  = flagTable[i + 1];
      byte cellX = eventData[pos + 2];
      byte cellY = eventData[pos + 3];
      if(flagType == 3) {
        byte targetFlag = eventData[pos + 4];
        GameCanvas.drawRect(cellX * 32 - GameCanvas.scrollX, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop, 32, 16, 0xFF00FFDD);
        drawText("" + targetFlag, cellX * 32 - GameCanvas.scrollX + 20, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop + 10, 1);
      }
    }
  }
  public static final void drawExitMarkers() {
    for(int i = 0; i < flagTable.length; i += 2) {
      int  flagType  = flagTable[i];
      int  pos  = flagTable[i + 1];
      byte state = eventData[pos + 1];
      byte cellX = eventData[pos + 2];
      byte cellY = eventData[pos + 3];
      if(flagType == 5) {
        // Green markers show byte pos + 5 instead of pos + 4.
        byte directionCode = eventData[pos + 5];
        if(state == 1) {
          GameCanvas.drawRect(cellX * 32 - GameCanvas.scrollX, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop, 32, 16, 0xFF00FF00);
          drawText("" + directionCode, cellX * 32 - GameCanvas.scrollX + 20, cellY * 16 - GameCanvas.scrollY + GameCanvas.viewTop + 10, 1);
        }
      }
    }
  }
  public static final void drawPathMarkers() {
    /* draws target boxes for slot entries of type 11 */
    for(int i = 0; i < flagTable.length; i += 2) {
      int  flagType  = flagTable[i];
      int  pos  = flagTable[i + 1];
      byte cellX = eventData[pos + 2];
      byte cellY = eventData[pos + 3];
      if(flagType == 11) {
        // Three nested squares of 12, 10 and 8 pixels, centred on the cell middle, give a white
        // ring and a white core separated by a 1-pixel black gap.
        canvas.fillRect(cellX * 32 + 16 - GameCanvas.scrollX - 6, cellY * 16 + 8 - GameCanvas.scrollY - 6 + GameCanvas.viewTop, 12, 12, 0xFFFFFFFF);
        canvas.fillRect(cellX * 32 + 16 - GameCanvas.scrollX - 5, cellY * 16 + 8 - GameCanvas.scrollY - 5 + GameCanvas.viewTop, 10, 10, 0xFF000000);
        canvas.fillRect(cellX * 32 + 16 - GameCanvas.scrollX - 4, cellY * 16 + 8 - GameCanvas.scrollY - 4 + GameCanvas.viewTop, 8, 8, 0xFFFFFFFF);
      }
    }
  }
  public static final void scrollCamera() {
    if(aimResult != 0 || attackPending != 0) {
      // While the aim cursor or the order crosshair is up, the camera follows targetX/targetY
      // instead of the player.
      canvas.scrollTo(targetX >> 8, targetY >> 8, 1);
      return;
    }
    if(lookMode == 0) {
      /* move lookAheadX/lookAheadY step by step toward the offset for the player's direction */
      if(lookAheadX > GameTables.lookAheadOffsets[actors[playerIndex].facing * 2])
        lookAheadX -= 8;
      else if(lookAheadX < GameTables.lookAheadOffsets[actors[playerIndex].facing * 2])
        lookAheadX += 8;
      if(lookAheadY > GameTables.lookAheadOffsets[actors[playerIndex].facing * 2 + 1])
        lookAheadY -= 8;
      else
        {if(lookAheadY < GameTables.lookAheadOffsets[actors[playerIndex].facing * 2 + 1])
          lookAheadY += 8;}
      canvas.scrollTo((actors[playerIndex].x >> 8) + lookAheadX, (actors[playerIndex].y >> 8) + lookAheadY, 1);
      return;
    }
    canvas.scrollTo(lookColumn * 32, lookRow * 16, 1);
  }
  public static final void resetScrolling() {
    /* reset all scrolling offsets */
    lineDownY = highlightBarY = 0;
    sweepRightX = 50;
    lineUpY = 60;
    sweepLeftX = GameCanvas.screenWidth;
  }

  public static final void updateScrolling() {
    /* update scroll positions (these change each frame) */
    lineDownY     += 1;
    if(lineDownY >= GameCanvas.viewTop + GameCanvas.clipHeight - 1)
      lineDownY = 1;
    sweepRightX    += 1;
    if(sweepRightX >= GameCanvas.screenWidth - 1)
      sweepRightX = 1;
    // lineUpY runs upward and wraps to the bottom of the view, while lineDownY runs downward
    // and wraps to 1.
    lineUpY -= 1;
    if(lineUpY <= 1)
      lineUpY = GameCanvas.viewTop + GameCanvas.clipHeight - 1;
    sweepLeftX -= 1;
    if(sweepLeftX <= 1)
      sweepLeftX = GameCanvas.screenWidth - 1;
    animFrame += 1;
    if(animFrame == 3)
      animFrame = 0;
    highlightBarY = GameCanvas.screenHeight - rowCount * 10 + highlightOffset;
    // Minus binds tighter than >>, so x is (screenWidth - width) / 2, which centres the
    // background.
    canvas.drawImage(backgroundImage, GameCanvas.screenWidth - backgroundImage.width >> 1, 0, backgroundImage.width, backgroundImage.height, 0, 0, 0);
    canvas.drawImage(sweepImage, sweepRightX, 0, sweepImage.width, sweepImage.height, 0, 0, 0);
    canvas.drawImage(sweepImage, sweepLeftX, 0, sweepImage.width, sweepImage.height, 0, 0, 0);
    // Row 0 of highlightBarImage is the 1-pixel line moved by lineDownY and lineUpY.
    canvas.drawImage(highlightBarImage, 0, lineDownY, highlightBarImage.width, 1, 0, 0, 0);
    canvas.drawImage(highlightBarImage, 0, lineUpY, highlightBarImage.width, 1, 0, 0, 0);
    // Draws a 9-pixel strip that cycles through source rows 1, 10 and 19 as animFrame goes 0, 1,
    // 2. With rowCount 4 it sits 40 pixels above screenHeight plus highlightOffset.
    canvas.drawImage(highlightBarImage, 0, highlightBarY, highlightBarImage.width, 9, 0, 1 + 9 * animFrame, 0);
  }
  public static final void renderFrame() {
    // Draw order is back to front, so each later call paints over the earlier ones.
    drawTiles(GameCanvas.scrollX, GameCanvas.scrollY, 0);
    drawItems();
    /* event markers are only drawn in debug mode 3 */
    if(Debug.active == 1 && Debug.mode == 3) {
      drawDoorMarkers();
      drawObjectiveMarkers();
      drawPathMarkers();
      drawExitMarkers();
      drawMessageMarkers();
    }
    collectObjects();
    buildDrawQueue();
    drawQueuedObjects();
    drawHud();
    drawQueuedOverlays();
    drawAimCursor();
    drawCrosshair();
    if(actionState == 1) {
      int playerX = actors[playerIndex].x >> 8;
      int playerY = actors[playerIndex].y >> 8;
      GameCanvas.drawRect(playerX - GameCanvas.scrollX, playerY + GameCanvas.viewTop - GameCanvas.scrollY, 12, 5, 0xFF0000FF);
      canvas.fillRect(playerX - GameCanvas.scrollX + 1, playerY + GameCanvas.viewTop - GameCanvas.scrollY + 1, 10, 3, 0xFF000000);
      // The red fill is 10 - (actionDuration - actionCountdown) wide. With actionDuration 10,
      // an actionCountdown of 7 fills 7 of the 10 pixels.
      canvas.fillRect(playerX - GameCanvas.scrollX + 1, playerY + GameCanvas.viewTop - GameCanvas.scrollY + 1, 10 - (actionDuration - actionCountdown), 3, 0xFFFF0000);
    }
  }

  public static final void drawCrosshair() {
    if(attackPending > 0) {
      int frameIndex = 0;
      // Types 500 and 502 use frame 72, 501 uses frame 73, and any other positive type uses frame
      // 0. animTable has 8 values per frame.
      if(attackPending != 500 && attackPending != 502) {
        if(attackPending == 501)
          frameIndex = 73;
      } else
        frameIndex = 72;
      int frameWidth = GameTables.animTable[frameIndex * 8 + 2];
      int frameHeight = GameTables.animTable[frameIndex * 8 + 3];
      int srcX = GameTables.animTable[frameIndex * 8 + 0];
      int srcY = GameTables.animTable[frameIndex * 8 + 1];
      if(attackPending == 502) {
        /* blinks: drawn on every other tick */
        if(stateTick % 2 == 0) {
          canvas.drawRegion(soldierImage, (orderX >> 8) - (frameWidth >> 1), (orderY >> 8) - (frameHeight >> 1), frameWidth, frameHeight, srcX, srcY, 0);
          return;
        }
      } else
        canvas.drawRegion(soldierImage, (orderX >> 8) - (frameWidth >> 1), (orderY >> 8) - (frameHeight >> 1), frameWidth, frameHeight, srcX, srcY, 0);
    }
  }

  public static final void drawAimCursor() {
    if(aimResult > 0) {
      int frameIndex = aimResult;
      // aimResult 1 to 3 maps to frames 0 to 2, and state 4 reuses frame 1. Frames are squares
      // of crosshairImage.height laid side by side.
      if(aimResult == 4)
        frameIndex = 2;
      frameIndex--;
      canvas.drawRegion(crosshairImage, (targetX >> 8) - (crosshairImage.height >> 1), (targetY >> 8) - (crosshairImage.height >> 1),
          crosshairImage.height, crosshairImage.height, frameIndex * crosshairImage.height, 0, 0);
    }
  }

  public static final void updateTargeting() {
    int i = 0;
    // playerIndex ^ 1 is the other actor of the pair 0/1. targetIndex holds the index of its
    // current target, or -1 when none is in sight.
    actors[playerIndex^1].targetIndex = -1;
    if(actors[playerIndex^1].onScreen != 0 && actors[playerIndex^1].lifeState != 0 && actors[playerIndex^1].healthLeft != 0) {
      for(i = 2; i < actorCount; i++) {
        if (actors[i].lifeState > 0 && actors[i].onScreen != 0 && actors[i].room == currentRoom) {
          if (isPathClear(actors[playerIndex^1].x, actors[playerIndex^1].y, getHeightAt(actors[playerIndex^1].x, actors[playerIndex^1].y), actors[playerIndex^1].facing,
                  actors[i].x, actors[i].y, getHeightAt(actors[i].x, actors[i].y), 0) == 1) {
            actors[playerIndex^1].targetIndex = i;
            actors[playerIndex^1].facing = getDirectionIndex(actors[playerIndex^1].x, actors[playerIndex^1].y, actors[i].x, actors[i].y);
            if (isWithinRange(i, playerIndex^1, 90) == 1 && getHeightAt(actors[playerIndex^1].x, actors[playerIndex^1].y) == getHeightAt(actors[i].x, actors[i].y)) {
              /* firing rate depends on the player's weapon type */
              if (actors[playerIndex].selectedItem == 1 && stateTick % 8 == 0) {
                firePartnerWeapon();
                // Setting i to actorCount ends the scan, so at most one target triggers
                // firePartnerWeapon per call. Only one of the four tests can match because
                // selectedItem holds a single value.
                i = actorCount;
              }
              if (actors[playerIndex].selectedItem == 4 && stateTick % (canvas.fireInterval << 1) == 0) {
                firePartnerWeapon();
                i = actorCount;
              }
              if (actors[playerIndex].selectedItem == 5 && stateTick % (canvas.fireInterval << 1) == 0) {
                firePartnerWeapon();
                i = actorCount;
              }
              if (actors[playerIndex].selectedItem == 2 && stateTick % canvas.fireInterval == 0) {
                firePartnerWeapon();
                i = actorCount;
              }
            }
          }
        }
      }
    }
  }
  public static final void fireTurrets() {
    int slot = 0;
    int vehicle = 0;
    int vehicleFrame = 0;
    int ec = 0;
    int offsetX = 0;
    int dx = 0;
    int dy = 0;
    int velocityX = 0;
    int muzzleX = 0;
    int muzzleY = 0;
    if(actors[playerIndex].onScreen != 0 && actors[playerIndex].lifeState > 0) {
      for(vehicle = 0; vehicle < vehicleCount; vehicle++) {
        // vehicleTable rows hold x, y, an active flag at 2 (only 1 fires) and a direction at 4.
        if(vehicleTable[vehicle][2] != 0) {
          vehicleFrame = GameTables.turretFrameIds[vehicleTable[vehicle][4]] * 6;

          offsetX = GameTables.vehicleFrames[vehicleFrame + 2];
          // Directions 7, 0 and 1 pull the muzzle x in by 3, 6 and 3 pixels.
          if(vehicleTable[vehicle][4] == 7)
            offsetX = GameTables.vehicleFrames[vehicleFrame + 2] - 3;
          else
            {if(vehicleTable[vehicle][4] == 0)
              offsetX = GameTables.vehicleFrames[vehicleFrame + 2] - 6;
            else
              {if(vehicleTable[vehicle][4] == 1)
                offsetX = GameTables.vehicleFrames[vehicleFrame + 2] - 3;}}
          muzzleX = vehicleTable[vehicle][0] - offsetX;
          muzzleY = vehicleTable[vehicle][1] - GameTables.vehicleFrames[vehicleFrame + 5];
          muzzleX += 7;
          muzzleY += 6;
          // A 2 by 2 box at the muzzle must be on screen and in the current room. Shots come every
          // fireInterval * 3 ticks.
          if(isOnScreen(muzzleX - GameCanvas.scrollX - 1, muzzleY - GameCanvas.scrollY - 1, 2, 2) == 1 && findRoomIndex(muzzleX, muzzleY) == currentRoom && vehicleTable[vehicle][2] == 1) {
            vehicleTable[vehicle][4] = getDirectionIndex(muzzleX << 8, muzzleY << 8, actors[playerIndex].x, actors[playerIndex].y);
            if(stateTick % (canvas.fireInterval * 3) == 0) {
              /* take the first free projectile slot */
              for(slot = 0; slot < maxObjects; slot++) {
                if(projectiles[slot][2] == 0) {
                  projectiles[slot][6] = vehicleTable[vehicle][4];
                  projectiles[slot][12] = 2 + vehicle;
                  projectiles[slot][3] = 10;
                  projectiles[slot][0] = muzzleX << 8;
                  projectiles[slot][1] = muzzleY << 8;
                  // Shift binds looser than minus, so this is (player x - shot x) >> 8, in pixels.
                  dx  = actors[playerIndex].x - projectiles[slot][0] >> 8;
                  dy = actors[playerIndex].y - projectiles[slot][1] >> 8;
                  // A turret exactly on the player's position returns from the whole method, so
                  // the turrets after it get no shot this call.
                  if((ec = isqrt(dx * dx + dy * dy)) == 0)
                    return;
                  else {
                    // Scales the direction to a length of about 3 << 10. Example: dx 30, dy 40 and
                    // distance 50 give 30 * 3072 / 50 = 1843 and 40 * 3072 / 50 = 2457.
                    velocityX = (dx << 10) * 3 / ec;
                    ec = (dy << 10) * 3 / ec;
                    projectiles[slot][10] = velocityX; /* DELTA X */
                    projectiles[slot][11] = ec; /* DELTA Y */
                    projectiles[slot][8] = 0;
                    projectiles[slot][9] = 0;
                    projectiles[slot][4] = 4;
                    projectiles[slot][5] = 4;
                    projectiles[slot][15] = 128; // Duration
                    // A nonzero value at index 2 marks the slot as taken, so it is written after
                    // every other field of the shot.
                    projectiles[slot][2] = projectiles[slot][15]; // Set to duration upon firing
                    // Ends the slot search so each shot takes one slot. With no free slot the shot
                    // is dropped.
                    slot = maxObjects;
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
    int randomBits = 0;
    if(actors[playerIndex].onScreen != 0 && actors[playerIndex].lifeState > 0) {
      // Indices 0 and 1 are the player pair, so enemies start at 2. An enemy that is dead, in
      // another room, inactive or out of sight gets targetIndex -1, meaning no target.
      for(i = 2; i < actorCount; i++) {
        if(actors[i].lifeState <= 0)
          actors[i].targetIndex = -1;
        else {/* live enemy — evaluate sight and firing */
          if(actors[i].room != currentRoom)
            actors[i].targetIndex = -1;
          else {if(actors[i].onScreen == 0) actors[i].targetIndex = -1; else {/* room matches, evaluate sight */
          if(isPathClear(actors[i].x, actors[i].y, getHeightAt(actors[i].x, actors[i].y), actors[i].facing, actors[playerIndex].x, actors[playerIndex].y, getHeightAt(actors[playerIndex].x, actors[playerIndex].y), 0) == 1) {
            actors[i].targetIndex = playerIndex;
            actors[i].facing = getDirectionIndex(actors[i].x, actors[i].y, actors[playerIndex].x, actors[playerIndex].y);
            // alarmCounter only goes from 0 to 1 here, never higher.
            if(alarmCounter == 0)
              alarmCounter++;
            if(actors[i].patrolMode != 0)
              actors[i].patrolMode = 0;
            actors[i].alertTicks++;
            if(isWithinRange(playerIndex, i, 90) == 1 && getHeightAt(actors[playerIndex].x, actors[playerIndex].y) == getHeightAt(actors[i].x, actors[i].y)) {
              // Example: kind 1 masks with 5 (binary 101) and fires only when bit 0 is set and bit
              // 2 is clear, which is one of the four values of those two bits. Even then it fires
              // only on ticks divisible by 3.
              randomBits = nextRandom();
              randomBits &= actors[i].enemyKind * 5;
              if(randomBits == actors[i].enemyKind * actors[i].enemyKind) {
                if(stateTick % 3 == 0)
                  spawnProjectile(actors[i], i);
              }
            }
          } else
            actors[i].targetIndex = -1;
        }
        }
        }
      }
    } else
      for(i = 2; i < actorCount; i++)
        actors[i].targetIndex = -1;
  }
  public static final int isWithinRange(int firstActor, int secondActor, int range) {
    int result = 0;
    int dy = 0;
    int dx = 0;
    // Positions are 8.8 fixed point, and the shift turns the difference into pixels. Returns 1
    // only when the distance is strictly below range. For example, offsets 60 and 80 give 100,
    // which is outside a range of 90.
    if(isqrt((dx = (actors[secondActor].x  - actors[firstActor].x  >> 8)) * dx + (dy = (actors[secondActor].y - actors[firstActor].y >> 8)) * dy) < range)
      result = 1;
    return result;
  }

  public static final void explodeBlocksOfType(int type) {
    int j = 0;
    int x = 0;
    int y = 0;
    int blockType = 0;
    for(j = 0; j < blockData.length; j += 6) {
      x = combineBytes(blockData[j / 6 * 6 + 0], blockData[j / 6 * 6 + 1]);
      y = combineBytes(blockData[j / 6 * 6 + 2], blockData[j / 6 * 6 + 3]);
      // The type byte is read as unsigned, 0 to 255.
      if((blockType = blockData[j / 6 * 6 + 5]) < 0)
        blockType += 256;
      if(blockType == type) {
        System.out.println("count = " + (j / 6) + ", explode [" + type + "] to bits!");
        spawnEffect(x, y, 6);
        // Type 0 makes the block inert. Later calls with a nonzero type skip it, and findBlockAt
        // treats it as no collision.
        blockData[j / 6 * 6 + 5] = 0;
      }
    }
  }

  public static final int findBlockAt(int x, int y, int searchObjects) {
    int result = 0;
    int offset = 0;
    int blockX = 0;
    int blockY = 0;
    int radius = 0;
    int type = 0;
    // blockData holds 6-byte records: bytes 0-1 are x and 2-3 are y via combineBytes, byte 4 is
    // the radius and byte 5 the type.
    for(offset = 0; offset < blockData.length; offset += 6) {
      blockX = combineBytes(blockData[offset / 6 * 6 + 0], blockData[offset / 6 * 6 + 1]);
      blockY = combineBytes(blockData[offset / 6 * 6 + 2], blockData[offset / 6 * 6 + 3]);
      radius = blockData[offset / 6 * 6 + 4]; // radius
      if((type = blockData[offset / 6 * 6 + 5]) < 0)
        type += 256;
      // With searchObjects == 0 the first block whose radius covers the point decides. Types 1 and
      // 2 set collisionMode and return 1. Type 0, or 3 and above, stops the search and returns 0,
      // which hides any later overlapping block.
      if(searchObjects == 0) {
        if(isWithinRange(x, y, blockX, blockY, radius) == 1) {
          if(type == 0) {
            result = 0;
            offset = blockData.length;
          } else if(type >= 3) {
            result = 0;
            offset = blockData.length;
          } else {
            collisionMode    = type;
            result = 1;
            offset = blockData.length;
          }
        }
      } else {
        /* types 3 and above are objects */
        if(type >= 3 && isWithinRange(x, y, blockX, blockY, radius) == 1) {
          // The first object block in radius wins. targetedBlock is the record number, not the
          // byte offset.
          targetedObject = type;
          targetedBlock = offset / 6;
          offset = blockData.length;
          result = 1;
        }
      }
    }

    return result;
  }
  public static final void blastObjectsAt(int x, int y) {
    int k = 0;
    int blockX = 0;
    int blockY = 0;
    int objectNum = 0;
    int objectType = 0;
    for(k = 0; k < blockData.length; k += 6) {
      blockX = combineBytes(blockData[k / 6 * 6 + 0], blockData[k / 6 * 6 + 1]);
      blockY = combineBytes(blockData[k / 6 * 6 + 2], blockData[k / 6 * 6 + 3]);
      if((objectNum = blockData[k / 6 * 6 + 5]) < 0)
        objectNum += 256;
      if(objectNum >= 3) /* types 3 and above are objects */ {
        // The blast radius is fixed at 40 around (x, y).
        if(isWithinRange(blockX, blockY, x, y, 40) == 1) {
          // objectData holds 9-byte records indexed by objectNum - 1, so objectNum 3 starts at
          // byte 18. Byte 1 is the object type, and only records whose byte 7 is above 0 are
          // affected.
          if(objectData[(objectNum - 1) * 9 + 7] > 0) {
            objectType = objectData[(objectNum - 1) * 9 + 1];
            System.out.println("99:Type of Object = " + objectType);
            if(objectType == 43) {
              objectData[(objectNum - 1) * 9 + 7] = 0;
              blockData[k / 6 * 6 + 4] = 0;
              spawnEffect(blockX, blockY, 5);
              clearActorsNear(blockX << 8, blockY << 8);
              if(soundEnabled == 1)
                canvas.playSound(1);
            }
            // Type 43 stays at 0 after the branch above, so a later blast cannot set it off again.
            else if(objectType >= 26) {
              objectData[(objectNum - 1) * 9 + 7] = 6;
              System.out.println("OBJECT [" + k + "] IS IN BLAST RADIUS");
            }
          }
        }
      }
    }
  }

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
                        // Type 43 is left sitting at 2 here. resolveBlockCollisions sets it off when an
                        // actor touches its block.
                        handled = 1;
                    } else {
                        System.out.println("3:SMOKE DAMAGE, typeOfObject = " + objectType);
                        // Types 62..66 spawn effect kind 6 and are unlinked from their block,
                        // but keep their radius and state. The generic blast below is skipped for
                        // them.
                        if (objectType >= 62 && objectType <= 66) {
                            System.out.println("3:SMOKE DAMAGE, typeOfObject = " + objectType);
                            handled = 1;
                            spawnEffect(x, y, 6);
                            // Clearing the link stops this block from being processed again on
                            // later ticks.
                            blockData[index * 6 + 5] = 0;
                            if (checkObjective(objectNum, objectType) == 1) {
                                // The shift binds looser than the minus, so this is
                                // flagTable[(dialogMessage - 1) * 2 + 1]. For example,
                                // dialogMessage 3 reads flagTable[5].
                                int entry = flagTable[(dialogMessage - 1 << 1) + 1];
                                dialogMessage = eventData[entry + 4];
                                dialogPortrait = eventData[entry + 5];
                                nextMessageFlag = eventData[entry + 6];
                                // Byte 6 of the mission entry is stored signed and used as 0..255.
                                if (nextMessageFlag < 0) {
                                    nextMessageFlag += 256;
                                }
                                // dialogOpen = 1 marks a dialog as running. checkPlayerDeaths only
                                // starts its own dialog while dialogOpen is 0.
                                dialogOpen = 1;
                                dialogDuration = 10;
                                dialogDelay = 10;
                                countLines(dialogStrings[dialogMessage], 0);
                                pageLinesReady = 0;
                            }
                        }
                    }
                    if (handled == 0) {
                        objectData[(objectNum - 1) * 9 + 7] = 0;
                        // With radius 0, the strict test in isWithinRange no longer passes for a
                        // non-negative root, so the block stops blocking actors.
                        blockData[index * 6 + 4] = 0;
                        spawnEffect(x, y, 5);
                        if (soundEnabled == 1) {
                            canvas.playSound(1);
                        }
                        if (hitsActors == 1) {
                            // Actor positions carry 8 fractional bits, so block coordinates are
                            // shifted up to match.
                            clearActorsNear(x << 8, y << 8);
                        }
                        blastObjectsAt(x, y);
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
    public static final void resolveBlockCollisions() {
        for (int actor = 0; actor < actorCount; actor++) {
            if (actors[actor].lifeState > 0 && actors[actor].room == currentRoom) {
                int index = 0;
                for (int offset = 0; offset < blockData.length; offset += 6) {
                    int x = combineBytes(blockData[index * 6 + 0], blockData[index * 6 + 1]);
                    int y = combineBytes(blockData[index * 6 + 2], blockData[index * 6 + 3]);
                    byte radius = blockData[index * 6 + 4];
                    if (isWithinRange(actors[actor].x >> 8, actors[actor].y >> 8, x, y, radius) == 1) {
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
                                spawnEffect(actors[actor].x >> 8, actors[actor].y >> 8, 5);
                                blockData[index * 6 + 4] = 0;
                                clearActorsNear(actors[actor].x, actors[actor].y);
                                blastObjectsAt(actors[actor].x >> 8, actors[actor].y >> 8);
                                if (soundEnabled == 1) {
                                    canvas.playSound(1);
                                }
                            } else {
                                // Restores the position saved before this move.
                                actors[actor].x = actors[actor].prevX;
                                actors[actor].y = actors[actor].prevY;
                            }
                        } else {
                            actors[actor].x = actors[actor].prevX;
                            actors[actor].y = actors[actor].prevY;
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
        // queued. drawQueue needs room for those plus actorCount + 2 * maxObjects rows, because
        // nothing checks the bound.
        for (int actor = 0; actor < actorCount; actor++) {
            if (actors[actor].lifeState > -DEATH_FRAMES && actors[actor].onScreen == 1 && actors[actor].room == currentRoom) {
                drawQueue[drawCount][0] = actor;
                drawQueue[drawCount][1] = 20;
                drawQueue[drawCount][2] = actors[actor].y >> 8;
                drawCount++;
            }
        }

        // projectiles and effects share the maxObjects range. Field 2 > 0 marks a live slot,
        // and field 3 picks the draw kind.
        for (int slot = 0; slot < maxObjects; slot++) {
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

            if (effects[slot][2] > 0) {
                if (effects[slot][3] != 1 && effects[slot][3] != 2 && effects[slot][3] != 3) {
                    if (effects[slot][3] == 4) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 30;
                        drawQueue[drawCount][2] = effects[slot][1] >> 8;
                        drawCount++;
                    } else if (effects[slot][3] == 10) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 33;
                        drawQueue[drawCount][2] = effects[slot][1] >> 8;
                        drawCount++;
                    } else if (effects[slot][3] == 5) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 28;
                        // Kind 28 sorts burstDepthOffset lower than its own y. Kind 31 is
                        // likewise offset by fadeDepthOffset.
                        drawQueue[drawCount][2] = (effects[slot][1] >> 8) + burstDepthOffset;
                        drawCount++;
                    } else if (effects[slot][3] == 6 && (isOnScreen(effects[slot][0] - (GameTables.explosionFrames[122] >> 1) - GameCanvas.scrollX,
                            effects[slot][1] - (GameTables.explosionFrames[123] >> 1) - GameCanvas.scrollY + GameCanvas.viewTop,
                            GameTables.explosionFrames[122], GameTables.explosionFrames[123]) == 1 && roomSmallerThanScreen == 0
                            || isInMapView(effects[slot][0] - (GameTables.explosionFrames[122] >> 1) - GameCanvas.scrollX,
                            effects[slot][1] - (GameTables.explosionFrames[123] >> 1) - GameCanvas.scrollY + GameCanvas.viewTop,
                            GameTables.explosionFrames[122], GameTables.explosionFrames[123]) == 1 && roomSmallerThanScreen == 1)) {
                        drawQueue[drawCount][0] = slot;
                        drawQueue[drawCount][1] = 31;
                        drawQueue[drawCount][2] = effects[slot][1] + fadeDepthOffset;
                        drawCount++;
                    }
                } else {
                    drawQueue[drawCount][0] = slot;
                    drawQueue[drawCount][1] = 26;
                    drawQueue[drawCount][2] = effects[slot][1];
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
        int[] turretTransforms = {0, 0, 0, 1, 1, 1, 0, 0};
        for (int pos = 0; pos < drawCount; pos++) {
            if (drawQueue[pos][1] == 21) {
                // For kinds 21, 22 and 24, column 0 holds the objectData byte offset of the
                // record, not its object number.
                int x = combineBytes(objectData[drawQueue[pos][0] + 2], objectData[drawQueue[pos][0] + 3]);
                int y = combineBytes(objectData[drawQueue[pos][0] + 4], objectData[drawQueue[pos][0] + 5]);
                byte transform = objectData[drawQueue[pos][0] + 6];
                int type = objectData[drawQueue[pos][0] + 1] - 1;
                int frame = type * 6;
                canvas.drawRegion(sceneryImage1, x - GameTables.scenery1Frames[frame + 4], y - GameTables.scenery1Frames[frame + 5],
                        GameTables.scenery1Frames[frame + 2], GameTables.scenery1Frames[frame + 3],
                        GameTables.scenery1Frames[frame + 0], GameTables.scenery1Frames[frame + 1], transform);
            } else if (drawQueue[pos][1] == 22) {
                int x = combineBytes(objectData[drawQueue[pos][0] + 2], objectData[drawQueue[pos][0] + 3]);
                int y = combineBytes(objectData[drawQueue[pos][0] + 4], objectData[drawQueue[pos][0] + 5]);
                byte transform = objectData[drawQueue[pos][0] + 6];
                int type = objectData[drawQueue[pos][0] + 1] - 1;
                int frame = type * 6;
                canvas.drawRegion(sceneryImage2, x - GameTables.scenery2Frames[frame + 4], y - GameTables.scenery2Frames[frame + 5],
                        GameTables.scenery2Frames[frame + 2], GameTables.scenery2Frames[frame + 3],
                        GameTables.scenery2Frames[frame + 0], GameTables.scenery2Frames[frame + 1], transform);
            } else if (drawQueue[pos][1] == 24) {
                int x = combineBytes(objectData[drawQueue[pos][0] + 2], objectData[drawQueue[pos][0] + 3]);
                int y = combineBytes(objectData[drawQueue[pos][0] + 4], objectData[drawQueue[pos][0] + 5]);
                byte transform = objectData[drawQueue[pos][0] + 6];
                int type = objectData[drawQueue[pos][0] + 1] - 1;
                int frame = type * 6;
                canvas.drawRegion(vehicleImage, x - GameTables.vehicleFrames[frame + 4], y - GameTables.vehicleFrames[frame + 5],
                        GameTables.vehicleFrames[frame + 2], GameTables.vehicleFrames[frame + 3],
                        GameTables.vehicleFrames[frame + 0], GameTables.vehicleFrames[frame + 1], transform);
                // Stored type 2 of kind 3 also gets a second sprite from the vehicleTable row
                // that sits at the same x, y.
                if (type == 1) {
                    int vehicle = 0;
                    // If no row matches, vehicle stays 0 and row 0 is drawn.
                    for (int row = 0; row < vehicleCount; row++) {
                        if (vehicleTable[row][0] == x && vehicleTable[row][1] == y) {
                            vehicle = row;
                            break;
                        }
                    }
                    // vehicleTable[][4] must stay within 0..7 to index turretTransforms.
                    int turretTransform = turretTransforms[vehicleTable[vehicle][4]];
                    int turretFrame = GameTables.turretFrameIds[vehicleTable[vehicle][4]] * 6;
                    int offsetX = GameTables.vehicleFrames[turretFrame + 2];
                    if (vehicleTable[vehicle][4] == 7) {
                        offsetX = GameTables.vehicleFrames[turretFrame + 2] - 3;
                    } else if (vehicleTable[vehicle][4] == 0) {
                        offsetX = GameTables.vehicleFrames[turretFrame + 2] - 6;
                    } else if (vehicleTable[vehicle][4] == 1) {
                        offsetX = GameTables.vehicleFrames[turretFrame + 2] - 3;
                    }
                    canvas.drawRegion(vehicleImage, x - offsetX, y - GameTables.vehicleFrames[turretFrame + 5],
                            GameTables.vehicleFrames[turretFrame + 2], GameTables.vehicleFrames[turretFrame + 3],
                            GameTables.vehicleFrames[turretFrame + 0], GameTables.vehicleFrames[turretFrame + 1], turretTransform);
                }
            } else if (drawQueue[pos][1] == 20) {
                drawActor(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 25) {
                drawBullet(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 27) {
                drawGrenade(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 26) {
                drawPuffEffect(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 29) {
                drawRocket(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 30) {
                // The frame column is 16 * (5 - field 2). Field 2 = 5 gives column 0, and field 2
                // = 1 gives column 64.
                canvas.drawRegion(trailImage, effects[drawQueue[pos][0]][0] - 8, effects[drawQueue[pos][0]][1] - 8, 16, 16, 16 * (5 - effects[drawQueue[pos][0]][2]), 0, 0);
            } else if (drawQueue[pos][1] == 28) {
                drawBurstEffect(drawQueue[pos][0]);
            } else if (drawQueue[pos][1] == 31) {
                drawFadeEffect(drawQueue[pos][0]);
            }
        }
    }

    /**
     * Runs after drawQueuedObjects, so kinds 32 and 33 appear above everything else in the queue.
     */
    public static final void drawQueuedOverlays() {
        for (int pos = 0; pos < drawCount; pos++) {
            if (drawQueue[pos][1] == 32) {
                drawTurretShot(drawQueue[pos][0]);
            }
            if (drawQueue[pos][1] == 33) {
                canvas.drawRegion(trailImage, effects[drawQueue[pos][0]][0] - 8, effects[drawQueue[pos][0]][1] - 8, 16, 16, 16 * (5 - effects[drawQueue[pos][0]][2]), 0, 0);
            }
        }
    }

    /**
     * On death, lifeState drops from 0 once per call. Actors 0 and 1 are held at -19, so they
     * stay drawn, since buildDrawQueue needs lifeState > -20. Other actors reach -20 and vanish.
     */
    public static final void checkPlayerDeaths() {
        for (int j = 0; j < actorCount; j++) {
            if (actors[j].healthLeft <= 0 && actors[j].lifeState > 0) {
                actors[j].lifeState = 0;
                if (j == 0) {
                    firstActorDeaths++;
                    System.out.println("LEADER in a COMA");
                }
                if (j == 1) {
                    secondActorDeaths++;
                }
            }
            if (actors[j].lifeState > -DEATH_FRAMES && actors[j].lifeState <= 0) {
                actors[j].lifeState--;
                if (j <= 1 && actors[j].lifeState == -DEATH_FRAMES) {
                    // Undoes the step that reached -20, pinning lifeState at -19.
                    actors[j].lifeState++;
                }
            }
            // The mission ends once actor 0 or actor 1 is at -19 after more than one recorded
            // death, or when both are at -19. This happens only while no dialog is running.
            if ((j == 0 && firstActorDeaths > 1 && actors[j].lifeState == -19 && dialogOpen == 0)
                    || (j == 1 && secondActorDeaths > 1 && actors[j].lifeState == -19 && dialogOpen == 0)
                    || (actors[0].lifeState == -19 && actors[1].lifeState == -19 && dialogOpen == 0)) {
                System.out.println("END OF MISSION, PLAYERS DEAD");
                // Setting dialogOpen to 1 keeps this block from firing again on later calls.
                dialogOpen = 1;
                dialogMessage = 25;
                dialogPortrait = 4;
                nextMessageFlag = -1;
                dialogDelay = 12;
                dialogDuration = 25;
                countLines(dialogStrings[dialogMessage], 0);
                pageLinesReady = 0;
            }
        }
    }

    /**
     * Moves an actor only when it is alive and in the current room.
     */
    public static final void updateActorMovement(int index) {
        if (actors[index].lifeState <= 0) {
            return;
        }
        // Reads as ((partnerOrder 41 or 42) and index 1) or onScreen != 0.
        if ((partnerOrder == 41 || partnerOrder == 42) && index == 1 || actors[index].onScreen != 0) {
            if (actors[index].room != currentRoom) {
                return;
            }
            clampToMapBounds(index);
            // When isPassable returns 1, the saved position is restored before moveEntity runs.
            // Clamping on both sides keeps the position within bounds around that call.
            if (isPassable(actors[index].x, actors[index].y) == 1) {
                actors[index].x = actors[index].prevX;
                actors[index].y = actors[index].prevY;
                moveEntity(index);
            }
            clampToMapBounds(index);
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
            // state and one more.
            if ((type = objectData[i + 1]) == -1) {
                continue;
            }
            // Once C4 has made a hole, this kind 1 type is drawn as c4HoleTypes[3] instead.
            if (kind == 1 && type == GameTables.c4HoleTypes[2] && c4MadeHole == 1) {
                type = GameTables.c4HoleTypes[3];
            }
            // Types are 1-based. Each sprite table holds 6 ints per type: source x, source y,
            // width, height, anchor x, anchor y.
            type--;
            int frame = type * 6;
            int xPos = combineBytes(objectData[i + 2], objectData[i + 3]);
            int yPos = combineBytes(objectData[i + 4], objectData[i + 5]);
            byte transform = objectData[i + 6];
            byte state = objectData[i + 7];
            // State 0 hides the object. updateSmokeDamage sets it after a blast.
            if (state == 0) {
                continue;
            }
            if (kind == 1) {
                // roomSmallerThanScreen selects the visibility test: 0 uses the view rectangle,
                // and 1 uses the room.
                if ((isOnScreen(xPos - GameTables.scenery1Frames[frame + 4] - GameCanvas.scrollX,
                        yPos - GameTables.scenery1Frames[frame + 5] - GameCanvas.scrollY + GameCanvas.viewTop,
                        GameTables.scenery1Frames[frame + 2], GameTables.scenery1Frames[frame + 3]) == 1 && roomSmallerThanScreen == 0
                        || isInMapView(xPos - GameTables.scenery1Frames[frame + 4] - GameCanvas.scrollX,
                        yPos - GameTables.scenery1Frames[frame + 5] - GameCanvas.scrollY + GameCanvas.viewTop,
                        GameTables.scenery1Frames[frame + 2], GameTables.scenery1Frames[frame + 3]) == 1 && roomSmallerThanScreen == 1)
                        && findRoomIndex(xPos, yPos) == currentRoom) {
                    // Flag 0 draws at once, beneath everything queued. Other values queue the
                    // object, sorted by its y.
                    if (GameTables.scenery1DepthSorted[type] == 0) {
                        canvas.drawRegion(sceneryImage1, xPos - GameTables.scenery1Frames[frame + 4], yPos - GameTables.scenery1Frames[frame + 5],
                                GameTables.scenery1Frames[frame + 2], GameTables.scenery1Frames[frame + 3],
                                GameTables.scenery1Frames[frame + 0], GameTables.scenery1Frames[frame + 1], transform);
                    } else {
                        drawQueue[drawCount][0] = i;
                        drawQueue[drawCount][1] = 21;
                        drawQueue[drawCount][2] = yPos;
                        drawCount++;
                    }
                }
            } else if (kind == 2) {
                if ((isOnScreen(xPos - GameTables.scenery2Frames[frame + 4] - GameCanvas.scrollX,
                        yPos - GameTables.scenery2Frames[frame + 5] - GameCanvas.scrollY + GameCanvas.viewTop,
                        GameTables.scenery2Frames[frame + 2], GameTables.scenery2Frames[frame + 3]) == 1 && roomSmallerThanScreen == 0
                        || isInMapView(xPos - GameTables.scenery2Frames[frame + 4] - GameCanvas.scrollX,
                        yPos - GameTables.scenery2Frames[frame + 5] - GameCanvas.scrollY + GameCanvas.viewTop,
                        GameTables.scenery2Frames[frame + 2], GameTables.scenery2Frames[frame + 3]) == 1 && roomSmallerThanScreen == 1)
                        && findRoomIndex(xPos, yPos) == currentRoom) {
                    if (GameTables.scenery2DepthSorted[type] == 0) {
                        canvas.drawRegion(sceneryImage2, xPos - GameTables.scenery2Frames[frame + 4], yPos - GameTables.scenery2Frames[frame + 5],
                                GameTables.scenery2Frames[frame + 2], GameTables.scenery2Frames[frame + 3],
                                GameTables.scenery2Frames[frame + 0], GameTables.scenery2Frames[frame + 1], transform);
                    } else {
                        drawQueue[drawCount][0] = i;
                        drawQueue[drawCount][1] = 22;
                        drawQueue[drawCount][2] = yPos;
                        drawCount++;
                    }
                }
            } else if (kind == 3 && (isOnScreen(xPos - GameTables.vehicleFrames[frame + 4] - GameCanvas.scrollX,
                    yPos - GameTables.vehicleFrames[frame + 5] - GameCanvas.scrollY + GameCanvas.viewTop,
                    GameTables.vehicleFrames[frame + 2], GameTables.vehicleFrames[frame + 3]) == 1 && roomSmallerThanScreen == 0
                    || isInMapView(xPos - GameTables.vehicleFrames[frame + 4] - GameCanvas.scrollX,
                    yPos - GameTables.vehicleFrames[frame + 5] - GameCanvas.scrollY + GameCanvas.viewTop,
                    GameTables.vehicleFrames[frame + 2], GameTables.vehicleFrames[frame + 3]) == 1 && roomSmallerThanScreen == 1)
                    && findRoomIndex(xPos, yPos) == currentRoom) {
                if (GameTables.vehicleDepthSorted[type] == 0) {
                    canvas.drawRegion(vehicleImage, xPos - GameTables.vehicleFrames[frame + 4], yPos - GameTables.vehicleFrames[frame + 5],
                            GameTables.vehicleFrames[frame + 2], GameTables.vehicleFrames[frame + 3],
                            GameTables.vehicleFrames[frame + 0], GameTables.vehicleFrames[frame + 1], transform);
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
    public static final int getDirectionIndex(int fromX, int fromY, int toX, int toY) {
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

    // Keeps an actor in the current room inside that room, 4 pixels away from each edge.
    // Positions are 8.8 fixed point.
    public static final void clampToMapBounds(int actor) {
        int room;
        // Actors 0 and 1 get their room from their pixel position. Others use their stored room.
        if (actor > 1) {
            room = actors[actor].room;
        } else {
            room = findRoomIndex(actors[actor].x >> 8, actors[actor].y >> 8);
        }
        // Actors outside the current room are left alone, and so is every actor while
        // lookMode is 1.
        if (room != currentRoom) {
            return;
        }
        if (lookMode == 1) {
            return;
        }
        // The room origin is mapTileX * 32, mapTileY * 16 pixels. Example with origin 0 and height
        // 512: at pixel y 508 or more, y becomes (512 << 8) - 1024 = 130048, exactly 508.0. That
        // still meets the test, so repeated calls leave it unchanged.
        if (actors[actor].y >> 8 >= mapTileY * 16 + (viewHeight - 4)) {
            actors[actor].y = (mapTileY * 16 << 8) + (viewHeight << 8) - 1024;
            // The saved position is moved with the position, so it does not stay beyond the edge.
            actors[actor].prevY = actors[actor].y;
        }
        if (actors[actor].x >> 8 >= mapTileX * 32 + (viewWidth - 4)) {
            actors[actor].x = (mapTileX * 32 << 8) + (viewWidth << 8) - 1024;
            actors[actor].prevX = actors[actor].x;
        }
        if (actors[actor].y >> 8 <= mapTileY * 16 + 4) {
            // 1024 is 4.0 pixels in 8.8 form.
            actors[actor].y = (mapTileY * 16 << 8) + 1024;
            actors[actor].prevY = actors[actor].y;
        }
        if (actors[actor].x >> 8 <= mapTileX * 32 + 4) {
            actors[actor].x = (mapTileX * 32 << 8) + 1024;
            actors[actor].prevX = actors[actor].x;
        }
    }

    /**
     * Returns 1 only strictly inside the 4-pixel margin, so a position exactly 4 pixels from an
     * edge counts as outside. Unlike canMoveTo, lookMode is not consulted.
     */
    public static final int isInsideMap(int x, int y) {
        int pixelX = x >> 8;
        int pixelY;
        if ((pixelY = y >> 8) >= mapTileY * 16 + (viewHeight - 4)) {
            return 0;
        }
        if (pixelX >= mapTileX * 32 + (viewWidth - 4)) {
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
     * Same margin test as isInsideMap, but everything is allowed while lookMode is 1.
     */
    public static final int canMoveTo(int x, int y) {
        if (lookMode == 1) {
            return 1;
        }
        if (y >> 8 >= mapTileY * 16 + (viewHeight - 4)) {
            return 0;
        }
        if (x >> 8 >= mapTileX * 32 + (viewWidth - 4)) {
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
     * Orders 41 and 42 follow actor 0, and order 43 follows followedActor when it is above 0.
     * Order 40 leaves the aim point unchanged.
     */
    public static final void updateCameraTarget() {
        if (partnerOrder == 41 || partnerOrder == 42) {
            aimX = actors[0].x;
            aimY = actors[0].y;
        }
        if (partnerOrder == 43 && followedActor > 0) {
            // When the followed actor's lifeState is 0 or below, partnerOrder falls back to 40 and
            // this call keeps the previous aim point.
            if (actors[followedActor].lifeState <= 0) {
                partnerOrder = 40;
                partnerArrived = 0;
                actors[1].followsLeader = 0;
                return;
            }
            aimX = actors[followedActor].x;
            aimY = actors[followedActor].y;
        }
    }

    // Picks the nearest visible enemy in the current room as the player's target.
    public static final void findNearestTarget() {
        int nearest = 0;
        int nearestDistance = 0;
        // targetIndex stays -1 when the player is inactive or no enemy is visible.
        actors[playerIndex].targetIndex = -1;
        if (actors[playerIndex].onScreen == 0) {
            return;
        }
        int[] visible = new int[actorCount];
        for (int j = 0; j < actorCount; j++) {
            visible[j] = 0;
        }
        int visibleCount = 0;
        // Enemies start at index 2, so actors 0 and 1 are never targeted.
        for (int enemy = 2; enemy < actorCount; enemy++) {
            if (actors[enemy].lifeState > 0 && actors[enemy].onScreen != 0 && actors[enemy].room == currentRoom
                    && isPathClear(actors[playerIndex].x, actors[playerIndex].y,
                            getHeightAt(actors[playerIndex].x, actors[playerIndex].y), actors[playerIndex].facing,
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
        actors[playerIndex].targetIndex = nearest;
    }

    /**
     * Screen-space overlap test, inclusive at every edge. The bottom limit includes viewTop.
     */
    public static final int isOnScreen(int x, int y, int width, int height) {
        if (x + width >= 0 && y + height >= 0 && x <= GameCanvas.clipWidth
                && y <= GameCanvas.viewTop + GameCanvas.clipHeight) {
            return 1;
        }
        return 0;
    }

    /**
     * Same test against the current room's size instead of the view.
     */
    public static final int isInMapView(int x, int y, int width, int height) {
        if (x + width >= 0 && y + height >= 0 && x <= viewWidth && y <= GameCanvas.viewTop + viewHeight) {
            return 1;
        }
        return 0;
    }

    // Moves all projectiles and resolves their hits against objects, terrain, vehicles and actors.
    public static final void updateProjectiles() {
        // Full-period sine table scaled to 16 bits, used for the grenade's arc.
        short[] sineTable = {0, 12539, 23170, 30273, 32767, 30273, 23170, 12539, -1, -12540, -23171, -30274, -32768,
                -30274, -23171, -12540};
        // Pass 1 counts down and moves. Pass 2 resolves object and solid-block hits. Pass 3
        // handles visibility, terrain and actor hits.
        for (int shot = 0; shot < maxObjects; shot++) {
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
                    // 0 means no alarm yet, so the count starts at the player index plus one.
                    // A count already running is kept.
                    if (alarmCounter == 0) {
                        alarmCounter = playerIndex + 1;
                    }
                    if (soundEnabled == 1) {
                        canvas.playSound(1);
                    }
                    clearActorsNear(projectiles[shot][0], projectiles[shot][1]);
                    blastObjectsAt(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8);
                }
            }
            if (projectiles[shot][3] == 5) {
                if (projectiles[shot][2] > 0) {
                    projectiles[shot][0] += projectiles[shot][10];
                    projectiles[shot][1] += projectiles[shot][11];
                    // Type 5 life indexes the 16-entry table directly, so it must stay within
                    // 0..15 or the lookup throws.
                    projectiles[shot][9] = sineTable[projectiles[shot][2]] * 4;
                    // Lift in pixels: life 4 gives 32767 * 4 = 131068, then 131068 / 3 = 43689,
                    // and >> 11 gives 21. Past the table's midpoint the values turn negative, so
                    // lift does too (life 12 gives -22).
                    int lift = projectiles[shot][9] / 3 >> 11;
                    // [14] is the drawn y in 8.8 form. Later type 5 checks use it instead of [1]
                    // for visibility, for terrain and for where its explosion appears.
                    projectiles[shot][14] = (projectiles[shot][1] >> 8) - lift << 8;
                }
            } else if (projectiles[shot][2] > 0 && projectiles[shot][2] < projectiles[shot][15] - 1) {
                projectiles[shot][0] += projectiles[shot][10];
                projectiles[shot][1] += projectiles[shot][11];
            }
        }
        for (int shot = 0; shot < maxObjects; shot++) {
            if (projectiles[shot][2] > 0) {
                if (projectiles[shot][3] == 4 && projectiles[shot][2] < 127) {
                    spawnEffect(projectiles[shot][16], projectiles[shot][17], 4);
                }
                if (projectiles[shot][3] == 10 && projectiles[shot][2] < 127) {
                    spawnEffect(projectiles[shot][16], projectiles[shot][17], 10);
                }
                if (findBlockAt(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 1) > 0
                        && projectiles[shot][3] != 10) {
                    // targetedObject is read as a 1-based index into 9-byte objectData records.
                    // blockData uses 6-byte records indexed by targetedBlock.
                    byte objectType = objectData[(targetedObject - 1) * 9 + 1];
                    System.out.println("1:sniperTargetedObject = " + targetedObject);
                    System.out.println("1:typeOfObject         = " + objectType);
                    // 0: object destroyed, 1: smoke or other handled hit, 2: hit ignored
                    int hitKind = 0;
                    int splash = 0;
                    // Types 12, 22 to 26, 32 and 33 all end on the hitKind 0 path. Types 22 to 26
                    // go through activateTrigger first, and 32 and 33 add area damage.
                    if (objectType != 12) {
                        if (objectType == 22) {
                            activateTrigger((targetedObject - 1) * 9);
                        } else if (objectType == 23) {
                            activateTrigger((targetedObject - 1) * 9);
                        } else if (objectType == 24) {
                            activateTrigger((targetedObject - 1) * 9);
                        } else if (objectType == 25) {
                            activateTrigger((targetedObject - 1) * 9);
                        } else if (objectType == 26) {
                            activateTrigger((targetedObject - 1) * 9);
                        } else if (objectType == 32) {
                            splash = 1;
                        } else if (objectType == 33) {
                            splash = 1;
                        } else if (objectType == 43) {
                            // Type 43 leaves the shot flying, because hitKind 2 skips both
                            // outcomes below.
                            hitKind = 2;
                        } else {
                            System.out.println("1:SMOKE DAMAGE, typeOfObject = " + objectType);
                            System.out.println("Bullet Type = " + projectiles[shot][3]);
                            if (objectType >= 62 && objectType <= 66
                                    && (projectiles[shot][3] == 4 || projectiles[shot][3] == 5)) {
                                System.out.println("1A:SMOKE DAMAGE, typeOfObject = " + objectType);
                                hitKind = 1;
                                spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 6);
                                blockData[targetedBlock * 6 + 5] = 0;
                                if (missionIndex == 0) {
                                    if (targetedObject == 182) {
                                        explodeBlocksOfType(targetedObject);
                                    }
                                    if (targetedObject == 185) {
                                        explodeBlocksOfType(targetedObject);
                                    }
                                }
                                if (checkObjective(targetedObject, objectType) == 1) {
                                    // dialogMessage is 1-based here, so it must be at least 1 when
                                    // an objective completes. The second entry of each flagTable
                                    // pair is the offset of an eventData record whose bytes 4 to 6
                                    // give the next message.
                                    int eventOffset = flagTable[(dialogMessage - 1 << 1) + 1];
                                    dialogMessage = eventData[eventOffset + 4];
                                    dialogPortrait = eventData[eventOffset + 5];
                                    nextMessageFlag = eventData[eventOffset + 6];
                                    // stored as an unsigned byte
                                    if (nextMessageFlag < 0) {
                                        // Example: a stored -56 becomes 200.
                                        nextMessageFlag += 256;
                                    }
                                    dialogOpen = 1;
                                    dialogDuration = 10;
                                    dialogDelay = 10;
                                    countLines(dialogStrings[dialogMessage], 0);
                                    pageLinesReady = 0;
                                }
                            } else if (objectType == 4 && (projectiles[shot][3] == 4 || projectiles[shot][3] == 5)) {
                                System.out.println("1B:SMOKE DAMAGE OBJECTIVE");
                                hitKind = 1;
                                spawnEffect(projectiles[shot][16], projectiles[shot][17], 5);
                                // The second effect appears at the object's own position, built
                                // from blockData bytes 0-1 and 2-3.
                                spawnEffect(combineBytes(blockData[targetedBlock * 6 + 0], blockData[targetedBlock * 6 + 1]),
                                        combineBytes(blockData[targetedBlock * 6 + 2], blockData[targetedBlock * 6 + 3]), 6);
                                // objective4Done makes this message appear once. Later hits on
                                // type 4 objects still spawn both effects.
                                if (missionIndex == 2 && objective4Done == 0) {
                                    dialogMessage = 7;
                                    dialogPortrait = 4;
                                    nextMessageFlag = 0;
                                    dialogOpen = 1;
                                    dialogDuration = 10;
                                    dialogDelay = 10;
                                    countLines(dialogStrings[dialogMessage], 0);
                                    pageLinesReady = 0;
                                    System.out.println("ACHIEVED::MISSION 3:OBJECTIVE 4");
                                    objective4Done = 1;
                                }
                            } else if (projectiles[shot][3] != 4 && projectiles[shot][3] != 5) {
                                hitKind = 1;
                            } else {
                                System.out.println("1C:SMOKE DAMAGE NON OBJECTIVE, typeOfObject = " + objectType);
                                hitKind = 1;
                                spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 6);
                                blockData[targetedBlock * 6 + 5] = 0;
                            }
                        }
                    }
                    // hitKind 0 clears byte 7 of the object record and byte 4 of its blockData
                    // record, then consumes the shot. This runs after any activateTrigger call
                    // above.
                    if (hitKind == 0) {
                        objectData[(targetedObject - 1) * 9 + 7] = 0;
                        blockData[targetedBlock * 6 + 4] = 0;
                        spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 5);
                        if (soundEnabled == 1) {
                            canvas.playSound(1);
                        }
                        projectiles[shot][2] = 0;
                        if (splash == 1) {
                            clearActorsNear(projectiles[shot][0], projectiles[shot][1]);
                        }
                        blastObjectsAt(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8);
                    } else if (hitKind != 2) {
                        projectiles[shot][2] = 0;
                        spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                    }
                }
                // Life is checked again because the object hit above may already have consumed the
                // shot.
                if (projectiles[shot][2] > 0
                        && findBlockAt(projectiles[shot][0] >> 8, projectiles[shot][1] >> 8, 0) > 0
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
                            clearActorsNear(projectiles[shot][0], projectiles[shot][1]);
                            if (hasVehicles == 1) {
                                for (int vehicle = 0; vehicle < vehicleCount; vehicle++) {
                                    if (vehicleTable[vehicle][2] > 0) {
                                        int frameOffset = GameTables.turretFrameIds[vehicleTable[vehicle][4]] * 6;
                                        int offsetX = GameTables.vehicleFrames[frameOffset + 2];
                                        if (vehicleTable[vehicle][4] == 7) {
                                            offsetX = GameTables.vehicleFrames[frameOffset + 2] - 3;
                                        } else if (vehicleTable[vehicle][4] == 0) {
                                            offsetX = GameTables.vehicleFrames[frameOffset + 2] - 6;
                                        } else if (vehicleTable[vehicle][4] == 1) {
                                            offsetX = GameTables.vehicleFrames[frameOffset + 2] - 3;
                                        }
                                        int centerX = vehicleTable[vehicle][0] - offsetX;
                                        int centerY = vehicleTable[vehicle][1] - GameTables.vehicleFrames[frameOffset + 5];
                                        centerX += 7;
                                        centerY += 6;
                                        if (isOnScreen(centerX - GameCanvas.scrollX - 1, centerY - GameCanvas.scrollY - 1,
                                                2, 2) == 1
                                                && isWithinRange(centerX, centerY, vehicleTable[vehicle][0],
                                                        vehicleTable[vehicle][1], 40) == 1) {
                                            System.out.println("MTLB[" + vehicle + "] DESTROYED!");
                                            vehicleTable[vehicle][2] = 0;
                                            spawnEffect(vehicleTable[vehicle][0] >> 8, vehicleTable[vehicle][1] >> 8, 5);
                                            spawnEffect(projectiles[shot][16], projectiles[shot][17], 6);
                                            spawnEffect(centerX, centerY, 5);
                                            spawnEffect(centerX, centerY, 6);
                                            if (missionIndex == 4
                                                    && (vehicle == 2 || vehicle == 8 || vehicle == 7 || vehicle == 6)) {
                                                vehicleCountdown--;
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
        for (int shot = 0; shot < maxObjects; shot++) {
            if (projectiles[shot][2] > 0) {
                // Only a shot strictly inside the room's pixel rectangle is processed further. One
                // that leaves it ends with an impact effect in the else branch.
                if (projectiles[shot][0] >> 8 > mapTileX * 32 && projectiles[shot][1] >> 8 > mapTileY * 16
                        && projectiles[shot][0] >> 8 < mapTileX * 32 + viewWidth
                        && projectiles[shot][1] >> 8 < mapTileY * 16 + viewHeight) {
                    // A shot that leaves the screen is dropped silently, with no effect or damage.
                    if (isOnScreen((projectiles[shot][0] >> 8) - GameCanvas.scrollX - (projectiles[shot][4] >> 1),
                            (projectiles[shot][1] >> 8) - GameCanvas.scrollY - (projectiles[shot][5] >> 1),
                            projectiles[shot][4], projectiles[shot][5]) == 0) {
                        projectiles[shot][2] = 0;
                    } else {
                        if (projectiles[shot][3] == 5) {
                            // Type 5 is also dropped when its drawn position at [14] leaves the
                            // screen, even while [1] is still visible.
                            if (isOnScreen((projectiles[shot][0] >> 8) - GameCanvas.scrollX - (projectiles[shot][4] >> 1),
                                    (projectiles[shot][14] >> 8) - GameCanvas.scrollY - (projectiles[shot][5] >> 1),
                                    projectiles[shot][4], projectiles[shot][5]) == 0) {
                                projectiles[shot][2] = 0;
                                continue;
                            }
                            // Negative terrain height under the drawn position ends a type 5 shot
                            // with an explosion but no area damage.
                            if (getHeightAt(projectiles[shot][0], projectiles[shot][14]) < 0) {
                                projectiles[shot][2] = 0;
                                spawnEffect(projectiles[shot][0] >> 8, projectiles[shot][14] >> 8, 5);
                                if (soundEnabled == 1) {
                                    canvas.playSound(1);
                                }
                            }
                        }
                        if (isPassable(projectiles[shot][0], projectiles[shot][1]) == 1) {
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
                                    clearActorsNear(projectiles[shot][0], projectiles[shot][1]);
                                } else {
                                    spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                                }
                            }
                        }
                        // Type 5 is never tested against actors here.
                        if (projectiles[shot][3] != 5 && projectiles[shot][2] > 0) {
                            for (int actor = 0; actor < actorCount; actor++) {
                                if (projectiles[shot][12] != actor && actors[actor].lifeState > 0
                                        && actors[actor].onScreen != 0 && actors[actor].room == currentRoom
                                        && isNear(projectiles[shot][0], projectiles[shot][1], actors[actor].x,
                                                actors[actor].y) == 1) {
                                    // Bullets of type 1 and 2 spawn their effect on any actor they
                                    // overlap. They lose life only on the opposing side, so a
                                    // same-side actor does not stop them.
                                    if (projectiles[shot][3] == 1 || projectiles[shot][3] == 2) {
                                        spawnEffect(projectiles[shot][16], projectiles[shot][17], projectiles[shot][3]);
                                        // actors 0 and 1 are the player's side, the rest are enemies
                                        if (actor < 2 && projectiles[shot][12] > 1) {
                                            actors[actor].healthLeft--;
                                            projectiles[shot][2] = 0;
                                        } else if (actor > 1 && projectiles[shot][12] < 2) {
                                            actors[actor].healthLeft--;
                                            projectiles[shot][2] = 0;
                                            // The hit enemy turns to face the shooter.
                                            actors[actor].facing = getDirectionIndex(actors[actor].x, actors[actor].y,
                                                    actors[projectiles[shot][12]].x, actors[projectiles[shot][12]].y);
                                        }
                                    }
                                    // Types 4 and 10 set health to 0, except that a player-side
                                    // rocket passes through the player's side.
                                    if ((projectiles[shot][3] == 4 || projectiles[shot][3] == 10)
                                            && (actor >= 2 || projectiles[shot][12] >= 2)) {
                                        projectiles[shot][2] = 0;
                                        actors[actor].healthLeft = 0;
                                        spawnEffect(projectiles[shot][16], projectiles[shot][17], 5);
                                        if (soundEnabled == 1) {
                                            canvas.playSound(1);
                                        }
                                        // On difficulty 2, a player-side actor hit by an enemy
                                        // rocket is set back to 10 health.
                                        if (Config.difficulty == 2 && actor < 2) {
                                            actors[actor].healthLeft = 10;
                                        }
                                        clearActorsNear(projectiles[shot][0], projectiles[shot][1]);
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

    /**
     * Returns 1 only on the call that first completes an objective, otherwise 0. Outside mission 0
     * it returns 0 and changes nothing.
     */
    public final static int checkObjective(int objectNum, int objectType) {
        int achieved = 0;
        if (missionIndex == 0) {
            // Trigger flags are set before the type tests. A call with object 185 of type 64 can
            // complete objective 3 if object 182 was seen earlier.
            if (objectNum == 182)
                firstTriggerHit = 1;
            if (objectNum == 185)
                secondTriggerHit = 1;
            // Each objective is reported once: objective2Done and objective3Done latch at 1 and
            // are not cleared here, so later calls for the same type return 0.
            if (objectType == 63 && objective2Done == 0) {
                System.out.println(
                        "showObjectiveMessage ACHIEVED::MISSION 1:OBJECTIVE 2");
                dialogMessage = 102;
                objective2Done = 1;
                achieved = 1;
            } else if (objectType == 64 && objective3Done == 0 && firstTriggerHit == 1 && secondTriggerHit == 1) {
                System.out.println(
                        "showObjectiveMessage ACHIEVED::MISSION 1:OBJECTIVE 3");
                dialogMessage = 103;
                objective3Done = 1;
                achieved = 1;
            }
        }
        return achieved;
    }

    // Trigger records are 6 ints long: [4] holds the objectData offset, [2] the activated flag.
    public final static void activateTrigger(int objectOffset) {
        // triggerTable.length must be a multiple of 6 so that offset + 4 stays in bounds. Only
        // the first record matching objectOffset is set; an unknown objectOffset changes nothing.
        for (int offset = 0; offset < triggerTable.length; offset += 6) {
            if (triggerTable[offset + 4] == objectOffset) {
                triggerTable[offset + 2] = 1;
                return;
            }
        }
    }

    // Like isNear, with the second point moved up by 15 pixels (8.8 fixed point).
    public final static int isNearOffset(int x1, int y1, int x2, int y2) {
        y2 -= 0xf00;
        x1 -= x2;
        y1 -= y2;
        x1 >>= 8;
        y1 >>= 8;
        // Same test as isNear, applied after y2 has been moved.
        if (x1 * x1 + y1 * y1 < 64)
            return 1;
        else
            return 0;
    }

    // Returns 1 when the two 8.8 fixed point positions are less than 8 pixels apart.
    public final static int isNear(int x1, int y1, int x2, int y2) {
        x1 -= x2;
        y1 -= y2;
        // Subtracting first, then dropping the fraction, gives whole-pixel differences small
        // enough to square without overflow. The arithmetic shift floors, so a difference of
        // -1/256 pixel becomes -1.
        x1 >>= 8;
        y1 >>= 8;
        // A squared distance under 64 means closer than 8 pixels. dx 7, dy 0 gives 49 and counts;
        // dx 6, dy 6 gives 72 and does not.
        if (x1 * x1 + y1 * y1 < 64)
            return 1;
        else
            return 0;
    }

    public final static void spawnEffect(int x, int y, int type) {
        for (int slot = 0; slot < maxObjects; slot++) {
            // A nonzero count in [2] marks a slot as in use. If every slot below maxObjects is
            // busy, nothing is spawned. maxObjects must not exceed effects.length.
            if (effects[slot][2] != 0)
                continue;
            // A type not listed below leaves [2] at 0. The record is still written, but the slot
            // reads as free and the next call can take it.
            effects[slot][3] = type;
            // The starting count is 8 for types 1, 2, 3 and 5, 9 for type 6, and 5 for types 4 and
            // 10.
            if (type == 1)
                effects[slot][2] = 8;
            else if (type == 5)
                effects[slot][2] = 8;
            else if (type == 6)
                effects[slot][2] = 9;
            else if (type == 4)
                effects[slot][2] = 5;
            else if (type == 10)
                effects[slot][2] = 5;
            else if (type == 2)
                effects[slot][2] = 8;
            else if (type == 3)
                effects[slot][2] = 8;
            effects[slot][0] = x;
            effects[slot][1] = y;
            break;
        }

    }

    public final static void drawHud() {
        // minimap: partner, own position, then enemies in the current room
        canvas.fillRect(88, 7, 64, 33, 0xff002300);
        // Map cells are 32 pixels wide and 16 tall. Each coordinate is divided before subtracting,
        // so only whole-cell differences show. Example: player x 320 and partner x 256 give 10 - 8
        // = 2 cells, doubled to 4, so the partner dot is at x 115.
        mapDx = (actors[playerIndex].x >> 8) / 32;
        mapDy = (actors[playerIndex].y >> 8) / 16;
        // playerIndex ^ 1 picks the other of actors 0 and 1, so playerIndex must be 0 or 1.
        mapDx -= (actors[playerIndex ^ 1].x >> 8) / 32;
        mapDy -= (actors[playerIndex ^ 1].y >> 8) / 16;
        // Only the column is doubled: one cell spans 2 map pixels across but 1 down.
        mapDx <<= 1;
        if (actors[playerIndex ^ 1].room == currentRoom
                && (23 - mapDy) < GameCanvas.viewTop) {
            GameCanvas.drawRect(119 - mapDx, 23 - mapDy, 1, 1, 0xff0000ff);
        }
        GameCanvas.drawRect(119, 23, 1, 1, 0xffffff00);
        // Indices from 2 up are the other actors. Only those with lifeState above 0 in the current
        // room are plotted.
        for (int i = 2; i < actorCount; i++)
            if (actors[i].lifeState > 0 && actors[i].room == currentRoom) {
                mapDx = (actors[playerIndex].x >> 8) / 32;
                mapDy = (actors[playerIndex].y >> 8) / 16;
                mapDx -= (actors[i].x >> 8) / 32;
                mapDy -= (actors[i].y >> 8) / 16;
                mapDx <<= 1;
                if ((23 - mapDy) < GameCanvas.viewTop) {
                    GameCanvas.drawRect(119 - mapDx, 23 - mapDy, 1, 1, 0xffff0000);
                }
            }

        canvas.drawImage(headerSprite, 0, 0, headerSprite.width, headerSprite.height, 0, 0, 0);
        // Each lost health point covers 4 pixels from the top: healthLeft 10 covers nothing, and 7
        // covers 12. At 0 the cover is cut to 38, so 2 pixels stay visible. healthLeft must stay
        // within 0 to 10.
        int leftBar = 4 * (10 - actors[0].healthLeft);
        if (actors[0].healthLeft == 0)
            leftBar -= 2;
        canvas.fillRect(75, 4, 8, leftBar, 0xff040204);
        int rightBar = 4 * (10 - actors[1].healthLeft);
        if (actors[1].healthLeft == 0)
            rightBar -= 2;
        canvas.fillRect(157, 4, 8, rightBar, 0xff040204);
        if (actors[1].healthLeft == 0) {
            // Player 1's empty bar is outlined on even stateTick values, so it blinks as stateTick
            // changes.
            if (stateTick % 2 == 0)
                GameCanvas.drawRect(157, 4, 8, rightBar, 0xff040204);
        }
        if (partnerOrder == 41 && actors[1].followsLeader == 1)
            canvas.drawImage(ordersImage,
                    183 - (ordersImage.width >> 1), GameCanvas.viewTop - (ordersImage.height >> 1), 22,
                    ordersImage.height, 0, 0, 0);
        // Player 0's portrait has its left edge at 85. Player 1's has its right edge at 155.
        if (playerIndex == 0)
            canvas.drawImage(ordersImage, 85,
                    44 - GameTables.activePlayerIcon[3], GameTables.activePlayerIcon[2], GameTables.activePlayerIcon[3],
                    GameTables.activePlayerIcon[0], GameTables.activePlayerIcon[1], 0);
        else
            canvas.drawImage(ordersImage, 155
                    - GameTables.activePlayerIcon[2], 44 - GameTables.activePlayerIcon[3], GameTables.activePlayerIcon[2],
                    GameTables.activePlayerIcon[3], GameTables.activePlayerIcon[0], GameTables.activePlayerIcon[1], 0);
        canvas.drawImage(footerSprite, 0, GameCanvas.viewTop + GameCanvas.clipHeight, footerSprite.width,
                footerSprite.height, 0, 0, 0);
        if (Config.showRoomNumber == 1) {
            drawText("ROOM", (GameCanvas.screenWidth >> 1) - 12, GameCanvas.screenHeight - 30, 1);
            // Rooms are shown 1-based: currentRoom 0 prints 1.
            drawText("" + (currentRoom + 1), (GameCanvas.screenWidth >> 1) - 6,
                    GameCanvas.screenHeight - 20, 1);
        }
        // weapon icon and ammo count for both players
        int iconX = 50;
        int iconY = GameCanvas.viewTop + GameCanvas.clipHeight + 12;
        for (int player = 0; player < 2; player++) {
            int textShift = 3;
            // selectedItem picks both the icon and the itemCount entry shown as the count. Values
            // outside 0 to 7 draw neither.
            if (actors[player].itemCount[actors[player].selectedItem] > 99)
                textShift = 6;
            else if (actors[player].itemCount[actors[player].selectedItem] > 9)
                textShift = 9;
            // selectedItem 1 and 0 show an icon with no count.
            if (actors[player].selectedItem == 1) {
                int width = GameTables.pickupFrames[110];
                int height = GameTables.pickupFrames[111];
                int srcX = GameTables.pickupFrames[108];
                int srcY = GameTables.pickupFrames[109];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
            } else if (actors[player].selectedItem == 5) {
                int width = GameTables.pickupFrames[140];
                int height = GameTables.pickupFrames[141];
                int srcX = GameTables.pickupFrames[138];
                int srcY = GameTables.pickupFrames[139];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText("" + actors[player].itemCount[actors[player].selectedItem], (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].selectedItem == 4) {
                int width = GameTables.pickupFrames[122];
                int height = GameTables.pickupFrames[123];
                int srcX = GameTables.pickupFrames[120];
                int srcY = GameTables.pickupFrames[121];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText("" + actors[player].itemCount[actors[player].selectedItem], (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].selectedItem == 2) {
                int width = GameTables.pickupFrames[98];
                int height = GameTables.pickupFrames[99];
                int srcX = GameTables.pickupFrames[96];
                int srcY = GameTables.pickupFrames[97];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                // This count is shown as two numbers split at 25, so 53 prints "2/3". The text
                // starts 6 pixels further left to make room for the slash.
                drawText("" + actors[player].itemCount[actors[player].selectedItem] / 25
                        + "/" + actors[player].itemCount[actors[player].selectedItem] % 25,
                        (iconX + 34) - textShift - 6, iconY - 5, 1);
            } else if (actors[player].selectedItem == 3) {
                int width = GameTables.pickupFrames[128];
                int height = GameTables.pickupFrames[129];
                int srcX = GameTables.pickupFrames[126];
                int srcY = GameTables.pickupFrames[127];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText("" + actors[player].itemCount[actors[player].selectedItem], (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].selectedItem == 6) {
                int width = GameTables.pickupFrames[152];
                int height = GameTables.pickupFrames[153];
                int srcX = GameTables.pickupFrames[150];
                int srcY = GameTables.pickupFrames[151];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText("" + actors[player].itemCount[actors[player].selectedItem], (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].selectedItem == 7) {
                int width = GameTables.pickupFrames[134];
                int height = GameTables.pickupFrames[135];
                int srcX = GameTables.pickupFrames[132];
                int srcY = GameTables.pickupFrames[133];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
                drawText("" + actors[player].itemCount[actors[player].selectedItem], (iconX + 34) - textShift,
                        iconY - 5, 1);
            } else if (actors[player].selectedItem == 0) {
                int width = GameTables.pickupFrames[116];
                int height = GameTables.pickupFrames[117];
                int srcX = GameTables.pickupFrames[114];
                int srcY = GameTables.pickupFrames[115];
                canvas.drawImage(weaponIcons, iconX - (width >> 1), iconY - (height >> 1), width, height, srcX, srcY, 0);
            }
            // The second pass draws player 1's icon at x 157.
            iconX = 157;
        }

    }

    // Draws a bullet by its direction ([6]) and stores the drawn position in [16] and [17].
    public final static void drawBullet(int index) {
        // animTable records are 8 ints: srcX, srcY, width, height, with [7] used as a vertical
        // offset. Frame [13] is the base frame, and its height and offset anchor the sprite.
        int x = projectiles[index][0] >> 8;
        int y = projectiles[index][1] >> 8;
        int frame = GameTables.bulletDirectionFrames[projectiles[index][6] << 1];
        int transform = GameTables.bulletDirectionFrames[(projectiles[index][6] << 1) + 1];
        int width = GameTables.animTable[frame * 8 + 2];
        int height = GameTables.animTable[frame * 8 + 3];
        int srcX = GameTables.animTable[frame * 8 + 0];
        int srcY = GameTables.animTable[frame * 8 + 1];
        int baseHeight = GameTables.animTable[projectiles[index][13] * 8 + 3];
        int baseOffset = GameTables.animTable[projectiles[index][13] * 8 + 7];
        // Directions 0 and 4 lift the frame by half its height, 6 by its full height, and 1 to 3
        // sit on the base. Directions 5 and 7 drop it by its height and use animTable[199] in
        // place of the base offset. Any other direction draws nothing and leaves [16] and [17]
        // unchanged.
        if (projectiles[index][6] == 0) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset) - (height >> 1), width, height,
                    srcX, srcY, transform);
            // [16] and [17] keep the top-left corner actually drawn, in pixels.
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset) - (height >> 1);
            return;
        }
        if (projectiles[index][6] == 1) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset);
            return;
        }
        if (projectiles[index][6] == 2) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset);
            return;
        }
        if (projectiles[index][6] == 3) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset);
            return;
        }
        if (projectiles[index][6] == 4) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset) - (height >> 1), width, height,
                    srcX, srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset) - (height >> 1);
            return;
        }
        if (projectiles[index][6] == 5) {
            int groundOffset = GameTables.animTable[199];
            canvas.drawRegion(soldierImage, x, (y - baseHeight + groundOffset) + height, width, height, srcX,
                    srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + groundOffset) + height;
            return;
        }
        if (projectiles[index][6] == 6) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset) - height, width, height, srcX,
                    srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset) - height;
            return;
        }
        if (projectiles[index][6] == 7) {
            int groundOffset = GameTables.animTable[199];
            canvas.drawRegion(soldierImage, x, (y - baseHeight + groundOffset) + height, width, height, srcX,
                    srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + groundOffset) + height;
        }
    }

    public final static void drawTurretShot(int index) {
        // Uses rocketDirectionFrames and draws at the raw pixel position with no base
        // anchoring. That same position is stored in [16] and [17].
        int frame = GameTables.rocketDirectionFrames[projectiles[index][6] << 1];
        int transform = GameTables.rocketDirectionFrames[(projectiles[index][6] << 1) + 1];
        int x = projectiles[index][0] >> 8;
        int y = projectiles[index][1] >> 8;
        int width = GameTables.animTable[frame * 8 + 2];
        int height = GameTables.animTable[frame * 8 + 3];
        int srcX = GameTables.animTable[frame * 8 + 0];
        int srcY = GameTables.animTable[frame * 8 + 1];
        canvas.drawRegion(soldierImage, x, y, width, height, srcX, srcY, transform);
        projectiles[index][16] = x;
        projectiles[index][17] = y;
    }

    public final static void drawRocket(int index) {
        // Same placement as drawBullet, but frames come from rocketDirectionFrames. The branches are
        // exclusive, so no early return is needed.
        int frame = GameTables.rocketDirectionFrames[projectiles[index][6] << 1];
        int transform = GameTables.rocketDirectionFrames[(projectiles[index][6] << 1) + 1];
        int x = projectiles[index][0] >> 8;
        int y = projectiles[index][1] >> 8;
        int width = GameTables.animTable[frame * 8 + 2];
        int height = GameTables.animTable[frame * 8 + 3];
        int srcX = GameTables.animTable[frame * 8 + 0];
        int srcY = GameTables.animTable[frame * 8 + 1];
        int baseHeight = GameTables.animTable[projectiles[index][13] * 8 + 3];
        int baseOffset = GameTables.animTable[projectiles[index][13] * 8 + 7];
        if (projectiles[index][6] == 0) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset) - (height >> 1), width, height,
                    srcX, srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset) - (height >> 1);
        }
        if (projectiles[index][6] == 1) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset);
        }
        if (projectiles[index][6] == 2) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset);
        }
        if (projectiles[index][6] == 3) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset), width, height, srcX, srcY,
                    transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset);
        }
        if (projectiles[index][6] == 4) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset) - (height >> 1), width, height,
                    srcX, srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset) - (height >> 1);
        }
        if (projectiles[index][6] == 5) {
            int groundOffset = GameTables.animTable[199];
            canvas.drawRegion(soldierImage, x, (y - baseHeight + groundOffset) + height, width, height, srcX,
                    srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + groundOffset) + height;
        }
        if (projectiles[index][6] == 6) {
            canvas.drawRegion(soldierImage, x, (y - baseHeight + baseOffset) - height, width, height, srcX,
                    srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + baseOffset) - height;
        }
        if (projectiles[index][6] == 7) {
            int groundOffset = GameTables.animTable[199];
            canvas.drawRegion(soldierImage, x, (y - baseHeight + groundOffset) + height, width, height, srcX,
                    srcY, transform);
            projectiles[index][16] = x;
            projectiles[index][17] = (y - baseHeight + groundOffset) + height;
        }
    }

    // Effect frame records are 6 ints long: srcX, srcY, width, height, anchorX, anchorY.
    public final static void drawBurstEffect(int index) {
        for (int layer = 0; layer < 3; layer++) {
            // Three layers per step: [2] = 8 reads indices 2 to 4, and [2] = 1 reads 23 to 25. [2]
            // must stay within 1 to 8; a -1 entry skips only that layer.
            int frame = GameTables.burstFrameIds[2 + ((8 - effects[index][2]) * 3 + layer)];
            if (frame != -1) {
                int srcX = GameTables.explosionFrames[(frame * 6) + 0];
                int srcY = GameTables.explosionFrames[(frame * 6) + 1];
                int width = GameTables.explosionFrames[(frame * 6) + 2];
                int height = GameTables.explosionFrames[(frame * 6) + 3];
                int anchorX = GameTables.explosionFrames[(frame * 6) + 4];
                int anchorY = GameTables.explosionFrames[(frame * 6) + 5];
                // Effect positions are kept in pixels, so there is no >> 8 here. The anchor shifts
                // the frame so its anchor point lands on the effect position.
                canvas.drawRegion(explosionImage, effects[index][0] - anchorX, effects[index][1]
                        - anchorY, width, height, srcX, srcY, 0);
            }
        }

    }

    public final static void drawFadeEffect(int index) {
        // Step is 9 - [2] % 9, so [2] = 8 gives step 1 (index 2) and [2] = 9 gives step 9 (index
        // 10). [2] must be 1 to 9. A -1 entry draws nothing.
        int frame = GameTables.fadeFrameIds[1 + (9 - effects[index][2] % 9)];
        if (frame != -1) {
            int srcX = GameTables.explosionFrames[frame * 6 + 0];
            int srcY = GameTables.explosionFrames[frame * 6 + 1];
            int width = GameTables.explosionFrames[frame * 6 + 2];
            int height = GameTables.explosionFrames[frame * 6 + 3];
            int anchorX = GameTables.explosionFrames[frame * 6 + 4];
            int anchorY = GameTables.explosionFrames[frame * 6 + 5];
            // Shift binds looser than minus, so the offset is (9 - [2] % 9) * 2. With [2] = 8 the
            // frame sits 2 pixels right and 2 up; with [2] = 9 the step is 9 and it sits 18 right
            // and 18 up.
            canvas.drawRegion(explosionImage, effects[index][0] - anchorX
                    + (9 - effects[index][2] % 9 << 1),
                    effects[index][1] - anchorY - (9 - effects[index][2] % 9 << 1), width, height, srcX, srcY, 0);
        }
    }

    public final static void drawPuffEffect(int index) {
        int frame;
        // Four frames by countdown: 7 and up, 5 to 6, 3 to 4, then 2 and below.
        if (effects[index][2] > 6)
            frame = GameTables.puffFrameIds[2];
        else if (effects[index][2] > 4)
            frame = GameTables.puffFrameIds[3];
        else if (effects[index][2] > 2)
            frame = GameTables.puffFrameIds[4];
        else
            frame = GameTables.puffFrameIds[5];
        int x = effects[index][0];
        int y = effects[index][1];
        int width = GameTables.animTable[frame * 8 + 2];
        int height = GameTables.animTable[frame * 8 + 3];
        int srcX = GameTables.animTable[frame * 8 + 0];
        int srcY = GameTables.animTable[frame * 8 + 1];
        // Puff frames come from the soldier sheet and are centred on the effect point.
        canvas.drawRegion(soldierImage, x - (width >> 1), y - (height >> 1), width, height, srcX, srcY, 0);
    }

    // Draws a grenade at its lifted position ([14]).
    public final static void drawGrenade(int index) {
        // Grenade frames step through the 8-entry offset table by [2]. [2] = 8 and [2] = 1 both
        // pick the first frame.
        int frame = GameTables.grenadeFrameIds[2 + grenadeFrameOffsets[8 - projectiles[index][2]]];
        int x = projectiles[index][0] >> 8;
        // The grenade is placed from the lifted y in [14], not [1], and is drawn with transform 0.
        int y = projectiles[index][14] >> 8;
        int width = GameTables.animTable[frame * 8 + 2];
        int height = GameTables.animTable[frame * 8 + 3];
        int srcX = GameTables.animTable[frame * 8 + 0];
        int srcY = GameTables.animTable[frame * 8 + 1];
        int baseHeight = GameTables.animTable[projectiles[index][13] * 8 + 3];
        int baseOffset = GameTables.animTable[projectiles[index][13] * 8 + 7];
        if (projectiles[index][6] == 0) {
            canvas.drawRegion(soldierImage, x, y - baseHeight + baseOffset - (height >> 1), width, height,
                    srcX, srcY, 0);
            return;
        }
        if (projectiles[index][6] == 1) {
            canvas.drawRegion(soldierImage, x, y - baseHeight + baseOffset, width, height, srcX, srcY, 0);
            return;
        }
        if (projectiles[index][6] == 2) {
            canvas.drawRegion(soldierImage, x, y - baseHeight + baseOffset, width, height, srcX, srcY, 0);
            return;
        }
        if (projectiles[index][6] == 3) {
            canvas.drawRegion(soldierImage, x, y - baseHeight + baseOffset, width, height, srcX, srcY, 0);
            return;
        }
        if (projectiles[index][6] == 4) {
            canvas.drawRegion(soldierImage, x, y - baseHeight + baseOffset - (height >> 1), width, height,
                    srcX, srcY, 0);
            return;
        }
        // Unlike drawBullet, directions 5 to 7 all lift the grenade by its full height and keep the
        // base offset.
        if (projectiles[index][6] == 5) {
            canvas.drawRegion(soldierImage, x, y - baseHeight + baseOffset - height, width, height, srcX, srcY,
                    0);
            return;
        }
        if (projectiles[index][6] == 6) {
            canvas.drawRegion(soldierImage, x, y - baseHeight + baseOffset - height, width, height, srcX, srcY,
                    0);
            return;
        }
        if (projectiles[index][6] == 7) {
            canvas.drawRegion(soldierImage, x, y - baseHeight + baseOffset - height, width, height, srcX, srcY,
                    0);
        }
    }

    public final static int getBodyFrame(int actor) {
        int attackStep = 0;
        int frame = 0;
        if (actors[actor].throwTimer > 0) {
            // A throwTimer above FIRE_TICK picks column 2 and 1..FIRE_TICK picks column 3. Starting
            // from 6, that is two ticks of column 2, then four of column 3.
            if (actors[actor].throwTimer <= FIRE_TICK) {
                attackStep = 3;
            } else {
                attackStep = 2;
            }
            // Facings 7/5, 0/4 and 1/3 share a frame table. In drawActor they differ only by the
            // transform in facingTransforms, which is 1 for facings 3, 4 and 5.
            if (actors[actor].facing == 6) {
                frame = GameTables.attackFrameIdsUp[attackStep];
            } else if (actors[actor].facing == 7 || actors[actor].facing == 5) {
                frame = GameTables.attackFrameIdsUpDiagonal[attackStep];
            } else if (actors[actor].facing == 0 || actors[actor].facing == 4) {
                frame = GameTables.attackFrameIdsSide[attackStep];
            } else if (actors[actor].facing == 1 || actors[actor].facing == 3) {
                frame = GameTables.attackFrameIdsDownDiagonal[attackStep];
            } else if (actors[actor].facing == 2) {
                frame = GameTables.attackFrameIdsDown[attackStep];
            }
            // This fires exactly once per countdown, on the tick throwTimer passes through
            // FIRE_TICK, and uses one round from the clip selected by selectedItem.
            if (actors[actor].throwTimer == FIRE_TICK) {
                spawnProjectile(actors[actor], actor);
                actors[actor].itemCount[actors[actor].selectedItem]--;
            }
            actors[actor].throwTimer--;
        } else if (actors[actor].climbing > 0) {
            frame = actors[actor].climbFrame;
        } else if (actors[actor].facing == 6) {
            frame = GameTables.walkFrameIdsUp[2 + actors[actor].walkStep];
        } else if (actors[actor].facing == 7 || actors[actor].facing == 5) {
            frame = GameTables.walkFrameIdsUpDiagonal[2 + actors[actor].walkStep];
        } else if (actors[actor].facing == 0 || actors[actor].facing == 4) {
            frame = GameTables.walkFrameIdsSide[2 + actors[actor].walkStep];
        } else if (actors[actor].facing == 1 || actors[actor].facing == 3) {
            frame = GameTables.walkFrameIdsDownDiagonal[2 + actors[actor].walkStep];
        } else if (actors[actor].facing == 2) {
            frame = GameTables.walkFrameIdsDown[2 + actors[actor].walkStep];
        }
        // A facing outside 0..7 falls through every branch and yields frame 0.
        return frame;
    }

    public final static int getLauncherFrame(int actor) {
        int frame = 0;
        if (actors[actor].facing == 6) {
            frame = GameTables.launcherFrameIds[0];
        } else if (actors[actor].facing == 7 || actors[actor].facing == 5) {
            frame = GameTables.launcherFrameIds[1];
        } else if (actors[actor].facing == 0 || actors[actor].facing == 4) {
            frame = GameTables.launcherFrameIds[2];
        } else if (actors[actor].facing == 1 || actors[actor].facing == 3) {
            frame = GameTables.launcherFrameIds[3];
        } else if (actors[actor].facing == 2) {
            frame = GameTables.launcherFrameIds[4];
        }
        return frame;
    }

    public final static void drawActor(int actor) {
        int width;
        int height;
        int srcX;
        int srcY;
        int transform;
        int overlayWidth;
        int overlayHeight;
        int overlaySrcX;
        int overlaySrcY;
        int iconWidth;
        int iconHeight;
        int iconSrcX;
        int iconSrcY;
        int iconFrame;
        // Drops the low 8 bits of the fixed-point position, e.g. 0x1234 >> 8 = 0x12.
        int x = actors[actor].x >> 8;
        int y = actors[actor].y >> 8;
        int bodyFrame = 0;
        int launcherFrame = 0;

        int[] facingTransforms = {0, 0, 0, 1, 1, 1, 0, 0};

        if (actors[actor].lifeState > 0) {
            bodyFrame = getBodyFrame(actor);
            if (actors[actor].selectedItem == 4) {
                launcherFrame = getLauncherFrame(actor);
            }
        } else if (actors[actor].lifeState > -DEATH_FRAMES && actors[actor].lifeState <= 0) {
            if (actors[actor].lifeState > -6) {
                bodyFrame = GameTables.deathFrameIds[2];
            } else if (actors[actor].lifeState > -12) {
                bodyFrame = GameTables.deathFrameIds[3];
            } else {
                bodyFrame = GameTables.deathFrameIds[4];
            }
        }
        // Actors 0 and 1 use soldierImage, and every later actor uses enemyImage.
        if (actor < 2) {
            // Actors not climbing read 8-value animTable entries and reset climbTransform. Climbing
            // actors read 6-value climbFrames entries and use climbTransform as the transform.
            if (actors[actor].climbing == 0) {
                // facingTransforms is indexed by facing directly, so a facing outside 0..7
                // throws here.
                transform = facingTransforms[actors[actor].facing];
                width = GameTables.animTable[bodyFrame * 8 + 2];
                height = GameTables.animTable[bodyFrame * 8 + 3];
                srcX = GameTables.animTable[bodyFrame * 8 + 0];
                srcY = GameTables.animTable[bodyFrame * 8 + 1];
                actors[actor].climbTransform = 0;
            } else {
                transform = actors[actor].climbTransform;
                width = GameTables.climbFrames[bodyFrame * 6 + 2];
                height = GameTables.climbFrames[bodyFrame * 6 + 3];
                srcX = GameTables.climbFrames[bodyFrame * 6 + 0];
                srcY = GameTables.climbFrames[bodyFrame * 6 + 1];
            }
            if (actors[actor].lifeState > 0) {
                if (actors[actor].climbing == 0) {
                    // The sprite is centred on x with its bottom edge on y.
                    canvas.drawRegion(soldierImage, x - (width >> 1), y - height, width, height, srcX, srcY, transform);
                } else {
                    canvas.drawRegion(climbingImage, x - (width >> 1), y - height, width, height, srcX, srcY, transform);
                }
                if (actors[actor].selectedItem == 4) {
                    overlayWidth = GameTables.animTable[launcherFrame * 8 + 2];
                    overlayHeight = GameTables.animTable[launcherFrame * 8 + 3];
                    overlaySrcX = GameTables.animTable[launcherFrame * 8 + 0];
                    overlaySrcY = GameTables.animTable[launcherFrame * 8 + 1];
                    if (actors[actor].facing == 5) {
                        canvas.drawRegion(soldierImage, x - 3 - GameTables.animTable[launcherFrame * 8 + 4], y + 1 - GameTables.animTable[launcherFrame * 8 + 5], overlayWidth, overlayHeight, overlaySrcX, overlaySrcY, transform);
                    } else if (actors[actor].facing == 4) {
                        canvas.drawRegion(soldierImage, x - 2 - GameTables.animTable[launcherFrame * 8 + 4], y - GameTables.animTable[launcherFrame * 8 + 5], overlayWidth, overlayHeight, overlaySrcX, overlaySrcY, transform);
                    } else {
                        canvas.drawRegion(soldierImage, x - GameTables.animTable[launcherFrame * 8 + 4], y - GameTables.animTable[launcherFrame * 8 + 5], overlayWidth, overlayHeight, overlaySrcX, overlaySrcY, transform);
                    }
                }
                if (actor == playerIndex) {
                    // Icon drawn above the player while one is set
                    if (actionIcon != defaultActionIcon && actors[actor].climbing == 0) {
                        iconFrame = actionIcon;
                        iconWidth = GameTables.animTable[iconFrame * 8 + 2];
                        iconHeight = GameTables.animTable[iconFrame * 8 + 3];
                        iconSrcX = GameTables.animTable[iconFrame * 8 + 0];
                        iconSrcY = GameTables.animTable[iconFrame * 8 + 1];
                        // height lifts the icon above the body frame just drawn.
                        canvas.drawRegion(soldierImage, x - (iconWidth >> 1), y - height - iconHeight, iconWidth, iconHeight, iconSrcX, iconSrcY, 0);
                    }
                }
            } else if (actors[actor].lifeState > -DEATH_FRAMES && actors[actor].lifeState <= 0) {
                canvas.drawRegion(soldierImage, x - (width >> 1), y - height, width, height, srcX, srcY, transform);
            }
        } else {
            if (actors[actor].climbing == 0) {
                transform = facingTransforms[actors[actor].facing];
                width = GameTables.animTable[bodyFrame * 8 + 2];
                height = GameTables.animTable[bodyFrame * 8 + 3];
                srcX = GameTables.animTable[bodyFrame * 8 + 0];
                srcY = GameTables.animTable[bodyFrame * 8 + 1];
                actors[actor].climbTransform = 0;
            } else {
                transform = actors[actor].climbTransform;
                width = GameTables.climbFrames[bodyFrame * 6 + 2];
                height = GameTables.climbFrames[bodyFrame * 6 + 3];
                srcX = GameTables.climbFrames[bodyFrame * 6 + 0];
                srcY = GameTables.climbFrames[bodyFrame * 6 + 1];
            }
            if (actors[actor].lifeState > 0) {
                // The target marker goes under the enemy whose index is held in the player's
                // targetIndex field.
                if (actors[playerIndex].targetIndex == actor) {
                    canvas.drawRegion(targetImage, x - (targetImage.width >> 1), y - (targetImage.height >> 1), targetImage.width, targetImage.height, 0, 0, 0);
                }
                if (actors[actor].climbing == 0) {
                    canvas.drawRegion(enemyImage, x - (width >> 1), y - height, width, height, srcX, srcY, transform);
                } else {
                    canvas.drawRegion(climbingImage, x - (width >> 1), y - height, width, height, srcX, srcY, transform);
                }
                // The mark shows only while alertTicks is under 24.
                if (actors[actor].targetIndex != -1 && actors[actor].alertTicks < 24) {
                    // Indices 448..451 are animTable entry 56, since 56 * 8 = 448.
                    overlayWidth = GameTables.animTable[450];
                    overlayHeight = GameTables.animTable[451];
                    overlaySrcX = GameTables.animTable[448];
                    overlaySrcY = GameTables.animTable[449];
                    canvas.drawRegion(soldierImage, x - (overlayWidth >> 1), y - height - overlayHeight, overlayWidth, overlayHeight, overlaySrcX, overlaySrcY, 0);
                }
            } else if (actors[actor].lifeState > -DEATH_FRAMES && actors[actor].lifeState <= 0) {
                canvas.drawRegion(enemyImage, x - (width >> 1), y - height, width, height, srcX, srcY, transform);
            }
        }
    }

    // Integer square root, found two bits at a time
    public final static int isqrt(int value) {
        int remainder = value, bit;
        int root = 0;
        bit = 0x40000000;
        // Starts from the highest power of four not above the input. A negative input leaves no
        // bit to test, so the result is 0. Example: isqrt(10) = 3.
        while (bit > remainder) {
            bit = bit >> 2;
        }

        while (bit != 0) {
            if (remainder >= root + bit) {
                remainder -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root = (root >> 1);
            }
            bit = bit >> 2;
        }
        return root;
    }

    public final static long sqrt(long value) {
        long remainder = value, bit;
        long root = 0;
        // For any value an int can hold, this gives the same result as isqrt.
        bit = 0x40000000;
        while (bit > remainder) {
            bit = bit >> 2;
        }

        while (bit != 0) {
            if (remainder >= root + bit) {
                remainder -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root = (root >> 1);
            }
            bit = bit >> 2;
        }
        return root;
    }

    public final static int abs(int i) {
        if (i < 0) {
            // -Integer.MIN_VALUE overflows back to itself, so that input stays negative.
            return -i;
        }
        return i;
    }

    // Record 1 holds the mission index and the sound setting
    public final static void saveGame() {
        try {
            // The store is deleted first, so record 1 never exists when setRecord runs. setRecord
            // then fails, and addRecord creates the first record of the new store, ID 1.
            RecordStore.deleteRecordStore("ConflictGlobalStorm");
        } catch (RecordStoreException e) {
        }

        try {
            byte[] data;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // The write order must match the read order in loadGame: two ints, 8 bytes.
                dos.writeInt(missionIndex);
                dos.writeInt(soundEnabled);
                data = baos.toByteArray();
                dos.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }
            try {
                recordStore = RecordStore.openRecordStore("ConflictGlobalStorm", true);
            } catch (RecordStoreException e) {
                return;
            }

            try {
                recordStore.setRecord(1, data, 0, data.length);
            } catch (RecordStoreException e) {
                recordStore.addRecord(data, 0, data.length);
            } finally {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException e) {
                }
                recordStore = null;
            }
        } catch (RecordStoreException e) {
        }
    }

    public final static void loadGame() {
        try {
            recordStore = RecordStore.openRecordStore("ConflictGlobalStorm", true);
            byte[] data;
            // An empty store throws here, so the current missionIndex and soundEnabled are kept.
            if ((data = recordStore.getRecord(1)) != null) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    // A short record throws after missionIndex may already be replaced.
                    missionIndex = dis.readInt();
                    soundEnabled = dis.readInt();
                    dis.close();
                } catch (IOException e) {
                }
            }
        } catch (RecordStoreException e) {
        }
        // This closes and clears the store whether or not the read succeeded.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            recordStore = null;
        }
    }

    // Linear congruential step on randomSeed
    public final static int nextRandom() {
        // Int overflow wraps modulo 2^32.
        randomSeed = randomSeed * 1103515245 + 12345;
        // Division truncates toward zero, so a negative seed gives a result from -32767 to 0. A
        // non-negative seed gives 0..32767.
        return ((randomSeed / 65536) % 32768);
    }
}
