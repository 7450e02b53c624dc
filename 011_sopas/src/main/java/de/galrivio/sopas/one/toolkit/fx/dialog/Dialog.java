package de.galrivio.sopas.one.toolkit.fx.dialog;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;
import de.galrivio.sopas.one.toolkit.fx.stage.DialogDecorator;

import java.io.IOException;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * The general dialog implementation.
 * 
 */
public abstract class Dialog extends Stage {
	/** Resource driver for this class */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(Dialog.class);

    /** Result for this dialog */
    private DialogOption m_option = DialogOption.CANCEL;

    /** The validity of the content */
    private final BooleanProperty m_valid = new SimpleBooleanProperty(true);
    
    /** Contains the {@link ButtonBar} and the actual content */
    @FXML
    protected BorderPane contentPane;
    
    /** Holds the OK and Cancel buttons */
    @FXML
    protected ButtonBar buttonBar;

    /** Ok button */
    @FXML
    protected Button okButton;

    /** Cancel button */
    @FXML
    protected Button cancelButton;

    /** Dialog caption */
    @FXML
    protected Label titleBarText;

    /**
     * Runs during FXML loading in the constructor, after the annotated fields are injected.
     */
    @FXML
    protected void initialize() {
        // The two buttons share one preferred width, so the wider label sets both.
        okButton.prefWidthProperty().bindBidirectional( cancelButton.prefWidthProperty() );
        // The OK button is disabled while the content is not valid.
        okButton.disableProperty().bind(m_valid.not());
        
        // Button texts come from the "<key>.text" resources, in upper case.
        localize(okButton, "ok.button");
        localize(cancelButton, "cancel.button");
    }
    
    protected Button getOKButton() {
        return okButton;
    }

    /**
     * Sets the text to the given labelled with {@code .text} postfix.
     *
     * @param labeled the labelled
     * @param key the resource key.
     */
    private void localize(final Labeled labeled, final String key) {
        // A null control is ignored rather than failing.
        if (labeled != null) {
            labeled.setText(RES.getString(key + ".text").toUpperCase());
        }
    }
    
    /**
     * applyChanges runs only for a visible, enabled button; returning false keeps the dialog open.
     * Any other usable button with a different id that routes here also closes with OK.
     */
    @FXML
    protected final void onOKAction(final ActionEvent e) {
    	// Close with OK when the OK button is usable and the changes could be applied.
        if ((okButton.isVisible() && !okButton.isDisabled() && applyChanges()) ||
        	// If it's another usable button that has been clicked, apply the changes as well.
            (e != null && e.getSource() instanceof Button && !((Button) e.getSource()).getId().equals(okButton.getId()) && ((Button) e.getSource()).isVisible()
            && !((Button) e.getSource()).isDisabled() && applyChanges())) {
            m_option = DialogOption.OK;
            close();
        }
    }

    @FXML
    protected final void onCancelAction(final ActionEvent e) {
        // A hidden or disabled Cancel button does nothing, so the result stays unchanged.
        if (cancelButton.isVisible() && !cancelButton.isDisabled()) {
            m_option = DialogOption.CANCEL;
            close();
        }
    }
        
    protected Dialog(final Node parent, final boolean showCancel, final boolean resizable, final String title, final Integer prefW, final Integer prefH, final Integer minW, final Integer minH) {
    	// The node must already be in a scene that has a window.
    	this(parent.getScene().getWindow(), showCancel, resizable, title, prefW, prefH, minW, minH);
    }

    protected Dialog(final Node parent, final boolean showCancel, final boolean resizable, final String title) {
    	this(parent.getScene().getWindow(), showCancel, resizable, title, null, null, null, null);
    }
    
    protected Dialog(final Window parent, final boolean showCancel, final boolean resizable, final String title, final Integer prefW, final Integer prefH, final Integer minW, final Integer minH) {
    	this(parent, showCancel, resizable, title, null, prefW, prefH, minW, minH);
    }

    protected Dialog(final Window parent, final boolean showCancel, final boolean resizable, final String title) {
        this(parent, showCancel, resizable, title, null, null, null, null, null);
    }
    
    protected Dialog(final Window parent, final boolean showCancel, final boolean resizable, final String title, final String titleBarText) {
    	this(parent, showCancel, resizable, title, titleBarText, null, null, null, null);
    }

