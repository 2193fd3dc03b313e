import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one loaded map: four byte layers of tileCount by tileCount2 cells, the ground and object
 * tile tables, and a shared wrapping off-screen buffer that scrolling fills tile by tile.
 */
public final class TileMap
{
    private int tileCount;

    private int tileCount2;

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

    private static byte maxRepX;

    private static byte maxRepY;

    private static int mapGridWidth = 0;

    private static int mapGridHeight = 0;

    private static Image mapGridCanvas;

    private static Graphics mapGridGraphics;

    private static int nEntryTileXStart;

    private static int nEntryTileXEnd;

    private static int nEntryTileYStart;

    private static int nEntryTileYEnd;

    private static boolean bScrollX = true;

    private static boolean bScrollY = true;

    private static int nScrollFullMapWidth;

    private static int nScrollFullMapHeight;

    private static boolean bScrollFullMapLockScroll = false;

    private static byte MAP_GRID_LAYER_0 = 0;

    private static byte MAP_GRID_LAYER_1 = 1;

    public static Frame tileFrameTable[];

    // Bit set of the tile frames currently loaded in tileFrameTable
    public static long fTileFramesRefUsage[];

    public TileMap()
    {
    }

    public final void loadMap(int nMapID)
    {
        try
        {
            // The usage bit set is static and outlives each map, so frames shared by consecutive
            // maps stay loaded instead of being reread.
            if( fTileFramesRefUsage == null )
                fTileFramesRefUsage = new long[ GameState.NUM_TILE_FRAMES / 64 + 1 ];

            // Frames referenced by this map, frames to drop and frames to load
            long fTease[] = new long[ fTileFramesRefUsage.length ];
            long fFrameFlushList[] = new long[ fTileFramesRefUsage.length ];
            long fNeededTileFrames[] = new long[ fTileFramesRefUsage.length ];

            String strPath_Map = "Map/" + nMapID + ".m";
            InputStream is_map = GameState.openResource(strPath_Map);
            DataInputStream din_map = new DataInputStream( is_map );

            // Only the low byte of each dimension is kept, so a map is at most 255 tiles in either
            // direction.
            tileCount = din_map.readShort() & 0xff;

            tileCount2 = din_map.readShort() & 0xff;

            viewTileWidth = din_map.readByte();
            viewTileHeight = din_map.readByte();

            // Map size in pixels, e.g. 40 tiles of width 16 gives 640.
            mapPixelW = ( short ) ( tileCount * viewTileWidth );
            mapPixelH = ( short ) ( tileCount2 * viewTileHeight );

            mapWidth = ( short ) ( tileCount * viewTileWidth );
            mapHeight = ( short ) ( tileCount2 * viewTileHeight );

            byte uMipmapOffset = din_map.readByte();

            byte uAnimOffset = din_map.readByte();

            // All three layers are row-major with tileCount cells per row, so a cell index is cx +
            // cy * tileCount.
            groundLayer = new byte[ tileCount * tileCount2 ];
            din_map.readFully( groundLayer );

            objectLayer = new byte[ tileCount * tileCount2 ];
            din_map.readFully( objectLayer );

            collisionLayer = new byte[ tileCount * tileCount2 ];
            din_map.readFully( collisionLayer );

            // The extra layer is never read from the file; it starts zeroed with the same size as
            // the others.
            extraLayer = new byte[collisionLayer.length];

            din_map.close();
            is_map.close();

            String strPath_MI = "Map/mi.mi";
            InputStream is_mi = GameState.openResource(strPath_MI);
            DataInputStream din_mi = new DataInputStream( is_mi );

            // The index holds one more offset than its count byte, and the map's mipmap byte
            // selects which one is skipped to.
            int []  auOffsetAll = new int[ ( din_mi.readByte() & 0xff ) + 1 ];

            for( int i = 0; i < auOffsetAll.length; i++ )
                auOffsetAll[i] = din_mi.readInt();

            din_mi.skipBytes( auOffsetAll[uMipmapOffset] );
            groundFrameCount = din_mi.readByte();
            groundFrameIds = new short[groundFrameCount];
            groundFrameData = new short[groundFrameCount][];

            for (int i = 0; i < groundFrameCount; i++)
            {
                groundFrameIds[i] = din_mi.readShort();
                // Frame id n sets bit n % 64 of word n / 64, e.g. id 70 sets bit 6 of word 1.
                fTease[groundFrameIds[i] / 64] |= 1L << (groundFrameIds[i] % 64);
            }

            for( int i = 0; i < groundFrameCount; i++ )
            {
                short nCount = din_mi.readShort();
                groundFrameData[i] = new short[ nCount ];

                for( int j = 0; j < nCount; j++ )
                    groundFrameData[i][j] = din_mi.readShort();
            }

            // The stored count is in pairs, so the array holds two bytes per entry: a frame number
            // and a display number.
            this.groundTileParts = new byte[ ( din_mi.readByte() & 0xff ) << 1 ];
            din_mi.readFully( groundTileParts );

            // Two bytes per ground tile: an index into groundTileParts and a start value passed on
            // to Frame.draw.
            this.groundTiles = new byte[ ( din_mi.readByte() & 0xff ) << 1 ];
            din_mi.readFully( groundTiles );

            din_mi.close();
            is_mi.close();

            String str_bi_path = "Map/bi.bi";
            InputStream is_mi_10 = GameState.openResource( str_bi_path );
            DataInputStream din_mi_11 = new DataInputStream( is_mi_10 );

            int[] offsets = new int[ ( din_mi_11.readByte() & 0xff ) + 1 ];

            for( int i = 0; i < offsets.length; i++ )
                offsets[i] = din_mi_11.readInt();

            din_mi_11.skipBytes( offsets[ uAnimOffset ] );
            this.objectFrameCount = din_mi_11.readByte();

            this.objectFrameIds = new short[this.objectFrameCount];
            this.objectFrameData = new short[this.objectFrameCount][];

            for( int i = 0; i < this.objectFrameCount; i++ )
            {
                this.objectFrameIds[i] = din_mi_11.readShort();
                fTease[ this.objectFrameIds[i] / 64 ] |= 1L << ( this.objectFrameIds[i] % 64 );
            }

            for( int i = 0; i < this.objectFrameCount; i++ )
            {
                short nCount = din_mi_11.readShort();
                this.objectFrameData[i] = new short[ nCount ];

                for( int j = 0; j < nCount; j++ )
                    this.objectFrameData[i][j] = din_mi_11.readShort();
            }

            this.objectTileParts = new byte[ ( din_mi_11.readByte() & 0xff ) << 1 ];
            din_mi_11.readFully( this.objectTileParts );

            this.objectTiles = new byte[ ( din_mi_11.readByte() & 0xff ) << 1 ];
            din_mi_11.readFully( this.objectTiles );

            din_mi_11.close();
            DataInputStream din_tm_15 = null;

            is_mi_10.close();
            InputStream is_tm = null;

            // Drop frames no longer referenced and mark the new ones as loaded
            for( int i = 0; i < fTileFramesRefUsage.length; i++ )
            {
                // Bits that were loaded but are not needed now; they are released below.
                fFrameFlushList[i] = ( fTileFramesRefUsage[i] ^ fTease[i] ) & fTileFramesRefUsage[i];
                // Bits needed now but not yet loaded; only these files are read below.
                fNeededTileFrames[i] = ( fTileFramesRefUsage[i] ^ fTease[i] ) & fTease[i];

                // After this the usage set equals exactly the frames this map references.
                fTileFramesRefUsage[i] |= fNeededTileFrames[i];
                fTileFramesRefUsage[i] &= ~fFrameFlushList[i];
            }

            // Release runs before loading, so frames dropped by this map are freed before new ones
            // are allocated.
            for( int i = 0; i < GameState.NUM_TILE_FRAMES; i++ )
                if ((fFrameFlushList[i / 64] & (1L << (i % 64))) != 0L)
                    tileFrameTable[i].release();

            for (int i = 0; i < GameState.NUM_TILE_FRAMES; i++)
            {
                if ((fNeededTileFrames[i / 64] & (1L << (i % 64))) != 0L)
                {
                    String strPathTileFrame = "Map/" + i + ".mm";
                    is_tm = GameState.openResource(strPathTileFrame);
                    din_tm_15 = new DataInputStream( is_tm );
                    tileFrameTable[i] = Frame.read( din_tm_15 );
                    din_tm_15.close();
                    is_tm.close();
                }
            }

            if( din_tm_15 != null)
                din_tm_15.close();

            if( is_tm != null )
                is_tm.close();

            // Tiles needed to cover a 320 by 240 screen, rounded up, plus one for a partly shown
            // tile at each scroll offset.
            maxRepX = ( byte ) ( 320 / this.viewTileWidth );
            maxRepY = ( byte ) ( 240 / this.viewTileHeight );

            if( 320 % this.viewTileWidth != 0 )
                maxRepX++;

            if (240 % this.viewTileHeight != 0)
                maxRepY++;

            maxRepX++;
            maxRepY++;

            int compatibilityView = 320 % this.viewTileWidth;

            // Buffer size is the screen rounded up to whole tiles plus one spare tile, e.g. width
            // 16 gives 336 and width 24 gives 336 too.
            int nCompartWidth = (compatibilityView != 0)?(320 / this.viewTileWidth + 2) * this.viewTileWidth:320 + this.viewTileWidth;

            int nCompartHeight = (240 % this.viewTileHeight != 0)?(240 / this.viewTileHeight + 2) * this.viewTileHeight:240 + this.viewTileHeight * 2;

            // The buffer is rebuilt when either size changes.
            if (nCompartWidth != mapGridWidth || nCompartHeight != mapGridHeight)
            {
                mapGridWidth = nCompartWidth;
                mapGridHeight = nCompartHeight;
                mapGridCanvas = Image.createImage(mapGridWidth, mapGridHeight);
                mapCanvasCLR();
            }

            return;
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
    }

    public final int getTile(byte bRotationMipmapLevel, int cx, int cy)
    {
        int nTileIndex = (cx / this.viewTileWidth) + (cy / this.viewTileHeight) * this.tileCount;

        // Only negative indexes are clamped; an index past the end still throws.
        if (nTileIndex < 0)
            nTileIndex = 0;

        // Always reads the object layer; the layer argument is not used
        int nLayer = 1;

        switch(nLayer)
        {
            case 0:
            {
                return groundLayer[nTileIndex] & 0xff;
            }
            case 1:
            {
                // Object layer values are returned signed, so -1 marks an empty cell, while ground
                // values are masked to 0..255.
                return objectLayer[nTileIndex];
            }
            case 2:
            {
                return collisionLayer[nTileIndex];
            }
            case 3:
            {
                return extraLayer[nTileIndex];
            }
        }

        return -1;
    }

    /**
     * Converts pixel coordinates to a cell and writes nTileID to the layer picked by
     * bRotationMipmapLevel; the cell index is returned as a short.
     */
    public final short setTile(byte bRotationMipmapLevel, int cx, int cy, byte nTileID)
    {
        int nTileIndex = (cx / this.viewTileWidth) + (cy / this.viewTileHeight) * this.tileCount;

        if (nTileIndex < 0)
            nTileIndex = 0;

        setLayerTile(bRotationMipmapLevel, nTileID, nTileIndex);

        return (short) nTileIndex;
    }

    /**
     * Takes cell coordinates directly, with no clamping.
     */
    public final short setTileGrid(byte bRotationMipmapLevel, int cx, int cy, byte nTileID)
    {
        int tile = cx + cy * this.tileCount;
        setLayerTile(bRotationMipmapLevel, nTileID, tile);

        return (short) tile;
    }

    private void setLayerTile(byte bRotationMipmapLevel, byte nTileID, int nTileIndex)
    {
        // Levels 0 to 3 select the ground, object, collision and extra layers; any other value
        // writes nothing.
        switch( bRotationMipmapLevel) {

        case 0:
        {
            groundLayer[nTileIndex] = nTileID;
            break;
        }

        case 1:
        {
            objectLayer[nTileIndex] = nTileID;
            break;
        }

        case 2:
        {
            collisionLayer[nTileIndex] = nTileID;
            break;
        }

        case 3:
        {
            extraLayer[nTileIndex] = nTileID;
            break;
        }

        default:
            break;
        }
    }

    /**
     * Cells off either end of the map count as blocked, so actors cannot leave it; inside it only
     * collision value 1 blocks.
     */
    public final boolean isBlocked( int cx, int cy )
    {
        int nTileIndex = (cx / this.viewTileWidth) + (cy / this.viewTileHeight) * this.tileCount;

        if (cx < 0 || cx >= mapPixelW || nTileIndex < 0 || nTileIndex >= groundLayer.length)
            return true;

        byte bID = collisionLayer[nTileIndex];

        switch(bID)
        {
        case 1:
            return true;
        }

        return false;
    }

    /**
     * Drops map data only; loaded tile frames and the shared buffer stay for the next map.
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
     * Copies the visible 320 by 240 window out of the wrapping buffer, and in scaled mode draws
     * object tiles over it at unscaled positions.
     */
    public final void render(Graphics g, int x, int y)
    {
        int y_1 = 0;
        int y_0 = y;
        int startX;
        int wrapX;

        if (bScrollX)
        {
            // Scales the map position to the larger virtual scroll area, e.g. x=100 on a 640 wide
            // map with 464 gives 100*144/321 = 44.
            int nProjectedX = x * (nScrollFullMapWidth - 320) / (mapWidth + 1 - 320);
            y = y * (nScrollFullMapHeight - 240) / (mapHeight + 1 - 240);

            startX = nProjectedX % mapGridWidth;
            wrapX = (nProjectedX + 320) % mapGridWidth;
        }
        else
        {
            startX = x % mapGridWidth;
            wrapX = (x + 320) % mapGridWidth;
        }

        int startY;

        if (bScrollX)
        {
            // The vertical start stops at the bottom of the virtual area, and y_1 stays 0 there.
            if (y >= (nScrollFullMapHeight - 240))
            {
                startY = (nScrollFullMapHeight - 240);
            }
            else
            {
                startY = y;
                y_1 = (y + 240) % mapGridHeight;
            }
        }
        else
        {
            startY = y % mapGridHeight;
            y_1 = (y + 240) % mapGridHeight;
        }

        // Copy the visible part of the wrapping buffer, split where it wraps around
        if (bScrollY)
        {
            // When the end wraps past the buffer edge, the window is drawn as up to four pieces so
            // that each stays inside the buffer.
            if (wrapX > startX)
            {
                if (y_1 > startY)
                {
                    drawBuffer(g, startX, startY, 320, 240, 0, 0);
                }
                else
                {
                    drawBuffer(g, startX, startY, 320, 240 - y_1, 0, 0);
                    drawBuffer(g, startX, 0, 320, y_1, 0, 240 - y_1);
                }
            }
            else if (y_1 > startY)
            {
                drawBuffer(g, startX, startY, 320 - wrapX, 240, 0, 0);
                drawBuffer(g, 0, startY, wrapX, 240, 320 - wrapX, 0);
            }
            else
            {
                drawBuffer(g, startX, startY, 320 - wrapX, 240 - y_1, 0, 0);
                drawBuffer(g, startX, 0, 320 - wrapX, y_1, 0, 240 - y_1);
                drawBuffer(g, 0, startY, wrapX, 240 - y_1, 320 - wrapX, 0);
                drawBuffer(g, 0, 0, wrapX, y_1, 320 - wrapX, 240 - y_1);
            }
        }

        // In scaled mode the object layer is drawn directly over the buffer
        if (bScrollX && bScrollY)
        {
            short org_y = (short) (y_0 / this.viewTileHeight);
            short startTile = (short) (x / this.viewTileWidth);
            byte offsetY = (byte) (y_0 % this.viewTileHeight);
            byte offsetX = (byte) (x % this.viewTileWidth);

            int endTile = org_y + (((240 % this.viewTileHeight == 0)? 240 : (240 / this.viewTileHeight + 1) * this.viewTileHeight) / this.viewTileHeight);

            int endTile2 = startTile + (((320 % this.viewTileWidth == 0)? 320 : (320 / this.viewTileWidth + 1) * this.viewTileWidth) / this.viewTileWidth);

            for (int i = org_y; i <= endTile; i++)
            {
                if( i < 0)
                    continue;

                if (i >= this.tileCount2)
                    break;

                for (int j = startTile; j <= endTile2; j++)
                {
                    if (j < 0)
                        continue;

                    if (j >= this.tileCount)
                        break;

                    int nCurrentRenderX = (j - startTile) * this.viewTileWidth - offsetX;
                    int nCurrentRenderY = (i - org_y) * this.viewTileHeight - offsetY;
                    int nMapX_Tile = groundLayer[i * this.tileCount + j];

                    // -1 marks an empty cell; every other value is masked to 0..255.
                    if( nMapX_Tile != -1 )
                        nMapX_Tile &= 0xff;

                    // Not taken here, since this block only runs when bScrollX is set.
                    if (!bScrollX && nMapX_Tile >= 0)
                    {
                        int nAnimMapNr = groundTiles[nMapX_Tile << 1] & 0xff;
                        byte nAnimMapStart = groundTiles[(nMapX_Tile << 1) + 1];
                        int mipmapLevels_index = nAnimMapNr << 1;
                        byte bTileFrameNumber = groundTileParts[mipmapLevels_index++];
                        int displayNumberBase07 = groundTileParts[mipmapLevels_index] & 0xff;
                        tileFrameTable[bTileFrameNumber].draw(g, displayNumberBase07, nCurrentRenderX, nCurrentRenderY, 20, nAnimMapStart);
                    }

                    int nMapY_Tile = objectLayer[i * this.tileCount + j];

                    if( nMapY_Tile != -1 )
                        nMapY_Tile &= 0xff;

                    if( nMapY_Tile >= 0 )
                    {
                        byte bDisplayNumber = objectTiles[nMapY_Tile << 1];
                        int nAnimMapNr = bDisplayNumber & 0xff;
                        byte nAnimMapStart = objectTiles[(nMapY_Tile << 1) + 1];
                        int mipmapLevels_index = nAnimMapNr << 1;
                        byte bTileFrameNumber = objectTileParts[mipmapLevels_index++];
                        byte lastDisplayNumberBase07 = objectTileParts[mipmapLevels_index];
                        int displayNumberBase07 = lastDisplayNumberBase07 & 0xff;
                        tileFrameTable[bTileFrameNumber].draw(g, displayNumberBase07, nCurrentRenderX, nCurrentRenderY, 20, nAnimMapStart);
                    }
                }
            }
        }

        // These overlays are drawn last and cover the whole map view; red and white show every
        // other frame, so they flash.
        if( Actor.BG_increase_intensity )
        {
            g.setColor( 0 );
            g.setClip( 0, 0, 320, 240);
            g.fillRect( 0, 0, 320, 240);
        }

        if( Actor.BG_flash_red && GameState.frameCount % 2 == 0 )
        {
            g.setColor( 16711680 );
            g.setClip( 0, 0, 320, 240 );
            g.fillRect( 0, 0, 320, 240 );
        }

        if( Actor.BG_fullbright && GameState.frameCount % 2 == 0 )
        {
            g.setColor( 16777215 );
            g.setClip( 0, 0, 320, 240);
            g.fillRect( 0, 0, 320, 240 );
        }
    }

    public static boolean hasFlag(byte bFlag)
    {
        if((GameState.AP_RES_capSet & bFlag) != 0)
            return true;

        return false;
    }

    /**
     * Capability flags 2 or 4 switch on scaled scrolling with a fixed 464 by 320 virtual area.
     */
    public static void updateScaling()
    {
        if( !hasFlag( (byte) 2 ) && !hasFlag( (byte) 4 ) )
        {
            bScrollX = false;
        }
        else
        {
            bScrollX = true;
            nScrollFullMapWidth = 464;
            nScrollFullMapHeight = 320;
        }
    }

    /**
     * Must run after mapGridCanvas is created; it clears the buffer to black and caches its
     * Graphics.
     */
    public static void mapCanvasCLR()
    {
        mapGridGraphics = mapGridCanvas.getGraphics();
        mapGridGraphics.setColor(0);
        mapGridGraphics.fillRect( 0, 0, mapGridWidth, mapGridHeight );
    }

    /**
     * Resetting the sizes to zero makes the next loadMap create a new buffer.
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
     * Shifts the image so the buffer region at (clip_x, clip_y) lands at (offset_x, offset_y),
     * clipped to that size, then restores the full screen clip.
     */
    private static void drawBuffer(Graphics graphics_0, int clip_x, int clip_y, int clip_width, int clip_height, int offset_x, int offset_y)
    {
        graphics_0.setClip(offset_x, offset_y, clip_width, clip_height);
        graphics_0.drawImage(mapGridCanvas, offset_x - clip_x, offset_y - clip_y, 20);
        graphics_0.setClip(0, 0, 320, 240);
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
     * Keeps the buffer in step with the view; bInitView fills the whole visible area, and later
     * calls redraw only the columns and rows that entered.
     */
    public final void updateView(int x, int y, boolean bInitView)
    {
        if (bScrollX)
        {
            x = x * (nScrollFullMapWidth - 320) / (mapWidth + 1 - 320);
            y = y * (nScrollFullMapHeight - 240) / (mapHeight + 1 - 240);
        }

        int startX  = x / viewTileWidth;
        // Columns needed for 320 pixels, rounded up: width 24 gives 14 more.
        int endX = startX + (320 + viewTileWidth - 1) / viewTileWidth;

        int startY = y / viewTileHeight;
        int endY = startY + 240 / viewTileHeight + 1;

        if (bInitView)
        {
            redrawRegion(startX, startY, endX, endY);
            nEntryTileXStart = startX;
            nEntryTileYStart = startY;
            nEntryTileXEnd = endX;
            nEntryTileYEnd = endY;
        }

        // Redraw only the columns that scrolled into view
        if (nEntryTileXStart != startX || nEntryTileXEnd != endX)
        {
            int fromX;
            int toX;

            // Scrolling right redraws from just past the old end; scrolling left redraws up to
            // just before the old start.
            if (nEntryTileXStart < startX)
            {
                fromX = nEntryTileXEnd + 1;
                toX = endX;
            }
            else
            {
                fromX = startX;
                toX = nEntryTileXStart - 1;
            }

            redrawRegion(fromX, startY, toX, endY);
            nEntryTileXStart = startX;
            nEntryTileXEnd = endX;
        }

        // Redraw only the rows that scrolled into view
        if (nEntryTileYStart != startY || nEntryTileYEnd != endY)
        {
            int fromY;
            int toY;

            if (nEntryTileYStart < startY)
            {
                fromY = nEntryTileYEnd + 1;
                toY = endY;
            }
            else
            {
                fromY = startY;
                toY = nEntryTileYStart - 1;
            }

            redrawRegion(startX, fromY, endX, toY);
            nEntryTileYStart = startY;
            nEntryTileYEnd = endY;
        }
    }

    /**
     * Draws the cells in an inclusive tile range into the wrapping buffer; coordinates are clamped
     * to the map and buffer positions wrap modulo its size.
     */
    private void redrawRegion(int _startX, int _startY, int _endX, int _endY)
    {
        int tileValue = 0;

        if (_startX < 0)
            _startX = 0;

        if (_startY < 0)
            _startY = 0;

        if (_endX >= tileCount)
            _endX = tileCount - 1;

        if (_endY >= tileCount2)
            _endY = tileCount2 - 1;

        int startScreenY = ( _startY * viewTileHeight % mapGridHeight);

        for (int cy = _startY; cy <= _endY; )
        {
            int startScreenX = _startX * viewTileWidth % mapGridWidth;

            for (int cx = _startX; cx <= _endX; )
            {
                int tileIndex = tileCount * cy + cx;

                for (int layer = 0; layer < 3; layer++)
                {
                    if (layer == 0)
                    {
                        tileValue = groundLayer[tileIndex];

                        // Keeps -1 as the empty marker and masks every other negative value to
                        // 0..255.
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
                        if (layer == 0)
                        {
                            try
                            {
                                int nAnimMapNr = groundTiles[tileValue << 1] & 0xff;
                                byte nAnimMapStart = groundTiles[(tileValue << 1) + 1];

                                int mipmapLevels_index = nAnimMapNr << 1;

                                byte bTileFrameNumber = groundTileParts[mipmapLevels_index++];

                                int displayNumberBase07 = groundTileParts[mipmapLevels_index] & 0xff;

                                tileFrameTable[bTileFrameNumber].draw(mapGridGraphics, displayNumberBase07, startScreenX, startScreenY, 20, nAnimMapStart);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (layer == 1)
                        {
                            // In scaled mode object tiles are left out of the buffer because
                            // render draws them directly.
                            if (!bScrollX)
                            {
                                int nAnimMapNr = objectTiles[tileValue << 1] & 0xff;

                                byte nAnimMapStart = objectTiles[(tileValue << 1) + 1];

                                int mipmapLevels_index = nAnimMapNr << 1;

                                byte bTileFrameNumber = objectTileParts[mipmapLevels_index++];

                                int displayNumberBase07 = objectTileParts[mipmapLevels_index] & 0xff;

                                tileFrameTable[bTileFrameNumber].draw(mapGridGraphics, displayNumberBase07, startScreenX, startScreenY, 20, nAnimMapStart);
                            }
                        }
                    }
                }

                startScreenX += viewTileWidth;
                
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
