package de.galrivio.sopas.idefix.ui.api.dialogs;

import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.stage.Window;

/**
 * A simple very small dialog.
 */
public abstract class DFXDialogBase {
	/**
	 * Every public accessor forwards to this instance; it is created once in the constructor and
	 * never replaced.
	 */
	private DialogImpl m_delegate;

	/**
	 * Sets a new dialog.
	 *
	 * @param in_owner The owner, which defines the windows owner stage.
	 * @param in_showCancelButton True, if a Cancel button shall be shown.
	 * @param in_resizable True, if the window shall be resizable.
	 * @param in_title The title of the window. Can be null.
	 */
	protected DFXDialogBase(Node in_owner, boolean in_showCancelButton, boolean in_resizable, String in_title) {
		// The owner node must already be attached to a scene, otherwise getScene() is null and
		// this throws NullPointerException.
		this(in_owner.getScene().getWindow(), in_showCancelButton, in_resizable, in_title, null);
	}

	/**
	 * Sets a new dialog.
	 *
	 * @param in_owner The owner, which defines the windows owner stage.
	 * @param in_showCancelButton True, if a Cancel button shall be shown.
	 * @param in_resizable True, if the window shall be resizable.
	 * @param in_title The title of the window. Can be null.
	 * @param in_titleBar The title of the title bar. Can be null.
	 */
	protected DFXDialogBase(Node in_owner, boolean in_showCancelButton, boolean in_resizable, String in_title, String in_titleBar) {
		this(in_owner.getScene().getWindow(), in_showCancelButton, in_resizable, in_title, in_titleBar);
	}

	/**
	 * Sets a new dialog.
	 *
	 * @param in_owner The owner, which defines the windows owner stage.
	 * @param in_showCancelButton True, if a Cancel button shall be shown.
	 * @param in_resizable True, if the window shall be resizable.
	 * @param in_title The title of the window. Can be null.
	 */
	protected DFXDialogBase(Window in_owner, boolean in_showCancelButton, boolean in_resizable, String in_title) {
		this(in_owner, in_showCancelButton, in_resizable, in_title, null);
	}

	/**
	 * Sets a new dialog.
	 *
	 * @param in_owner The owner, which defines the windows owner stage.
	 * @param in_showCancelButton True, if a Cancel button shall be shown.
	 * @param in_resizable True, if the window shall be resizable.
	 * @param in_title The title of the window. Can be null.
	 * @param in_titleBar The title of the title bar. Can be null.
	 */
	protected DFXDialogBase(Window in_owner, boolean in_showCancelButton, boolean in_resizable, String in_title, String in_titleBar) {
		m_delegate = new DialogImpl(in_owner, in_showCancelButton, in_resizable, in_title, in_titleBar);
	}

	/**
	 * Creates the content of the dialog. Must not be null.
	 * 
	 * @return the content
	 */
	protected abstract Node createContent();

	/**
	 * Loads the initial values after the dialog got created and before the dialog is presented to the
	 * user in showModal.
	 */
	protected void loadData() {
		// Can be overridden.
	}

	/**
	 * Applies the changes after the OK button was pressed.
	 *
	 * @return True, if there was a successful apply.
	 */
	protected boolean applyChanges() {
		// Can be overridden.
		return true;
	}

	/**
	 * Displays the dialog and waits until the dialog has been closed by the user.
	 * This MUST be called from the FX application thread!
	 *
	 * @return The result of the dialog (the button, which was used to close the dialog) or NULL, if the
	 * result is unknown.
	 */
	public final DFXDialogOption showModal() {
		// The check runs before anything is shown, so a call from another thread fails without
		// opening a window.
		if(!Platform.isFxApplicationThread()) {
			throw new RuntimeException("Showing the dialog is only possible on the FX application thread.");
		}
		return convert(m_delegate.showModal());
	}
	
	/**
	 * Sets the function button.
	 * @param in_button the button
	 */
	public final void setFunctionButton(Button in_button) {
		// An id the caller already set is kept; only a null or empty id is replaced.
		if(in_button != null && (in_button.getId() == null || in_button.getId().isEmpty())) {
			in_button.setId("function-button");
		}
		
		// Passing null removes the current function button without adding a new one.
		m_delegate.setFunctionButton(in_button);
	}
	
	/**
	 * Sets the text of the OK button.
	 * 
	 * @param in_okBtnText The OK button text.
	 */
	public final void setOKButtonText(String in_okBtnText) {
		m_delegate.setOKButtonText(in_okBtnText);
	}

	/**
	 * Sets the text of the Cancel button.
	 *
	 * @param in_cancelBtnText The text of the cancel button.
	 */
	public final void setCancelButtonText(String in_cancelBtnText) {
		m_delegate.setCancelButtonText(in_cancelBtnText);
	}

