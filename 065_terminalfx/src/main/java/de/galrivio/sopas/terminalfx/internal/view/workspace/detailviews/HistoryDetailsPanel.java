/*
 * A JavaFX panel that loads its layout from FXML and shows the model's command history in a
 * multi-select list. Selected entries can be re-added, sent, removed, copied to the clipboard or
 * turned into a macro, through the context menu, the keyboard (ENTER, CTRL+ENTER, DELETE) or a
 * double click. Bindings set up in initialize keep each menu item's disabled state and the
 * empty-history notice in step with the model's list and its sending support. The constructor
 * stores the model and input box before loading the FXML, because initialize reads the model.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;
import de.galrivio.sopas.terminalfx.internal.history.HistoryEntry;
import de.galrivio.sopas.terminalfx.internal.macro.Macro;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.macroeditor.MacroEditorDialog;
import de.galrivio.sopas.terminalfx.internal.view.workspace.inputbox.IInputBox;

import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

/**
 * UI for the history. Let you select previous executed commands and add them to the input box, macro editor or send
 * them.
 */
public class HistoryDetailsPanel extends AnchorPane implements Initializable {
	/** Log. */
	private static final Logger LOG = Logger.getLogger( HistoryDetailsPanel.class.getName() );

	/** Resource bundle for locale strings. **/
	private ResourceBundle m_resources;

	// List of historical commands
	@FXML private ListView<HistoryEntry> historyListView;

	// Context menu of historical commands
	@FXML private ContextMenu contextMenu;
	/**
	 * Each item's disabled state is bound in initialize. The keyboard and double-click paths call
	 * the handlers directly, so they do not go through these bindings.
	 */
	@FXML private MenuItem menuItemAdd;
	@FXML private MenuItem menuItemSend;
	@FXML private MenuItem menuItemCreateMacro;
	@FXML private MenuItem menuItemCopy;
	@FXML private MenuItem menuItemRemove;
	@FXML private MenuItem menuItemClear;

	// decoration
	@FXML private StackPane emptyNotice;

	/**
	 * Shared model that supplies the observable history list, the sending-supported flag and the
	 * selected macro profile, and carries out add, send, remove and clear.
	 */
	private final IHistoryModel m_model;
	private final IInputBox m_inputbox;

	/**
	 * Creates a new Details view of the history.
	 * 
	 * @param model
	 *         model of the History
	 * @param inputbox
	 *         inputbox to add entries to if necessary
	 */
	public HistoryDetailsPanel( final IHistoryModel model, final IInputBox inputbox ) {
		super();
		setId( "history-panel" );
		m_model = model;
		m_inputbox = inputbox;

		// Loads the layout with this panel as both root and controller. Both fields must already
		// be assigned by this point.
		try{
			FXUtil.loadFXML( this, this );
		}
		catch( final IOException e ) {
			LOG.log( Level.SEVERE, "Unable to create HistoryDetailsPanel: " + e );
			// Failing construction here means no half-built panel without its FXML controls is
			// returned.
			throw new RuntimeException( e );
		}
	}

	/* (non-Javadoc)
	 * @see javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle) */
	@Override
	public void initialize( final URL location, final ResourceBundle resources ) {

		m_resources = resources;
		// user is able to select multiple entries, ctrl+A and so on...
		historyListView.getSelectionModel().setSelectionMode( SelectionMode.MULTIPLE );
		// Cells are created by createHistoryListCell, so each row also handles double clicks.
		historyListView.setCellFactory( list -> createHistoryListCell( list ) );
		historyListView.setOnKeyPressed( event -> handleKeyPressed( event ) );

		/* show a notice, if history is empty, hide historyListView in this case */
		FXUtil.bindManagedAndVisible( historyListView.visibleProperty().not(), emptyNotice );
		// The list view uses the model's observable list directly, so any change the model makes
		// shows up without copying.
		historyListView.setItems( m_model.historyListProperty() );
		// The list is shown only while the history is non-empty, and the notice is bound to the
		// list's inverse visibility, so exactly one of them is visible at a time.
		FXUtil.bindManagedAndVisible( Bindings.isNotEmpty( m_model.historyListProperty() ), historyListView );

		/* menu items */
		menuItemAdd.disableProperty()
				.bind( m_model.sendingSupportedProperty().not()
						.or( Bindings.createBooleanBinding(
								() -> historyListView.getSelectionModel().getSelectedItems().size() != 1, historyListView
										.getSelectionModel()
										.getSelectedItems() ) ) );
		// Add (bound above) needs sending support and exactly one selected row: with two rows
		// selected, size 2 != 1 gives true, so Add is disabled. Send needs sending support and at
		// least one selected row.
		menuItemSend.disableProperty()
				.bind( m_model.sendingSupportedProperty().not()
						.or( Bindings.isEmpty( historyListView.getSelectionModel().getSelectedItems() ) ) );
		menuItemCopy.disableProperty().bind( Bindings.isEmpty( historyListView.getSelectionModel().getSelectedItems() ) );
		menuItemCreateMacro.disableProperty()
				.bind( Bindings.isEmpty( historyListView.getSelectionModel().getSelectedItems() ) );
		menuItemRemove.disableProperty().bind( Bindings.isEmpty( historyListView.getSelectionModel().getSelectedItems() ) );
		// Clear depends only on the history being non-empty, not on the selection.
		menuItemClear.disableProperty().bind( m_model.historyListProperty().emptyProperty() );
	}

