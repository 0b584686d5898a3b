/*
 * Holds only constant lookup data and has no methods: arrays that other code reads by index. The
 * explosion, pickup, scenery, climb and vehicle frame tables are flat runs of six ints, so record
 * n starts at 6*n. animTable uses eight ints per record, and the two direction tables use pairs.
 * The ...FrameIds lists open with a two-value header before their ids, and each ...DepthSorted
 * array holds 0 or 1 flags. Every field except noOffset is final, though final fixes only the
 * array references, not their contents.
 */
package unnamed;

public final class GameTables 
{
    
/**
 * This is a plain mutable static. animTable copies its value when the class initialises, so
 * assigning noOffset later leaves every noOffset slot in animTable at 0.
 */
public static int noOffset=0; 

/**
 * Sixteen shorts forming eight x,y pairs, with pair k at 2k and 2k+1. Each component is 0 or ±24,
 * and the pairs step round all eight neighbours in turn: (24, 0), (24, 24), (0, 24), (-24, 24),
 * then the same four negated.
 */
public static final short[] lookAheadOffsets = new short[]{24, 0, 24, 24, 0, 24, -24, 24, -24, 0, -24, -24, 0, -24, 24, -24};   
  
/**
 * Holds 162 ints, which is 27 groups of six, so group n starts at 6*n, and the final group is all
 * zeros. Values can be negative, as in group 9: 125, 41, 11, 19, -34, 46.
 */
public static final int[] explosionFrames = new int[]{1, 91, 27, 23, 11, 12, 0, 0, 54, 40, 21, 24, 53, 0, 44, 36, 20, 24, 97, 0, 44, 41, 22, 30, 0, 40, 46, 37, 23, 33, 46, 40, 44, 36, 23, 35, 91, 41, 9, 14, -9, 36, 101, 41, 11, 13, -17, 44, 112, 41, 13, 15, -26, 48, 125, 
   41, 11, 19, -34, 46, 136, 41, 4, 18, -44, 39, 132, 61, 2, 3, -49, 30, 0, 78, 12, 12, 29, 28, 12, 79, 13, 11, 42, 34, 25, 78, 16, 12, 58, 34, 41, 78, 13, 14, 66, 27, 54, 78, 11, 13, 70, 19, 91, 55, 16, 16, 7, 11, 107, 57, 23, 
   20, 10, 14, 63, 103, 31, 29, 15, 18, 99, 77, 34, 29, 17, 18, 28, 92, 33, 28, 17, 18, 66, 76, 33, 27, 17, 18, 94, 106, 31, 26, 15, 18, 0, 114, 22, 19, 12, 16, 29, 123, 22, 6, 17, 18, 
   0, 0, 0, 0, 0, 0, 
};
    
/**
 * The header is two values whose product is the number of ids after it: here 8 rows of 3 give 24
 * ids, with -1 padding short rows such as 0, -1, -1. The other headed lists have 1 as their second
 * value, so their first value is simply the id count, as in grenadeFrameIds, where 3 ids follow.
 */
public static final int[] burstFrameIds = new int[]{8, 3, 0, -1, -1, 1, -1, -1, 2, 6, 12, 3, 7, 13, 4, 8, 14, 5, 9, 15, 10, 16, -1, 11, -1, -1, 
};    

/**
 * Header 9, 1, followed by the nine consecutive ids 17 to 25.
 */
public static final int[] fadeFrameIds = new int[]{9, 1, 17, 18, 19, 20, 21, 22, 23, 24, 25, 
};    

/**
 * Holds 156 ints, which is 26 groups of six, so group n starts at 6*n.
 */
public static final int[] pickupFrames = new int[]{0, 0, 24, 12, 10, 10, 25, 0, 20, 11, 9, 9, 46, 0, 13, 10, 6, 8, 0, 12, 16, 6, 0, 0, 59, 0, 32, 11, 16, 8, 91, 0, 30, 13, 15, 11, 19, 12, 9, 11, 4, 8, 28, 11, 10, 9, 4, 4, 38, 11, 7, 10, 2, 8, 38, 11, 7, 10, 2, 8, 0, 18, 8, 16, 4, 14, 45, 11, 19, 10, 10, 0, 8, 18, 10, 6, 4, 0, 64, 11, 10, 6, 4, 0, 75, 11, 9, 10, 4, 6, 0, 34, 18, 10, 10, 3, 28, 22, 24, 12, -4, -2, 52, 22, 22, 12, -5, -2, 74, 24, 13, 10, -10, -3, 10, 26, 16, 6, -8, -5, 86, 13, 32, 10, 0, -4, 19, 36, 31, 13, -1, -2, 109, 23, 9, 11, -11, -3, 101, 24, 7, 10, -12, -3, 101, 24, 7, 10, -12, -3, 88, 22, 11, 13, 0, 0, 
};   

public static final int[] scenery1Frames = new int[]{0, 0, 31, 25, 16, 16, 32, 0, 36, 23, 16, 16, 38, 25, 12, 31, 6, 8, 14, 26, 24, 27, 13, 5, 116, 9, 12, 26, 5, -1, 88, 0, 27, 36, 12, 7, 69, 0, 12, 19, 6, 8, 0, 46, 14, 12, 6, 18, 69, 19, 7, 4, 3, 16, 6, 26, 8, 15, 3, -1, 
50, 25, 9, 32, 4, -2, 59, 24, 27, 28, 13, 20, 128, 0, 32, 48, 0, 0, 59, 52, 27, 28, 13, 27, 14, 26, 10, 20, 0, 0, 18, 83, 19, 38, 0, 0, 148, 9, 12, 21, 0, 8, 6, 58, 12, 31, 6, 8, 0, 58, 5, 33, 2, -12, 0, 58, 5, 33, 2, 26, 18, 56, 30, 26, 14, 17, 59, 24, 27, 28, 13, 20, 59, 24, 27, 28, 13, 20, 
59, 24, 27, 28, 13, 20, 59, 24, 27, 28, 13, 20, 59, 24, 27, 28, 13, 20, 102, 36, 16, 31, 7, 27, 86, 36, 16, 36, 8, 31, 102, 86, 25, 29, 12, 21, 118, 36, 10, 18, 5, 15, 118, 54, 9, 16, 4, 13, 91, 72, 11, 19, 5, 15, 
103, 67, 11, 19, 5, 15, 49, 57, 10, 11, 4, 8, 117, 115, 43, 32, 19, 19, 0, 91, 19, 32, 9, 29, 49, 68, 10, 12, 0, -2, 91, 92, 10, 9, 4, -4, 115, 70, 13, 12, 2, -4, 128, 48, 32, 65, 0, 29, 37, 82, 32, 44, 15, 34, 
69, 96, 22, 27, 11, 21, 118, 0, 9, 6, 4, -4, 37, 82, 31, 44, 15, 34, 27, 83, 5, 32, -6, -3, 29, 83, 3, 32, -6, -2, 30, 83, 2, 32, -6, -2, 32, 83, 10, 32, -17, -12, 32, 83, 8, 32, -19, -13, 32, 
83, 6, 32, -21, -14, 32, 83, 4, 32, -23, -15, 32, 83, 2, 32, -25, -16, 0, 123, 31, 31, 0, -1, 128, 69, 16, 44, 0, 8, 1, 123, 62, 32, 0, 0, 1, 123, 62, 16, 0, 0, 86, 132, 33, 28, 32, 43, 69, 81, 11, 15, 
5, 12, 80, 81, 11, 13, 5, 11, 93, 101, 8, 31, 0, 0, 86, 132, 33, 28, 16, 19, 0, 155, 9, 5, 0, 0, 10, 155, 10, 5, 0, 0, 21, 155, 10, 5, 0, 0, 32, 155, 10, 5, 0, 0, 
43, 155, 10, 5, 0, 0, 54, 155, 10, 5, 0, 0, 65, 155, 10, 5, 0, 0, 76, 155, 10, 5, 0, 0, 43, 155, 10, 5, 0, 0, 43, 155, 10, 5, 0, 0, 
};

public static final int[] c4HoleTypes = new int[]{2, 1, 5, 6, 
}; 

public static final int[] scenery1DepthSorted = new int[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 
0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
};   


/**
 * Sixty ints, ten groups of six.
 */
public static final int[] scenery2Frames = new int[]{0, 0, 61, 94, 30, 90, 61, 51, 25, 18, 12, 8, 87, 52, 32, 14, 16, -1, 
61, 0, 62, 51, 25, 37, 0, 95, 53, 40, 23, 27, 54, 73, 58, 60, 28, 45, 123, 0, 31, 42, 15, 33, 123, 42, 28, 35, 15, 19, 113, 77, 31, 35, 12, 27, 116, 113, 35, 27, 0, -1, 
};

/**
 * Ten 0 or 1 flags, one per scenery2Frames group, so flag n belongs to the group starting at 6*n;
 * only groups 2 and 9 carry 0.
 */
public static final int[] scenery2DepthSorted = new int[]{1, 1, 0, 1, 1, 1, 1, 1, 1, 0, 
};

/**
 * Eight ints per record, so record n starts at 8*n. noOffset fills the last two slots of most of
 * the later records.
 */
public static final int[] animTable = new int[]{1, 1, 9, 27, 4, 22, 6, 0, 11, 1, 9, 28, 4, 22, 6, 0, 21, 1, 9, 26, 4, 22, 6, 0, 31, 1, 9, 25, 4, 22, 6, 0, 41, 1, 9, 27, 4, 22, 6, 0, 51, 1, 9, 27, 4, 22, 6, 0, 
61, 1, 10, 24, 5, 22, 7, 0, 72, 1, 9, 26, 4, 22, 6, 0, 81, 1, 14, 26, 6, 22, 14, 1, 95, 1, 16, 27, 8, 22, 16, 1, 0, 29, 12, 25, 4, 22, 12, 1, 12, 29, 13, 24, 5, 22, 13, 1, 
25, 29, 15, 25, 7, 22, 15, 1, 40, 29, 17, 25, 9, 22, 17, 1, 58, 29, 13, 24, 5, 22, 13, 1, 72, 29, 13, 25, 5, 22, 13, 1, 85, 29, 19, 24, 9, 22, 18, 4, 0, 55, 21, 24, 11, 22, 21, 4, 
22, 55, 17, 25, 7, 22, 17, 4, 41, 55, 16, 24, 6, 22, 16, 4, 58, 55, 19, 24, 9, 22, 19, 4, 78, 55, 19, 25, 9, 22, 19, 4, 97, 55, 16, 24, 6, 22, 16, 4, 0, 80, 16, 25, 6, 22, 16, 4, 
17, 80, 13, 25, 6, 22, 11, 7, 31, 80, 14, 24, 8, 22, 13, 7, 46, 80, 13, 24, 6, 22, 11, 7, 59, 80, 13, 25, 6, 22, 11, 7, 72, 80, 13, 26, 6, 22, 11, 7, 85, 80, 12, 25, 6, 22, 11, 7, 
98, 80, 12, 24, 6, 22, 11, 7, 0, 106, 14, 25, 6, 22, 11, 7, 15, 106, 8, 26, 4, 22, 2, 8, 24, 106, 8, 25, 4, 22, 1, 10, 33, 106, 8, 25, 4, 22, 1, 10, 42, 106, 8, 25, 4, 22, 1, 10, 
51, 106, 8, 26, 4, 22, 1, 10, 60, 106, 9, 25, 4, 22, 1, 10, 70, 106, 9, 25, 4, 22, 1, 10, 80, 106, 8, 26, 4, 22, 1, 10, 112, 75, 15, 26, 7, 22, noOffset, noOffset, 90, 106, 5, 6, 2, 2, noOffset, noOffset, 95, 
106, 7, 7, 3, 3, noOffset, noOffset, 103, 106, 7, 9, 3, 4, noOffset, noOffset, 105, 29, 3, 5, 1, 2, noOffset, noOffset, 107, 37, 3, 2, 1, 0, noOffset, noOffset, 106, 42, 3, 3, 1, 1, noOffset, noOffset, 91, 117, 4, 4, 1, 3, noOffset, noOffset, 96, 117, 5, 4, 1, 5, noOffset, noOffset, 102, 118, 5, 3, 0, 7, noOffset, noOffset, 89, 112, 5, 3, -1, 9, noOffset, noOffset, 
111, 1, 9, 9, 4, 34, noOffset, noOffset, 111, 10, 12, 10, 4, 35, noOffset, noOffset, 111, 20, 7, 10, 3, 35, noOffset, noOffset, 111, 30, 11, 7, 5, 33, noOffset, noOffset, 111, 37, 8, 9, 3, 34, noOffset, noOffset, 108, 46, 13, 10, 6, 35, noOffset, noOffset, 
110, 101, 18, 19, 7, 16, noOffset, noOffset, 107, 120, 21, 12, 6, 9, noOffset, noOffset, 114, 57, 3, 4, 1, 1, noOffset, noOffset, 114, 62, 4, 3, 1, 1, noOffset, noOffset, 114, 66, 4, 3, 1, 1, 6, 0, 124, 0, 11, 27, 4, 23, noOffset, noOffset, 
135, 0, 12, 27, 7, 24, 8, 0, 147, 0, 13, 26, 0, 0, noOffset, noOffset, 122, 27, 13, 26, 6, 22, 12, 0, 136, 27, 20, 24, 12, 22, noOffset, noOffset, 139, 51, 21, 24, 8, 22, 21, 0, 123, 53, 16, 25, 9, 22, noOffset, noOffset, 128, 78, 17, 24, 6, 22, 18, 0, 145, 76, 9, 26, 5, 22, noOffset, noOffset, 129, 103, 12, 25, 4, 20, noOffset, noOffset, 89, 122, 9, 9, 4, 4, 6, 0, 99, 123, 7, 7, 3, 3, noOffset, noOffset, 142, 110, 3, 11, -2, 24, noOffset, noOffset, 146, 108, 13, 8, 3, 24, noOffset, noOffset, 142, 103, 16, 5, 6, 21, noOffset, noOffset, 146, 117, 13, 8, 6, 22, noOffset, noOffset, 142, 110, 3, 11, 4, 22, noOffset, noOffset, 
};
    
/**
 * Eight pairs, with pair k at 2k and 2k+1. The first value stays within 44 to 46 and the second
 * within 0 to 3.
 */
public static final int[] bulletDirectionFrames = new int[]{46, 0, 45, 2, 44, 2, 45, 3, 46, 1, 45, 1, 44, 0, 45, 0, 
};

/**
 * These are the same pairs as bulletDirectionFrames with each first value 15 higher, so 46, 0 becomes 61, 0.
 */
public static final int[] rocketDirectionFrames = new int[]{61, 0, 60, 2, 59, 2, 60, 3, 61, 1, 60, 1, 59, 0, 60, 0, 
};

 
public static final int[] grenadeFrameIds  = new int[]{3, 1, 41, 42, 43, 
};

/**
 * Header 4, 1, followed by the four ids 47 to 50.
 */
public static final int[] puffFrameIds  = new int[]{4, 1, 47, 48, 49, 50, 
};

/**
 * Unlike the lists around it, this one has no count header.
 */
public static final int[] launcherFrameIds  = new int[]{74, 75, 76, 77, 78, 
}; 

/**
 * Header 3, 1; the three ids 40, 57 and 58 are not consecutive.
 */
public static final int[] deathFrameIds  = new int[]{3, 1, 40, 57, 58, 
}; 

/**
 * The five walkFrameIds lists each hold eight consecutive ids after the header: 0 to 7 for up,
 * then 8 to 15, 16 to 23, 24 to 31 and 32 to 39.
 */
public static final int[] walkFrameIdsUp  = new int[]{8, 1, 0, 1, 2, 3, 4, 5, 6, 7, 
}; 

public static final int[] walkFrameIdsUpDiagonal  = new int[]{8, 1, 8, 9, 10, 11, 12, 13, 14, 15, 
}; 

public static final int[] walkFrameIdsSide  = new int[]{8, 1, 16, 17, 18, 19, 20, 21, 22, 23, 
}; 

public static final int[] walkFrameIdsDownDiagonal  = new int[]{8, 1, 24, 25, 26, 27, 28, 29, 30, 31, 
}; 

public static final int[] walkFrameIdsDown  = new int[]{8, 1, 32, 33, 34, 35, 36, 37, 38, 39, 
};

/**
 * The five attackFrameIds lists each hold two ids after the header: 62 and 63 for up, then
 * 64 and 65, 66 and 67, 68 and 69, 70 and 71.
 */
public static final int[] attackFrameIdsUp  = new int[]{2, 1, 62, 63, 
}; 

public static final int[] attackFrameIdsUpDiagonal  = new int[]{2, 1, 64, 65, 
};     

public static final int[] attackFrameIdsSide  = new int[]{2, 1, 66, 67, 
};     

public static final int[] attackFrameIdsDownDiagonal  = new int[]{2, 1, 68, 69, 
};   

public static final int[] attackFrameIdsDown  = new int[]{2, 1, 70, 71, 
}; 

/**
 * Thirty ints, five groups of six. The last group is all zeros, and the second and fourth groups
 * are identical (11, 0, 11, 22, 7, 25).
 */
public static final int[] climbFrames = new int[]{0, 0, 11, 26, 7, 27, 11, 0, 11, 22, 7, 25, 22, 0, 11, 24, 7, 26, 11, 0, 11, 22, 7, 25, 0, 0, 0, 0, 0, 0 
}; 

/**
 * Ninety ints, fifteen groups of six, matching the fifteen flags in vehicleDepthSorted.
 */
public static final int[] vehicleFrames = new int[]{0, 0, 72, 50, 34, 32, 72, 0, 88, 63, 41, 39, 0, 50, 80, 46, 40, 68, 80, 63, 48, 33, 40, 68, 
0, 96, 49, 52, 0, 0, 83, 97, 37, 52, 18, 24, 129, 63, 13, 15, 0, 25, 143, 64, 16, 13, 0, 23, 129, 79, 19, 12, 0, 22, 129, 92, 16, 13, 0, 22, 146, 92, 13, 14, 0, 22, 120, 105, 22, 32, 11, 28, 49, 96, 30, 15, 0, -5, 80, 63, 48, 33, 27, 53, 0, 136, 49, 12, 0, 5 };    

/**
 * Eight entries that climb from 8 to 10, fall to 6 and return to 7. Wrapping from index 7 back to
 * index 0 goes from 7 to 8, so every neighbouring step, including the wrap, changes by exactly 1.
 */
public static final int[] turretFrameIds = new int[]{8, 9, 10, 9, 8, 7, 6, 7,
};

/**
 * One 0 or 1 flag per vehicleFrames group; only group 4 is 0.
 */
public static final int[] vehicleDepthSorted = new int[]{1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
};

/**
 * A single four-value record, unlike the six-value frame records.
 */
public static final int[] activePlayerIcon = new int[]{23, 0, 13, 13, 
};

/**
 * Header 4, 1, followed by the four ids 0 to 3.
 */
public static final int[] climbFrameIds = new int[]{4, 1, 0, 1, 2, 3,
};
   
}
