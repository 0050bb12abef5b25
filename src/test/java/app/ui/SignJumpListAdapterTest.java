/*
 * Unit test of the selection rules in JumpListAdapter. With multiSelect on, toggleSelection adds
 * or removes an id and getSelectedIds keeps the order in which ids were added; with it off, the
 * last toggled id replaces any earlier one.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Selection rules of the Jumps list: toggling in multi-select and in single-select mode. */
public class SignJumpListAdapterTest {

    @Test
    public void multiSelectTogglesEachIdByValue() {
        // Only the selection methods are called, so the adapter is built with null arguments.
        JumpListAdapter adapter = new JumpListAdapter(null, null, 0);
        adapter.multiSelect = true;
        assertTrue(adapter.toggleSelection(1));
        assertTrue(adapter.toggleSelection(0));
        // Id 0 is removed as a value, not as index 0.
        assertFalse(adapter.toggleSelection(0));
        assertEquals(Collections.singletonList(1), adapter.getSelectedIds());
        assertTrue(adapter.toggleSelection(5));
        assertEquals(Arrays.asList(1, 5), adapter.getSelectedIds());
        adapter.clearSelection();
        assertTrue(adapter.getSelectedIds().isEmpty());
    }

    @Test
    public void singleSelectKeepsOnlyTheLastId() {
        JumpListAdapter adapter = new JumpListAdapter(null, null, 0);
        adapter.toggleSelection(4);
        // In single-select mode, toggling the current id again still returns true and keeps it,
        // unlike the removal in multi-select mode.
        assertTrue(adapter.toggleSelection(7));
        assertTrue(adapter.toggleSelection(7));
        assertEquals(Collections.singletonList(7), adapter.getSelectedIds());
    }
}
