package unnamed;

public final class GameWorld
{
   public static GameCanvas canvas;
   public AssetReader[] slots = new AssetReader[13];
   public static int counter = 0;
   public static int currentOrder = 40;
   public static int elapsedTicks = 0;
   public static int scoreTotal = 0;
   public static int killCount = 0;
   public static int shotCount = 0;
   public static int hitCount = 0;
   public static int enemyCount = 0;
   public static int maxEnemies = 10;
   public static int spawnTimer = 0;
   public static int orderTargetX = 0;
   public static int orderTargetY = 0;
   public static int moveTimer = 0;
   public static int cameraX = 0;
   public static int cameraY = 0;
   public static int scrollX = 0;
   public static int scrollY = 0;
   public static int alarmTimer = 0;
   public static int missionTimer = 0;
   public static int cursorFrame = 0;
   public static int orderStep = 0;
   public static int orderTimer = 0;
   public static int missionIndex = 0;
   public static String[][] menuTexts;
   public static String[] missionList;
   public static String summaryText;
   public static int textLine = 0;
   public static int currentPage = 0;
   public static int pageCount = 0;
   public static String[] messages;
   public static int briefingReady = 0;
   public static int helpReady = 0;
   public static int summaryReady = 0;
   public static Bitmap cursorImage;
   public static int gameState = -1;
   public static int pauseState = 0;
   public static int blinkTick = 0;
   public static int soundEnabled = 1;
   public static Unit[] units;
   public static int selectedUnit = 0;
   public static int menuScreen = 0;
   public static int selectedRow = 0;
   public static int rowCount = 4;
   public static Bitmap iconSheet;
   public static int showTarget = 0;
   public static int targetX = 0;
   public static int targetY = 0;
   public static int orderVariant = 0;
   public static int orderRange = 0;
   public static int objectiveCount = 0;
   public static byte objectiveOneState = 0;
   public static byte objectiveTwoState = 0;
   public static byte objectiveThreeState = 0;
   public static byte objectiveFourState = 0;
   public static byte objectiveFiveState = 0;
   
