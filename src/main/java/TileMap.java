/*
 * Loads a map's layers and tile tables from resource files and keeps the tile frames it needs in
 * the shared tileFrameTable. The map is drawn through a static off-screen buffer that wraps in
 * both directions. loadMap runs first; updateView then fills the buffer, and render copies the
 * visible 320 by 240 window out of it, splitting the copy where the buffer wraps. With scaled
 * scrolling the camera is projected onto a 464 by 320 virtual area for the buffer, while object
 * tiles are drawn straight to the screen at the unscaled position. The buffer, its tile bounds and
 * the scaling switch are static and shared by all instances.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one loaded map: four byte layers of mapColumns by mapRows cells, the ground and object
 * tile tables, and a shared wrapping off-screen buffer that scrolling fills tile by tile.
 */
public final class TileMap
{
    private int mapColumns;

    private int mapRows;

    /**
     * Tile size in pixels from the map header; every pixel to cell conversion divides by these.
     */
    private byte viewTileWidth;

    private byte viewTileHeight;

    private short mapPixelW;

    private short mapPixelH;

    private byte groundLayer [];

    private byte objectLayer [];

    private byte collisionLayer [];

    private byte extraLayer [];

    private short groundFrameIds [];

    private short groundFrameData[][];

    private byte groundTileParts[];

    private byte groundTiles[];

    private byte groundFrameCount;

    private int mapWidth;

    private int mapHeight;

    private short objectFrameIds[];

    private short objectFrameData[][];

    private byte objectTileParts[];

    private byte objectTiles[];

    private byte objectFrameCount;

    /**
     * Tiles needed to cover the screen plus one. With 16 pixel tiles this is 21 across and 16
     * down.
     */
    private static byte maxRepX;

    private static byte maxRepY;

    /**
     * Pixel size of the wrapping buffer. A value of 0 means no buffer, which makes loadMap create
     * one.
     */
    private static int mapGridWidth = 0;

    private static int mapGridHeight = 0;

    private static Image mapGridCanvas;

    private static Graphics mapGridGraphics;

    /**
     * Inclusive tile column and row range last written into the buffer; updateView compares it
     * with the new view to find new columns and rows.
     */
    private static int bufferTileXStart;

    private static int bufferTileXEnd;

    private static int bufferTileYStart;

    private static int bufferTileYEnd;

    private static boolean scaledScroll = true;

    private static boolean bScrollY = true;

    /**
     * Virtual scroll area used when scaledScroll is set; only assigned by updateScaling.
     */
    private static int virtualWidth;

    private static int virtualHeight;

    private static boolean bScrollFullMapLockScroll = false;

    /**
     * Layer numbers redrawRegion compares against: 0 is ground and 1 is object.
     */
    private static byte MAP_GRID_LAYER_0 = 0;

    private static byte MAP_GRID_LAYER_1 = 1;

    /**
     * Indexed by tile frame id. loadMap fills and releases entries but does not allocate the
     * array, so it must exist beforehand.
     */
    public static Frame tileFrameTable[];

    // Bit set of the tile frames currently loaded in tileFrameTable
    public static long loadedTileFrames[];

    public TileMap()
    {
    }

