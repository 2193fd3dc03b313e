/*
 * Reads every static game table from the resource /bin/gameData.bin in one pass and keeps them in
 * static arrays for the rest of the run. load skips the header and calls one reader per section.
 * All readers share the stream position, so their call order must match the file's section order,
 * and readSpawnTable needs the layerCount that readTables sets first. Three helpers decode the
 * list formats used throughout: a counted list, a list with a spare zero slot, and a flat list of
 * pairs.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class GameData {
    private static int typeCount;
    private static int layerCount;
    private static int regionCount;
    private static String[] layerNames;
    private static String[] groupNames;
    private static String[] typeNames;
    private static String[] regionNames;
    /**
     * One row per region, holding the four shorts read straight after its name.
     */
    private static short[][] regionBounds;
    public static String[][] itemTexts;
    /**
     * Twelve shorts per item, in stream order; itemTexts holds the item's three strings at the
     * same row index.
     */
    public static short[][] itemStats;
    private static short[][] itemList;
    private static short[][] itemPairs;
    public static short[][] itemInfo;
    public static String[][] skillNames;
    public static short[][] skillStats;
    private static short[][] skillList;
    public static short[][] skillShorts;
    public static String[][] mapTexts;
    public static short[][] mapStats;
    public static short[][] mapValues;
    private static short[][] mapPairs;
    private static String[][] eventTexts;
    public static short[][] eventStats;
    public static short[][] eventPairs;
    private static String[][] spawnTexts;
    private static short[][] spawnStats;
    /**
     * Indexed [spawn][layer][0..3]; only the first rows up to the spawn's stored count are filled,
     * and the rest stay zero.
     */
    public static short[][][] spawnLayers;
    private static short[][] spawnParams;
    private static short[][] spawnPairs;
    private static short[][] spawnList;
    private static String[][] dialogTexts;
    public static short[][] dialogStats;
    public static short[][] dialogFirstList;
    public static short[][] dialogSecondList;
    public static short[][] dialogThirdList;
    private static String[][] suitTexts;
    private static short[][] suitStats;
    private static short[][] suitList;
    private static short[][] suitValues;
    // Rows of the cubic growth tables: one per stat, each {a, b, c, d} in hundredths of L^3, L^2, L, 1.
    private static final int GROWTH_ROWS = 12;
    public static String[][] equipTexts;
    public static short[][] equipStats;
    public static short[][] equipInfo;
    public static String[][] specialTexts;
    public static short[][] specialStats;
    public static short[][] specialInfo;
    public static short[][] chestEquips;
    public static short[][] chestItems;
    public static short[][] chestSpecials;
    /**
     * One 12-by-4 growth table per class, at the same index as classWeapons and skillSets.
     */
    public static short[][][] growthTables;
    public static short[][] classWeapons;
    public static short[][] skillSets;
    public static int[][] skillInts;
    /**
     * enemyGrowth and petGrowth use the same 12-by-4 layout as growthTables, each with its own
     * count.
     */
    public static short[][][] enemyGrowth;
    public static short[][][] petGrowth;
    public static short[][] equipDrops;
    public static short[][] itemDrops;

    /**
     * Fills all tables in file order. The equipment and special sections have no dedicated reader,
     * so their row counts are read here and the arrays are sized before readRecords fills them.
     */
    public static void load() {
        try {
            DataInputStream stream;
            // The first byte gives the number of header entries; the header itself holds count + 1
            // ints, so a count of 5 skips 24 bytes.
            byte count = (stream = new DataInputStream(GameData.class.getResourceAsStream("/bin/gameData.bin"))).readByte();
            // header table, read only to advance the stream
            int[] offsets = new int[count + 1];

            for(int i = 0; i < offsets.length; ++i) {
                offsets[i] = stream.readInt();
            }

            // Name lists come first because readSpawnTable sizes spawnLayers from the layerCount
            // read here.
            readTables(stream);
            readItemTable(stream);
            readSkillTable(stream);
            readMapTable(stream);
            readEventTable(stream);
            readSpawnTable(stream);
            readDialogTable(stream);
            readSuitTable(stream);
            // These two row counts are unsigned, 0 to 255, unlike the signed counts used by most
            // readers.
            int rows = stream.readUnsignedByte();
            readRecords(stream, equipTexts = new String[rows][], equipStats = new short[rows][], equipInfo = new short[rows][]);
            rows = stream.readUnsignedByte();
            readRecords(stream, specialTexts = new String[rows][], specialStats = new short[rows][], specialInfo = new short[rows][]);
            readChestTable(stream);
            readClassTable(stream);
            readSkillInts(stream);
            enemyGrowth = readGrowthTables(stream);
            petGrowth = readGrowthTables(stream);
            readDropTable(stream);
            stream.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    // VALUES: s8 n, then n shorts, in a short[n + 1] whose spare last slot is never read and stays 0.
    private static short[] readShortArray(DataInputStream stream) throws IOException {
        // A stored n of 3 gives a length of 4 with three shorts read. A stored -1 gives an empty
        // array and reads nothing.
        int length = stream.readByte() + 1;
        short[] result = new short[length];

        for(int i = 0; i < length - 1; ++i) {
            result[i] = stream.readShort();
        }

        return result;
    }

    /**
     * PAIRS format: an s8 pair count, then twice that many shorts stored flat, with pair k at [2k]
     * and [2k + 1]. A count of 3 reads 6 shorts.
     */
    private static short[] readShortPairs(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        short[] result = new short[count << 1];

        for(int i = 0; i < result.length; ++i) {
            result[i] = stream.readShort();
        }

        return result;
    }

    /**
     * LIST format: an s8 n, then exactly n shorts, in an array of exactly n with no spare slot.
     */
    private static short[] readCountedShorts(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        short[] result = new short[count];

        for(int i = 0; i < count; ++i) {
            result[i] = stream.readShort();
        }

        return result;
    }

    /**
     * Reads four name lists in order: layers, groups, types, then regions, where each region name
     * is followed by four bound shorts. layerCount and regionCount stay available to later
     * readers.
     */
    private static void readTables(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        layerCount = stream.readByte();
        layerNames = new String[layerCount];

        int i;
        for(i = 0; i < layerCount; ++i) {
            layerNames[i] = stream.readUTF();
        }

        count = stream.readByte();
        groupNames = new String[count];

        for(i = 0; i < groupNames.length; ++i) {
            groupNames[i] = stream.readUTF();
        }

        typeCount = stream.readByte();
        typeNames = new String[typeCount];

        for(i = 0; i < typeCount; ++i) {
            typeNames[i] = stream.readUTF();
        }

        regionCount = stream.readByte();
        regionNames = new String[regionCount];
        regionBounds = new short[regionCount][4];

        for(i = 0; i < regionCount; ++i) {
            regionNames[i] = stream.readUTF();
            regionBounds[i][0] = stream.readShort();
            regionBounds[i][1] = stream.readShort();
            regionBounds[i][2] = stream.readShort();
            regionBounds[i][3] = stream.readShort();
        }

    }

    /**
     * Each item record is three UTF strings, twelve stat shorts, a LIST, a VALUES list, then a
     * PAIRS list. The order on disk is list, info, pairs, which the three calls below must keep.
     */
    private static void readItemTable(DataInputStream stream) throws IOException {
        int count;
        // The count is widened to unsigned, so a stored byte of -56 becomes 200 items.
        if((count = stream.readByte()) < 0) {
            count += 256;
        }

        itemTexts = new String[count][3];
        itemStats = new short[count][12];
        itemList = new short[count][];
        itemPairs = new short[count][];
        itemInfo = new short[count][];

        for(int i = 0; i < count; ++i) {
            itemTexts[i][0] = stream.readUTF();
            itemTexts[i][1] = stream.readUTF();
            itemTexts[i][2] = stream.readUTF();
            itemStats[i][0] = stream.readShort();
            itemStats[i][1] = stream.readShort();
            itemStats[i][2] = stream.readShort();
            itemStats[i][3] = stream.readShort();
            itemStats[i][4] = stream.readShort();
            itemStats[i][5] = stream.readShort();
            itemStats[i][6] = stream.readShort();
            itemStats[i][7] = stream.readShort();
            itemStats[i][8] = stream.readShort();
            itemStats[i][9] = stream.readShort();
            itemStats[i][10] = stream.readShort();
            itemStats[i][11] = stream.readShort();
            itemList[i] = readCountedShorts(stream);
            itemInfo[i] = readShortArray(stream);
            itemPairs[i] = readShortPairs(stream);
        }

    }

    /**
     * Each skill record is three UTF strings, nine stat shorts, a LIST, then a VALUES list.
     */
    private static void readSkillTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        skillNames = new String[count][3];
        skillStats = new short[count][9];
        skillList = new short[count][];
        skillShorts = new short[count][];

        for(int i = 0; i < count; ++i) {
            skillNames[i][0] = stream.readUTF();
            skillNames[i][1] = stream.readUTF();
            skillNames[i][2] = stream.readUTF();
            skillStats[i][0] = stream.readShort();
            skillStats[i][1] = stream.readShort();
            skillStats[i][2] = stream.readShort();
            skillStats[i][3] = stream.readShort();
            skillStats[i][4] = stream.readShort();
            skillStats[i][5] = stream.readShort();
            skillStats[i][6] = stream.readShort();
            skillStats[i][7] = stream.readShort();
            skillStats[i][8] = stream.readShort();
            skillList[i] = readCountedShorts(stream);
            skillShorts[i] = readShortArray(stream);
        }

    }

    /**
     * Each map record is three UTF strings, eight stat shorts, a VALUES list, then a PAIRS list.
     */
    private static void readMapTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        mapTexts = new String[count][3];
        mapStats = new short[count][8];
        mapValues = new short[count][];
        mapPairs = new short[count][];

        for(int i = 0; i < count; ++i) {
            mapTexts[i][0] = stream.readUTF();
            mapTexts[i][1] = stream.readUTF();
            mapTexts[i][2] = stream.readUTF();
            mapStats[i][0] = stream.readShort();
            mapStats[i][1] = stream.readShort();
            mapStats[i][2] = stream.readShort();
            mapStats[i][3] = stream.readShort();
            mapStats[i][4] = stream.readShort();
            mapStats[i][5] = stream.readShort();
            mapStats[i][6] = stream.readShort();
            mapStats[i][7] = stream.readShort();
            mapValues[i] = readShortArray(stream);
            mapPairs[i] = readShortPairs(stream);
        }

    }

    /**
     * Each event record is one UTF string, an s16-counted short list, then an s16 pair count with
     * twice that many shorts. The second text slot of every row is never read and stays null.
     */
    private static void readEventTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        eventTexts = new String[count][2];
        eventStats = new short[count][8];
        eventPairs = new short[count][];

        for(int i = 0; i < count; ++i) {
            eventTexts[i][0] = stream.readUTF();
            short length = stream.readShort();
            // The row of eight preallocated above is replaced by one of exactly the stored length.
            eventStats[i] = new short[length];

            int j;
            for(j = 0; j < length; ++j) {
                eventStats[i][j] = stream.readShort();
            }

            length = stream.readShort();
            eventPairs[i] = new short[length << 1];

            for(j = 0; j < eventPairs[i].length; ++j) {
                eventPairs[i][j] = stream.readShort();
            }
        }

    }

    /**
     * Each spawn record is two UTF strings, fifteen stat shorts, an s16 layer count with four
     * shorts per layer, five parameter shorts, an s16 pair count with its pairs, then a LIST.
     */
    private static void readSpawnTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        spawnTexts = new String[count][2];
        spawnStats = new short[count][15];
        spawnLayers = new short[count][layerCount][4];
        spawnParams = new short[count][5];
        spawnPairs = new short[count][];
        spawnList = new short[count][];

        for(int i = 0; i < count; ++i) {
            spawnTexts[i][0] = stream.readUTF();
            spawnTexts[i][1] = stream.readUTF();
            spawnStats[i][0] = stream.readShort();
            spawnStats[i][1] = stream.readShort();
            spawnStats[i][2] = stream.readShort();
            spawnStats[i][3] = stream.readShort();
            spawnStats[i][4] = stream.readShort();
            spawnStats[i][5] = stream.readShort();
            spawnStats[i][6] = stream.readShort();
            spawnStats[i][7] = stream.readShort();
            spawnStats[i][8] = stream.readShort();
            spawnStats[i][9] = stream.readShort();
            spawnStats[i][10] = stream.readShort();
            spawnStats[i][11] = stream.readShort();
            spawnStats[i][12] = stream.readShort();
            spawnStats[i][13] = stream.readShort();
            spawnStats[i][14] = stream.readShort();
            // Layer rows are preallocated from layerCount, so the stored count must not exceed it;
            // unused layer rows keep zeros.
            short length = stream.readShort();

            int j;
            for(j = 0; j < length; ++j) {
                spawnLayers[i][j][0] = stream.readShort();
                spawnLayers[i][j][1] = stream.readShort();
                spawnLayers[i][j][2] = stream.readShort();
                spawnLayers[i][j][3] = stream.readShort();
            }

            spawnParams[i][0] = stream.readShort();
            spawnParams[i][1] = stream.readShort();
            spawnParams[i][2] = stream.readShort();
            spawnParams[i][3] = stream.readShort();
            spawnParams[i][4] = stream.readShort();
            length = stream.readShort();
            spawnPairs[i] = new short[length << 1];

            for(j = 0; j < spawnPairs[i].length; ++j) {
                spawnPairs[i][j] = stream.readShort();
            }

            spawnList[i] = readCountedShorts(stream);
        }

    }

    /**
     * Each dialog record is two UTF strings, two stat shorts, then three short lists, each
     * prefixed by its own s16 length.
     */
    private static void readDialogTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        dialogTexts = new String[count][2];
        dialogStats = new short[count][2];
        dialogFirstList = new short[count][];
        dialogSecondList = new short[count][];
        dialogThirdList = new short[count][];

        for(int i = 0; i < count; ++i) {
            dialogTexts[i][0] = stream.readUTF();
            dialogTexts[i][1] = stream.readUTF();
            dialogStats[i][0] = stream.readShort();
            dialogStats[i][1] = stream.readShort();
            short length = stream.readShort();
            dialogFirstList[i] = new short[length];

            int j;
            for(j = 0; j < length; ++j) {
                dialogFirstList[i][j] = stream.readShort();
            }

            length = stream.readShort();
            dialogSecondList[i] = new short[length];

            for(j = 0; j < length; ++j) {
                dialogSecondList[i][j] = stream.readShort();
            }

            length = stream.readShort();
            dialogThirdList[i] = new short[length];

            for(j = 0; j < length; ++j) {
                dialogThirdList[i][j] = stream.readShort();
            }
        }

    }

    /**
     * Each suit record is two UTF strings, sixteen stat shorts, a LIST, then a VALUES list.
     */
    private static void readSuitTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        suitTexts = new String[count][2];
        suitStats = new short[count][16];
        suitList = new short[count][];
        suitValues = new short[count][];

        for(int i = 0; i < count; ++i) {
            suitTexts[i][0] = stream.readUTF();
            suitTexts[i][1] = stream.readUTF();
            suitStats[i][0] = stream.readShort();
            suitStats[i][1] = stream.readShort();
            suitStats[i][2] = stream.readShort();
            suitStats[i][3] = stream.readShort();
            suitStats[i][4] = stream.readShort();
            suitStats[i][5] = stream.readShort();
            suitStats[i][6] = stream.readShort();
            suitStats[i][7] = stream.readShort();
            suitStats[i][8] = stream.readShort();
            suitStats[i][9] = stream.readShort();
            suitStats[i][10] = stream.readShort();
            suitStats[i][11] = stream.readShort();
            suitStats[i][12] = stream.readShort();
            suitStats[i][13] = stream.readShort();
            suitStats[i][14] = stream.readShort();
            suitStats[i][15] = stream.readShort();
            suitList[i] = readCountedShorts(stream);
            suitValues[i] = readShortArray(stream);
        }

    }

    // count records of {3 x UTF texts; 12 x s16 stats; VALUES info}, count given by the array lengths.
    private static void readRecords(DataInputStream stream, String[][] texts, short[][] stats, short[][] info) throws IOException {
        for(int i = 0; i < texts.length; ++i) {
            // Array initialisers evaluate left to right, so the three strings land in the row in
            // stream order. The rows are stored into the caller's arrays, which load has already
            // assigned to the public fields.
            texts[i] = new String[]{stream.readUTF(), stream.readUTF(), stream.readUTF()};
            stats[i] = new short[12];

            for(int j = 0; j < 12; ++j) {
                stats[i][j] = stream.readShort();
            }

            info[i] = readShortArray(stream);
        }

    }

    // s8 count; count x {LIST equipment ids; LIST item ids; LIST special ids}
    private static void readChestTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        chestEquips = new short[count][];
        chestItems = new short[count][];
        chestSpecials = new short[count][];

        for(int i = 0; i < count; ++i) {
            chestEquips[i] = readCountedShorts(stream);
            chestItems[i] = readCountedShorts(stream);
            chestSpecials[i] = readCountedShorts(stream);
        }

    }

    // s8 count; count x {growth table; LIST usable equipment ids; LIST skill set (skill id, value) pairs}
    private static void readClassTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        growthTables = new short[count][][];
        classWeapons = new short[count][];
        skillSets = new short[count][];

        for(int i = 0; i < count; ++i) {
            // A growth table has no count prefix; it is always 12 rows of 4 shorts, 96 bytes in
            // all.
            growthTables[i] = readGrowthTable(stream);
            classWeapons[i] = readCountedShorts(stream);
            skillSets[i] = readCountedShorts(stream);
        }

    }

    // s8 count; count x {s8 n; n x s32}
    private static void readSkillInts(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        skillInts = new int[count][];

        for(int i = 0; i < count; ++i) {
            // The row length is a signed byte, and each value is a full 4-byte int rather than a
            // short.
            skillInts[i] = new int[stream.readByte()];

            for(int j = 0; j < skillInts[i].length; ++j) {
                skillInts[i][j] = stream.readInt();
            }
        }

    }

    // GROWTH_ROWS x 4 x s16
    private static short[][] readGrowthTable(DataInputStream stream) throws IOException {
        short[][] table = new short[GROWTH_ROWS][4];

        for(int i = 0; i < GROWTH_ROWS; ++i) {
            for(int j = 0; j < 4; ++j) {
                table[i][j] = stream.readShort();
            }
        }

        return table;
    }

    // s8 count; count x growth table
    private static short[][][] readGrowthTables(DataInputStream stream) throws IOException {
        // The signed count byte sizes the outer array directly, and each entry is a fixed 12-by-4
        // table.
        short[][][] tables = new short[stream.readByte()][][];

        for(int i = 0; i < tables.length; ++i) {
            tables[i] = readGrowthTable(stream);
        }

        return tables;
    }

    // s8 count; count x {LIST equipment ids; LIST item ids}
    private static void readDropTable(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        equipDrops = new short[count][];
        itemDrops = new short[count][];

        for(int i = 0; i < count; ++i) {
            equipDrops[i] = readCountedShorts(stream);
            itemDrops[i] = readCountedShorts(stream);
        }

    }
}
