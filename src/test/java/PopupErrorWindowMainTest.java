/*
 * Starts PopupErrorWindowMain on its own thread, polls the open windows until its dialog shows,
 * checks the title and the converted message, then closes the dialog from the Swing event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** L-03: the error popup turns "<n>" into line breaks and drops one pair of outer quotes. */
public class PopupErrorWindowMainTest {

    @Test(timeout = 20000)
    public void showsTheTextWithLineBreaks() throws Exception {
        // main blocks while the dialog is open, so it cannot run on the test thread that has to
        // find and close the dialog.
        Thread main = new Thread(() -> PopupErrorWindowMain.main(new String[] {"\"a<n>b\""}));
        main.start();
        JOptionPane pane = null;
        while (pane == null) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    assertEquals("Error", ((JDialog) w).getTitle());
                }
            }
        }
        assertNotNull(pane);
        assertEquals("a\nb", pane.getMessage());
        JOptionPane found = pane;
        // Setting the option pane's value on the event thread closes the dialog, which lets main
        // return so that join can end.
        SwingUtilities.invokeAndWait(() -> found.setValue(JOptionPane.OK_OPTION));
        main.join(10000);
    }
}