    /**
     * Reads Map/<mapId>.m, then the ground table from Map/mi.mi and the object table from
     * Map/bi.bi. It then loads or releases tile frames so that exactly the frames this map
     * references are held, and recreates the buffer if the tile size changes its dimensions. Any
     * exception prints a stack trace and returns, keeping whatever had already been assigned.
     */
    public final void loadMap(int mapId)
    {
        try
        {
            // Allocated once with one bit per tile frame and kept across maps.
            if( loadedTileFrames == null )
                loadedTileFrames = new long[ GameState.NUM_TILE_FRAMES / 64 + 1 ];

            // Frames referenced by this map, frames to drop and frames to load
            long mapFrames[] = new long[ loadedTileFrames.length ];
            long framesToDrop[] = new long[ loadedTileFrames.length ];
            long framesToLoad[] = new long[ loadedTileFrames.length ];

            InputStream is_map = GameState.openResource("Map/" + mapId + ".m");
            DataInputStream din_map = new DataInputStream( is_map );

            // Only the low 8 bits of each dimension are kept, so a map has at most 255 columns and
            // 255 rows.
            mapColumns = din_map.readShort() & 0xff;

            mapRows = din_map.readShort() & 0xff;

            viewTileWidth = din_map.readByte();
            viewTileHeight = din_map.readByte();

            mapPixelW = ( short ) ( mapColumns * viewTileWidth );
            mapPixelH = ( short ) ( mapRows * viewTileHeight );

            mapWidth = ( short ) ( mapColumns * viewTileWidth );
            mapHeight = ( short ) ( mapRows * viewTileHeight );

            // Indexes into the offset tables of mi.mi and bi.bi, selecting this map's ground and
            // object tables.
            byte groundTableIndex = din_map.readByte();

            byte objectTableIndex = din_map.readByte();

            // All three layers are row-major with mapColumns cells per row, so a cell index is cx +
            // cy * mapColumns.
            groundLayer = new byte[ mapColumns * mapRows ];
            din_map.readFully( groundLayer );

            objectLayer = new byte[ mapColumns * mapRows ];
            din_map.readFully( objectLayer );

            collisionLayer = new byte[ mapColumns * mapRows ];
            din_map.readFully( collisionLayer );

            // The extra layer is not in the file and starts as all zeros.
            extraLayer = new byte[collisionLayer.length];

            din_map.close();
            is_map.close();

            InputStream is_mi = GameState.openResource("Map/mi.mi");
            DataInputStream din_mi = new DataInputStream( is_mi );

            // mi.mi starts with a count byte, then count + 1 int offsets. skipBytes measures the
            // chosen offset from the end of this table.
            int []  groundOffsets = new int[ ( din_mi.readByte() & 0xff ) + 1 ];

            for( int i = 0; i < groundOffsets.length; i++ )
                groundOffsets[i] = din_mi.readInt();

            din_mi.skipBytes( groundOffsets[groundTableIndex] );
            groundFrameCount = din_mi.readByte();
            groundFrameIds = new short[groundFrameCount];
            groundFrameData = new short[groundFrameCount][];

            for (int i = 0; i < groundFrameCount; i++)
            {
                groundFrameIds[i] = din_mi.readShort();
                // Marks the frame in this map's bit set. Example: id 70 sets bit 6 of word 1.
                mapFrames[groundFrameIds[i] / 64] |= 1L << (groundFrameIds[i] % 64);
            }

            // The frame data lists follow all the ids, each prefixed by its own short length.
            for( int i = 0; i < groundFrameCount; i++ )
            {
                short nCount = din_mi.readShort();
                groundFrameData[i] = new short[ nCount ];

                for( int j = 0; j < nCount; j++ )
                    groundFrameData[i][j] = din_mi.readShort();
            }

            // Two bytes per part: a frame number into tileFrameTable and a module within that
            // frame. Example: ground tile 3 reads part 5 and its transform from groundTiles[6] and
            // [7], then its frame and module from groundTileParts[10] and [11].
            this.groundTileParts = new byte[ ( din_mi.readByte() & 0xff ) << 1 ];
            din_mi.readFully( groundTileParts );

            // Two bytes per ground tile: an index into groundTileParts and a transform passed on
            // to Frame.draw.
            this.groundTiles = new byte[ ( din_mi.readByte() & 0xff ) << 1 ];
            din_mi.readFully( groundTiles );

            din_mi.close();
            is_mi.close();

            InputStream is_bi = GameState.openResource( "Map/bi.bi" );
            DataInputStream din_bi = new DataInputStream( is_bi );

            // Same layout as mi.mi: a count byte, count + 1 offsets, then the selected object
            // table.
            int[] offsets = new int[ ( din_bi.readByte() & 0xff ) + 1 ];

            for( int i = 0; i < offsets.length; i++ )
                offsets[i] = din_bi.readInt();

            din_bi.skipBytes( offsets[ objectTableIndex ] );
            this.objectFrameCount = din_bi.readByte();

            this.objectFrameIds = new short[this.objectFrameCount];
            this.objectFrameData = new short[this.objectFrameCount][];

            for( int i = 0; i < this.objectFrameCount; i++ )
            {
                this.objectFrameIds[i] = din_bi.readShort();
                mapFrames[ this.objectFrameIds[i] / 64 ] |= 1L << ( this.objectFrameIds[i] % 64 );
            }

            for( int i = 0; i < this.objectFrameCount; i++ )
            {
                short nCount = din_bi.readShort();
                this.objectFrameData[i] = new short[ nCount ];

                for( int j = 0; j < nCount; j++ )
                    this.objectFrameData[i][j] = din_bi.readShort();
            }

            this.objectTileParts = new byte[ ( din_bi.readByte() & 0xff ) << 1 ];
            din_bi.readFully( this.objectTileParts );

            this.objectTiles = new byte[ ( din_bi.readByte() & 0xff ) << 1 ];
            din_bi.readFully( this.objectTiles );

            din_bi.close();
            DataInputStream din_tm = null;

            is_bi.close();
            InputStream is_tm = null;

            // Drop frames no longer referenced and mark the new ones as loaded
            for( int i = 0; i < loadedTileFrames.length; i++ )
            {
                // loaded ^ map keeps the differing bits; masking with loaded gives frames to drop,
                // and masking with map gives frames to load. Example: loaded {1, 2} with map {2,
                // 3} drops 1 and loads 3, leaving {2, 3}, and frame 2 stays in memory untouched.
                framesToDrop[i] = ( loadedTileFrames[i] ^ mapFrames[i] ) & loadedTileFrames[i];
                framesToLoad[i] = ( loadedTileFrames[i] ^ mapFrames[i] ) & mapFrames[i];

                loadedTileFrames[i] |= framesToLoad[i];
                loadedTileFrames[i] &= ~framesToDrop[i];
            }

            // All releases happen before any new frame is read.
            for( int i = 0; i < GameState.NUM_TILE_FRAMES; i++ )
                if ((framesToDrop[i / 64] & (1L << (i % 64))) != 0L)
                    tileFrameTable[i].release();

            for (int i = 0; i < GameState.NUM_TILE_FRAMES; i++)
            {
                if ((framesToLoad[i / 64] & (1L << (i % 64))) != 0L)
                {
                    // Each new frame is read from its own Map/<id>.mm file.
                    is_tm = GameState.openResource("Map/" + i + ".mm");
                    din_tm = new DataInputStream( is_tm );
                    tileFrameTable[i] = Frame.read( din_tm );
                    din_tm.close();
                    is_tm.close();
                }
            }

            if( din_tm != null)
                din_tm.close();

            if( is_tm != null )
                is_tm.close();

            // Example with 16 by 16 tiles: 320 / 16 is 20 with no remainder, plus one gives 21;
            // 240 / 16 plus one gives 16. A remainder adds one more tile.
            maxRepX = ( byte ) ( 320 / this.viewTileWidth );
            maxRepY = ( byte ) ( 240 / this.viewTileHeight );

            if( 320 % this.viewTileWidth != 0 )
                maxRepX++;

            if (240 % this.viewTileHeight != 0)
                maxRepY++;

            maxRepX++;
            maxRepY++;


            // Example with 16 pixel tiles: the buffer is 320 + 16 = 336 wide and 240 + 32 = 272
            // high. With 24 pixel tiles, 320 % 24 is 8, so the width is (13 + 2) * 24 = 360.
            int bufferWidth = (320 % this.viewTileWidth != 0)?(320 / this.viewTileWidth + 2) * this.viewTileWidth:320 + this.viewTileWidth;

            int bufferHeight = (240 % this.viewTileHeight != 0)?(240 / this.viewTileHeight + 2) * this.viewTileHeight:240 + this.viewTileHeight * 2;

            // The buffer is rebuilt when either size changes.
            if (bufferWidth != mapGridWidth || bufferHeight != mapGridHeight)
            {
                // A new image is created and cleared to black. When the size is unchanged, the old
                // image and its pixels are kept.
                mapGridWidth = bufferWidth;
                mapGridHeight = bufferHeight;
                mapGridCanvas = Image.createImage(mapGridWidth, mapGridHeight);
                clearMapCanvas();
            }

            return;
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Converts pixel coordinates to a cell index. A negative index is raised to 0, and no upper
     * bound is checked.
     */
    public final int getTile(byte layer, int cx, int cy)
    {
        int tileIndex = (cx / this.viewTileWidth) + (cy / this.viewTileHeight) * this.mapColumns;

        if (tileIndex < 0)
            tileIndex = 0;

        // Always reads the object layer; the layer argument is not used
        int nLayer = 1;

        switch(nLayer)
        {
            case 0:
            {
                return groundLayer[tileIndex] & 0xff;
            }
            case 1:
            {
                // Returned without masking, so a stored 200 reads as -56.
                return objectLayer[tileIndex];
            }
            case 2:
            {
                return collisionLayer[tileIndex];
            }
            case 3:
            {
                return extraLayer[tileIndex];
            }
        }

        return -1;
    }

    /**
     * Converts pixel coordinates to a cell and writes tileId to the given layer; the cell index is returned as a short.
     */
    public final short setTile(byte layer, int cx, int cy, byte tileId)
    {
        int tileIndex = (cx / this.viewTileWidth) + (cy / this.viewTileHeight) * this.mapColumns;

        if (tileIndex < 0)
            tileIndex = 0;

        setLayerTile(layer, tileId, tileIndex);

        return (short) tileIndex;
    }

    /**
     * Takes cell coordinates rather than pixels. Example: column 3, row 2 on a 40 column map
     * writes index 83. The index is neither clamped nor checked.
     */
    public final short setTileGrid(byte layer, int cx, int cy, byte tileId)
    {
        int tile = cx + cy * this.mapColumns;
        setLayerTile(layer, tileId, tile);

        return (short) tile;
    }

    /**
     * Layers 0 to 3 select ground, object, collision or extra; any other value writes nothing.
     */
    private void setLayerTile(byte layer, byte tileId, int tileIndex)
    {
        switch( layer) {

        case 0:
        {
            groundLayer[tileIndex] = tileId;
            break;
        }

        case 1:
        {
            objectLayer[tileIndex] = tileId;
            break;
        }

        case 2:
        {
            collisionLayer[tileIndex] = tileId;
            break;
        }

        case 3:
        {
            extraLayer[tileIndex] = tileId;
            break;
        }

        default:
            break;
        }
    }

    /**
     * Cells left or right of the map, or outside the layer array, count as blocked; inside, only
     * collision value 1 blocks. The explicit cx < 0 test is needed because integer division rounds
     * toward zero, so cx -5 with 16 pixel tiles would give column 0.
     */
    public final boolean isBlocked( int cx, int cy )
    {
        int tileIndex = (cx / this.viewTileWidth) + (cy / this.viewTileHeight) * this.mapColumns;

        if (cx < 0 || cx >= mapPixelW || tileIndex < 0 || tileIndex >= groundLayer.length)
            return true;

        byte collision = collisionLayer[tileIndex];

        switch(collision)
        {
        case 1:
            return true;
        }

        return false;
    }

    /**
     * Drops only this map's layers and tables. The static buffer, tileFrameTable and
     * loadedTileFrames stay, so the next loadMap can keep the frames both maps share.
     */
    public final void unload()
    {
        groundLayer = null;
        objectLayer = null;
        collisionLayer = null;
        extraLayer = null;

        groundFrameIds = null;
        groundFrameData = null;
        groundTileParts = null;
        groundTiles = null;

        objectFrameIds = null;
        objectFrameData = null;
        objectTileParts = null;
        objectTiles = null;
    }

    /**
     * Projects the camera into buffer coordinates and copies the visible window in up to four
     * pieces. In scaled mode it then draws object tiles directly, and finally applies any
     * full-screen black, red or white fill.
     */
    public final void render(Graphics g, int x, int y)
    {
        int wrapY = 0;
        int unscaledY = y;
        int startX;
        int wrapX;

        if (scaledScroll)
        {
            // Maps camera x from 0..mapWidth - 320 onto 0..virtualWidth - 320. Example: with a 640
            // pixel map, x 320 gives 320 * 144 / 321 = 143.
            int nProjectedX = x * (virtualWidth - 320) / (mapWidth + 1 - 320);
            y = y * (virtualHeight - 240) / (mapHeight + 1 - 240);

            // wrapX is where the right screen edge falls in the buffer. In a 336 wide buffer,
            // startX 10 gives wrapX 330, but startX 100 gives 84, meaning the window wraps.
            startX = nProjectedX % mapGridWidth;
            wrapX = (nProjectedX + 320) % mapGridWidth;
        }
        else
        {
            startX = x % mapGridWidth;
            wrapX = (x + 320) % mapGridWidth;
        }

        int startY;

        if (scaledScroll)
        {
            // The vertical start stops at the bottom of the virtual area, and wrapY stays 0 there.
            if (y >= (virtualHeight - 240))
            {
                startY = (virtualHeight - 240);
            }
            else
            {
                startY = y;
                wrapY = (y + 240) % mapGridHeight;
            }
        }
        else
        {
            startY = y % mapGridHeight;
            wrapY = (y + 240) % mapGridHeight;
        }

        // Copy the visible part of the wrapping buffer, split where it wraps around
        if (bScrollY)
        {
            if (wrapX > startX)
            {
                if (wrapY > startY)
                {
                    drawBuffer(g, startX, startY, 320, 240, 0, 0);
                }
                else
                {
                    drawBuffer(g, startX, startY, 320, 240 - wrapY, 0, 0);
                    drawBuffer(g, startX, 0, 320, wrapY, 0, 240 - wrapY);
                }
            }
            else if (wrapY > startY)
            {
                // Example: startX 100 and wrapX 84 copy 236 columns from buffer x 100 to screen x
                // 0, then 84 columns from buffer x 0 to screen x 236.
                drawBuffer(g, startX, startY, 320 - wrapX, 240, 0, 0);
                drawBuffer(g, 0, startY, wrapX, 240, 320 - wrapX, 0);
            }
            else
            {
                // Both axes wrap, so the four corners of the buffer fill the four quarters of the
                // screen.
                drawBuffer(g, startX, startY, 320 - wrapX, 240 - wrapY, 0, 0);
                drawBuffer(g, startX, 0, 320 - wrapX, wrapY, 0, 240 - wrapY);
                drawBuffer(g, 0, startY, wrapX, 240 - wrapY, 320 - wrapX, 0);
                drawBuffer(g, 0, 0, wrapX, wrapY, 320 - wrapX, 240 - wrapY);
            }
        }

        // In scaled mode the object layer is drawn directly over the buffer
        if (scaledScroll && bScrollY)
        {
            // Uses the unscaled camera position, so object tiles move at map speed while the
            // buffered ground moves by the projected amount. Example with 16 pixel tiles:
            // unscaledY 37 gives row 2 and offset 5, so the first row is drawn at y -5.
            short startRow = (short) (unscaledY / this.viewTileHeight);
            short startColumn = (short) (x / this.viewTileWidth);
            byte offsetY = (byte) (unscaledY % this.viewTileHeight);
            byte offsetX = (byte) (x % this.viewTileWidth);

            // Covers the screen height in whole tiles, and the loop's <= adds one row for the
            // partial tile. With 16 pixel tiles, endRow = startRow + 15.
            int endRow = startRow + (((240 % this.viewTileHeight == 0)? 240 : (240 / this.viewTileHeight + 1) * this.viewTileHeight) / this.viewTileHeight);

            int endColumn = startColumn + (((320 % this.viewTileWidth == 0)? 320 : (320 / this.viewTileWidth + 1) * this.viewTileWidth) / this.viewTileWidth);

            for (int i = startRow; i <= endRow; i++)
            {
                if( i < 0)
                    continue;

                if (i >= this.mapRows)
                    break;

                for (int j = startColumn; j <= endColumn; j++)
                {
                    if (j < 0)
                        continue;

                    if (j >= this.mapColumns)
                        break;

                    int drawX = (j - startColumn) * this.viewTileWidth - offsetX;
                    int drawY = (i - startRow) * this.viewTileHeight - offsetY;
                    int groundTile = groundLayer[i * this.mapColumns + j];

                    if( groundTile != -1 )
                        groundTile &= 0xff;

                    // Not taken here, since this block only runs when scaledScroll is set.
                    if (!scaledScroll && groundTile >= 0)
                    {
                        int partIndex = groundTiles[groundTile << 1] & 0xff;
                        byte transform = groundTiles[(groundTile << 1) + 1];
                        int partOffset = partIndex << 1;
                        byte frameNumber = groundTileParts[partOffset++];
                        int module = groundTileParts[partOffset] & 0xff;
                        tileFrameTable[frameNumber].draw(g, module, drawX, drawY, 20, transform);
                    }

                    // -1 marks an empty cell and is skipped; other negative bytes are masked to
                    // 128..255.
                    int objectTile = objectLayer[i * this.mapColumns + j];

                    if( objectTile != -1 )
                        objectTile &= 0xff;

                    if( objectTile >= 0 )
                    {
                        int partIndex = objectTiles[objectTile << 1] & 0xff;
                        byte transform = objectTiles[(objectTile << 1) + 1];
                        int partOffset = partIndex << 1;
                        byte frameNumber = objectTileParts[partOffset++];
                        int module = objectTileParts[partOffset] & 0xff;
                        tileFrameTable[frameNumber].draw(g, module, drawX, drawY, 20, transform);
                    }
                }
            }
        }

        // The fills cover the finished map. Red and white only fill on even frame counts, so they
        // blink every other frame.
        if( Actor.blackView )
        {
            g.setColor( 0 );
            g.setClip( 0, 0, 320, 240);
            g.fillRect( 0, 0, 320, 240);
        }

        if( Actor.flashRed && GameState.frameCount % 2 == 0 )
        {
            g.setColor( 16711680 );
            g.setClip( 0, 0, 320, 240 );
            g.fillRect( 0, 0, 320, 240 );
        }

        if( Actor.flashWhite && GameState.frameCount % 2 == 0 )
        {
            g.setColor( 16777215 );
            g.setClip( 0, 0, 320, 240);
            g.fillRect( 0, 0, 320, 240 );
        }
    }

    /**
     * Tests bits of GameState.capabilityFlags; updateScaling uses bits 2 and 4.
     */
    public static boolean hasFlag(byte flag)
    {
        if((GameState.capabilityFlags & flag) != 0)
            return true;

        return false;
    }

    /**
     * Scaled scrolling is on when bit 2 or bit 4 is set, and the 464 by 320 virtual size is
     * assigned only in that case.
     */
    public static void updateScaling()
    {
        if( !hasFlag( (byte) 2 ) && !hasFlag( (byte) 4 ) )
        {
            scaledScroll = false;
        }
        else
        {
            scaledScroll = true;
            virtualWidth = 464;
            virtualHeight = 320;
        }
    }

    /**
     * Fetches the Graphics that redrawRegion draws through and fills the buffer black.
     * mapGridCanvas must already exist.
     */
    public static void clearMapCanvas()
    {
        mapGridGraphics = mapGridCanvas.getGraphics();
        mapGridGraphics.setColor(0);
        mapGridGraphics.fillRect( 0, 0, mapGridWidth, mapGridHeight );
    }

    /**
     * Setting both sizes to 0 makes the next loadMap's size comparison differ, so it creates a new
     * buffer.
     */
    public static void releaseBuffer()
    {
        mapGridWidth = 0;
        mapGridHeight = 0;
        mapGridGraphics = null;
        mapGridCanvas = null;

        if( GameState.screen != null )
        {
            mapGridCanvas = null;
            mapGridGraphics = null;
        }
    }

    /**
     * Copies the buffer rectangle at (clip_x, clip_y) to screen position (offset_x, offset_y) by
     * clipping to the destination and shifting the whole image. Anchor 20 is TOP | LEFT. The clip
     * is reset to the full screen afterwards.
     */
    private static void drawBuffer(Graphics g, int clip_x, int clip_y, int clip_width, int clip_height, int offset_x, int offset_y)
    {
        g.setClip(offset_x, offset_y, clip_width, clip_height);
        g.drawImage(mapGridCanvas, offset_x - clip_x, offset_y - clip_y, 20);
        g.setClip(0, 0, 320, 240);
    }

    public final int getPixelWidth()
    {
        return this.mapPixelW ;
    }

    public final int getPixelHeight()
    {
        return this.mapPixelH ;
    }

    public final int getTileWidth()
    {
        return viewTileWidth ;
    }

    public final int getTileHeight()
    {
        return viewTileHeight ;
    }

    /**
     * Keeps the buffer in step with the view; initView fills the whole visible area, and later
     * calls redraw only the columns and rows that entered.
     */
    public final void updateView(int x, int y, boolean initView)
    {
        if (scaledScroll)
        {
            x = x * (virtualWidth - 320) / (mapWidth + 1 - 320);
            y = y * (virtualHeight - 240) / (mapHeight + 1 - 240);
        }

        // Example with 16 pixel tiles: x 100 gives columns 6 to 26 and y 50 gives rows 3 to 19;
        // both ranges are inclusive.
        int startX  = x / viewTileWidth;
        int endX = startX + (320 + viewTileWidth - 1) / viewTileWidth;

        int startY = y / viewTileHeight;
        int endY = startY + 240 / viewTileHeight + 1;

        if (initView)
        {
            // After this full fill, the recorded bounds equal the new ones, so the incremental
            // passes below do nothing.
            redrawRegion(startX, startY, endX, endY);
            bufferTileXStart = startX;
            bufferTileYStart = startY;
            bufferTileXEnd = endX;
            bufferTileYEnd = endY;
        }

        // Redraw only the columns that scrolled into view
        if (bufferTileXStart != startX || bufferTileXEnd != endX)
        {
            int fromX;
            int toX;

            // Scrolling right turns 6..26 into 7..27 and redraws only column 27; scrolling left
            // turns 7..27 into 6..26 and redraws only column 6.
            if (bufferTileXStart < startX)
            {
                fromX = bufferTileXEnd + 1;
                toX = endX;
            }
            else
            {
                fromX = startX;
                toX = bufferTileXStart - 1;
            }

            // The column pass uses the new row range and the row pass the new column range, so a
            // diagonal move also covers the corner.
            redrawRegion(fromX, startY, toX, endY);
            bufferTileXStart = startX;
            bufferTileXEnd = endX;
        }

        // Redraw only the rows that scrolled into view
        if (bufferTileYStart != startY || bufferTileYEnd != endY)
        {
            int fromY;
            int toY;

            if (bufferTileYStart < startY)
            {
                fromY = bufferTileYEnd + 1;
                toY = endY;
            }
            else
            {
                fromY = startY;
                toY = bufferTileYStart - 1;
            }

            redrawRegion(startX, fromY, endX, toY);
            bufferTileYStart = startY;
            bufferTileYEnd = endY;
        }
    }

    /**
     * Draws the inclusive cell range, clamped to the map, at each cell's position modulo the
     * buffer size, so a cell always lands on the same buffer spot and overwrites what was there.
     * Ground tiles are drawn always; object tiles only when scaledScroll is off, because render
     * draws them directly otherwise.
     */
    private void redrawRegion(int _startX, int _startY, int _endX, int _endY)
    {
        int tileValue = 0;

        if (_startX < 0)
            _startX = 0;

        if (_startY < 0)
            _startY = 0;

        if (_endX >= mapColumns)
            _endX = mapColumns - 1;

        if (_endY >= mapRows)
            _endY = mapRows - 1;

        // Example: row 20 with 16 pixel tiles in a 272 high buffer starts at 320 % 272 = 48.
        int startScreenY = ( _startY * viewTileHeight % mapGridHeight);

        for (int cy = _startY; cy <= _endY; )
        {
            int startScreenX = _startX * viewTileWidth % mapGridWidth;

            for (int cx = _startX; cx <= _endX; )
            {
                int tileIndex = mapColumns * cy + cx;

                // Layer 2 matches neither branch, so nothing is drawn for it.
                for (int layer = 0; layer < 3; layer++)
                {
                    if (layer == MAP_GRID_LAYER_0)
                    {
                        tileValue = groundLayer[tileIndex];

                        // Only values below -1 are masked, so -1 stays the empty marker and -2
                        // becomes 254.
                        if (tileValue < -1)
                            tileValue &= 255;
                    }
                    else if (layer == MAP_GRID_LAYER_1)
                    {
                        tileValue = objectLayer[tileIndex];

                        if (tileValue < -1)
                            tileValue &= 255;
                    }

                    if (tileValue >= 0)
                    {
                        if (layer == MAP_GRID_LAYER_0)
                        {
                            // A failing ground tile prints a stack trace, and the remaining cells
                            // are still drawn.
                            try
                            {
                                int partIndex = groundTiles[tileValue << 1] & 0xff;
                                byte transform = groundTiles[(tileValue << 1) + 1];

                                int partOffset = partIndex << 1;

                                byte frameNumber = groundTileParts[partOffset++];

                                int module = groundTileParts[partOffset] & 0xff;

                                tileFrameTable[frameNumber].draw(mapGridGraphics, module, startScreenX, startScreenY, 20, transform);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (layer == MAP_GRID_LAYER_1)
                        {
                            if (!scaledScroll)
                            {
                                int partIndex = objectTiles[tileValue << 1] & 0xff;

                                byte transform = objectTiles[(tileValue << 1) + 1];

                                int partOffset = partIndex << 1;

                                byte frameNumber = objectTileParts[partOffset++];

                                int module = objectTileParts[partOffset] & 0xff;

                                tileFrameTable[frameNumber].draw(mapGridGraphics, module, startScreenX, startScreenY, 20, transform);
                            }
                        }
                    }
                }

                startScreenX += viewTileWidth;
                
                // Wraps the buffer x back to the left edge once it passes the buffer width.
                if (startScreenX >= mapGridWidth )
                    startScreenX -= mapGridWidth ;

                cx++;
            }

            startScreenY += viewTileHeight;
            
            if (startScreenY >= mapGridHeight )
                startScreenY -= mapGridHeight ;

            cy ++;
        }
    }
}
