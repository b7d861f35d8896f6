/*
 * Holds two kinds of static data: int constants that serve as zero-based positions, and int arrays
 * of id values, each array in strictly ascending order with no repeats. A caller pairs an array
 * with the positions meant for it and reads array[position]. The class has no methods, so nothing
 * here checks that a position belongs to the array it is used with, or that it is within bounds.
 * Every constant is a compile-time constant with a literal value, so Java copies it into each
 * class that reads it, and a changed value takes effect there only after recompiling.
 */
package app.resources.ids;

/**
 * Attribute id arrays and the index constants used with them.
 */
public final class ResourceIds {
    /**
     * Within each suffix, the resIdA to resIdE sets step by one per letter: plain 2 to 6, suffix 0
     * 1 to 5, suffix 1 10 to 14, suffix 2 20 to 24. Because these are positions and not ids, equal
     * numbers such as resIdA = 2 and resIdB0 = 2 are unrelated; each names a slot only in the
     * array it is paired with.
     */
    public static final int resIdA = 2;
    public static final int resIdA0 = 1;
    public static final int resIdA1 = 10;
    public static final int resIdA2 = 20;
    public static final int resIdB = 3;
    public static final int resIdB0 = 2;
    public static final int resIdB1 = 11;
    public static final int resIdB2 = 21;
    public static final int resIdC = 4;
    public static final int resIdC0 = 3;
    public static final int resIdC1 = 12;
    public static final int resIdC2 = 22;
    public static final int resIdD = 5;
    public static final int resIdD0 = 4;
    public static final int resIdD1 = 13;
    public static final int resIdD2 = 23;
    public static final int resIdE = 6;
    public static final int resIdE0 = 5;
    public static final int resIdE1 = 14;
    public static final int resIdE2 = 24;
    /**
     * resIdF has only plain and suffix-1 members, so no suffix-0 or suffix-2 position exists under
     * this letter; code that needs one cannot fall back on the pattern of A to E.
     */
    public static final int resIdF = 7;
    public static final int resIdF1 = 15;
    public static final int resIdG = 8;
    /**
     * The suffix-2 run restarts at 0 here and climbs by one to resIdQ2 = 10, then jumps to 12 and
     * 14. A skipped value only means that slot has no named constant; the array still has an
     * element there, and indexing it by a literal would still work.
     */
    public static final int resIdG2 = 0;
    public static final int resIdH = 9;
    public static final int resIdH2 = 1;
    public static final int resIdI2 = 2;
    /**
     * The plain-letter run restarts at 0 here (J to M give 0 to 3), and again at resIdQ (Q to Z
     * give 0 to 9). A plain-letter constant alone does not say which array it belongs to, so
     * resIdJ and resIdQ, both 0, may point at different elements.
     */
    public static final int resIdJ = 0;
    public static final int resIdJ2 = 3;
    public static final int resIdK = 1;
    public static final int resIdK2 = 4;
    public static final int resIdL = 2;
    public static final int resIdL2 = 5;
    public static final int resIdM = 3;
    public static final int resIdM2 = 6;
    public static final int resIdN2 = 7;
    /**
     * Suffix-0 values from resIdO0 to resIdZ0 run 0 to 11, overlapping the 1 to 5 used by resIdA0
     * to resIdE0. For example, resIdP0 and resIdA0 are both 1, which again shows that a value
     * identifies a slot only relative to its array.
     */
    public static final int resIdO0 = 0;
    public static final int resIdO2 = 8;
    public static final int resIdP0 = 1;
    public static final int resIdP2 = 9;
    public static final int resIdQ = 0;
    public static final int resIdQ0 = 2;
    public static final int resIdQ2 = 10;
    public static final int resIdR = 1;
    public static final int resIdR0 = 3;
    public static final int resIdR2 = 12;
    public static final int resIdS = 2;
    public static final int resIdS0 = 4;
    /**
     * Suffix 1 restarts at 0 here and at resIdW1. resIdW1 to resIdY1 give 0 to 2, so resIdS1 and
     * resIdW1 share the value 0.
     */
    public static final int resIdS1 = 0;
    public static final int resIdS2 = 14;
    public static final int resIdT = 3;
    public static final int resIdT0 = 5;
    public static final int resIdU = 4;
    public static final int resIdU0 = 6;
    public static final int resIdU2 = 0;
    public static final int resIdV = 5;
    public static final int resIdV0 = 7;
    public static final int resIdV2 = 1;
    public static final int resIdW = 6;
    public static final int resIdW0 = 8;
    public static final int resIdW1 = 0;
    public static final int resIdW2 = 2;
    public static final int resIdX = 7;
    public static final int resIdX0 = 9;
    public static final int resIdX1 = 1;
    public static final int resIdX2 = 3;
    public static final int resIdY = 8;
    public static final int resIdY0 = 10;
    public static final int resIdY1 = 2;
    public static final int resIdY2 = 4;
    public static final int resIdZ = 9;
    public static final int resIdZ0 = 11;
    public static final int resIdZ2 = 5;
    /**
     * The Lc suffix-0 run climbs by one, from resIdLcA0 = 10 to resIdLcX0 = 33, the largest
     * constant in the class. Index 33 is valid only for an array of at least 34 elements;
     * resIdArrP has exactly 34, so 33 would be its last slot, and a shorter array would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int resIdLcA0 = 10;
    public static final int resIdLcA1 = 12;
    /**
     * The Lc suffix-3 run goes 6, 7, 8, 9, then skips 10 at resIdLcE3 = 11, and continues to
     * resIdLcU3 = 27 before restarting at 0 with resIdLcW3.
     */
    public static final int resIdLcA3 = 6;
    public static final int resIdLcB0 = 11;
    public static final int resIdLcB3 = 7;
    public static final int resIdLcC0 = 12;
    /**
     * resIdLcC1 and resIdLcC2 are both 0 under different suffixes; each is the first slot of
     * whichever array it is paired with.
     */
    public static final int resIdLcC1 = 0;
    public static final int resIdLcC2 = 0;
    public static final int resIdLcC3 = 8;
    public static final int resIdLcD0 = 13;
    public static final int resIdLcD2 = 1;
    public static final int resIdLcD3 = 9;
    public static final int resIdLcE0 = 14;
    public static final int resIdLcE1 = 0;
    public static final int resIdLcE2 = 2;
    public static final int resIdLcE3 = 11;
    public static final int resIdLcF0 = 15;
    public static final int resIdLcF1 = 1;
    public static final int resIdLcF3 = 12;
    public static final int resIdLcG0 = 16;
    public static final int resIdLcG2 = 0;
    public static final int resIdLcG3 = 13;
    /**
     * Plain Lc constants form three short runs, each starting at 0: LcH to LcM (0 to 5), LcP to
     * LcQ (0 to 1), and LcY to LcZ (0 to 1).
     */
    public static final int resIdLcH = 0;
    public static final int resIdLcH0 = 17;
    public static final int resIdLcH2 = 1;
    public static final int resIdLcH3 = 14;
    public static final int resIdLcI = 1;
    public static final int resIdLcI0 = 18;
    public static final int resIdLcI2 = 2;
    public static final int resIdLcI3 = 15;
    public static final int resIdLcJ = 2;
    public static final int resIdLcJ0 = 19;
    public static final int resIdLcJ1 = 0;
    public static final int resIdLcJ2 = 3;
    public static final int resIdLcJ3 = 16;
    public static final int resIdLcK = 3;
    public static final int resIdLcK0 = 20;
    public static final int resIdLcK1 = 1;
    public static final int resIdLcK2 = 4;
    public static final int resIdLcK3 = 17;
    public static final int resIdLcL = 4;
    public static final int resIdLcL0 = 21;
    public static final int resIdLcL1 = 2;
    public static final int resIdLcL2 = 5;
    public static final int resIdLcL3 = 18;
    public static final int resIdLcM = 5;
    public static final int resIdLcM0 = 22;
    public static final int resIdLcM2 = 6;
    public static final int resIdLcM3 = 19;
    public static final int resIdLcN0 = 23;
    public static final int resIdLcN2 = 7;
    public static final int resIdLcN3 = 20;
    public static final int resIdLcO0 = 24;
    public static final int resIdLcO2 = 8;
    public static final int resIdLcO3 = 21;
    public static final int resIdLcP = 0;
    public static final int resIdLcP0 = 25;
    public static final int resIdLcP2 = 9;
    public static final int resIdLcP3 = 22;
    public static final int resIdLcQ = 1;
    public static final int resIdLcQ0 = 26;
    public static final int resIdLcQ1 = 0;
    public static final int resIdLcQ2 = 10;
    public static final int resIdLcQ3 = 23;
    public static final int resIdLcR0 = 27;
    public static final int resIdLcR1 = 1;
    public static final int resIdLcR2 = 11;
    public static final int resIdLcR3 = 24;
    public static final int resIdLcS0 = 28;
    public static final int resIdLcS1 = 2;
    public static final int resIdLcS2 = 12;
    public static final int resIdLcS3 = 25;
    public static final int resIdLcT0 = 29;
    public static final int resIdLcT1 = 3;
    public static final int resIdLcT2 = 13;
    public static final int resIdLcT3 = 26;
    public static final int resIdLcU0 = 30;
    public static final int resIdLcU1 = 4;
    public static final int resIdLcU2 = 14;
    public static final int resIdLcU3 = 27;
    public static final int resIdLcV0 = 31;
    public static final int resIdLcV1 = 5;
    public static final int resIdLcV2 = 15;
    public static final int resIdLcW0 = 32;
    public static final int resIdLcW1 = 6;
    public static final int resIdLcW2 = 16;
    /**
     * resIdLcW3 = 0 starts a new suffix-3 run; resIdLcX3 = 1 and resIdLcY3 = 2 follow it.
     */
    public static final int resIdLcW3 = 0;
    /**
     * Each constant has a literal value, so declaration order has no effect: resIdLcY1 = 8 is
     * declared before resIdLcX1 = 7 but still sorts after it.
     */
    public static final int resIdLcY1 = 8;
    public static final int resIdLcY2 = 18;
    public static final int resIdLcY3 = 2;
    public static final int resIdLcX0 = 33;
    public static final int resIdLcX1 = 7;
    public static final int resIdLcX2 = 17;
    public static final int resIdLcX3 = 1;
    public static final int resIdLcY = 0;
    public static final int resIdLcZ = 1;
    /**
     * resIdLcZ0 is 0 while resIdLcZ1 is 9 and resIdLcZ2 is 19, so one letter can name very
     * different slots depending on its suffix.
     */
    public static final int resIdLcZ0 = 0;
    public static final int resIdLcZ1 = 9;
    public static final int resIdLcZ2 = 19;
    /**
     * Has 29 elements, so valid indexes are 0 to 28. Inserting or removing an element shifts every
     * later position, and any constant that points past that spot would then read a different id.
     * For example, 2130968845 sits at position 12 here.
     */
    public static final int[] resIdArrLcA = {
        2130968637,
        2130968638,
        2130968639,
        2130968771,
        2130968772,
        2130968773,
        2130968774,
        2130968775,
        2130968776,
        2130968803,
        2130968819,
        2130968820,
        2130968845,
        2130968913,
        2130968918,
        2130968923,
        2130968924,
        2130968926,
        2130968938,
        2130968951,
        2130969060,
        2130969113,
        2130969154,
        2130969158,
        2130969159,
        2130969237,
        2130969240,
        2130969318,
        2130969328
    };
    /**
     * Has one element, so 0 is its only valid index; any other index throws
     * ArrayIndexOutOfBoundsException. The same value is the first element of resIdArrK0 and
     * resIdArrLcN1.
     */
    public static final int[] resIdArrLcB = {
        16842931
    };
    /**
     * Its single value also opens resIdArrO, so index 0 reads the same id from both arrays.
     */
    public static final int[] resIdArrLcC = {
        16843071
    };
    /**
     * Shares its first two values with resIdArrLcA, so indexes 0 and 1 agree between the two
     * arrays, but index 2 does not: 2130968731 here against 2130968639 there.
     */
    public static final int[] resIdArrLcD = {
        2130968637,
        2130968638,
        2130968731,
        2130968913,
        2130969240,
        2130969328
    };
    public static final int[] resIdArrLcE = {
        2130968852,
        2130968940
    };
    /**
     * Eight elements with one smaller value first. The ascending order puts any smaller value
     * ahead of the larger ones, which also holds in resIdArrLcG, resIdArrLcR and resIdArrLcS.
     */
    public static final int[] resIdArrLcF = {
        16842994,
        2130968675,
        2130968676,
        2130969048,
        2130969049,
        2130969110,
        2130969206,
        2130969210
    };
    /**
     * 2130968845 sits at position 3 here but at 12 in resIdArrLcA. A position worked out for one
     * array cannot be reused for another, even when both contain the same id.
     */
    public static final int[] resIdArrLcG = {
        16842964,
        16843919,
        16844096,
        2130968845,
        2130968853,
        2130969040
    };
    /**
     * Its four values are consecutive, so here element = 2130969226 + index, for example index 3
     * gives 2130969229. This holds only while no value is skipped or inserted.
     */
    public static final int[] resIdArrLcN = {
        2130969226,
        2130969227,
        2130969228,
        2130969229
    };
    public static final int[] resIdArrLcO = {
        2130969037,
        2130969038
    };
    public static final int[] resIdArrLcR = {
        16843033,
        2130969222,
        2130969316,
        2130969317
    };
    public static final int[] resIdArrLcS = {
        16843074,
        2130969313,
        2130969314,
        2130969315
    };
    /**
     * Seven elements, valid indexes 0 to 6. Its first value, 16842804, also opens resIdArrLcU,
     * resIdArrP and resIdArrLcV3.
     */
    public static final int[] resIdArrLcT = {
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };
    /**
     * Has 21 elements, indexes 0 to 20. Its last two values, 2130969280 and 2130969306, also end
     * resIdArrF2, but at positions 19 and 20 here against 14 and 15 there.
     */
    public static final int[] resIdArrLcU = {
        16842804,
        2130968631,
        2130968632,
        2130968633,
        2130968634,
        2130968635,
        2130968829,
        2130968830,
        2130968831,
        2130968832,
        2130968834,
        2130968835,
        2130968836,
        2130968837,
        2130968873,
        2130968895,
        2130968905,
        2130968960,
        2130969042,
        2130969280,
        2130969306
    };
    /**
     * The largest array, with 127 elements and indexes 0 to 126. Runs of consecutive values are
     * broken by gaps; for example, 2130968589 is absent here though resIdArrJ1 holds it. So a
     * position cannot be computed from a value, only found by counting from the start.
     */
    public static final int[] resIdArrLcV = {
        16842839,
        16842926,
        2130968576,
        2130968577,
        2130968578,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968590,
        2130968591,
        2130968592,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968607,
        2130968608,
        2130968611,
        2130968612,
        2130968613,
        2130968614,
        2130968615,
        2130968629,
        2130968653,
        2130968668,
        2130968669,
        2130968670,
        2130968671,
        2130968672,
        2130968678,
        2130968679,
        2130968697,
        2130968702,
        2130968737,
        2130968738,
        2130968739,
        2130968740,
        2130968741,
        2130968742,
        2130968743,
        2130968745,
        2130968746,
        2130968749,
        2130968785,
        2130968815,
        2130968816,
        2130968818,
        2130968821,
        2130968823,
        2130968839,
        2130968840,
        2130968842,
        2130968843,
        2130968844,
        2130968923,
        2130968937,
        2130969044,
        2130969045,
        2130969046,
        2130969047,
        2130969050,
        2130969051,
        2130969052,
        2130969053,
        2130969054,
        2130969055,
        2130969056,
        2130969057,
        2130969058,
        2130969133,
        2130969134,
        2130969135,
        2130969153,
        2130969155,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969187,
        2130969193,
        2130969194,
        2130969195,
        2130969219,
        2130969220,
        2130969248,
        2130969291,
        2130969292,
        2130969293,
        2130969294,
        2130969296,
        2130969297,
        2130969298,
        2130969299,
        2130969302,
        2130969303,
        2130969331,
        2130969332,
        2130969333,
        2130969334,
        2130969366,
        2130969375,
        2130969376,
        2130969377,
        2130969378,
        2130969379,
        2130969380,
        2130969381,
        2130969382,
        2130969383,
        2130969384
    };
    /**
     * Six elements. Its first value, 2130968640, also opens resIdArrN0 and resIdArrB3, and sits at
     * position 4 in resIdArrLcP1.
     */
    public static final int[] resIdArrLcW = {
        2130968640,
        2130968861,
        2130968862,
        2130968863,
        2130968864,
        2130968919
    };
    /**
     * Ten elements, indexes 0 to 9. Several values here also appear in resIdArrL1, at other
     * positions, because the two arrays hold different neighbours.
     */
    public static final int[] resIdArrLcX = {
        2130968845,
        2130968945,
        2130968947,
        2130968949,
        2130968950,
        2130968954,
        2130968955,
        2130968956,
        2130968959,
        2130969092
    };
    public static final int[] resIdArrI = {
        2130968647,
        2130968648,
        2130968650,
        2130968651
    };
    public static final int[] resIdArrN = {
        2130968617
    };
    /**
     * Thirteen elements, indexes 0 to 12. Positions 2 to 7 hold six consecutive values, 2130968689
     * to 2130968694.
     */
    public static final int[] resIdArrO = {
        16843071,
        16843072,
        2130968689,
        2130968690,
        2130968691,
        2130968692,
        2130968693,
        2130968694,
        2130968777,
        2130968778,
        2130968779,
        2130968780,
        2130968781
    };
    /**
     * Has 34 elements, indexes 0 to 33. This is the only array whose last index equals the largest
     * constant in the class, 33. Five smaller values come first, then the larger ones in ascending
     * order.
     */
    public static final int[] resIdArrP = {
        16842804,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968699,
        2130968700,
        2130968701,
        2130968703,
        2130968704,
        2130968705,
        2130968707,
        2130968708,
        2130968709,
        2130968710,
        2130968711,
        2130968712,
        2130968717,
        2130968718,
        2130968719,
        2130968724,
        2130968725,
        2130968726,
        2130968727,
        2130968728,
        2130968729,
        2130968730,
        2130968917,
        2130968927,
        2130968931,
        2130969173,
        2130969202,
        2130969304,
        2130969307
    };
    public static final int[] resIdArrLcY0 = {
        2130968698,
        2130968713,
        2130968714,
        2130968715,
        2130969211,
        2130969212
    };
    /**
     * Sixteen elements. 2130969318 sits at position 13 here, at 27 in resIdArrLcA, and at 21 in
     * resIdArrLcZ3.
     */
    public static final int[] resIdArrF0 = {
        2130968734,
        2130968735,
        2130968783,
        2130968854,
        2130968855,
        2130968856,
        2130968857,
        2130968858,
        2130968859,
        2130968860,
        2130969180,
        2130969182,
        2130969231,
        2130969318,
        2130969319,
        2130969330
    };
    public static final int[] resIdArrG0 = {
        2130968973,
        2130968974
    };
    public static final int[] resIdArrH0 = {
        16843173,
        16843551,
        2130968618
    };
    public static final int[] resIdArrI0 = {
        16843015,
        2130968673,
        2130968680,
        2130968681
    };
    public static final int[] resIdArrJ0 = {
        2130968958,
        2130969230
    };
    /**
     * Seven elements. It starts with 16842931, the single value of resIdArrLcB, so index 0 reads
     * the same id from both.
     */
    public static final int[] resIdArrK0 = {
        16842931,
        2130968969,
        2130968970,
        2130968972,
        2130969017,
        2130969027,
        2130969028
    };
    /**
     * Its two values are also the first two of resIdArrH1, so indexes 0 and 1 agree between the
     * two arrays.
     */
    public static final int[] resIdArrL0 = {
        2130968656,
        2130968657
    };
    public static final int[] resIdArrM0 = {
        2130968626,
        2130968627,
        2130968642,
        2130968736,
        2130968833,
        2130968909,
        2130969218,
        2130969309
    };
    /**
     * Thirteen elements, indexes 0 to 12. Values 2130969173 and 2130969202 sit at positions 10 and
     * 11 here but at 30 and 31 in resIdArrP.
     */
    public static final int[] resIdArrN0 = {
        2130968640,
        2130968641,
        2130968652,
        2130968845,
        2130968865,
        2130968866,
        2130968917,
        2130968925,
        2130969088,
        2130969157,
        2130969173,
        2130969202,
        2130969359
    };
    /**
     * One element, so only index 0 is valid.
     */
    public static final int[] resIdLcB1Arr = {
        2130968646
    };
    public static final int[] resIdArrLcD1 = {
        2130968952,
        2130969043
    };
    /**
     * Seven consecutive values, so element = 2130968896 + index for indexes 0 to 6.
     */
    public static final int[] resIdArrLcG1 = {
        2130968896,
        2130968897,
        2130968898,
        2130968899,
        2130968900,
        2130968901,
        2130968902
    };
    /**
     * Ten elements: five smaller values at positions 0 to 4, then five larger ones at 5 to 9.
     */
    public static final int[] resIdArrLcH1 = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130968894,
        2130968904,
        2130968905,
        2130968906,
        2130969350
    };
    public static final int[] resIdArrLcI1 = {
        16843017,
        16843264,
        2130968907
    };
    public static final int[] resIdArrLcM1 = {
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130968820,
        2130968822,
        2130969091,
        2130969200
    };
    public static final int[] resIdArrLcN1 = {
        16842931,
        16842996,
        16842997,
        16843137
    };
    public static final int[] resIdArrLcO1 = {
        16843436,
        16843437
    };
    /**
     * Sixteen elements. Its last two values, at positions 14 and 15, are the whole of resIdArrG1,
     * where they sit at 0 and 1.
     */
    public static final int[] resIdArrLcP1 = {
        16843191,
        16843192,
        16843193,
        16843194,
        2130968640,
        2130968641,
        2130968787,
        2130968926,
        2130968928,
        2130968929,
        2130968930,
        2130968932,
        2130968933,
        2130969173,
        2130969232,
        2130969233
    };
    /**
     * Two elements, indexes 0 and 1. Although its content matches the tail of resIdArrLcP1, each
     * array needs its own positions.
     */
    public static final int[] resIdArrG1 = {
        2130969232,
        2130969233
    };
    /**
     * Has 32 elements, indexes 0 to 31. Positions 18 to 27 hold ten consecutive values, 2130969281
     * to 2130969290.
     */
    public static final int[] resIdArrH1 = {
        2130968656,
        2130968657,
        2130968706,
        2130968716,
        2130968720,
        2130968737,
        2130968738,
        2130968745,
        2130968746,
        2130968748,
        2130968844,
        2130968874,
        2130969082,
        2130969083,
        2130969114,
        2130969181,
        2130969214,
        2130969272,
        2130969281,
        2130969282,
        2130969283,
        2130969284,
        2130969285,
        2130969286,
        2130969287,
        2130969288,
        2130969289,
        2130969290,
        2130969295,
        2130969300,
        2130969301,
        2130969305
    };
    /**
     * Six elements. Five of them also appear in resIdArrJ1, but 16843232 does not, and the shared
     * values sit at different positions there because of the entries in between.
     */
    public static final int[] resIdArrI1 = {
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };
    /**
     * Has 23 elements, indexes 0 to 22. Thirteen smaller values at positions 0 to 12 come before
     * ten larger ones.
     */
    public static final int[] resIdArrJ1 = {
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130968589,
        2130968609,
        2130968610,
        2130968619,
        2130968770,
        2130968932,
        2130968933,
        2130969118,
        2130969199,
        2130969335
    };
    public static final int[] resIdArrK1 = {
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130969156,
        2130969234
    };
    /**
     * Twelve elements. Three smaller values come first, so 2130968845 sits at position 3, matching
     * its position in resIdArrLcG.
     */
    public static final int[] resIdArrL1 = {
        16842964,
        16842973,
        16843039,
        2130968845,
        2130968912,
        2130968945,
        2130968946,
        2130968948,
        2130968950,
        2130968953,
        2130968956,
        2130969092
    };
    public static final int[] resIdArrM1 = {
        16843126,
        16843465,
        2130969127
    };
    public static final int[] resIdArrN1 = {
        2130969225
    };
    public static final int[] resIdArrO1 = {
        2130969129,
        2130969132
    };
    /**
     * Twelve elements, indexes 0 to 11. Positions 3 to 7 hold five consecutive values, 2130968867
     * to 2130968871.
     */
    public static final int[] resIdArrP1 = {
        16842948,
        16842987,
        16842993,
        2130968867,
        2130968868,
        2130968869,
        2130968870,
        2130968871,
        2130968968,
        2130969172,
        2130969217,
        2130969223
    };
    public static final int[] resIdArrQ1 = {
        2130968943
    };
    public static final int[] resIdArrR1 = {
        2130968649
    };
    /**
     * Has 17 elements, indexes 0 to 16. Four smaller values come first, then thirteen larger ones
     * in ascending order.
     */
    public static final int[] resIdArrT1 = {
        16842970,
        16843039,
        16843296,
        16843364,
        2130968724,
        2130968762,
        2130968810,
        2130968910,
        2130968934,
        2130968965,
        2130969160,
        2130969161,
        2130969184,
        2130969185,
        2130969235,
        2130969241,
        2130969368
    };
    public static final int[] resIdArrU1 = {
        2130969214,
        2130969215
    };
    public static final int[] resIdArrV1 = {
        16843039,
        2130968845,
        2130969085
    };
    public static final int[] resIdArrZ1 = {
        16842930,
        16843126,
        16843131,
        16843362,
        2130969154
    };
    /**
     * Has 14 elements, indexes 0 to 13. Three smaller values come first; positions 9 to 11 and 12
     * to 13 hold short consecutive runs.
     */
    public static final int[] resIdArrLcA2 = {
        16843044,
        16843045,
        16843074,
        2130969205,
        2130969221,
        2130969246,
        2130969247,
        2130969249,
        2130969310,
        2130969311,
        2130969312,
        2130969339,
        2130969340,
        2130969341
    };
    public static final int[] resIdArrLcB2 = {
        16842754,
        16842994,
        16843087
    };
    /**
     * Has 25 elements. Positions 0 to 21 are consecutive from 2130969250, so element = 2130969250
     * + index there. The run then skips 2130969272 and continues with 2130969273 at position 22,
     * so that formula stops holding from that point on.
     */
    public static final int[] resIdArrLcF2 = {
        2130969250,
        2130969251,
        2130969252,
        2130969253,
        2130969254,
        2130969255,
        2130969256,
        2130969257,
        2130969258,
        2130969259,
        2130969260,
        2130969261,
        2130969262,
        2130969263,
        2130969264,
        2130969265,
        2130969266,
        2130969267,
        2130969268,
        2130969269,
        2130969270,
        2130969271,
        2130969273,
        2130969274,
        2130969275
    };
    /**
     * Has 16 elements. Twelve smaller values at positions 0 to 11 come before four larger ones.
     */
    public static final int[] resIdArrF2 = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130968895,
        2130968905,
        2130969280,
        2130969306
    };
    /**
     * Has 28 elements, indexes 0 to 27. Positions 2 to 10 hold nine consecutive values, 2130968658
     * to 2130968666.
     */
    public static final int[] resIdArrT2 = {
        16842906,
        16843088,
        2130968658,
        2130968659,
        2130968660,
        2130968661,
        2130968662,
        2130968663,
        2130968664,
        2130968665,
        2130968666,
        2130968790,
        2130968791,
        2130968792,
        2130968793,
        2130968850,
        2130968851,
        2130968914,
        2130968915,
        2130968916,
        2130968920,
        2130968921,
        2130968922,
        2130969138,
        2130969139,
        2130969140,
        2130969141,
        2130969142
    };
    public static final int[] resIdArrLcV3 = {
        16842804,
        2130968848,
        2130968849
    };
    /**
     * Has 30 elements, indexes 0 to 29. Positions 5 to 10 hold the same six consecutive values
     * that fill positions 3 to 8 of resIdArrLcA.
     */
    public static final int[] resIdArrLcZ3 = {
        16842927,
        16843072,
        2130968674,
        2130968732,
        2130968733,
        2130968771,
        2130968772,
        2130968773,
        2130968774,
        2130968775,
        2130968776,
        2130969060,
        2130969061,
        2130969086,
        2130969092,
        2130969111,
        2130969112,
        2130969154,
        2130969237,
        2130969238,
        2130969239,
        2130969318,
        2130969320,
        2130969321,
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326,
        2130969327
    };
    /**
     * Five elements, two smaller values first. 16842970 also sits at position 0 in resIdArrT1 but
     * at 1 here.
     */
    public static final int[] resIdArrA3 = {
        16842752,
        16842970,
        2130969130,
        2130969131,
        2130969308
    };
    public static final int[] resIdArrB3 = {
        16842964,
        2130968640,
        2130968641
    };
    /**
     * Three elements, indexes 0 to 2. Like the other arrays, it is listed in strictly ascending
     * order.
     */
    public static final int[] resIdArrC3 = {
        16842960,
        16842994,
        16842995
    };
}