   public static final void UpdateMissionBriefing() {
      // On first entry, load this mission's messages (missionIndex + 1) and count the lines of the
      // briefing page. gameState is -3 during the load.
      if (briefingReady == 0) {
         gameState = -3;
         setMode(40);
         loadMessages(missionIndex + 1, 1);
         setMode(100);
         gameState = 1;
         briefingReady = 1;
         countLines(messages[0], 1);
         textLine = 0;
      }
      drawTextBox(messages[0]);
      boolean flag = false;
      // Keys 21 and 16 page back. Key 23 is cleared too, so a forward press in the same frame
      // cannot undo the step.
      if (GameCanvas.keyStates[21] != 0 || GameCanvas.keyStates[16] != 0) {
         currentPage--;
         // At page 0 the clamp keeps the current scroll; only a real page change resets textLine.
         if (currentPage < 0) {
            currentPage = 0;
         } else {
            textLine = 0;
         }
         System.out.println(new StringBuffer().append("PREV::FE_Task_MISSION_BRIEFING, currentPage = ").append(currentPage).toString());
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
            flag = true;
         } else {
            textLine = 0;
         }
      }
      if (flag == true) {
         GameCanvas.keyStates[23] = 0;
         GameCanvas.keyStates[17] = 0;
         // gameState is held at -3 while initGame runs. Clearing briefingReady makes the next
         // briefing reload its messages.
         gameState = -3;
         initGame();
         gameState = 2;
         briefingReady = 0;
      }
   }
   
   /*.. MISSION DEBRIEFING MENU ..*/
   public static final void UpdateMissionDebriefing() {
      if (briefingReady == 0) {
         briefingReady = 1;
         countLines(messages[24], 1);
         textLine = 0;
      }
      drawTextBox(messages[24]);
      boolean flag = false;
      if (GameCanvas.keyStates[21] != 0 || GameCanvas.keyStates[16] != 0) {
         currentPage--;
         if (currentPage < 0) {
            currentPage = 0;
         } else {
            textLine = 0;
         }
         System.out.println(new StringBuffer().append("PREV::FE_Task_MISSION_DEBRIEFING, currentPage = ").append(currentPage).toString());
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
            flag = true;
         } else {
            textLine = 0;
         }
      }
      if (flag == true) {
         GameCanvas.keyStates[23] = 0;
         GameCanvas.keyStates[17] = 0;
         missionIndex++;
         // Missions run 0 to 4. Finishing the last one wraps back to 0, and the progress is saved
         // before the main menu.
         if (missionIndex > 4) {
            missionIndex = 0;
         }
         saveGame();
         gameState = 1;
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
               gameState = 1;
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
   public static final void UpdateResultScreen() {
      int choice = 0;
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
            String s = new StringBuffer().append("").append(menuTexts[2][2]).toString();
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
               // Entries 0 to 4 are the missions and 5 is back. UpdateUnitList treats row 5 as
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
   public static final void UpdateSettingsMenu() {
      rowCount = 5;
      drawOptions(menuTexts[2], 0);
      if (GameCanvas.keyStates[23] != 0) {
         if (selectedRow == 0) {
            gameState = 2;
         }
         if (selectedRow == 1) {
            gameState = 9;
            summaryReady = 0;
         }
         if (selectedRow == 2) {
            // This toggle changes only the flag and the labels; music is not started or stopped
            // here.
            soundEnabled ^= 1;
            canvas.soundOn = soundEnabled;
            String s = new StringBuffer().append("").append(menuTexts[2][2]).toString();
            menuTexts[2][2] = menuTexts[2][5];
            menuTexts[2][5] = s;
            menuTexts[1][0] = menuTexts[2][2];
         }
         if (selectedRow == 3) {
            gameState = 6;
            helpReady = 0;
         }
         if (selectedRow == 4) {
            gameState = 5;
         }
         // Key 23 is cleared after any row is handled.
         GameCanvas.keyStates[23] = 0;
      }
   }
   
   /*.. ORDERS MENU ..*/
   public static final void UpdateOrdersMenu() {
      rowCount = 5;
      // The panel is 70 px tall and starts 29 px below the view. -16777216 is opaque black.
      canvas.fillRect(0, GameCanvas.viewHeight + 29, GameCanvas.screenWidth, 70, -16777216);
      GameCanvas.drawLine(0, GameCanvas.viewHeight + 29, GameCanvas.screenWidth, GameCanvas.viewHeight + 29, -11176099);
      GameCanvas.drawLine(0, GameCanvas.viewHeight + 29 + 70, GameCanvas.screenWidth, GameCanvas.viewHeight + 29 + 70, -11176099);
      // The cursor cycles through three 9 px frames stacked from y = 1 in its image, so frame 2
      // reads from y = 19.
      cursorFrame++;
      if (cursorFrame == 3) {
         cursorFrame = 0;
      }
      // Rows sit 10 px apart from 10 px into the panel, so the cursor for row r is at 10 * (r +
      // 1).
      canvas.drawSprite(cursorImage, 0, GameCanvas.viewHeight + 29 + 10 * (selectedRow + 1), cursorImage.width, 9, 0, 1 + 9 * cursorFrame, 0);
      drawText(menuTexts[7][0], (GameCanvas.screenWidth - menuTexts[7][0].length() * 6) >> 1, GameCanvas.viewHeight + 29 + 10, 1);
      drawText(menuTexts[7][1], (GameCanvas.screenWidth - menuTexts[7][1].length() * 6) >> 1, GameCanvas.viewHeight + 29 + 20, 1);
      drawText(menuTexts[7][2], (GameCanvas.screenWidth - menuTexts[7][2].length() * 6) >> 1, GameCanvas.viewHeight + 29 + 30, 1);
      drawText(menuTexts[7][3], (GameCanvas.screenWidth - menuTexts[7][3].length() * 6) >> 1, GameCanvas.viewHeight + 29 + 40, 1);
      drawText(menuTexts[7][4], (GameCanvas.screenWidth - menuTexts[7][4].length() * 6) >> 1, GameCanvas.viewHeight + 29 + 50, 1);
      if (GameCanvas.keyStates[23] != 0) {
         orderVariant = 0;
         if (selectedRow == 0) {
            currentOrder = 41;
            // units[1] is flagged only while it still has health.
            if (units[1].healthLeft > 0) {
               units[1].hits = 1;
            }
            orderRange = 0;
            orderTargetX = units[0].x;
            orderTargetY = units[0].y;
         }
         if (selectedRow == 1) {
            currentOrder = 42;
            orderRange = 0;
            System.out.println("ORDER_HEAL");
            // slot 7 holds the medipaks
            if (units[1].spriteX[7] <= 0 && units[0].spriteX[7] <= 0) {
               System.out.println("NO MEDIPAKS between you, stay where you are");
               currentOrder = 40;
            } else {
               units[1].hits = 0;
               if (units[1].healthLeft > 0) {
                  units[1].hits = 1;
               }
               orderTargetX = units[0].x;
               orderTargetY = units[0].y;
               orderStep = 0;
               System.out.println("ORDER_HEAL::start moving towards target");
            }
         }
         if (selectedRow == 2) {
            currentOrder = 43;
            // Orders 43 and 44 share a range of 500 and a target 256 units above the selected
            // unit. They differ only in orderVariant.
            orderRange = 500;
            targetX = units[selectedUnit].x;
            targetY = units[selectedUnit].y - 256;
            orderVariant = 0;
            units[1].hits = 0;
            orderTimer = 0;
         }
         if (selectedRow == 3) {
            currentOrder = 44;
            orderRange = 500;
            targetX = units[selectedUnit].x;
            targetY = units[selectedUnit].y - 256;
            orderVariant = 1;
            units[1].hits = 0;
         }
         if (selectedRow == 4) {
            currentOrder = 40;
            orderStep = 0;
            units[1].hits = 0;
            orderRange = 0;
         }
         GameCanvas.keyStates[23] = 0;
         // Any accepted order returns to play.
         gameState = 2;
      }
   }
   
   public static final void UpdateInfoScreen() {
      rowCount = 9;
      canvas.fillRect(0, GameCanvas.viewHeight + 29, GameCanvas.screenWidth, 70, -16777216);
      GameCanvas.drawLine(0, GameCanvas.viewHeight + 29, GameCanvas.screenWidth, GameCanvas.viewHeight + 29, -11176099);
      GameCanvas.drawLine(0, GameCanvas.viewHeight + 29 + 70, GameCanvas.screenWidth, GameCanvas.viewHeight + 29 + 70, -11176099);
      cursorFrame++;
      if (cursorFrame == 3) {
         cursorFrame = 0;
      }
      // The cursor stays at one fixed row, 15 px into the panel.
      canvas.drawSprite(cursorImage, 0, GameCanvas.viewHeight + 29 + 20 - 5, cursorImage.width, 9, 0, 1 + 9 * cursorFrame, 0);
      drawMenuRows(menuTexts[6], 0);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         gameState = 2;
      }
   }
   
   /*.. QUIT CONFIRMATION ..*/
   public static final void UpdateReportScreen() {
      if (gameState == 5) {
         canvas.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.viewHeight + GameCanvas.barHeight, -16777216);
      }
      rowCount = 2;
      drawText(menuTexts[5][2], (GameCanvas.screenWidth - menuTexts[5][2].length() * 6) >> 1, GameCanvas.screenHeight - 50, 1);
      drawOptions(menuTexts[5], 0);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         if (selectedRow == 0) {
            if (gameState == 1) {
               menuScreen = 0;
            }
            if (gameState == 5) {
               gameState = 4;
            }
         }
         // Yes from the main menu saves and asks the canvas to close. Yes from play abandons the
         // mission for the main menu.
         if (selectedRow == 1) {
            if (gameState == 1) {
               saveGame();
               canvas.quitRequested = 1;
               canvas.appClosing = 1;
               if (soundEnabled == 1) {
                  canvas.stopMusic();
               }
            }
            if (gameState == 5) {
               menuScreen = 0;
               gameState = 1;
               pauseState = 2;
               if (soundEnabled == 1) {
                  canvas.playMusic();
               }
            }
         }
      }
      // Key 17 acts like choosing row 0.
      if (GameCanvas.keyStates[17] != 0) {
         if (gameState == 1) {
            menuScreen = 0;
         }
         if (gameState == 5) {
            gameState = 4;
         }
      }
   }
   
   /*.. MISSION SELECT ..*/
   public static final void UpdateUnitList() {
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
   
   /*.. HELP PAGE (OPTIONS) ..*/
   public static final void UpdateHelpPage() {
      // The help text loads once per visit. helpReady is cleared on exit so the next visit reloads
      // it.
      if (helpReady == 0) {
         gameState = -3;
         setMode(40);
         loadMessages(0, 3);
         setMode(100);
         gameState = 1;
         helpReady = 1;
         countLines(messages[0], 1);
         textLine = 0;
      }
      drawTextBox(messages[0]);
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
         summaryText = new StringBuffer().append(menuTexts[4][3]).append("\n\n").toString();
         summaryText = new StringBuffer().append(summaryText).append(messages[30]).toString();
         // Objective one is always listed, even when objectiveCount is 0. Each objective gets its
         // label from messages[30..34], then menuTexts[4][0] when its state is 1 and
         // menuTexts[4][1] otherwise.
         if (objectiveOneState == 1) {
            summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][0]).append("\n\n").toString();
         } else {
            summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][1]).append("\n\n").toString();
         }
         if (objectiveCount > 1) {
            summaryText = new StringBuffer().append(summaryText).append(messages[31]).toString();
            if (objectiveTwoState == 1) {
               summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][0]).append("\n\n").toString();
            } else {
               summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][1]).append("\n\n").toString();
            }
         }
         if (objectiveCount > 2) {
            summaryText = new StringBuffer().append(summaryText).append(messages[32]).toString();
            if (objectiveThreeState == 1) {
               summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][0]).append("\n\n").toString();
            } else {
               summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][1]).append("\n\n").toString();
            }
         }
         if (objectiveCount > 3) {
            summaryText = new StringBuffer().append(summaryText).append(messages[33]).toString();
            if (objectiveFourState == 1) {
               summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][0]).append("\n\n").toString();
            } else {
               summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][1]).append("\n\n").toString();
            }
         }
         if (objectiveCount > 4) {
            summaryText = new StringBuffer().append(summaryText).append(messages[34]).toString();
            if (objectiveFiveState == 1) {
               // The last entry adds no trailing blank line.
               summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][0]).toString();
            } else {
               summaryText = new StringBuffer().append(summaryText).append(menuTexts[4][1]).toString();
            }
         }
         countLines(summaryText, 1);
         textLine = 0;
      }
      drawTextBox(summaryText);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         summaryText = null;
         gameState = 4;
         summaryReady = 0;
      }
   }
   
   /*.. SHOW HELP .. inside game */
   public static final void UpdateInGameHelp() {
      if (helpReady == 0) {
         // gameState stays -3 while the help text loads, then becomes 6 so this screen keeps
         // running.
         gameState = -3;
         setMode(40);
         loadMessages(0, 0);
         setMode(100);
         gameState = 6;
         helpReady = 1;
         countLines(messages[0], 1);
         textLine = 0;
      }
      drawTextBox(messages[0]);
      if (GameCanvas.keyStates[23] != 0) {
         GameCanvas.keyStates[23] = 0;
         System.out.println("UpdateInGameHelp::ACCEPT");
         gameState = -3;
         setMode(40);
         // Reload the current mission's messages, the same set the briefing loads, before play
         // resumes at gameState 4.
         loadMessages(missionIndex + 1, 1);
         setMode(100);
         gameState = 4;
         helpReady = 0;
      }
   }
   
   public static final void UpdateTaskHelp() {
      if (helpReady == 0) {
         gameState = -3;
         setMode(40);
         loadMessages(0, 0);
         setMode(100);
         gameState = 1;
         helpReady = 1;
         countLines(messages[0], 1);
         textLine = 0;
      }
      drawTextBox(messages[0]);
      if (GameCanvas.keyStates[23] != 0) {
         System.out.println("FE_Task_HELP::ACCEPT");
         GameCanvas.keyStates[23] = 0;
         menuScreen = 3;
         helpReady = 0;
      }
   }
   
   // steps the selected unit's slot, skipping empty slots
   public static final void handleUnitCycle() {
      if (GameCanvas.keyStates[19] != 0) {
         // The field lives is used here as a slot index in 0..7. Down steps backwards, so 0 goes
         // to -1 and wraps to 7.
         units[selectedUnit].lives--;
         if (units[selectedUnit].lives < 0) {
            units[selectedUnit].lives = 7;
         }
         // The modulo also folds a stored value of 8 or more back into range, so 9 becomes 8 after
         // the decrement and then 0.
         units[selectedUnit].lives %= 8;
         while (units[selectedUnit].spriteIds[units[selectedUnit].lives] == 0) {
            units[selectedUnit].lives--;
            if (units[selectedUnit].lives < 0) {
               units[selectedUnit].lives = 7;
            }
            units[selectedUnit].lives %= 8;
         }
         // Keep the menu highlight on the same slot as the unit.
         selectedRow = units[selectedUnit].lives;
         // Slot 3 shows a target marker 256 units above the unit, the same offset orders 43 and 44
         // use.
         if (units[selectedUnit].lives == 3) {
            showTarget = 1;
            targetX = units[selectedUnit].x;
            targetY = units[selectedUnit].y - 256;
         } else {
            showTarget = 0;
         }
      }
      if (GameCanvas.keyStates[20] != 0) {
         units[selectedUnit].lives++;
         units[selectedUnit].lives %= 8;
         while (units[selectedUnit].spriteIds[units[selectedUnit].lives] == 0) {
            units[selectedUnit].lives++;
            units[selectedUnit].lives %= 8;
         }
         selectedRow = units[selectedUnit].lives;
         if (units[selectedUnit].lives == 3) {
            showTarget = 1;
            targetX = units[selectedUnit].x;
            targetY = units[selectedUnit].y - 256;
         } else {
            showTarget = 0;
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
   
   public static final void drawMenuRows(String[] options, int oy) {
      int icon = 0;
      int column = 0;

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
            int centerY = GameCanvas.viewHeight + 29 + 20;
            // sizeTable has six entries per icon, with srcX, srcY, width and height at offsets 0
            // to 3. Icon 19 reads entries 114 to 117.
            int width = Sprites.sizeTable[icon * 6 + 2];
            int height = Sprites.sizeTable[icon * 6 + 3];
            int srcX = Sprites.sizeTable[icon * 6 + 0];
            int srcY = Sprites.sizeTable[icon * 6 + 1];
            canvas.drawSprite(iconSheet, centerX - (width >> 1), centerY - (height >> 1), width, height, srcX, srcY, 0);

            //Name
            if (blinkTick % canvas.blinkInterval != 0) {
               drawText(options[i], (GameCanvas.screenWidth - (options[i].length() * 6)) >> 1, GameCanvas.viewHeight + 29 + 35, 1);
            }

            //Count, shifted left by half its width
            int shift = 3;
            if (units[selectedUnit].spriteX[i] > 99) {
               shift = 9;
            } else if (units[selectedUnit].spriteX[i] > 9) {
               shift = 6;
            }
            // Slot 2 shows the value split by 25 as "a/b", with 6 px more shift for the slash; 60
            // shows "2/10". Slots 0 and 1 show no count.
            if (units[selectedUnit].lives == 2) {
               drawText(new StringBuffer().append("").append(units[selectedUnit].spriteX[units[selectedUnit].lives] / 25).append("/")
                     .append(units[selectedUnit].spriteX[units[selectedUnit].lives] % 25).toString(), centerX - shift - 6, GameCanvas.viewHeight + 29 + 50, 1);
            } else if (units[selectedUnit].lives != 1 && units[selectedUnit].lives != 0) {
               drawText(new StringBuffer().append("").append(units[selectedUnit].spriteX[i]).toString(), centerX - shift, GameCanvas.viewHeight + 29 + 50, 1);
            }
         }
      }
   }
}
