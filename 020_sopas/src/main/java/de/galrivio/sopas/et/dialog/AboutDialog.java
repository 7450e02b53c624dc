/*
 * Builds the About window, showing version, build and Java runtime details and giving access to
 * third-party licenses. createContent loads the FXML layout and then fills the injected labels, so
 * the load has to come first. Each @FXML license handler opens a modal LicenseDialog on a text
 * file bundled beside this class. The constructor puts an extra button at the front of the
 * inherited button bar. That button opens the folder named by the "Path/Licenses" system setting
 * with the desktop file browser, and shows a warning box when the desktop, the setting or the
 * folder is unavailable.
 */
package de.galrivio.sopas.et.dialog;

import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.messagebox.FXMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.messagebox.MessageBoxContent;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.sopaset.RuntimeInfo;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

/**
 * Shows version information about this program and its third-party licenses.
 *
 */
public final class AboutDialog extends Dialog {

	/**
	 * Resource strings for titles, button text and messages are looked up against this class.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver( AboutDialog.class );

	@FXML
	Label version;
	@FXML
	Label build;
	@FXML
	Label vm;
	@FXML
	StackPane preview;

	/**
	 * Built with the other fields, so it already exists when the constructor body wires its
	 * action.
	 */
	private final Button m_license = new Button( RES.getString( "about.dialog.licenses" ) );

	public AboutDialog(Window owner) {

		super( owner, false, false, RES.getString( "about.dialog.title" ) );
		m_license.setOnAction( (event) -> onOpenLicenses( event ) );
		// Index 0 puts the license button before the buttons the base dialog already placed in the
		// bar.
		buttonBar.getChildren().add( 0, m_license );
	}

	@Override
	protected Node createContent() {
		Node l_content = null;

		try {
			l_content = FXUtil.loadFXML( this ).getRoot();
		} catch ( IOException e ) {
			// An unreadable layout makes the dialog impossible to build, so the failure is
			// rethrown unchecked.
			throw new RuntimeException( "Cannot create about dialog", e );
		}

		// Replace fields in FXML file
		StringBuilder l_version = new StringBuilder( VersionInfo.getMarketingVersion() );
		// For example, a marketing version "4.1" on a 64-bit runtime shows as "4.1 (64-bit)".
		if ( RuntimeInfo.is64bit() ) {
			l_version.append( " (64-bit)" );
		}
		version.setText( l_version.toString() );
		build.setText( new StringBuilder()
				.append( VersionInfo.getVersionIncludingUpdate() )
				.append( "." )
				.append( VersionInfo.getBuildNumber() )
				.append( " " )
				.append( VersionInfo.getVersionTypeLong() )
				.toString() );
		// For example, java.version "11.0.2" gives "11.0.2 (" + java.vendor + ")".
		vm.setText( new StringBuilder()
				.append( System.getProperty( "java.version" ) )
				.append( " (" )
				.append( System.getProperty( "java.vendor" ) )
				.append( ")" )
				.toString() );
		// The preview marker is shown only for preview versions and is hidden otherwise.
		preview.setVisible( VersionInfo.isPreviewVersion() );

		return l_content;

	}

	// <editor-fold defaultstate="collapsed" desc="Action Listeners">
	// -------------------------------------------------------------------------
	// Action Listeners
	// -------------------------------------------------------------------------
	@FXML
	private void onShowJavaHelpLicense(ActionEvent event) {
		// The path is resolved relative to this class's package on the classpath.
		new LicenseDialog( this, "JavaHelp", getClass().getResource( "licenses/javahelp/LICENSE.txt" ) ).showModal();
	}

	@FXML
	private void onShowJfreechartLicense(ActionEvent event) {
		new LicenseDialog( this, "JFreeChart", getClass().getResource( "licenses/jfreechart/license.txt" ) ).showModal();
	}

	@FXML
	private void onShowJ3dLicense(ActionEvent event) {
		new LicenseDialog( this, "J3D", getClass().getResource( "licenses/j3d/LICENSE.txt" ) ).showModal();
	}

	@FXML
	private void onShowLWJGLicense(ActionEvent event) {
		new LicenseDialog( this, "LWJGL", getClass().getResource( "licenses/lwjgl/LICENSE.txt" ) ).showModal();
	}

	@FXML
	private void onShowJxBrowserLicense(ActionEvent event) {
		new LicenseDialog( this, "JxBrowser", getClass().getResource( "licenses/jxbrowser/LICENSES.txt" ) ).showModal();
	}

