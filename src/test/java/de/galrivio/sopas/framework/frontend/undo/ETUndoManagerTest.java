/*
 * Checks ETUndoManager as a nested undo group: a manager added as an edit stays open and takes the
 * following edits until end() closes it, and is then undone as one step. A second test checks that
 * undoing a dead edit throws and leaves the undo and redo lists as they were.
 */
package de.galrivio.sopas.framework.frontend.undo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.junit.Test;

public class ETUndoManagerTest {

  @Test
  public void editsOfAnOpenGroupGoIntoItAndAreUndoneAsOneStep() {
    ETUndoManager l_root = new ETUndoManager("root");
    UndoableEdit a = new AbstractUndoableEdit(), b = new AbstractUndoableEdit(), c = new AbstractUndoableEdit();
    l_root.addEdit(a);
    ETUndoManager l_group = new ETUndoManager("group");
    // The group added here stays open, so b and c go into it, not into root.
    l_root.addEdit(l_group);
    l_root.addEdit(b);
    l_root.addEdit(c);

    // Level 1 means one group is open; the presentation name is taken from that group.
    assertEquals(1, l_root.getUndoLevel());
    assertEquals("group", l_root.getPresentationName());
    // Root's undo list shows the open group's edits, not its own.
    assertArrayEquals(new UndoableEdit[] {b, c}, l_root.getUndoList());

    // end() closes the innermost open group
    l_root.end();
    assertEquals(0, l_root.getUndoLevel());
    // With the group closed, root shows its own edits, the group being one entry.
    assertArrayEquals(new UndoableEdit[] {a, l_group}, l_root.getUndoList());

    // One undo takes back the whole group: b and c become redoable while a stays undoable.
    l_root.undo();
    assertTrue(b.canRedo() && c.canRedo() && a.canUndo());
    assertArrayEquals(new UndoableEdit[] {a}, l_root.getUndoList());
    assertArrayEquals(new UndoableEdit[] {l_group}, l_root.getRedoList());
  }

  @Test
  public void undoOfAKilledEditThrowsCannotUndoAndKeepsThePosition() {
    ETUndoManager l_root = new ETUndoManager("root");
    UndoableEdit a = new AbstractUndoableEdit(), b = new AbstractUndoableEdit();
    l_root.addEdit(a);
    l_root.addEdit(b);
    // A dead AbstractUndoableEdit refuses undo and throws CannotUndoException.
    b.die();

    try {
      l_root.undo();
      fail("CannotUndoException expected");
    }
    catch (CannotUndoException e) {
      // expected
    }
    // b is still the next edit to undo and nothing moved to the redo list.
    assertSame(b, l_root.editToBeUndone());
    assertArrayEquals(new UndoableEdit[] {a, b}, l_root.getUndoList());
    assertArrayEquals(new UndoableEdit[] {}, l_root.getRedoList());
  }
}