	/**
	 * Returns the valid state.
	 *
	 * @return true if valid
	 */
	public final boolean isValid() {
		return m_delegate.isValid();
	}

	/**
	 * Sets the valid state.
	 * 
	 * @param in_valid the valid state
	 */
	public final void setValid(boolean in_valid) {
		m_delegate.setValid(in_valid);
	}
	
	/**
	 * Returns the boolean indicating the valid state.
	 *
	 * @return The boolean property.
	 */
	public final BooleanProperty validProperty() {
		return m_delegate.validProperty();
	}

	/**
	 * Returns the showing state.
	 *
	 * @return True, if the window of the dialog is showing on the screen.
	 */
	public final boolean isShowing() {
		return m_delegate.isShowing();
	}

	/**
	 * Returns the boolean indicating the showing state.
	 *
	 * @return The boolean property.
	 */
	public final ReadOnlyBooleanProperty showingProperty() {
		return m_delegate.showingProperty();
	}

	/**
	 * Sets the title of the dialog.
	 * 
	 * @param in_value the title
	 */
	public final void setTitle(String in_value) {
		m_delegate.setTitle(in_value);
	}

	/**
	 * Returns the dialog title.
	 * 
	 * @return the title
	 */
	public final String getTitle() {
		return m_delegate.getTitle();
	}

	/**
	 * Property containing the title.
	 * 
	 * @return the binding property
	 */
	public final StringProperty titleProperty() {
		return m_delegate.titleProperty();
	}

	/**
	 * Sets the resizable flag.
	 * 
	 * @param in_value the resizable flag
	 */
	public final void setResizable(boolean in_value) {
		m_delegate.setResizable(in_value);
	}

	/**
	 * Returns if the dialog is resizable or not.
	 * 
	 * @return the resizable flag
	 */
	public final boolean isResizable() {
		return m_delegate.isResizable();
	}

	/**
	 * Property containing the resizable flag.
	 * 
	 * @return the binding property
	 */
	public final BooleanProperty resizableProperty() {
		return m_delegate.resizableProperty();
	}
	
	/**
	 * Only OK, YES, NO and CANCEL have a counterpart; any other option maps to null, matching the
	 * documented unknown result.
	 */
	private static DFXDialogOption convert(DialogOption in_messageOption) {
		switch(in_messageOption) {
			case OK: return DFXDialogOption.OK;
			case YES: return DFXDialogOption.YES;
			case NO: return DFXDialogOption.NO;
			case CANCEL: return DFXDialogOption.CANCEL;
			default: return null;
		}
	}

	/**
	 * Implementation of the dialog to delegate the calls to the correct calls of the {@link DFXDialogBase}.
	 */
	private class DialogImpl extends Dialog {
		/**
		 * Remembered so that the next setFunctionButton call can take this button out of the bar
		 * again.
		 */
		private Button m_functionButton = null;
		
		protected DialogImpl(Window in_owner, boolean in_showCancelButton, boolean in_resizable, String in_title, String in_titleBar) {
			super(in_owner, in_showCancelButton, in_resizable, in_title, in_titleBar);
		}

		/**
		 * The hooks Dialog calls are forwarded to the enclosing instance, so overrides in
		 * DFXDialogBase subclasses are what actually run.
		 */
		protected Node createContent() {
			return DFXDialogBase.this.createContent();
		}

		protected void loadData() {
			DFXDialogBase.this.loadData();
		}

		/**
		 * Should apply the input from the main content in the data binding after the user pressed the Ok button.
		 *
		 * @return True, if applying the content was successful.
		 */
		protected boolean applyChanges() {
			return DFXDialogBase.this.applyChanges();
		}
		
		protected void setFunctionButton(Button in_button) {
			// The previous button is removed first so that the bar never holds more than one
			// function button.
			Optional.ofNullable(m_functionButton).ifPresent(buttonBar.getChildren()::remove);
			
			m_functionButton = in_button;
			
			// Index 0 places the function button before every other child of the button bar.
			Optional.ofNullable(in_button).ifPresent(b -> buttonBar.getChildren().add(0, b));
		}
		
		/**
		 * These overrides only call super, but declaring them in this nested class makes them
		 * accessible from DFXDialogBase, which sits outside Dialog's package and does not extend
		 * it; without them the calls from the enclosing class would not compile.
		 */
		@Override
		protected void setOKButtonText(String in_okBtnText) {
			super.setOKButtonText(in_okBtnText);
		}
		
		@Override
		protected void setCancelButtonText(String in_cancelBtnText) {
			super.setCancelButtonText(in_cancelBtnText);
		}
	}
}
