package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameWorld {

    public static GameCanvas canvas;
    public static final int MAX_ACTOR_FRAMES = 20;
    public static int counter = 0;
    public static int maxHealth = 100;
    public static final int RELOAD = 4;
    public static int baseY = maxHealth;
    public static int hudTimer = 0;
    public static RecordStore recordStore;
    public static int missionIndex = 0;
    public static Bitmap bulletImage;
    public static Bitmap accentSheet;
    public static int exitState = 0;
    public static int blinkTick = 0;
    public static int soundEnabled = 1;
    public static ActorState[] actors;
    public static int playerIndex = 0;
    public static Bitmap explosionImage;
    public static Bitmap absTable;
    public static Bitmap enemyImage2;
    public static Bitmap actorSprite;
    public static Bitmap rangeSprite;
    public static Bitmap hoverSprites;
    public static int randomSeed = 0xA9C6;

    public final static int getAttackFrame(int i) {
        int weap = 0;
        int dir = 0;
        if (actors[i].timer > 0) {
            // A timer above RELOAD picks column 2 and 1..RELOAD picks column 3. Starting from 6,
            // that is two ticks of column 2, then four of column 3.
            if (actors[i].timer <= RELOAD) {
                weap = 3;
            } else {
                weap = 2;
            }
            // Scores 7/5, 0/4 and 1/3 share a frame table. In drawCell they differ only by the
            // transform in q, which is 1 for scores 3, 4 and 5.
            if (actors[i].score == 6) {
                dir = GameTables.setB0[weap];
            } else if (actors[i].score == 7 || actors[i].score == 5) {
                dir = GameTables.setB1[weap];
            } else if (actors[i].score == 0 || actors[i].score == 4) {
                dir = GameTables.setB2[weap];
            } else if (actors[i].score == 1 || actors[i].score == 3) {
                dir = GameTables.setB3[weap];
            } else if (actors[i].score == 2) {
                dir = GameTables.setB4[weap];
            }
            // This fires exactly once per countdown, on the tick the timer passes through RELOAD,
            // and uses one round from the clip selected by lives.
            if (actors[i].timer == RELOAD) {
                spawnProjectile(actors[i], i);
                actors[i].clipAmmo[actors[i].lives]--;
            }
            actors[i].timer--;
        } else if (actors[i].speed > 0) {
            dir = actors[i].moveFrame;
        } else if (actors[i].score == 6) {
            dir = GameTables.setA0[2 + actors[i].direction];
        } else if (actors[i].score == 7 || actors[i].score == 5) {
            dir = GameTables.setA1[2 + actors[i].direction];
        } else if (actors[i].score == 0 || actors[i].score == 4) {
            dir = GameTables.setA2[2 + actors[i].direction];
        } else if (actors[i].score == 1 || actors[i].score == 3) {
            dir = GameTables.setA3[2 + actors[i].direction];
        } else if (actors[i].score == 2) {
            dir = GameTables.setA4[2 + actors[i].direction];
        }
        // A score outside 0..7 falls through every branch and yields frame 0.
        return dir;
    }

    public final static int getTypeFrame(int i) {
        int frame = 0;
        if (actors[i].score == 6) {
            frame = GameTables.groupC[0];
        } else if (actors[i].score == 7 || actors[i].score == 5) {
            frame = GameTables.groupC[1];
        } else if (actors[i].score == 0 || actors[i].score == 4) {
            frame = GameTables.groupC[2];
        } else if (actors[i].score == 1 || actors[i].score == 3) {
            frame = GameTables.groupC[3];
        } else if (actors[i].score == 2) {
            frame = GameTables.groupC[4];
        }
        return frame;
    }

    public final static void drawCell(int i) {
        int w;
        int h;
        int offsetX;
        int offsetY;
        int t;
        int w2;
        int h2;
        int offsetX_2;
        int offsetY_2;
        int w3;
        int h3;
        int offsetX_3;
        int offsetY_3;
        int tType;
        // Drops the low 8 bits of the fixed-point position, e.g. 0x1234 >> 8 = 0x12. The width
        // value is used as the horizontal coordinate and height as the vertical one.
        int _y = actors[i].width >> 8;
        int _x = actors[i].height >> 8;
        int size = 0;
        int w2_1 = 0;

        int q[] = new int[]{0, 0, 0, 1, 1, 1, 0, 0};

        if (actors[i].frame > 0) {
            size = getAttackFrame(i);
            if (actors[i].lives == 4) {
                w2_1 = getTypeFrame(i);
            }
        } else if (actors[i].frame > -MAX_ACTOR_FRAMES && actors[i].frame <= 0) {
            if (actors[i].frame > -6) {
                size = GameTables.groupD[2];
            } else if (actors[i].frame > -12) {
                size = GameTables.groupD[3];
            } else {
                size = GameTables.groupD[4];
            }
        }
        // Actors 0 and 1 use actorSprite, and every later actor uses enemyImage2.
        if (i < 2) {
            // Standing actors read 8-value animTable entries and reset ticks. Moving actors read
            // 6-value bounds entries and use ticks as the transform.
            if (actors[i].speed == 0) {
                // q is indexed by score directly, so a score outside 0..7 throws here.
                t = q[actors[i].score];
                w = GameTables.animTable[size * 8 + 2];
                h = GameTables.animTable[size * 8 + 3];
                offsetX = GameTables.animTable[size * 8 + 0];
                offsetY = GameTables.animTable[size * 8 + 1];
                actors[i].ticks = 0;
            } else {
                t = actors[i].ticks;
                w = GameTables.bounds[size * 6 + 2];
                h = GameTables.bounds[size * 6 + 3];
                offsetX = GameTables.bounds[size * 6 + 0];
                offsetY = GameTables.bounds[size * 6 + 1];
            }
            int hZ = h;
            if (actors[i].frame > 0) {
                if (actors[i].speed == 0) {
                    // The sprite is centred on _y with its bottom edge on _x.
                    canvas.drawRegion(actorSprite, _y - (w >> 1), _x - h, w, h, offsetX, offsetY, t);
                } else {
                    canvas.drawRegion(hoverSprites, _y - (w >> 1), _x - h, w, h, offsetX, offsetY, t);
                }
                if (actors[i].lives == 4) {
                    w2 = GameTables.animTable[w2_1 * 8 + 2];
                    h2 = GameTables.animTable[w2_1 * 8 + 3];
                    offsetX_2 = GameTables.animTable[w2_1 * 8 + 0];
                    offsetY_2 = GameTables.animTable[w2_1 * 8 + 1];
                    if (actors[i].score == 5) {
                        canvas.drawRegion(actorSprite, _y - 3 - GameTables.animTable[w2_1 * 8 + 4], _x + 1 - GameTables.animTable[w2_1 * 8 + 5], w2, h2, offsetX_2, offsetY_2, t);
                    } else if (actors[i].score == 4) {
                        canvas.drawRegion(actorSprite, _y - 2 - GameTables.animTable[w2_1 * 8 + 4], _x - GameTables.animTable[w2_1 * 8 + 5], w2, h2, offsetX_2, offsetY_2, t);
                    } else {
                        canvas.drawRegion(actorSprite, _y - GameTables.animTable[w2_1 * 8 + 4], _x - GameTables.animTable[w2_1 * 8 + 5], w2, h2, offsetX_2, offsetY_2, t);
                    }
                }
                if (i == playerIndex) {
                    // Icon drawn above the player while one is set
                    if (baseY != maxHealth && actors[i].speed == 0) {
                        tType = baseY;
                        w3 = GameTables.animTable[tType * 8 + 2];
                        h3 = GameTables.animTable[tType * 8 + 3];
                        offsetX_3 = GameTables.animTable[tType * 8 + 0];
                        offsetY_3 = GameTables.animTable[tType * 8 + 1];
                        // hZ lifts the icon above the body frame just drawn.
                        canvas.drawRegion(actorSprite, _y - (w3 >> 1), _x - hZ - h3, w3, h3, offsetX_3, offsetY_3, 0);
                    }
                }
            } else if (actors[i].frame > -MAX_ACTOR_FRAMES && actors[i].frame <= 0) {
                canvas.drawRegion(actorSprite, _y - (w >> 1), _x - h, w, h, offsetX, offsetY, t);
            }
        } else {
            if (actors[i].speed == 0) {
                t = q[actors[i].score];
                w = GameTables.animTable[size * 8 + 2];
                h = GameTables.animTable[size * 8 + 3];
                offsetX = GameTables.animTable[size * 8 + 0];
                offsetY = GameTables.animTable[size * 8 + 1];
                actors[i].ticks = 0;
            } else {
                t = actors[i].ticks;
                w = GameTables.bounds[size * 6 + 2];
                h = GameTables.bounds[size * 6 + 3];
                offsetX = GameTables.bounds[size * 6 + 0];
                offsetY = GameTables.bounds[size * 6 + 1];
            }
            int hZ_1 = h;
            if (actors[i].frame > 0) {
                // The range marker goes under the enemy whose index is held in the player's ammo
                // field.
                if (actors[playerIndex].ammo == i) {
                    canvas.drawRegion(rangeSprite, _y - (rangeSprite.width >> 1), _x - (rangeSprite.height >> 1), rangeSprite.width, rangeSprite.height, 0, 0, 0);
                }
                if (actors[i].speed == 0) {
                    canvas.drawRegion(enemyImage2, _y - (w >> 1), _x - h, w, h, offsetX, offsetY, t);
                } else {
                    canvas.drawRegion(hoverSprites, _y - (w >> 1), _x - h, w, h, offsetX, offsetY, t);
                }
                // The mark shows only while alertTicks is under 24.
                if (actors[i].ammo != -1 && actors[i].alertTicks < 24) {
                    // Indices 448..451 are animTable entry 56, since 56 * 8 = 448.
                    w2 = GameTables.animTable[450];
                    h2 = GameTables.animTable[451];
                    offsetX_2 = GameTables.animTable[448];
                    offsetY_2 = GameTables.animTable[449];
                    canvas.drawRegion(actorSprite, _y - (w2 >> 1), _x - hZ_1 - h2, w2, h2, offsetX_2, offsetY_2, 0);
                }
            } else if (actors[i].frame > -MAX_ACTOR_FRAMES && actors[i].frame <= 0) {
                canvas.drawRegion(enemyImage2, _y - (w >> 1), _x - h, w, h, offsetX, offsetY, t);
            }
        }
    }

    // Integer square root, found two bits at a time
    public final static int isqrt(int i) {
        int x1 = i, x2;
        int t2 = 0;
        x2 = 0x40000000;
        // Starts from the highest power of four not above the input. A negative input leaves no
        // bit to test, so the result is 0. Example: isqrt(10) = 3.
        while (x2 > x1) {
            x2 = x2 >> 2;
        }

        while (x2 != 0) {
            if (x1 >= t2 + x2) {
                x1 -= t2 + x2;
                t2 = (t2 >> 1) + x2;
            } else {
                t2 = (t2 >> 1);
            }
            x2 = x2 >> 2;
        }
        return t2;
    }

    public final static long sqrt(long i) {
        long x1 = i, x2;
        long t2 = 0;
        // For any value an int can hold, this gives the same result as isqrt.
        x2 = 0x40000000;
        while (x2 > x1) {
            x2 = x2 >> 2;
        }

        while (x2 != 0) {
            if (x1 >= t2 + x2) {
                x1 -= t2 + x2;
                t2 = (t2 >> 1) + x2;
            } else {
                t2 = (t2 >> 1);
            }
            x2 = x2 >> 2;
        }
        return t2;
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
            }

            try {
                recordStore.setRecord(1, data, 0, data.length);
            } catch (RecordStoreException e) {
                recordStore.addRecord(data, 0, data.length);
            }
            if (recordStore != null) {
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