    @FXML
    private void onShowFindbugsannotationsLicense( ActionEvent event ) {
	new LicenseDialog( this, "FindBugs Annotations", getClass().getResource( "licenses/findbugsannotations/LICENSE.txt" ) )
		.showModal();
    }

    @FXML
    private void onShowBalloontipLicense( ActionEvent event ) {
	new LicenseDialog( this, "Balloontip", getClass().getResource( "licenses/balloontip/LICENSE.txt" ) ).showModal();
    }

    @FXML
    private void onShowJavaservletapiLicense( ActionEvent event ) {
	new LicenseDialog( this, "Java Servlet API", getClass().getResource( "licenses/javaservletapi/LICENSE.txt" ) )
		.showModal();
    }

    @FXML
    private void onShowJSerialCommLicense( ActionEvent event ) {
	new LicenseDialog( this, "jSerialComm", getClass().getResource( "licenses/jserialcomm/LICENSE.txt" ) )
		.showModal();
    }

	/**
	 * Tries four cases in order: desktop OPEN support, a non-blank setting, an existing directory,
	 * and finally the open call itself.
	 */
	private void onOpenLicenses(ActionEvent event) {
		// Desktop.getDesktop throws when the desktop is unsupported, so support is checked before
		// calling it.
		Desktop l_desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if ( l_desktop != null && l_desktop.isSupported( Desktop.Action.OPEN ) ) {
			// create messagebox handler for errors (Desktop::open is blocking)
			IMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler( getScene().getWindow() );
			// retrieve the licenses folder from the ETPrefs
			String l_licensesFolderSetting = ETPrefs.getSystemSetting( "Path/Licenses" );
			// A null or whitespace-only setting falls through to the "property not found" warning.
			if ( l_licensesFolderSetting != null && !l_licensesFolderSetting.trim().isEmpty() ) {
				File l_licensesFolder = new File( l_licensesFolderSetting );
				// A path that is missing, or that points to a plain file, leads to the "folder not
				// found" warning.
				if ( l_licensesFolder.exists() && l_licensesFolder.isDirectory() ) {
					// The handler and its owner window are captured on the calling thread. The
					// open call then runs on a new thread so the dialog does not wait for it.
					new Thread( () -> {
						try {
							l_desktop.open( l_licensesFolder );
						} catch ( Exception e ) {
							// The message shows the absolute form of the configured path, read
							// from the setting again, and attaches the exception as details.
							l_messageBoxHandler.handle( MessageBoxContent.ErrorBuilder.create()
									.dialogTitle( RES.getString( "about.dialog.title" ) )
									.title( RES.getString( "about.dialog.errors.openlicensesfailed.title" ) )
									.message( RES.getMessage(
											"about.dialog.errors.openlicensesfailed.message",
											Paths.get( ETPrefs.getSystemSetting( "Path/Licenses" ) ).toAbsolutePath().toString() ) )
									.details( e )
									.build() );
						}
					} ).start();
				} else {
					MessageBox.WarningBuilder.create()
							.owner( getScene().getWindow() )
							.dialogTitle( RES.getString( "about.dialog.title" ) )
							.title( RES.getString( "about.dialog.infos.desktopnotsupported.title" ) )
							.message( RES.getMessage(
									"about.dialog.infos.licensesfoldernotfound.message",
									Paths.get( ETPrefs.getSystemSetting( "Path/Licenses" ) ).toAbsolutePath().toString() ) )
							.build()
							.showModal();
				}
			} else {
				// String.valueOf turns a null setting into the text "null" for the message.
				MessageBox.WarningBuilder.create()
						.owner( getScene().getWindow() )
						.dialogTitle( RES.getString( "about.dialog.title" ) )
						.title( RES.getString( "about.dialog.infos.desktopnotsupported.title" ) )
						.message( RES.getMessage(
								"about.dialog.infos.propertynotfound.message",
								String.valueOf( l_licensesFolderSetting ) ) )
						.build()
						.showModal();
			}
		} else {
			// Reached when the desktop is unsupported or cannot perform the OPEN action.
			MessageBox.WarningBuilder.create()
					.owner( getScene().getWindow() )
					.dialogTitle( RES.getString( "about.dialog.title" ) )
					.title( RES.getString( "about.dialog.infos.desktopnotsupported.title" ) )
					.message( RES.getMessage(
							"about.dialog.infos.desktopnotsupported.message",
							Paths.get( ETPrefs.getSystemSetting( "Path/Licenses" ) ).toAbsolutePath().toString() ) )
					.build()
					.showModal();
		}
	}
	// </editor-fold>
}