    protected Dialog(final Window parent, final boolean showCancel, final boolean resizable, final String title, final String titleBarText, final Integer prefW, final Integer prefH, final Integer minW, final Integer minH) {
        // Modality and owner must be set before the stage is first shown.
        initModality(Modality.WINDOW_MODAL);
        initOwner(parent);
        setResizable(resizable);

        // dialog size properties
        if (prefW != null) {
        	setWidth(prefW);
        }
        if (prefH != null) {
        	setHeight(prefH);
        }
        if (minW != null) {
        	setMinWidth(minW);
        }
        if (minH != null) {
        	setMinHeight(minH);
        }
        
        try {
            // Reuses the owner's icons only when the owner is a Stage; otherwise passes null.
            final List<Image> l_favicons = parent instanceof Stage ? ((Stage) parent).getIcons() : null;
            // Loading with this dialog as controller injects the fields and runs initialize, so
            // the buttons exist only after this line.
            DialogDecorator.decorate(this, title, l_favicons, (Node) FXUtil.loadFXML(Dialog.class.getResource("Dialog.fxml"), this).getRoot());
            // Sets the caption label; the field, not the parameter of the same name.
            this.titleBarText.setText(titleBarText);
        } catch (final IOException l_e) {
            // Load failure is rethrown unchecked, so no half-built dialog is returned.
            throw new RuntimeException("Failed to create dialog window", l_e);
        }
        // Unmanaged as well as hidden, so a missing Cancel leaves no gap.
        FXUtil.setManagedAndVisible(cancelButton, showCancel);
        // The caption is shown only for non-empty text.
        FXUtil.setManagedAndVisible(this.titleBarText, titleBarText != null && !titleBarText.isEmpty());
    }

    /**
     * Returns whether the content of the dialog is valid.
     * 
     * @return the validity of the content.
     */
    public boolean isValid() {
        return m_valid.get();
    }

    /**
     * False disables the OK button through the binding in initialize.
     */
    public void setValid(final boolean valid) {
        m_valid.set(valid);
    }

    public BooleanProperty validProperty() {
        return m_valid;
    }
    
    /**
     * Called each time the dialog is shown, to fill the centre of the content pane.
     */
    protected abstract Node createContent();

    /**
     * Runs after the content is created and before the window appears.
     */
    protected void loadData() {
    }

    /**
     * Returning false keeps the dialog open and the result unchanged.
     */
    protected boolean applyChanges() {
        return true;
    }

    /**
     * Blocks until closed. Closing any way other than OK leaves the result as CANCEL.
     */
    public DialogOption showModal() {
        contentPane.setCenter(createContent());
        loadData();
        showingProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
                if (newValue) {
                    FXUtil.centerInOwner(Dialog.this);
                };
            }
        });
        showingProperty().addListener((observable, oldValue, newValue) -> {
		});
        
        // showAndWait must be called on the FX application thread.
        showAndWait();
        return m_option;
    }
    
    /**
     * Sets the content and shows this dialog without waiting for it to be closed.
     */
    protected void troet() {
        // Shows without blocking. The centering listener removes itself after the first showing,
        // and hiding clears the close-request handler.
        contentPane.setCenter(createContent());
        loadData();
        showingProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
                if (newValue) {
                    FXUtil.centerInOwner(Dialog.this);
                    showingProperty().removeListener(this);
                }
                else {
                	setOnCloseRequest(null);
                }
            }
        });
        
        // While Cancel is hidden, the window's own close request is consumed, so only OK can close
        // it.
        setOnCloseRequest(new EventHandler<WindowEvent>() {
			
			@Override
			public void handle(WindowEvent event) {
				// only consume event when cancel button is not visible.
				if (!cancelButton.isVisible()) {
					event.consume();
				}
			}
		});
        show();
    }
    
    /**
     * Sets the text of the OK button in upper case.
     * 
     * @param okBtnText the new name for the OK button.
     */
    protected void setOKButtonText(final String okBtnText) {
    	// The text must not be null.
    	okButton.setText(okBtnText.toUpperCase());
    }
    
    /**
     * Sets the text of the Cancel button in upper case.
     * 
     * @param cancelBtnText the new name for the Cancel button.
     */
    protected void setCancelButtonText(final String cancelBtnText) {
    	// The text must not be null.
    	cancelButton.setText(cancelBtnText.toUpperCase());
    }
}
