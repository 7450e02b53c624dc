/*
 * Shows one license text, read as UTF-8 from a URL, in a read-only text area that fills the
 * dialog. The short constructor uses a default size of 630 by 600. Both constructors pass the
 * width and height twice to the base dialog and format the title from the product name.
 */
package de.galrivio.sopas.et.dialog;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;

public class LicenseDialog extends Dialog {
    private static final Logger LOG = Logger.getLogger( LicenseDialog.class.getName() );
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver( LicenseDialog.class );
    /**
     * Read only when the content is created, not in the constructor.
     */
    private final URL m_license;

    public LicenseDialog(Window owner,String product, URL resource) {
        this( owner, product, resource, 630, 600);
    }

    public LicenseDialog(Window owner,String product, URL resource, Integer width, Integer height) {
        super( owner, false, true, RES.getMessage( "license.dialog.title", product ), width, height, width, height);
        this.m_license = resource;
    }

    @Override
    protected Node createContent() {
        try {
            // The whole resource is read into one string before the area is built.
            TextArea l_licenseText = new TextArea( Resources.toString( m_license, Charsets.UTF_8 ) );
            // Removes the area's background and border so only the text shows.
            l_licenseText.setStyle(
                    "-fx-background-insets: 0;-fx-background-color:transparent; -fx-border-width: 0.0;" );
            l_licenseText.setEditable( false );

            AnchorPane l_contentPane = new AnchorPane( l_licenseText );
            // Zero anchors on all four sides make the text area resize with the pane.
            AnchorPane.setLeftAnchor( l_licenseText, 0.0 );
            AnchorPane.setRightAnchor( l_licenseText, 0.0 );
            AnchorPane.setTopAnchor( l_licenseText, 0.0 );
            AnchorPane.setBottomAnchor( l_licenseText, 0.0 );

            return l_contentPane;
        } catch ( IOException e ) {
            // The failure is logged with the URL and then rethrown unchecked, so the dialog
            // content cannot be built.
            LOG.log( Level.SEVERE, "Failed to read license text from " + this.m_license.toString(), e );
            throw new RuntimeException( e );
        }
    }
}
