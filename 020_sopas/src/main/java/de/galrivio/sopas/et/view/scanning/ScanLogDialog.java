/*
 * Shows a given scan log text in a read-only-sized dialog and puts that text on the system
 * clipboard when the user presses the relabelled copy button. The text is stored at construction,
 * shown when the dialog loads its data, and copied through the AWT clipboard.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.TextArea;

/** Controls scan log dialog, shows the scan log and copies it to the clipboard. */
final class ScanLogDialog extends Dialog {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ScanLogDialog.class);
    private ResourceBundle m_resources;

    private final String m_logText;

    @FXML
    private TextArea scanLogText;

    ScanLogDialog(final Node owner, final String logText) {
        super(owner, true, true, RES.getString("scanlogdialog.dialogtitle"), 800, 600, 800, 600);
        m_logText = logText;
    }

    protected Node createContent() {
        final FXMLLoader l_loader;

        try {
            l_loader = FXUtil.loadFXML(this);
            // The bundle is kept so the copy button can take its label from the key
            // "copybutton.text"; the cancel button is relabelled "OK" and acts as the close
            // button.
            m_resources = l_loader.getResources();
            this.setOKButtonText(m_resources.getString("copybutton.text"));
            this.setCancelButtonText("OK");
            return l_loader.getRoot();
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void loadData() {
        scanLogText.setText(m_logText);
    }

    @Override
    protected boolean applyChanges() {
        // The same StringSelection object is both the clipboard content and its owner, and it
        // copies the original log text, not the text area's current contents.
        final StringSelection l_selection = new StringSelection(m_logText);
        final Clipboard l_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        l_clipboard.setContents(l_selection, l_selection);
        return false;
    }
}
