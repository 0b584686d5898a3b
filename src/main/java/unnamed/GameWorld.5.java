package unnamed;

public final class GameWorld {

    // === 游戏状态变量 ===
    public static GameCanvas canvas;
    public static int levelIndex = 0;
    public static int counter = 0;
    public static int dialogStyle = 0;
    public static int cursorMode = 0;          // 非 0 时玩家不能移动
    public static int flagQ = 0;
    public static int tileOffsetX = 0;         // 地图瓦片水平偏移
    /**
     * Vertical tile origin of the view, paired with tileOffsetX in drawTiles and getTileFrame.
     */
    public static int damageTaken = 0;
    /**
     * Overwritten by drawOptions with the y of its first row.
     */
    public static int convoyCount = 0;
    public static int hudOffset = 0;           // 高亮菜单项的 Y 偏移量
    public static int animFrame = 0;           // 动画帧索引
    public static int missionIndex = 0;
    public static int mapWidth = 0;
    public static int mapHeight = 0;

    /**
     * Indexed [row][column]; each entry is a bgTiles index plus one.
     */
    public static byte[][] levelData;          // 关卡瓦片布局
    /**
     * Indexed [row][column]. 0 is open, 1 is blocked, and 2 to 5 are diagonal, as isPassable tests
     * them.
     */
    public static byte[][] tileData;           // 瓦片类型数据
    public static byte[][] heightMap;          // 瓦片帧查找表

    /**
     * 64 columns of 32 px.
     */
    public static int viewWidth = 64 * 32;     // 地图渲染宽度（像素）
    /**
     * 32 rows of 16 px.
     */
    public static int viewHeight = 32 * 16;    // 地图渲染高度（像素）

    public static Bitmap spriteSheet;          // 菜单高亮条图像
    public static Bitmap[] bgTiles;            // 背景地砖集合
    public static Bitmap bulletImage;          // 普通字体图
    public static Bitmap accentSheet;          // 扩展字体图

    public static int nextState = -1;

    public static ActorState[] actors;
    public static int playerIndex = 0;
    public static int screenMode = 0;          // 当前屏幕模式
    public static int highlightIndex = 0;      // 菜单高亮索引
    /**
     * Number of rows drawOptions draws.
     */
    public static int hudRow = 4;

    // === 方向偏移表，用于移动计算 ===
    public static int[] directionOffsets = {
            64 * 16, 0,          // 0: 右
            64 * 16, 32 * 16,    // 1
            0, 64 * 16,          // 2
            -64 * 16, 32 * 16,   // 3
            -64 * 16, 0,         // 4: 左
            -64 * 16, -32 * 16,  // 5
            0, -64 * 16,         // 6: 上
            64 * 16, -32 * 16,   // 7
    };

    /**
     * Number of bgTiles entries drawTiles may draw.
     */
    public static int pendingAction = 0;


