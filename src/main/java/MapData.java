/*
 * Loads map records, and the frame images they refer to, from one resource stream. loadAll reads a
 * header of map offsets, loads only the requested maps and skips the rest by byte length. It then
 * reads a frame offset table and loads into frameTable only the frames that the loaded maps mark
 * as used, as base images or as palette variants. Each map's load fills parallel tables for
 * images, modules, frames, animations, rectangles and attributes. getFrame resolves an image id
 * through activeImageIds into the static frames table.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class MapData {
    public short imageCount;
    protected short[] imageIds;
    private short[][] imageLinks;
    protected short[][] paletteIds;
    private short moduleCount;
    protected int[] modules;
    private short frameCount;
    /**
     * Two bytes per frame, so its length is twice frameCount.
     */
    protected byte[] frameRectIndices;
    protected byte[] frameModuleCounts;
    protected short[] frameModuleOffsets;
    private short frameModuleTotal;
    protected int[] frameModules;
    private short animationCount;
    private byte[] animationAttrIndices;
    protected byte[] animationFrameCounts;
    protected short[] animationOffsets;
    private short animationFrameTotal;
    /**
     * Two shorts per animation frame, so its length is twice animationFrameTotal.
     */
    protected short[] animationFrames;
    private short collisionRectCount;
    private short attackRectCount;
    /**
     * Four shorts per rectangle.
     */
    protected short[] collisionRects;
    protected short[] attackRects;
    private short attributeCount;
    /**
     * Five bytes per attribute record.
     */
    private byte[] attributes;
    /**
     * Image id actually looked up for each slot; it starts equal to imageIds.
     */
    protected short[] activeImageIds;
    protected short[] paletteSelection;
    public static Frame[] frames;

    /**
     * Drops the bulk tables but keeps the image, palette and offset tables, so getFrame still
     * works afterwards.
     */
    public final void freeData() {
        modules = null;
        frameRectIndices = null;
        frameModuleCounts = null;
        frameModules = null;
        animationAttrIndices = null;
        animationFrameCounts = null;
        animationFrames = null;
        collisionRects = null;
        attackRects = null;
        attributes = null;
    }

    /**
     * Reads in a fixed order: images, links, palette variants, modules, frames, animations,
     * rectangles and attributes. A short or corrupt stream throws partway through and leaves the
     * object partly filled.
     */
    private void load(DataInputStream stream) throws IOException {
        imageCount = stream.readShort();
        imageIds = new short[imageCount];
        activeImageIds = new short[imageCount];
        imageLinks = new short[imageCount][];
        paletteIds = new short[imageCount][];
        for (int i = 0; i < imageCount; i++) {
            imageIds[i] = stream.readShort();
            activeImageIds[i] = imageIds[i];
        }
        for (int i = 0; i < imageCount; i++) {
            short count = stream.readShort();
            imageLinks[i] = new short[count];
            for (int j = 0; j < count; j++)
                imageLinks[i][j] = stream.readShort();
        }
        for (int i = 0; i < imageCount; i++) {
            // The palette variant count is a single signed byte, unlike the other counts, which
            // are shorts.
            byte count = stream.readByte();
            paletteIds[i] = new short[count];
            for (int j = 0; j < count; j++)
                paletteIds[i][j] = stream.readShort();
        }
        moduleCount = stream.readShort();
        modules = new int[moduleCount];
        for (int i = 0; i < moduleCount; i++)
            modules[i] = stream.readInt();
        frameCount = stream.readShort();
        frameRectIndices = new byte[frameCount << 1];
        stream.readFully(frameRectIndices);
        frameModuleCounts = new byte[frameCount];
        stream.readFully(frameModuleCounts);
        frameModuleOffsets = new short[frameCount + 1];
        for (int i = 0; i < frameModuleOffsets.length; i++)
            frameModuleOffsets[i] = stream.readShort();
        frameModuleTotal = stream.readShort();
        frameModules = new int[frameModuleTotal];
        for (int i = 0; i < frameModuleTotal; i++)
            frameModules[i] = stream.readInt();
        animationCount = stream.readShort();
        animationAttrIndices = new byte[animationCount];
        stream.readFully(animationAttrIndices);
        animationFrameCounts = new byte[animationCount];
        stream.readFully(animationFrameCounts);
        animationOffsets = new short[animationCount + 1];
        for (int i = 0; i < animationOffsets.length; i++)
            animationOffsets[i] = stream.readShort();
        animationFrameTotal = stream.readShort();
        animationFrames = new short[animationFrameTotal << 1];
        for (int i = 0; i < animationFrames.length; i++)
            animationFrames[i] = stream.readShort();
        collisionRectCount = stream.readShort();
        attackRectCount = stream.readShort();
        collisionRects = new short[collisionRectCount << 2];
        attackRects = new short[attackRectCount << 2];
        for (int i = 0; i < collisionRects.length; i++)
            collisionRects[i] = stream.readShort();
        for (int i = 0; i < attackRects.length; i++)
            attackRects[i] = stream.readShort();
        attributeCount = stream.readShort();
        attributes = new byte[attributeCount * 5];
        stream.readFully(attributes);
        // A selection that is already present is kept; otherwise one zero entry is made per image.
        if (paletteSelection == null)
            paletteSelection = new short[imageCount];
        short[] copy = new short[imageCount];
        System.arraycopy(paletteSelection, 0, copy, 0, imageCount);
    }

    /**
     * Linear search for the slot holding imageId. An id not in imageIds leaves slot at imageCount,
     * and the lookup then throws ArrayIndexOutOfBoundsException.
     */
    protected final Frame getFrame(int imageId) {
        int slot;
        for (slot = 0; slot < imageCount && imageIds[slot] != imageId; slot++) {
        }
        return frames[activeImageIds[slot]];
    }

    // Sets one bit per frame image this map refers to.
    private void markUsedFrames(long[] used) {
        for (int i = 0; i < imageIds.length; i++) {
            // One bit per id in a long bitset, e.g. id 130 sets bit 2 of word 2.
            used[imageIds[i] / 64] |= 1L << imageIds[i] % 64;
            for (int j = 0; j < paletteIds[i].length; j++)
                used[paletteIds[i][j] / 64] |= 1L << paletteIds[i][j] % 64;
        }
    }

    public static MapData[] loadAll(String path, int[] mapIds,
                                    MapData[] maps, Frame[] frameTable) {
        DataInputStream stream =
            new DataInputStream(MapData.class.getResourceAsStream(path));
        try {
            // One bit per frameTable entry, with one extra word.
            long[] used = new long[(frameTable.length / 64) + 1];
            short mapCount = stream.readShort();
            short frameTotal = stream.readShort();
            // mapCount + 1 offsets, so a map's byte length is the difference between neighbouring
            // offsets.
            int[] mapOffsets = new int[mapCount + 1];
            for (int i = 0; i < mapOffsets.length; i++)
                mapOffsets[i] = stream.readInt();
            // Sorts the caller's array in place, so requested ids come up in stream order.
            sort(mapIds);
            int next = 0;
            for (int map = 0; map < maps.length; map++) {
                // With mapIds {3, 1} sorted to {1, 3}: map 0 is skipped, map 1 is loaded and next
                // is clamped to 1, map 2 is skipped, and map 3 is loaded. next never passes the
                // last index, so mapIds[next] stays in range.
                if (mapIds.length > 0 && map == mapIds[next]) {
                    maps[map] = new MapData();
                    maps[map].load(stream);
                    next++;
                    if (next >= mapIds.length - 1)
                        next = mapIds.length - 1;
                } else if (map < mapCount)
                    stream.skipBytes(mapOffsets[map + 1] - mapOffsets[map]);
            }
            // Reading here assumes the stream now sits past every map record.
            int[] frameOffsets = new int[frameTotal + 1];
            for (int i = 0; i < frameOffsets.length; i++)
                frameOffsets[i] = stream.readInt();
            for (int i = 0; i < mapIds.length; i++)
                maps[mapIds[i]].markUsedFrames(used);
            // Unmarked frames are skipped by byte length and keep whatever frameTable already
            // held. Slots past frameTotal are left untouched.
            for (int i = 0; i < frameTable.length; i++) {
                if (i < frameOffsets.length - 1) {
                    if ((used[i / 64] & 1L << i % 64) != 0L)
                        frameTable[i] = Frame.read(stream);
                    else
                        stream.skipBytes(frameOffsets[i + 1] - frameOffsets[i]);
                }
            }
            stream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return maps;
    }

    /**
     * Ascending bubble sort: each pass moves the smallest remaining value down to index i - 1.
     */
    private static void sort(int[] values) {
        for (int i = 1; i < values.length; i++) {
            for (int j = values.length - 1; j >= i; j--) {
                if (values[j] < values[j - 1]) {
                    int swap = values[j - 1];
                    values[j - 1] = values[j];
                    values[j] = swap;
                }
            }
        }
    }
}
