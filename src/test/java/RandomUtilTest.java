/*
 * Pins down the RandomUtil rules other code relies on: draw ranges, box and point tests, a
 * 256-step angle circle with y pointing down, text wrapping and a save-format round trip. Each
 * test calls the static methods directly and checks fixed results.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The rules of RandomUtil that hits, drops, movement and saving rest on.
 */
public class RandomUtilTest {

    @Test
    public void rollsStayInTheirRanges() {
        // Records which of 7, 8 and 9 appeared, so the final check proves that the upper bound is
        // reachable.
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 500; i++) {
            int n = RandomUtil.nextInt(9);
            assertTrue(n >= 0 && n <= 8);
            int b = RandomUtil.between(7, 9);
            assertTrue(b >= 7 && b <= 9);
            seen[b - 7] = true;
            assertFalse(RandomUtil.rollPercent(0));
            assertTrue(RandomUtil.rollPercent(100));
            assertFalse(RandomUtil.chance(0, 1000));
            assertTrue(RandomUtil.chance(100, 0));
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void boxesOverlapOnlyWhenTheyShareArea() {
        short[] a = {0, 0, 10, 10};
        assertTrue(RandomUtil.intersects(a, new short[] {5, 5, 15, 15}));
        // Boxes that only touch along x = 10 do not intersect, yet the corner (10, 10) counts as
        // inside.
        assertFalse(RandomUtil.intersects(a, new short[] {10, 0, 20, 10}));
        assertTrue(RandomUtil.pointInRect(10, 10, a));
        assertFalse(RandomUtil.pointInRect(11, 5, a));
        // The array changes in place: both x values gain 100, and both y values lose 5.
        RandomUtil.offsetRect(a, 100, -5);
        assertArrayEquals(new short[] {100, -5, 110, 5}, a);
    }

    @Test
    public void anglesFollowTheScreenAxes() {
        assertEquals(0, RandomUtil.angle(10, 0));
        // A full turn is 256 steps, so (0, 10) at 64 is a quarter turn, and 192 points up.
        assertEquals(64, RandomUtil.angle(0, 10));
        assertEquals(128, RandomUtil.angle(-10, 0));
        assertEquals(192, RandomUtil.angle(0, -10));
        assertEquals(32, RandomUtil.angle(10, 10));
        assertEquals(100, RandomUtil.scaledCos(100, 0));
        assertEquals(100, RandomUtil.scaledSin(100, 64));
        assertEquals(-100, RandomUtil.scaledCos(100, 128));
        // The root rounds down: 12 * 12 = 144 <= 150 < 169.
        assertEquals(12, RandomUtil.sqrt(150));
    }

    @Test
    public void textWrapsAtTheWidthAndAtBreaks() {
        assertArrayEquals(new String[] {"abcd", "ef"}, RandomUtil.wrapText("abcdef", 48));
        // '&' forces a break and is dropped.
        assertArrayEquals(new String[] {"ab", "cd"}, RandomUtil.wrapText("ab&cd", 300));
    }

    @Test
    public void shortArraysSurviveTheSaveFormat() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        RandomUtil.writeShorts(new short[] {3, -1, 700}, out);
        // A null array must read back as null, not as an empty array.
        RandomUtil.writeShorts(null, out);
        // 70000 does not fit in a short.
        RandomUtil.writeSkillCost(new int[] {1, 70000}, out);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertArrayEquals(new short[] {3, -1, 700}, RandomUtil.readShorts(in));
        assertNull(RandomUtil.readShorts(in));
        assertArrayEquals(new int[] {1, 70000}, RandomUtil.readSkillCost(in));
        // The expected values equal 72000000 / 3600000 and 1800000 / 60000.
        assertEquals("20", RandomUtil.formatTime((byte) 2, 72000000));
        assertEquals("30", RandomUtil.formatTime((byte) 1, 1800000));
    }
}
