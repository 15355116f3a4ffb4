/*
 * Robolectric tests for Block that build blocks directly, with no game running, and check that
 * neighbour coordinates stay inside the grid and how the fall countdown ends.
 */
package jp.eldeza.apli.iroiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockTest {
    @Test
    public void blocksStayInsideTheGrid() {
        // Arguments follow Play.board's order (word, column, row, paint), so this block sits at
        // column 0 on the lowest row.
        Block block = new Block(0, 0, Block.SY - 1, 0);
        // At the left wall and the bottom row, the neighbour getters return the block's own column
        // and row instead of stepping outside the grid.
        assertEquals(0, block.minusPX());
        assertEquals(Block.SY - 1, block.plusPY());
        block.setPX(Block.SX - 1);
        assertEquals(Block.SX - 1, block.plusPX());
        assertEquals(Block.SX - 2, block.minusPX());
    }

    @Test
    public void fallCounterFiresAtZeroAndStaysThere() {
        Block block = new Block(0, 2, 0, 0);
        block.setFallSpeedLpCnt(2);
        // Starting from 2, the first call leaves 1 and returns false, and the second reaches 0 and
        // returns true.
        assertFalse(block.doFallSpeedLpCnt());
        assertTrue(block.doFallSpeedLpCnt());
        // A third call still reports true and the counter stays at 0 rather than going below it.
        assertTrue(block.doFallSpeedLpCnt());
        assertEquals(0, block.getFallSpeedLpCnt());
    }
}
