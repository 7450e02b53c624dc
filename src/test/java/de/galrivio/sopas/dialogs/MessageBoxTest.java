/*
 * Shows real MessageBox dialogs and closes them from a helper thread. The tests check that closing
 * the window returns CANCEL after the details were expanded or the remember box was ticked.
 * closeLater polls on the Swing thread until the box's dialog is showing, clicks the child found
 * by find(), then sends a window-closing event. show() returns its result once that happens.
 * MemoryPreferences keeps preferences in a map, so the remember option writes nothing to the
 * user's preference store.
 */
package de.galrivio.sopas.dialogs;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MessageBoxTest {

  @Test(timeout = 20000)
  public void closingAfterDetailsReturnsCancel() throws Exception {
    MessageBox l_box = new MessageBox(MessageBox.INFO, null);
    l_box.setDetails("details");
    closeLater(l_box, "expandButton");
    assertEquals(MessageBox.CANCEL, l_box.show());
  }

  @Test(timeout = 20000)
  public void closingWithRememberTickedReturnsCancel() throws Exception {
    // In-memory preferences are set before the box is made, so the silent id below stores its
    // choice there.
    DialogSupport.setPreferences(new MemoryPreferences(null, ""));
    MessageBox l_box = new MessageBox(MessageBox.QUESTION, null);
    l_box.setSilentId("closingWithRememberTicked");
    closeLater(l_box, "silentCheck");
    assertEquals(MessageBox.CANCEL, l_box.show());
  }

  /** Once the dialog shows, clicks the named control and then closes the window. */
  private static void closeLater(final MessageBox box, final String clickName) {
    Thread l_thread = new Thread(() -> {
      try {
        final boolean[] l_done = new boolean[1];
        while (!l_done[0]) {
          Thread.sleep(100);
          // invokeAndWait runs the check, the click and the close on the Swing event thread; the
          // loop tries again every 100 ms until the dialog is showing.
          SwingUtilities.invokeAndWait(() -> {
            if ((box.m_dialog != null) && box.m_dialog.isShowing()) {
              ((AbstractButton) find(box.m_dialog, clickName)).doClick();
              box.m_dialog.dispatchEvent(new WindowEvent(box.m_dialog, WindowEvent.WINDOW_CLOSING));
              // Set inside the Swing task; the one-element array lets the lambda change it.
              l_done[0] = true;
            }
          });
        }
      } catch (Exception e) {
        // Rethrown unchecked. The thread then ends without closing the dialog, so the test runs
        // into its timeout.
        throw new RuntimeException(e);
      }
    });
    // A daemon, so a thread still waiting does not keep the JVM alive.
    l_thread.setDaemon(true);
    l_thread.start();
  }

  /**
   * Depth-first search by component name; returns null when no descendant has that name.
   */
  private static Component find(Container parent, String name) {
    for (Component l_child : parent.getComponents()) {
      if (name.equals(l_child.getName())) {
        return l_child;
      }
      if (l_child instanceof Container) {
        Component l_found = find((Container) l_child, name);
        if (l_found != null) {
          return l_found;
        }
      }
    }
    return null;
  }

  private static final class MemoryPreferences extends AbstractPreferences {
    private final Map<String, String> m_values = new HashMap<>();

    MemoryPreferences(AbstractPreferences parent, String name) {
      super(parent, name);
    }

    @Override
    protected void putSpi(String key, String value) {
      m_values.put(key, value);
    }

    @Override
    protected String getSpi(String key) {
      return m_values.get(key);
    }

    @Override
    protected void removeSpi(String key) {
      m_values.remove(key);
    }

    @Override
    protected void removeNodeSpi() {
    }

    @Override
    protected String[] keysSpi() {
      return m_values.keySet().toArray(new String[0]);
    }

    @Override
    protected String[] childrenNamesSpi() {
      // No child names are kept; childSpi still makes a new in-memory node for any name asked for.
      return new String[0];
    }

    @Override
    protected AbstractPreferences childSpi(String name) {
      return new MemoryPreferences(this, name);
    }

    @Override
    protected void syncSpi() {
    }

    @Override
    protected void flushSpi() {
    }
  }
}
