package de.galrivio.sopas.fxdialogs;

import de.galrivio.sopas.fxgui.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.stage.DialogDecorator;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * A JavaFX dialog with Ok and Cancel button.
 *
 * The Ok button is only enabled if the valid property is true.
 */
public abstract class Dialog extends Stage
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(Dialog.class);

    /**
     * Stays CANCEL unless the Ok action succeeds, so closing the window any other way reports
     * CANCEL.
     */
    private DialogOption m_option = DialogOption.CANCEL;
    /**
     * Starts true, so Ok is enabled for content that never changes the valid property.
     */
    private final BooleanProperty m_valid = new SimpleBooleanProperty(true);

    @FXML
    protected BorderPane contentPane;
    @FXML
    protected ButtonBar buttonBar;
    @FXML
    protected Button okButton;
    @FXML
    protected Button cancelButton;
    @FXML
    protected Label titleBarText;

    @FXML
    protected void initialize()
    {
        // the button with is equal for both buttons (the larger button
        // determines the width of both buttons)
        okButton.prefWidthProperty().bindBidirectional(cancelButton.prefWidthProperty());

        // the ok button is active if every value is valid (and all needed
        // properties are set)
        okButton.disableProperty().bind(m_valid.not());

        localize(okButton, "ok.button");
        localize(cancelButton, "cancel.button");
    }

    protected Button getOKButton()
    {
        return okButton;
    }

    private void localize(Labeled labeled, String key)
    {
        if (labeled != null)
        {
            // The key gets the suffix ".text" ("ok.button" reads "ok.button.text"), and the text
            // is shown upper-cased.
            labeled.setText(RES.getString(key + ".text").toUpperCase());
        }
    }

    @FXML
    protected final void onOKAction(ActionEvent e)
    {
        // A false result from applyChanges() keeps the dialog open and leaves the option
        // unchanged.
        if (okButton.isVisible() && applyChanges())
        {
            m_option = DialogOption.OK;
            close();
        }
    }

    @FXML
    protected final void onCancelAction(ActionEvent e)
    {
        // While the cancel button is hidden, this action leaves the dialog open.
        if (cancelButton.isVisible())
        {
            m_option = DialogOption.CANCEL;
            close();
        }
    }

    protected Dialog(Node owner, boolean showCancelButton, boolean resizable, String title, Integer width, Integer height, Integer minWidth, Integer minHeight)
    {
        // The owner node must already be in a scene; otherwise getScene() returns null and this
        // throws a NullPointerException.
        this(owner.getScene().getWindow(), showCancelButton, resizable, title, width, height, minWidth, minHeight);
    }

    protected Dialog(Node owner, boolean showCancelButton, boolean resizable, String title)
    {
        this(owner.getScene().getWindow(), showCancelButton, resizable, title, (Integer) null, (Integer) null, (Integer) null, (Integer) null);
    }

    protected Dialog(Window owner, boolean showCancelButton, boolean resizable, String title, Integer width, Integer height, Integer minWidth, Integer minHeight)
    {
        this(owner, showCancelButton, resizable, title, null, width, height, minWidth, minHeight);
    }

    protected Dialog(Window owner, boolean showCancelButton, boolean resizable, String title)
    {
        this(owner, showCancelButton, resizable, title, null, null, null, null, null);
    }

    protected Dialog(Window owner, boolean showCancelButton, boolean resizable, String title, String titleBar)
    {
        this(owner, showCancelButton, resizable, title, titleBar, null, null, null, null);
    }

    protected Dialog(Window owner, boolean showCancelButton, boolean resizable, String title, String titleBar, Integer width, Integer height, Integer minWidth, Integer minHeight)
    {
        // Modality and owner are set here because a Stage accepts them only before it is first
        // shown.
        initModality(Modality.WINDOW_MODAL);
        initOwner(owner);
        setResizable(resizable);

        // A null size argument keeps the stage's own default for that dimension.
        if (width != null) setWidth(width);
        if (height != null) setHeight(height);
        if (minWidth != null) setMinWidth(minWidth);
        if (minHeight != null) setMinHeight(minHeight);

        try
        {
            // The fields filled from the FXML are used only after this load.
            final FXMLLoader loader = FXUtil.loadFXML(Dialog.class.getResource("Dialog.fxml"), this);
            // The owner's icons are reused only when the owner is a Stage; any other window passes
            // null.
            DialogDecorator.decorate(this, title, owner instanceof Stage ? ((Stage) owner).getIcons() : null, loader.<Node>getRoot());
            titleBarText.setText(titleBar);
        }
        catch(IOException ex)
        {
            // Rethrown unchecked, so none of the constructors declare IOException.
            throw new RuntimeException("Failed to create dialog window", ex);
        }

        FXUtil.setManagedAndVisible(cancelButton, showCancelButton);
        // Hidden and unmanaged when null or empty, so the title bar text takes no layout space.
        FXUtil.setManagedAndVisible(titleBarText, titleBar != null && !titleBar.isEmpty());
    }

    public boolean isValid()
    {
        return m_valid.get();
    }

    /**
     * Sets if the Ok button should be enabled or not.
     * <p>The content of the dialog can influence this. E.g. bind the property
     * to a property in the user interface.
     * @param valid true to enable the Ok button, false to disable
     * @see #createContent()
     */
    public void setValid(boolean valid)
    {
        m_valid.set(valid);
    }

    public BooleanProperty validProperty()
    {
        return m_valid;
    }

    /**
     * The implementation must create and return the main GUI component of the dialog.
     * <p>The method is called at the beginning of
     * {@link #showModal()} before the dialog is shown.
     * 
     * @see #showModal() 
     */
    protected abstract Node createContent();

    /**
     * The implementation can load data into the GUI components of the dialog.
     * <p>The method is called in {@link #showModal()} after
     * {@link #createContent()} was called and before the dialog is shown.
     * 
     * @see #showModal() 
     * @see #createContent() 
     */
    protected void loadData()
    {
    }

    /**
     * The implementation can transfer data from the GUI components of the
     * dialog to the business objects and apply changes.
     * <p>When this method returns <tt>false</tt> the dialog is not closed.
     * <p>The method is called <em>only</em> when the Ok button is pressed.
     * @return true to accept changes and quit the dialog, false to continue editing.
     * @see #showModal() 
     */
    protected boolean applyChanges()
    {
        return true;
    }

    /**
     * Shows the dialog.
     * <ul>
     * <li>First {@link #createContent()} is called to create the main GUI.</li>
     * <li>Second {@link #loadData()} is called to transfer data into the created GUI.</li>
     * <li>Third the dialog is put on screen and the thread waits until the dialog is closed.</li>
     * </ul>
     * 
     * @return the option the user selected
     * @see #createContent()
     * @see #loadData()
     * @see #applyChanges()
     * @see #isValid()
     * @see #setValid(boolean)
     * @see #validProperty()
     */
    public DialogOption showModal()
    {
        // Content is created and filled before the stage is shown; each call replaces the center
        // node.
        contentPane.setCenter(createContent());
        loadData();
        showingProperty().addListener(new ChangeListener<Boolean>()
        {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if (newValue)
                {
                    // Centering runs when the showing property turns true, after the stage is on
                    // screen.
                    de.galrivio.sopas.one.toolkit.fx.FXUtil.centerInOwner(Dialog.this);
                }
            }
        });
        // Blocks until the dialog closes; the result is OK only after a successful Ok action.
        showAndWait();
        return m_option;
    }

    /**
     * Non-blocking form of showModal(): it prepares the dialog the same way, then show() returns
     * at once.
     */
    protected void troet()
    {
        contentPane.setCenter(createContent());
        loadData();
        showingProperty().addListener(new ChangeListener<Boolean>()
        {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                if (newValue)
                {
                    de.galrivio.sopas.one.toolkit.fx.FXUtil.centerInOwner(Dialog.this);
                    // Removes itself after the first centering, so later showings are not
                    // re-centered by it.
                    showingProperty().removeListener(this);
                }
                else
                {
                    setOnCloseRequest(null);
                }
            }
        });
        setOnCloseRequest(new EventHandler<WindowEvent>()
        {

            @Override
            public void handle(WindowEvent event)
            {
                // Without a visible cancel button, window close requests are consumed and the
                // dialog stays open.
                if (!cancelButton.isVisible())
                {
                    event.consume();
                }
            }
        });
        show();
    }

    protected void setOKButtonText(String okBtnText)
    {
        // Upper-cased to match the localized button texts; a null text throws a
        // NullPointerException.
        okButton.setText(okBtnText.toUpperCase());
    }

    protected void setCancelButtonText(String cancelBtnText)
    {
        cancelButton.setText(cancelBtnText.toUpperCase());
    }
}