	@FXML
	public void onAdd( final ActionEvent event ) {
		// getSelectedItem returns a single entry. The menu binding and the CTRL+ENTER check both
		// make sure exactly one row is selected.
		final HistoryEntry l_historyEntry = historyListView.getSelectionModel().getSelectedItem();

		m_model.addHistoryEntry( l_historyEntry );
		// Deferred with runLater so the focus change happens after the current event is handled.
		// The argument is the command length, for example 3 for a three-character command.
		Platform.runLater( () -> m_inputbox.focusInputField( l_historyEntry.getCommand().length() ) );
	}

	@FXML
	public void onSend( final ActionEvent event ) {
		performSend( historyListView.getSelectionModel().getSelectedItems() );
	}

	@FXML
	public void onRemove( final ActionEvent event ) {
		// Each selected entry is passed to the model one at a time. An empty selection does
		// nothing.
		for( final HistoryEntry l_entry : historyListView.getSelectionModel().getSelectedItems() ) {
			m_model.removeHistoryEntry( l_entry );
		}
	}

	@FXML
	public void onCreateMacro( final ActionEvent event ) {
		// Guards against an empty selection, so no macro editor opens for nothing.
		if( !historyListView.getSelectionModel().isEmpty() ) {
			final Macro.Builder l_macroBuilder = new Macro.Builder();

			// Output Header
			l_macroBuilder.addComment( "************************************************************" );
			// The header line includes today's date formatted as dd.MM.yyyy.
			l_macroBuilder
					.addComment( "**** Macro generated from history                "
							+ new SimpleDateFormat( "dd.MM.yyyy" ).format( new Date() ) + "*" );
			l_macroBuilder.addComment( "************************************************************" );
			l_macroBuilder.addComment( "* Available Macro-Commands:                                *" );
			l_macroBuilder.addComment( "*                                                          *" );
			l_macroBuilder.addComment( "* $C  Comment Line                                         *" );
			l_macroBuilder.addComment( "* $L  Loop to Start                                        *" );
			l_macroBuilder.addComment( "* $R  Replay, wait to Echo from device                     *" );
			l_macroBuilder.addComment( "* $P  Pause, press play to continue                        *" );
			l_macroBuilder.addComment( "* $W  Wait in ms                                           *" );
			l_macroBuilder.addComment( "* $A  Send ASCII content                                   *" );
			l_macroBuilder.addComment( "* $X  Send HEX content                                     *" );
			l_macroBuilder.addComment( "* Empty lines are ignored                                  *" );
			l_macroBuilder.addComment( "************************************************************" );
			l_macroBuilder.addNewLine();
			// Process history, decide between ASCII and HEX mode
			for( final HistoryEntry l_entry : historyListView.getSelectionModel().getSelectedItems() ) {
				// ASCII entries become $A-style send lines and HEX entries become $X-style send
				// lines. An entry that is neither is skipped and produces no line.
				if( l_entry.isAsciiEntry() ) {
					l_macroBuilder.addSendAscii( l_entry.getCommand() ).addNewLine();
				}
				else if( l_entry.isHexEntry() ) {
					l_macroBuilder.addSendHex( l_entry.getCommand() ).addNewLine();
				}
			}
			// Open the editor
			new MacroEditorDialog( getScene().getWindow(), m_model.getSelectedMacroProfile(), l_macroBuilder.build() )
					.showModal();
		}
	}