    /**
     * 绘制选项菜单。
     * @param choicesStrings 菜单项文本数组
     * @param drawMode 为 1 且 missionIndex 为 0 时跳过第一项
     */
    public static final void drawOptions(String[] choicesStrings, int drawMode) {
        // Draws hudRow rows aligned to the bottom, 10 px apart, each centred for 6-px glyphs. This
        // overwrites convoyCount and hudOffset. choicesStrings must hold at least hudRow entries.
        int i, col;
        // animFrame cycles 0, 1, 2 once per call and selects the 9-px highlight frame at source y
        // 1, 10 or 19 of spriteSheet.
        animFrame++;
        if (animFrame == 3) {
            animFrame = 0;
        }
        // When col is 1, the bar is drawn behind the highlighted row. Screen modes 0, 3 and 4 draw
        // text only, unless nextState is 4.
        col = 1;
        if (screenMode == 0 || screenMode == 3 || screenMode == 4) {
            col = 0;
        }

        if (nextState == 4) {
            col = 1;
        }
        // With screenHeight 208 and hudRow 4, the first row sits at y 168.
        convoyCount = GameCanvas.screenHeight - hudRow * 10;

        for (i = 0; i < hudRow; i++) {
            // A skipped row still keeps its 10-px slot.
            if (drawMode == 1 && missionIndex == 0 && i == 0) {
                continue;
            }
            // The highlighted row is drawn only when Config.mode is 0 or 1.
            if (i == highlightIndex) {
                hudOffset = i * 10;

                if (Config.mode == 1) {
                    if (screenMode == 9) {
                        if (col == 0) {
                            // Centring example: width 176 and 5 characters give (176 - 30) >> 1 =
                            // 73.
                            drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + hudOffset, 1);
                        }
                        if (col == 1) {
                            canvas.drawRegion(
                                    spriteSheet,
                                    0,
                                    convoyCount + hudOffset,
                                    spriteSheet.width,
                                    9,
                                    0,
                                    1 + (9 * animFrame),
                                    0);
                            drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + hudOffset, 1);
                        }
                    } else {
                        if (col == 0) {
                            drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + hudOffset, 1);
                        }
                        if (col == 1) {
                            canvas.drawRegion(
                                    spriteSheet,
                                    0,
                                    convoyCount + hudOffset,
                                    spriteSheet.width,
                                    9,
                                    0,
                                    1 + (9 * animFrame),
                                    0);
                            drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + hudOffset, 1);
                        }
                    }
                }

                if (Config.mode == 0) {
                    if (col == 0) {
                        drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + hudOffset, 1);
                    }
                    if (col == 1) {
                        canvas.drawRegion(
                                spriteSheet,
                                0,
                                convoyCount + hudOffset,
                                spriteSheet.width,
                                9,
                                0,
                                1 + (9 * animFrame),
                                0);
                        drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + hudOffset, 1);
                    }
                }

            } else {
                if (Config.mode == 0) {
                    drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + (i * 10), 1);
                }
                if (Config.mode == 1) {
                    if (screenMode == 9) {
                        drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + (i * 10), 1);
                    } else {
                        drawText(choicesStrings[i], (GameCanvas.screenWidth - (choicesStrings[i].length() * 6)) >> 1, convoyCount + (i * 10), 1);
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
     * @param typeString 要绘制的字符串内容
     * @param x 起始 X 坐标（像素）
     * @param y 起始 Y 坐标（像素）
     * @param char_type 字体类型标记（3 表示使用扩展字体图）
     */
    public static final void drawText(String typeString, int x, int y, int char_type) {
        // 未使用
        int temp = 0;

        // 备份原始 char_type，扩展字体只用于单个字符
        int temp_char_type = char_type;

        // Passing 3 as char_type sends every glyph to accentSheet, with the index computed as
        // usual.
        for (int i = 0; i < typeString.length(); i++) {
            // 获取当前字符的字符码
            int value = typeString.charAt(i);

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
                String temp_cadena = "¿¡ÁÀÄÉÈÍÌÑÓÖÚÙÜÏÔÊÛÂÎŒÇ";
                boolean exist = false;

                // 遍历重音字符集合，找到其在字体图中的索引
                for (int k = 0; k < temp_cadena.length(); k++) {
                    if (((char) value) == temp_cadena.charAt(k)) {
                        index = k + 36; // 在字体图中的实际位置
                        exist = true;
                        break;
                    }
                }

                // 字符不在重音字符表中且不是空格时，改用扩展字体图
                if (!exist && value != 32) {
                    // 强制将字体类型切换为 3（使用扩展字体图）
                    char_type = 3;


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
                if (char_type == 3) {
                    // accentSheet is one row of 6x8 glyphs. bulletImage below has 21 glyphs per
                    // row, so index 25 is read at (24, 8).
                    canvas.drawRegion(
                            accentSheet,    // 来源图像：扩展字体图
                            x,              // 屏幕 X 坐标
                            y,              // 屏幕 Y 坐标
                            6, 8,           // 区域宽/高
                            index * 6,      // 在字体图中水平偏移位置
                            0,              // 垂直位置（单行）
                            0               // 不翻转
                    );
                    // 恢复字体类型（扩展字体只用一次）
                    char_type = temp_char_type;
                } else {
                    // 普通字符用 bulletImage（普通字体图）
                    canvas.drawRegion(
                            bulletImage,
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
    public static final void drawTiles(int tempX, int tileY, int tileId) {
        // Draws levelData with the view's top-left at pixel tempX, tileY. These are plain pixels,
        // not 1/256 px.
        int map_x, map_y;
        int cont_x, cont_y;
        map_x = 0;
        map_y = 0;
        cont_x = 0;
        cont_y = 0;

        int endX = (int) ((tempX) / 32);
        int endY = (int) (tileY / 16);
        // The +2 covers the partial column or row at each edge. With clipWidth 176 and tempX 40,
        // columns 1 to 7 are drawn.
        int mapCols = (int) (endX + (GameCanvas.clipWidth / 32) + 2);
        int mapRows = (int) (endY + (GameCanvas.clipHeight / 16) + 2);
        map_x = 0;

        map_y = 0;
        // Clamped to the view: tileOffsetX + 64 columns and damageTaken + 32 rows.
        if (mapCols > tileOffsetX + (viewWidth / 32)) {
            mapCols = tileOffsetX + (viewWidth / 32);
        }
        if (mapRows > damageTaken + (viewHeight / 16)) {
            mapRows = damageTaken + (viewHeight / 16);
        }

        for (int i = endX; i < mapCols; i++) {
            cont_y = 0;
            for (int j = endY; j < mapRows; j++) {
                // levelData holds a bgTiles index plus one. Indexes at or above pendingAction are
                // not drawn.
                if ((tileId = levelData[j][i] - 1) < pendingAction) {

                    // Subtracting the in-tile offset shifts the whole grid; for example 40 & 31 =
                    // 8. tempX and tileY must not be negative for & to equal the remainder.
                    canvas.drawSprite(bgTiles[tileId], map_x - (tempX & (32 - 1)) + GameCanvas.originX, cont_y - (tileY & (16 - 1)) + GameCanvas.originY);
                }
                cont_y += 16;
            }
            map_x += 32;
        }

        // When the map is narrower or shorter than the clip, the uncovered part is painted black.
        if (viewWidth < GameCanvas.clipWidth) {
            canvas.fillRect(viewWidth, GameCanvas.originY, GameCanvas.clipWidth - viewWidth, GameCanvas.clipHeight, 0xFF000000);
        }
        if (viewHeight < GameCanvas.clipHeight) {
            canvas.fillRect(GameCanvas.originX, GameCanvas.originY + viewHeight, GameCanvas.clipWidth, GameCanvas.clipHeight - viewHeight, 0xFF000000);
        }

        // 调试模式：绘制瓦片边界
        if (Config.mode == 1) {
            if (Config.platform == 2) {
                map_x = 0;

                for (int i = endX; i < mapCols; i++) {
                    cont_y = 0;
                    for (int j = endY; j < mapRows; j++) {
                        if ((tileId = levelData[j][i] - 1) < pendingAction) {
                            GameCanvas.drawRect(map_x - (tempX % ((32))) + GameCanvas.originX, cont_y - (tileY % (16)) + GameCanvas.originY, (32), (16), 0xFF0000FF);
                        }

                        cont_y += 16;
                    }
                    map_x += 32;
                }
            }
        }

    }

    /**
     * After a step, moves the actor along diagonal tile types according to its facing in score.
     * Only facings 0, 2, 4 and 6 are handled, and other facings leave the position as it is. Every
     * nudge is a whole directionOffsets pair of 1024 or 512, which is 4 or 2 px.
     */
    public static final void moveEntity(int engine_forces) {
        int slope = 0;
        int tileX = (int) (((actors[engine_forces].width >> 8) / 32));
        int tileY = (int) (((actors[engine_forces].height >> 8) / 16));
        int temp_x = (int) (((actors[engine_forces].width >> 8) % 32));
        int temp_y = (int) (((actors[engine_forces].height >> 8) % 16));
        if (temp_x == 0) {
            --tileX;
        }

        if (temp_y == 0) {
            --tileY;
        }

        // Beyond the bottom or right edge, the actor is not moved.
        if (tileY >= mapHeight) {
            return;
        }

        if (tileX >= mapWidth) {
            return;
        }

        int a = tileData[tileY][tileX];
        // The start position is kept so that facings 0 and 4 can undo a nudge that lands on a
        // type-0 cell.
        int tempX = actors[engine_forces].width, tempY = actors[engine_forces].height;
        if (actors[engine_forces].score == 6) {
            if (a == 2) {
                actors[engine_forces].width += directionOffsets[14];
                actors[engine_forces].height += directionOffsets[15];
                if (getTileType(engine_forces) == 0) {
                    actors[engine_forces].width += directionOffsets[6];
                    actors[engine_forces].height += directionOffsets[7];
                }
                if (getTileType(engine_forces) == 3) {
                    actors[engine_forces].width += directionOffsets[6];
                    actors[engine_forces].height += directionOffsets[7];
                }

            }
            if (a == 3) {
                actors[engine_forces].width += directionOffsets[10];
                actors[engine_forces].height += directionOffsets[11];
                if (getTileType(engine_forces) == 0) {
                    actors[engine_forces].width += directionOffsets[2];
                    actors[engine_forces].height += directionOffsets[5];
                }

            }
            // On a type-1 cell, the cell one step ahead in the facing's own direction is probed,
            // and its type picks the diagonal.
            if (a == 1) {
                int tempA;
                if ((tempA = getTileAt(actors[engine_forces].width + directionOffsets[12], actors[engine_forces].height + directionOffsets[13])) == 3) {
                    actors[engine_forces].width += directionOffsets[10];
                    actors[engine_forces].height += directionOffsets[11];
                }
                if (tempA == 2) {
                    actors[engine_forces].width += directionOffsets[14];
                    actors[engine_forces].height += directionOffsets[15];
                }

            }
        }
        if (actors[engine_forces].score == 2) {
            if (a == 5) {
                actors[engine_forces].width += directionOffsets[6];
                actors[engine_forces].height += directionOffsets[7];
                if (getTileType(engine_forces) == 0) {
                    actors[engine_forces].width += directionOffsets[14];
                    actors[engine_forces].height += directionOffsets[13];
                }
            }
            if (a == 4) {
                actors[engine_forces].width += directionOffsets[2];
                actors[engine_forces].height += directionOffsets[3];
                if (getTileType(engine_forces) == 0) {
                    actors[engine_forces].width += directionOffsets[10];
                    actors[engine_forces].height += directionOffsets[11];
                    if (a == 5) {
                        actors[engine_forces].height += directionOffsets[13];

                    }
                }
                if (getTileType(engine_forces) == 5) {
                    actors[engine_forces].width += directionOffsets[10];
                    actors[engine_forces].height += directionOffsets[11];
                }
            }
            if (a == 0) {
                actors[engine_forces].width += directionOffsets[12];
                actors[engine_forces].height += directionOffsets[13];
            }
            if (a == 1) {

                int tempA;
                if ((tempA = getTileAt(actors[engine_forces].width + directionOffsets[4], actors[engine_forces].height + directionOffsets[5])) == 5) {
                    actors[engine_forces].width += directionOffsets[6];
                    actors[engine_forces].height += directionOffsets[7];
                }
                if (tempA == 4) {
                    actors[engine_forces].width += directionOffsets[2];
                    actors[engine_forces].height += directionOffsets[3];
                }
            }
        }
        if (actors[engine_forces].score == 0) {
            if (a == 5) {
                actors[engine_forces].width += directionOffsets[14];
                actors[engine_forces].height += directionOffsets[15];
                if (getTileType(engine_forces) == 0) {
                    actors[engine_forces].width = tempX;
                    actors[engine_forces].height = tempY;
                }
            }
            if (a == 3) {
                actors[engine_forces].width += directionOffsets[2];
                actors[engine_forces].height += directionOffsets[3];
                if (getTileType(engine_forces) == 0) {
                    actors[engine_forces].width = tempX;
                    actors[engine_forces].height = tempY;
                }
            }
            if (a == 1) {

                int tempA;
                if ((tempA = getTileAt(actors[engine_forces].width + directionOffsets[0], actors[engine_forces].height + directionOffsets[1])) == 5) {
                    actors[engine_forces].width += directionOffsets[14];
                    actors[engine_forces].height += directionOffsets[15];
                }
                if (tempA == 3) {
                    actors[engine_forces].width += directionOffsets[2];
                    actors[engine_forces].height += directionOffsets[3];
                }
            }
            if (a == 2) {
                actors[engine_forces].width += directionOffsets[2];
                actors[engine_forces].height += directionOffsets[3];
            }
            if (a == 4) {
                actors[engine_forces].width += directionOffsets[14];
                actors[engine_forces].height += directionOffsets[15];
            }
        }
        if (actors[engine_forces].score == 4) {
            if (a == 2) {
                actors[engine_forces].width += directionOffsets[6];
                actors[engine_forces].height += directionOffsets[7];
                if (getTileType(engine_forces) == 0) {
                    actors[engine_forces].width = tempX;
                    actors[engine_forces].height = tempY;
                }
            }
            if (a == 4) {
                actors[engine_forces].width += directionOffsets[10];
                actors[engine_forces].height += directionOffsets[11];
                if (getTileType(engine_forces) == 0) {
                    actors[engine_forces].width = tempX;
                    actors[engine_forces].height = tempY;
                }
            }
            if (a == 1) {

                int tempA;
                if ((tempA = getTileAt(actors[engine_forces].width + directionOffsets[8], actors[engine_forces].height + directionOffsets[9])) == 2) {
                    actors[engine_forces].width += directionOffsets[6];
                    actors[engine_forces].height += directionOffsets[7];
                }
                if (tempA == 4) {
                    actors[engine_forces].width += directionOffsets[10];
                    actors[engine_forces].height += directionOffsets[11];
                }
            }
        }

    }

    /**
     * Returns the tileData type under the actor's position, using the same border rule as
     * isPassable. Past the bottom or right edge it returns mapHeight - 1 or mapWidth - 1, not a
     * tileData entry.
     */
    public static final int getTileType(int engine_forces) {
        int tileX = (int) ((((actors[engine_forces].width >> 8) / 32)));
        int tileY = (int) ((((actors[engine_forces].height >> 8) / 16)));
        int temp_x = (int) (((actors[engine_forces].width >> 8) % 32));
        int temp_y = (int) (((actors[engine_forces].height >> 8) % 16));
        if (temp_x == 0) {
            --tileX;
        }

        if (temp_y == 0) {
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
        int temp_x = (int) (((tileX >> 8) % 32));
        int temp_y = (int) (((tileY >> 8) % 16));
        tileX = (int) (((tileX >> 8) / 32));
        tileY = (int) (((tileY >> 8) / 16));
        if (temp_x == 0) {
            --tileX;
        }

        if (temp_y == 0) {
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
     * 函数名：getTileFrame
     * ---------------------------------------------------------------
     * 根据坐标所在格子的瓦片类型（斜坡等）以及该点是否可通过，
     * 从 heightMap 中取出帧编号并做 ±1 修正。
     * 若所在格子类型为 0，则向下查找第一个非 0 的瓦片类型来决定修正。
     * ---------------------------------------------------------------
     * @param tileX 实际像素位置 X（带 *256 精度）
     * @param tileY 实际像素位置 Y（带 *256 精度）
     * @return 帧编号
     */
    public static final int getTileFrame(int tileX, int tileY) {
        // 坐标为 8 位定点数，右移 8 位后换算为格子坐标及格内偏移
        int cellX = (int) ((tileX >> 8) / 32);
        int cellY = (int) ((tileY >> 8) / 16);
        int temp_x = (int) ((tileX >> 8) % 32);
        int temp_y = (int) ((tileY >> 8) % 16);

        if (temp_x == 0) {
            --cellX;
        }

        if (temp_y == 0) {
            --cellY;
        }

        // heightMap 以地图偏移为原点
        int localX = cellX - tileOffsetX;
        int localY = cellY - damageTaken;

        // Out of range, this returns a map dimension rather than a frame.
        if (cellY >= mapHeight) {
            return mapHeight - 1;
        }

        if (cellX >= mapWidth) {
            return mapWidth - 1;
        }

        // 取当前 tile 类型，后续判断用
        byte a = 0;

        // Types 2 and 3 add 1 when the point is open, and 4 and 5 subtract 1. A blocked point
        // keeps the stored frame.
        if ((a = tileData[cellY][cellX]) == 2) {
            if (isPassable(tileX, tileY) == 1) {
                return heightMap[localY][localX] + 1;
            } else {
                return heightMap[localY][localX];
            }
        } else if (a == 3) {
            if (isPassable(tileX, tileY) == 1) {
                return heightMap[localY][localX] + 1;
            } else {
                return heightMap[localY][localX];
            }
        } else if (a == 4) {
            if (isPassable(tileX, tileY) == 1) {
                return heightMap[localY][localX] - 1;
            } else {
                return heightMap[localY][localX];
            }
        } else if (a == 5) {
            if (isPassable(tileX, tileY) == 1) {
                return heightMap[localY][localX] - 1;
            } else {
                return heightMap[localY][localX];
            }
        } else if (a == 0) {
            a = 0;
            // If every cell below is 0, a stays 0 and the stored frame is returned unchanged.
            for (int i = cellY; i < mapHeight; i++) {
                a = tileData[i][cellX];
                if (a != 0) {
                    i = mapHeight; // 向下找到第一个非 0 的瓦片类型后跳出循环
                }
            }
            // Under a type-0 cell, types 2 and 3 move an even frame to odd: down when blocked, up
            // when open. So 6 becomes 5 or 7, and 7 stays 7. Types 4 and 5 ignore parity.
            if (a == 2) {
                if (isPassable(tileX, tileY) == 0) {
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
            } else if (a == 3) {
                if (isPassable(tileX, tileY) == 0) {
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
            } else if (a == 4) {
                if (isPassable(tileX, tileY) == 0) {
                    return heightMap[localY][localX];
                } else {
                    return heightMap[localY][localX] - 1;
                }
            } else if (a == 5) {
                if (isPassable(tileX, tileY) == 0) {
                    return heightMap[localY][localX];
                } else {
                    return heightMap[localY][localX] - 1;
                }
            }
        }

        // 普通地砖（非斜坡），直接返回 frame 值即可

        return heightMap[localY][localX];
    }

    /**
     * 可通过性
     **/
    public static final int isPassable(int tileX, int tileY) {
        // Returns 1 when the point is open and 0 when it is blocked. Input is in 1/256 px. In
        // tileData, 0 is open and 1 is blocked, and 2 to 5 are split by a 2:1 diagonal that fits
        // the 32x16 cell.
        int temp_x = 0;
        int temp_y = 0;
        temp_x = (int) ((tileX >> 8) % 32);
        temp_y = (int) ((tileY >> 8) % 16);
        tileX = (int) ((tileX >> 8) / 32);
        tileY = (int) ((tileY >> 8) / 16);
        // An offset of 0 puts the point on the cell's right or bottom border, so it is charged to
        // the previous cell. Pixel x 64 gives 64 / 32 = 2 with remainder 0, so the point is in
        // column 1.
        if (temp_x == 0) {
            --tileX;
        }

        if (temp_y == 0) {
            --tileY;
        }
        // Points past the bottom or right edge are logged and then treated as open.
        if (tileY >= mapHeight) {
            System.out.println("7:ARRAY OUT OF BOUNDS, tileinY = " + tileY + ", (Players[PlayerSelected].y>>8) = " + (actors[playerIndex].height >> 8));
            {
                return 1;
            }
        } else if (tileX >= mapWidth) {
            System.out.println("8:ARRAY OUT OF BOUNDS, tileinX" + tileX);
            return 1;
        }
        int a;
        if ((a = tileData[tileY][tileX]) == 0) {
            return 1;
        }
        if (a == 1) {
            return 0;
        }
        // Type 2 is blocked right of the line from the top-right corner to the bottom-left corner,
        // that is, when 2y > 32 - x. With x 20 and y 8, 16 > 12, so blocked. A y of 0 is the
        // bottom border and counts as 16. An x of 0 is the right border and is always blocked.
        if (a == 2) {
            if (temp_y == 0) {
                temp_y = 16;
            }
            if (temp_x == 0) {
                return 0;
            }
            temp_x = 32 - temp_x;
            if (temp_y << 1 > temp_x) {
                return 0;
            }
        }
        // Type 3 is blocked when 2y > x, below the line from the top-left to the bottom-right
        // corner. With x 10 and y 8, 16 > 10, so blocked. An x of 0 returns open before the test.
        if (a == 3) {
            if (temp_y == 0) {
                temp_y = 16;
            }
            if (temp_x == 0) {
                return 1;
            } else {
                if (temp_y << 1 > temp_x) {
                    return 0;
                }
            }
        }
        // Type 4 is blocked when 2y <= x, above the line from the top-left to the bottom-right
        // corner. With x 20 and y 8, 16 <= 20, so blocked. An x of 0 is always blocked because 2y
        // never exceeds 30. A y of 0 is open.
        if (a == 4) {
            if (temp_x == 0 && temp_y << 1 <= 32) {
                return 0;
            }
            if (temp_y == 0) {
                return 1;
            } else if (temp_y << 1 <= temp_x) {
                return 0;
            }
        }
        // Type 5 is blocked when 2y <= 32 - x. With x 10 and y 8, 16 <= 22, so blocked. A y of 0,
        // or an x of 0 (which makes 32 - x equal 32), is open.
        if (a == 5) {
            if (temp_y == 0) {
                return 1;
            }
            if ((temp_x = 32 - temp_x) == 32) {
                return 1;
            } else {
                if (temp_y << 1 <= temp_x) {
                    return 0;
                }
            }
        }
        return 1;
    }


    /**
     * 更新玩家位置
     **/
    public static final void updatePlayer() {
        // frame 为 0 时不处理移动
        if (actors[playerIndex].frame == 0) {
            return;
        }
        // Only one key is acted on per call, in the order 22, 12, 20, 10, 21, 4, 19, 6. score
        // receives the directionOffsets pair index for that key: pair k sits at indexes 2k and
        // 2k+1. Right is 1024 (4 px), and a diagonal is 1024 by 512, a 4:2 step that matches the
        // 32x16 cell.
        if (GameCanvas.keyStates[22] != 0) {
            if (actors[playerIndex].flagA == 0) {
                actors[playerIndex].score = 0; //方向
            }
            // A non-zero cursorMode or flagA keeps the player in place. Facing still changes
            // whenever flagA is 0.
            if (cursorMode == 0 && actors[playerIndex].flagA == 0 &&
                    canWalkTo(actors[playerIndex].width + directionOffsets[0], actors[playerIndex].height)
                            == 1) {
                actors[playerIndex].width += directionOffsets[0];
                {
                    actors[playerIndex].direction++;
                } // 移动步数
            }
        } else if (GameCanvas.keyStates[12] != 0) {
            if (actors[playerIndex].flagA == 0) {
                actors[playerIndex].score = 1;
            }
            if (cursorMode == 0 && actors[playerIndex].flagA == 0 &&
                    canWalkTo(actors[playerIndex].width + directionOffsets[2],
                            actors[playerIndex].height + directionOffsets[3])
                            == 1) {
                actors[playerIndex].width += directionOffsets[2];

                actors[playerIndex].height += directionOffsets[3];

                actors[playerIndex].direction++;

            }
        } else if (GameCanvas.keyStates[20] != 0) {
            // Keys 20 and 19 set facing even while flagA is set.
            actors[playerIndex].score = 2;
            if (cursorMode == 0) {
                if (actors[playerIndex].flagA == 0) {
                    if (canWalkTo(actors[playerIndex].width,
                            actors[playerIndex].height + directionOffsets[5])
                            == 1) {
                        actors[playerIndex].height += directionOffsets[5];
                        actors[playerIndex].direction++;

                    }
                } else {
                    // With flagA set, only the vertical keys move, by half a step (512, or 2 px).
                    // Instead of direction, they step speed down for key 20 and up for key 19.
                    if (canWalkTo(actors[playerIndex].width,
                            actors[playerIndex]
                                    .height
                                    + (directionOffsets[5] >> 1))
                            == 1) {
                        actors[playerIndex].height += directionOffsets[5] >> 1;

                        actors[playerIndex].speed--;

                    }
                }
            }
        } else if (GameCanvas.keyStates[10] != 0) {
            if (actors[playerIndex].flagA == 0) {
                actors[playerIndex].score = 3;

            }
            if (cursorMode == 0 && actors[playerIndex].flagA == 0 &&
                    canWalkTo(actors[playerIndex].width + directionOffsets[6],
                            actors[playerIndex].height + directionOffsets[7])
                            == 1) {
                actors[playerIndex].width += directionOffsets[6];

                actors[playerIndex].height += directionOffsets[7];

                actors[playerIndex].direction++;

            }
        } else if (GameCanvas.keyStates[21] != 0) {
            if (actors[playerIndex].flagA == 0) {
                actors[playerIndex].score = 4;
            }
            if (cursorMode == 0 && actors[playerIndex].flagA == 0 &&
                    canWalkTo(actors[playerIndex].width + directionOffsets[8],
                            actors[playerIndex].height)
                            == 1) {
                actors[playerIndex].width += directionOffsets[8];
                actors[playerIndex].direction++;

            }
        } else if (GameCanvas.keyStates[4] != 0) {
            if (actors[playerIndex].flagA == 0) {
                actors[playerIndex].score = 5;

            }
            if (cursorMode == 0 && actors[playerIndex].flagA == 0 &&
                    canWalkTo(actors[playerIndex].width + directionOffsets[10],
                            actors[playerIndex].height + directionOffsets[11])
                            == 1) {
                actors[playerIndex].width += directionOffsets[10];
                actors[playerIndex].height += directionOffsets[11];
                actors[playerIndex].direction++;
            }
        } else if (GameCanvas.keyStates[19] != 0) {
            actors[playerIndex].score = 6;
            if (cursorMode == 0) {
                if (actors[playerIndex].flagA == 0) {
                    if (canWalkTo(actors[playerIndex].width,
                            actors[playerIndex].height + directionOffsets[13])
                            == 1) {
                        actors[playerIndex].height += directionOffsets[13];
                        actors[playerIndex].direction++;

                    }
                } else {
                    if (canWalkTo(actors[playerIndex].width,
                            actors[playerIndex]
                                    .height
                                    + (directionOffsets[13] >> 1))
                            == 1) {
                        actors[playerIndex].height += directionOffsets[13] >> 1;
                        actors[playerIndex].speed++;

                    }
                }
            }
        } else if (GameCanvas.keyStates[6] != 0) {
            if (actors[playerIndex].flagA == 0) {
                actors[playerIndex].score = 7;
            }
            if (cursorMode == 0 && actors[playerIndex].flagA == 0 &&
                    canWalkTo(actors[playerIndex].width + directionOffsets[14],
                            actors[playerIndex].height + directionOffsets[15])
                            == 1) {
                actors[playerIndex].width += directionOffsets[14];
                actors[playerIndex].height += directionOffsets[15];
                actors[playerIndex].direction++;
            }
        }
        if (actors[playerIndex].direction > 7) {
            // 步数在 0~7 之间循环
            actors[playerIndex].direction = 0;
        }

        // speed wraps: reaching lookup[0] sets it to lookup[2], and going below 0 sets it to
        // lookup[0] - 1.
        if (actors[playerIndex].speed == GameTables.lookup[0]) {
            actors[playerIndex].speed = GameTables.lookup[2];
        } else if (actors[playerIndex].speed
                < 0) {
            actors[playerIndex].speed = GameTables.lookup[0] - 1;
        }
    }

}
