/*
 * Tests the tile class directly, without the emulator. Its bits array lists a tile's openings,
 * each rotation shifts them one place, and copyFrom copies one tile's contents into another.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class ShiftRegisterTest {

    @Test
    public void patternsGiveTheirOpeningsAndAnUnknownOneNone() {
        // Indexed by pattern with no rotation. Pattern 5 is unknown and has no openings.
        byte[][] bits = {{0, 1, 0, 1}, {1, 1, 0, 0}, {1, 1, 1, 0}, {1, 1, 1, 1}, {1, 0, 0, 0},
            {0, 0, 0, 0}};
        for (int pattern = 0; pattern < bits.length; pattern++) {
            assertArrayEquals(bits[pattern], new ShiftRegister(0, 0, pattern, 0, 0).bits);
        }
    }

    @Test
    public void rotationsShiftTheOpeningsAndCountModuloFour() {
        // The arguments are x, y, pattern, rotations and coins, in the same order reset takes
        // them.
        ShiftRegister s = new ShiftRegister(1, 2, 1, 5, 2);
        // Five rotations leave offset 1, so turns count modulo four.
        assertEquals(1, s.offset);
        // Pattern 1's {1,1,0,0} moved one place to the right gives {0,1,1,0}.
        assertArrayEquals(new byte[] {0, 1, 1, 0}, s.bits);
        s.rotate();
        s.rotate();
        s.rotate();
        // Three more rotations bring the offset to 4 mod 4, which is 0, and restore the unrotated
        // bits.
        assertEquals(0, s.offset);
        assertArrayEquals(new byte[] {1, 1, 0, 0}, s.bits);

        s.reset(3, 4, 2, 2, 1);
        // Pattern 2's {1,1,1,0} shifted right twice gives {1,0,1,1}.
        assertArrayEquals(new byte[] {1, 0, 1, 1}, s.bits);
        assertEquals(2, s.offset);
        assertEquals(3, s.xValue);
    }

    @Test
    public void copyTakesEverythingButThePosition() {
        ShiftRegister from = new ShiftRegister(4, 6, 2, 3, 2);
        from.state = 4;
        from.done = true;
        ShiftRegister to = new ShiftRegister(0, 1);
        to.copyFrom(from);
        assertArrayEquals(from.bits, to.bits);
        // bits is a new array, so turning one tile leaves the other unchanged.
        assertNotSame(from.bits, to.bits);
        assertEquals(2, to.pattern);
        assertEquals(3, to.offset);
        assertEquals(2, to.coin);
        assertEquals(4, to.state);
        assertEquals(true, to.done);
        // The target keeps its own position, 0 and 1.
        assertEquals(0, to.xValue);
        assertEquals(1, to.yValue);
    }
}
