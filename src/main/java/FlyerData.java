import java.io.DataInputStream;

/**
 * Static tables read in order from flyer.bin; each group holds a short count of lists, each list a
 * short count of fixed-length records.
 */
public final class FlyerData
{
    static short oort[][][];

    static short pallet[][][];

    static short mtc[][];

    static short trench[][][];

    public static void loadFlyers()
    {
        try
        {
            DataInputStream din = GameState.openResource("flyer.bin");

            short count = din.readShort();
            short[][][] oortData = new short[count][][];

            for (int i = 0; i < count; i++)
            {
                short entryCount = din.readShort();
                short[][] dataIndex = new short[entryCount][];

                for (int j = 0; j < entryCount; j++)
                {
                    short[] s = new short[4];
                    s[0] = din.readShort();
                    s[1] = din.readShort();
                    s[2] = din.readShort();
                    s[3] = din.readShort();
                    dataIndex[j] = s;
                }

                oortData[i] = dataIndex;
            }

            oort = oortData;

            count = din.readShort();
            short[][][] palletData = new short[count][][];

            for (int i = 0; i < count; i++)
            {
                short entryCount = din.readShort();
                short snIndex[][] = new short[entryCount][];

                for (int j = 0; j < entryCount; j++)
                {
                    short[] s = new short[14];
                    s[0] = din.readShort();
                    s[1] = din.readShort();
                    s[2] = din.readShort();
                    s[3] = din.readShort();
                    s[4] = din.readShort();

                    // A negative value in field 4 is moved into 0..359, e.g. -90 becomes 270.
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
                    snIndex[j] = s;
                }

                palletData[i] = snIndex;
            }

            pallet = palletData;

            // This block is read to advance the stream; its values are not kept
            count = din.readShort();
            short[][][] skipped = new short[count][][];

            for (int i = 0; i < count; i++)
            {
                short entryCount = din.readShort();
                short[][] idata = new short[entryCount][];

                for (int j = 0; j < entryCount; j++)
                {
                    short[] s = new short[5];
                    s[0] = din.readShort();
                    s[1] = din.readShort();
                    s[2] = din.readShort();
                    s[3] = din.readShort();
                    s[4] = din.readShort();
                    idata[j] = s;
                }

                skipped[i] = idata;
            }

            count = din.readShort();
            short[][] mtcData = new short[count][];

            for (int i = 0; i < count; i++)
            {
                // The stored length is doubled, and each entry is one signed byte widened to a
                // short.
                int len = din.readShort() << 1;

                short[] s = new short[len];

                for (int j = 0; j < len; j++)
                {
                    s[j] = ( short ) din.readByte();
                    // Assigned each pass, so a record of length 0 leaves its slot null.
                    mtcData[i] = s;
                }
            }

            mtc = mtcData;

            count = din.readShort();
            short[][][] trenchData = new short[count][][];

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

                trenchData[i] = entries;
            }

            trench = trenchData;
            din.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