	@FXML
	public void onCopy( final ActionEvent event ) {
		// A missing selection leaves the clipboard untouched.
		if( !historyListView.getSelectionModel().isEmpty() ) {
			final StringBuilder l_builder = new StringBuilder();
			for( final HistoryEntry l_entry : historyListView.getSelectionModel().getSelectedItems() ) {
				// Every command is followed by a newline, so selected entries "a" and "b" give
				// "a\nb\n".
				l_builder.append( l_entry.getCommand() ).append( "\n" );
			}
			// Put the resulting string on the clipboard
			final ClipboardContent l_clipboardContent = new ClipboardContent();
			l_clipboardContent.putString( l_builder.toString() );
			Clipboard.getSystemClipboard().setContent( l_clipboardContent );
		}
	}

	@FXML
	public void onClear( final ActionEvent event ) {
		m_model.clearHistory();
	}

	private void performSend( final List<HistoryEntry> entries ) {
		// The support flag is checked again here because the keyboard and double-click paths
		// bypass the menu's disable bindings.
		if( m_model.isSendingSupported() ) {
			for( final HistoryEntry l_historyEntry : entries ) {
				// Entries are sent one by one in list order, each with a new message box handler
				// tied to this panel's window.
				m_model.sendHistoryEntry( l_historyEntry, new FXMessageBoxHandler( getScene().getWindow() ) );
			}
		}
	}

	/**
	 * Handles ENTER (send), CTRL+ENTER (add) and DELETE (remove) on the history list.
	 */
	private void handleKeyPressed( final KeyEvent event ) {
		// The menu accelerators are not relied on here; keys pressed while the list has focus are
		// handled directly.
		switch( event.getCode() ){
		case ENTER:
			// SHIFT+ENTER, META+ENTER, ALT+ENTER: ignored
			if( event.isShiftDown() || event.isMetaDown() || event.isAltDown() ) {
				// With SHIFT, META or ALT held, ENTER is left unconsumed for other handlers.
				break;
			}
			else {
				if( event.isControlDown() ) {
					// CTRL+ENTER
					if( !menuItemAdd.isDisable() && historyListView.getSelectionModel().getSelectedItems().size() == 1 ) {
						// The event argument is not read by onAdd, so null is passed. Afterwards
						// the selection is cleared on a later pulse.
						onAdd( null );
						Platform.runLater( historyListView.getSelectionModel()::clearSelection );
					}
					// The event is consumed even when the add was skipped, so CTRL+ENTER never
					// reaches other handlers from the list.
					event.consume();
				}
				else {
					// plain ENTER
					onSend( null );
					event.consume();
				}
			}
			break;
		case DELETE:
			// Removes every selected entry. With nothing selected this does nothing but still
			// consumes the key.
			onRemove( null );
			event.consume();
			break;
		default:
			break;
		}
	}

	private ListCell<HistoryEntry> createHistoryListCell( final ListView<HistoryEntry> entry ) {
		return new ListCell<HistoryEntry>(){
			@Override
			protected void updateItem( final HistoryEntry item, final boolean empty ) {
				super.updateItem( item, empty );
				// Cells are reused, so empty cells must lose both text and click handler;
				// otherwise a blank row could resend a stale entry.
				if( empty || item == null ) {
					setText( null );
					setOnMouseClicked( null );
				}
				else {
					setText( item.getCommand() );
					// The handler is set again on each update, so it always refers to this cell's
					// current item.
					setOnMouseClicked( event -> handleDblClick( event ) );
				}
			}

			private void handleDblClick( final MouseEvent event ) {
				// Only a primary-button double click sends, and it sends just this cell's entry,
				// not the whole selection.
				if( ( event.getClickCount() == 2 ) && ( MouseButton.PRIMARY == event.getButton() ) ) {
					performSend( Collections.singletonList( getItem() ) );
					// After sending, the selection is reset to the first row on a later pulse.
					Platform.runLater( () -> historyListView.getSelectionModel().clearAndSelect( 0 ) );
				}
			}
		};
	}

	/**
	 * m_resources is assigned in initialize, so this must not be called before the FXML has been
	 * loaded. The view title is the bundle's "title" string.
	 */
	public IView toSopasContentView() {
		return View.Builder.create( m_resources.getString( "title" ), this ).build();
	}
}
