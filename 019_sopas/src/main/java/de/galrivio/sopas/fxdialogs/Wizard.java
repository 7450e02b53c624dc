/*
 * Hosts a WizardContent in a window-modal stage, turning back, next, finish and cancel presses
 * into calls on the content and showing the content's current page in the title label and center
 * pane. Each action stores a Direction in m_direction before calling the content, because the
 * page-change and showing listeners pass it to activate and deactivate. showModal blocks in
 * showAndWait and returns m_option, which only doFinish sets to OK.
 */
package de.galrivio.sopas.fxdialogs;

import de.galrivio.sopas.fxgui.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.stage.DialogDecorator;

import java.io.IOException;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class Wizard extends Stage {

	//+++++ public enum type  ++++++++++++++++++++++++++++++++++++++++++++++
	
	public enum Direction { BACKWARD, FORWARD }

	//+++++ FXML members +++++++++++++++++++++++++++++++++++++++++++++++++++
	
	@FXML protected Label titleLabel;
	@FXML protected BorderPane contentPane;
	@FXML protected Button backButton, nextButton, finishButton, cancelButton;

	//+++++ members ++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	private DialogOption m_option;
	private WizardContent m_content;
	private Direction m_direction;
	
	//+++++ FXML initialization +++++++++++++++++++++++++++++++++++++++++++++

	@FXML
	protected void initialize() {
		localize(backButton, "back.button");
		localize(nextButton, "next.button");
		localize(finishButton, "finish.button");
		localize(cancelButton, "cancel.button");
	}

	// Localization hook for the button texts; currently does nothing.
	private void localize(Labeled labeled, String key) {}

	//+++++ constructor and helper methods ++++++++++++++++++++++++++++++++++
	
	/**
	 * Creates a fixed size wizard window.
	 */
	public Wizard(WizardContent content, Window owner, String title, double width, double height) {
		// Minimum size equals the requested size and resizing is switched off, so the window keeps
		// a fixed size.
		this(content, owner, title, width, height, width, height);
		this.setResizable(false);
	}
	
	/**
	 * Creates a resizable wizard window.
	 */
	public Wizard(WizardContent content, Window owner, String title, double width, double height, double minWidth, double minHeight) {
		super();
		initModality(Modality.WINDOW_MODAL);
		initOwner(owner);
		setTitle(title);
		setWidth(width);
		setHeight(height);
		setMinWidth(minWidth);
		setMinHeight(minHeight);
		try {
			// The owner's icons are reused only when the owner is a Stage; an IOException while
			// loading is rethrown as a RuntimeException, ending construction.
			DialogDecorator.decorate(this, title, (owner instanceof Stage) ? ((Stage)owner).getIcons() : null, FXUtil.loadFXML(Dialog.class.getResource("Wizard.fxml"), this).getRoot());
		} catch(IOException e) {
			throw new RuntimeException("Failed to create wizard window", e);
		}
		
		m_content = content;
		backButton.disableProperty().bind(m_content.firstPageProperty());
		FXUtil.bindManagedAndVisible(m_content.lastPageProperty(), finishButton);
		// Exactly one of Next and Finish is the default button at a time, so Enter triggers Finish
		// only on the last page.
		nextButton.defaultButtonProperty().bind(m_content.lastPageProperty().not());
		finishButton.defaultButtonProperty().bind(m_content.lastPageProperty());
		
		// Pages switch after back or next has set m_direction, so pressing Next deactivates the
		// old page and activates the new one with FORWARD; while the window is hidden, activation
		// is left to the showing listener.
		m_content.currentPageProperty().addListener(new ChangeListener<WizardPage>() {
			@Override
			public void changed(ObservableValue<? extends WizardPage> observable, WizardPage oldValue, WizardPage newValue) {
				if(isShowing() && (null != oldValue)) {
					oldValue.deactivate(m_direction);
				}
				if(null != newValue) {
					contentPane.centerProperty().bind(newValue.contentProperty());
					titleLabel.textProperty().bind(newValue.titleProperty());
					
					nextButton.disableProperty().bind(newValue.validProperty().not());
					nextButton.disableProperty().bind(m_content.lastPageProperty());
					
					// Next is disabled if the page is invalid or is the last page: a valid middle
					// page enables it, while a valid last page still disables it.
					nextButton.disableProperty().bind(Bindings.createBooleanBinding(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							if(newValue.validProperty().not().getValue() || m_content.lastPageProperty().getValue()) { 
								return true;
							}
							return false;
						}
					}, newValue.validProperty(), m_content.lastPageProperty()));
					
					finishButton.disableProperty().bind(newValue.validProperty().not());
					
					if(isShowing()) {
						newValue.activate(m_direction);
					}
				} else {
					// Each property is unbound before being set, because a bound JavaFX property
					// rejects direct sets.
					contentPane.centerProperty().unbind();
					contentPane.setCenter(null);
					titleLabel.textProperty().unbind();
					titleLabel.setText(null);
					
					nextButton.disableProperty().unbind();
					nextButton.setDisable(true);
					
					finishButton.disableProperty().unbind();
					finishButton.setDisable(true);
				}
			}
		});
		
		// On show the current page is activated before content.show, and on hide it is deactivated
		// before content.hide, with the last stored direction, e.g. BACKWARD after Cancel.
		showingProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				WizardPage l_page = m_content.currentPageProperty().get();
				if(newValue) {
					if(null != l_page) {
						l_page.activate(m_direction);
					}
					m_content.show();
				} else {
					if(null != l_page) {
						l_page.deactivate(m_direction);
					}
					m_content.hide();
				}
			}
		});
		
		// Called after both listeners are registered, so a page that init makes current is already
		// bound into the window.
		m_content.init();
	}

	//+++++ main logic methods ++++++++++++++++++++++++++++++++++++++++++++++
	
	/**
	 * Shows the wizard dialog as a modal window and blocks until the dialog is closed.
	 * @return DialogOption.OK if the wizard was finished, otherwise DialogOption.CANCEL
	 */
	public DialogOption showModal() {
		// Both are reset on every call, so a reopened wizard starts FORWARD and reports CANCEL
		// unless doFinish succeeds again.
		m_direction = Direction.FORWARD;
		m_option = DialogOption.CANCEL;
		de.galrivio.sopas.one.toolkit.fx.FXUtil.centerInOwner(this);
		showAndWait();
		return m_option;
 	} 

	
	//+++++ ui action callback methods ++++++++++++++++++++++++++++++++++++++

	@FXML
	protected void onBackAction(ActionEvent e) {
		m_direction = Direction.BACKWARD;
		m_content.back();
	}
	
	@FXML
	protected void onNextAction(ActionEvent e) {
		m_direction = Direction.FORWARD;
		m_content.next();
	}

	@FXML
	protected void onFinishAction(ActionEvent e) {
		doFinish();
	}
	
	/**
	 * If finish returns false the wizard stays open on its page; otherwise OK is stored before
	 * close so showModal returns it, and finishedAndClosed runs after the content is terminated.
	 */
	protected final void doFinish() {
		m_direction = Direction.FORWARD;
		if(m_content.finish()) {
			m_option = DialogOption.OK;
			close();
			finishedAndClosed();
		}
	}

	@FXML
	protected void onCancelAction(ActionEvent e) {
		m_direction = Direction.BACKWARD;
		close();
		cancelledAndClosed();
	}

	@Override
	public void close() {
		// super.close hides the window first, firing the showing listener, so terminate follows
		// page deactivation and content.hide.
		super.close();
		m_content.terminate();
	}
	
	//+++++ getters and setters +++++++++++++++++++++++++++++++++++++++++++++

	protected WizardContent getContent() {
		return m_content;
	}
	
	//+++++ inner event methods +++++++++++++++++++++++++++++++++++++++++++++

	protected void finishedAndClosed() {}

	protected void cancelledAndClosed() {}

	
}
