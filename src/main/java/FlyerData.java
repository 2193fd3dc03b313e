/*
 * Reads flyer.bin into static tables, in this order: spawn lists of 4-short records, flights of
 * 14-short records, a block of 5-short records read only to advance the stream, paths of byte
 * pairs, and path links of 3-short records. Each block begins with a short count, and each group
 * except a path carries its own short entry count, so the blocks must be read in file order. Each
 * table is published as soon as its block is complete. An exception prints a stack trace and
 * leaves the later tables as they were.
 */
import java.io.DataInputStream;

public final class FlyerData
{
    static short spawnLists[][][];

    static short flights[][][];

    static short paths[][];

    static short pathLinks[][][];

    public static void loadFlyers()
    {
        try
        {
            DataInputStream din = GameState.openResource("flyer.bin");

            short count = din.readShort();
            short[][][] spawnListData = new short[count][][];

            for (int i = 0; i < count; i++)
            {
                short entryCount = din.readShort();
                short[][] entries = new short[entryCount][];

                for (int j = 0; j < entryCount; j++)
                {
                    short[] s = new short[4];
                    s[0] = din.readShort();
                    s[1] = din.readShort();
                    s[2] = din.readShort();
                    s[3] = din.readShort();
                    entries[j] = s;
                }

                spawnListData[i] = entries;
            }

            spawnLists = spawnListData;

            count = din.readShort();
            short[][][] flightData = new short[count][][];

            for (int i = 0; i < count; i++)
            {
                short entryCount = din.readShort();
                short entries[][] = new short[entryCount][];

                for (int j = 0; j < entryCount; j++)
                {
                    short[] s = new short[14];
                    s[0] = din.readShort();
                    s[1] = din.readShort();
                    s[2] = din.readShort();
                    s[3] = din.readShort();
                    s[4] = din.readShort();

                    // Negative values in field 4 are shifted up by 360, so -90 is stored as 270.
                    if( s[4] < 0 )
                        s[4] += 360;

                    s[5] = din.readShort();
                    s[6] = din.readShort();
                    s[7] = din.readShort();
                    s[8] = din.readShort();
                    s[9] = din.readShort();
                    s[10] = din.readShort();
                    s[11] = din.readShort();
                    s[12] = din.readShort();
                    s[13] = din.readShort();
                    entries[j] = s;
                }

                flightData[i] = entries;
            }

            flights = flightData;

            // This block is read to advance the stream; its values are not kept
            count = din.readShort();
            short[][][] skipped = new short[count][][];

            for (int i = 0; i < count; i++)
            {
                short entryCount = din.readShort();
                short[][] entries = new short[entryCount][];

                for (int j = 0; j < entryCount; j++)
                {
                    short[] s = new short[5];
                    s[0] = din.readShort();
                    s[1] = din.readShort();
                    s[2] = din.readShort();
                    s[3] = din.readShort();
                    s[4] = din.readShort();
                    entries[j] = s;
                }

                skipped[i] = entries;
            }

            count = din.readShort();
            short[][] pathData = new short[count][];

            for (int i = 0; i < count; i++)
            {
                // A path's short count gives byte pairs, so a count of 3 reads 6 signed bytes,
                // each widened to a short.
                int len = din.readShort() << 1;

                short[] s = new short[len];

                for (int j = 0; j < len; j++)
                {
                    s[j] = din.readByte();
                    // The array is stored inside the loop, so a path with count 0 leaves
                    // pathData[i] null.
                    pathData[i] = s;
                }
            }

            paths = pathData;

            count = din.readShort();
            short[][][] pathLinkData = new short[count][][];

            for (int i = 0; i < count; i++)
            {
                short entryCount = din.readShort();
                short[][] entries = new short[entryCount][];

                for (int j = 0; j < entryCount; j++)
                {
                    System.out.println("");
                    short[] s = new short[3];
                    s[0] = din.readShort();
                    s[1] = din.readShort();
                    s[2] = din.readShort();
                    entries[j] = s;
                }

                pathLinkData[i] = entries;
            }

            pathLinks = pathLinkData;
            // The stream is only closed on success; after an exception it stays open.
            din.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
