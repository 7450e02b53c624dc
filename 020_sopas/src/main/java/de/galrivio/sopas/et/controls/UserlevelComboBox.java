/*
 * Editable combo box that picks a DAUserLevel from typed text or the arrow keys and reports
 * whether the current text names a known level. Text is turned into levels and back by a
 * DAUserLevelConverter set through setUlConverter or setDevice; the cell factory, the validity
 * binding and handleTxtInput all read that shared converter. Key releases and loss of focus run
 * handleTxtInput, which accepts only levels that order before the service level used in
 * isCustomerUL. For any other text it clears the selection and puts the typed text and caret back.
 * The UI updates are queued with Platform.runLater and run in the order they were posted.
 */
package de.galrivio.sopas.et.controls;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

/**
 * Control for switching userlevel.
 * <p>
 * This is an editable combobox. Typed text is checked against the known
 * userlevels and the matching item is selected.
 * </p>
 * <p>
 * A {@link DAUserLevelConverter} will map the internal state of a userlevel
 * object to a userlevel string.
 * </p>
 * 
 */
public class UserlevelComboBox extends ComboBox<DAUserLevel>
{
    private final static Logger LOG = Logger.getLogger(UserlevelComboBox.class
            .getName());

    /** Readonly flag, that specifies if the current input is valid (read-only). */
    private final ReadOnlyBooleanWrapper m_validPropery = new ReadOnlyBooleanWrapper(false);

    /** Device the userlevel converter is created for. */
    private IETDevice m_device;

    /** Converter for mapping {@link DAUserLevel} with localized user levels. */
    private DAUserLevelConverter m_ulConverter;

    /** Constructor of this combobox. */
    public UserlevelComboBox()
    {
        super();

        // Editing is enabled so the editor's text field receives key and focus events; the
        // handlers below rely on them.
        setEditable(true);
        // Each list cell shows the localized name that m_ulConverter gives, so a converter must be
        // set before the popup renders items. Empty cells get null text so that a reused cell does
        // not keep an old name.
        setCellFactory(new Callback<ListView<DAUserLevel>, ListCell<DAUserLevel>>()
        {
            @Override
            public ListCell<DAUserLevel> call(ListView<DAUserLevel> param)
            {
                ListCell<DAUserLevel> l_cell = new ListCell<DAUserLevel>()
                {
                    {
                        super.setPrefWidth(100);
                    }

                    @Override
                    public void updateItem(DAUserLevel item, boolean empty)
                    {
                        super.updateItem(item, empty);
                        if (item != null)
                        {
                            setText(m_ulConverter.toString(item));
                        }
                        else
                        {
                            setText(null);
                        }
                    }
                };
                return l_cell;
            }
        });

        focusedProperty().addListener(new ChangeListener<Boolean>()
        {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
            {
                // Select-all is posted with runLater, so it runs after the current focus change
                // has been handled.
                if (newValue)
                {
                    // Select all by focus on control!
                    Platform.runLater(() -> getEditor().selectAll());
                }
                else
                {
                    // Losing focus commits the typed text in the same way as a key release does.
                    handleTxtInput();
                }
            }
        });

        // The arrow keys move the selection and stop at either end of the list.
        getEditor().setOnKeyPressed(event -> {
            // Handle arrow keys for iterating through items.
            SingleSelectionModel<DAUserLevel> l_model = getSelectionModel();
            if (event.getCode() == KeyCode.DOWN)
            {
                // With 3 items and index 2 selected, min(2, 3) keeps index 2. With nothing
                // selected (index -1), DOWN gives min(2, 0) and selects the first item.
                l_model.select(Math.min(getItems().size() - 1, l_model.getSelectedIndex() + 1));
            }
            else if (event.getCode() == KeyCode.UP)
            {
                l_model.select(Math.max(0, l_model.getSelectedIndex() - 1));
            }
        });

        getEditor().setOnKeyReleased(event -> {
            // Caret movement, modifier keys and Ctrl+A are skipped. Running handleTxtInput on them
            // would rewrite the text and move the caret while the user only navigates or selects.
            if (!(event.getCode() == KeyCode.DOWN
                    || event.getCode() == KeyCode.UP
                    || event.getCode() == KeyCode.LEFT
                    || event.getCode() == KeyCode.RIGHT
                    || event.getCode() == KeyCode.HOME
                    || event.getCode() == KeyCode.END
                    || event.getCode() == KeyCode.SHIFT
                    || (event.getCode() == KeyCode.A && event.isControlDown())
                    || event.getCode() == KeyCode.CONTROL))
            {
                handleTxtInput();
            }
        });

        // Fires only when a new list object is set, not when items are added to the current list.
        // It then selects the list's first element.
        itemsProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && newValue.size() > 0)
            {
                // Select at least first item, if added items.
                getSelectionModel().select(newValue.get(0));
            }
        });

        // Recomputed on each change of the editor text. It is true only when a converter is set
        // and it maps the text to some non-null level.
        m_validPropery.bind(Bindings.createBooleanBinding(() -> {
            boolean l_ret = false;
            String l_text = getEditorsText();

            if (l_text != null && m_ulConverter != null)
            {
                l_ret = m_ulConverter.fromString(l_text) != null;
            }

            return l_ret;
        }, getEditor().textProperty()));
    }

    /**
     * @param ulConverter
     *            Converter used for mapping UL's to readable texts.
     */
    public void setUlConverter(DAUserLevelConverter ulConverter)
    {
        // The same converter is used both to display the selected value and to parse typed text.
        setConverter(ulConverter);
        m_ulConverter = ulConverter;
    }

    /**
     * @param device
     *            Device used for creating the userlevel converter.
     */
    public void setDevice(IETDevice device)
    {
        // Replaces any converter given through setUlConverter with a new one built for this
        // device.
        m_device = device;
        m_ulConverter = new DAUserLevelConverter(m_device);

        setConverter(m_ulConverter);

        // Reselects the first item, so the value is shown again with the new converter's text.
        if (getItems().size() > 0)
        {
            getSelectionModel().select(getItems().get(0));
        }
    }

    /**
     * Returns the selected userlevel. If nothing is selected a <b>null</b> is
     * returned!
     * 
     * @return The userlevel that is currently selected.
     */
    public DAUserLevel getUserLevel()
    {
        return getSelectionModel().getSelectedItem();
    }

    /**
     * Follows the selection model. It becomes null when handleTxtInput rejects the text.
     */
    public ReadOnlyObjectProperty<DAUserLevel> userlevelProperty()
    {
        return getSelectionModel().selectedItemProperty();
    }

    /**
     * @return Is current input valid (read only).
     */
    public ReadOnlyBooleanProperty validProperty()
    {
        return m_validPropery.getReadOnlyProperty();
    }

    public boolean isValid()
    {
        return m_validPropery.get();
    }

    /**
     * Reads the caret position before the text, because the fallback path restores both. Throws if
     * no converter has been set yet and the text is not null.
     */
    private void handleTxtInput()
    {
        int l_caretPos = getEditorsCaretPosition();
        String l_text = getEditorsText();

        if (l_text != null)
        {
            DAUserLevel l_selectedItem = m_ulConverter.fromString(l_text);
            if (this.isCustomerUL(l_selectedItem))
            {
                handleCustomerUL(l_selectedItem);
            }
            else
            {
                clearSelectionModelAndFallbackToUsrTxtInput(l_caretPos, l_text);
            }
        }
    }

    private String getEditorsText()
    {
        String l_text = "";
        try
        {
            // On InvocationTargetException the error is logged and the initial empty text is
            // returned.
            l_text = FXUtil.callLaterAndWait(() -> getEditor().getText());
        }
        catch (InvocationTargetException e)
        {
            LOG.log(Level.SEVERE, "Failed to get text of editor!", e);
        }
        return l_text;
    }

    private int getEditorsCaretPosition()
    {
        int l_caretPos = 0;
        try
        {
            l_caretPos = FXUtil.callLaterAndWait(() -> getEditor().getCaretPosition());
        }
        catch (InvocationTargetException e)
        {
            LOG.log(Level.SEVERE, "Failed to get caretPosition of editor!", e);
        }
        return l_caretPos;
    }

    private boolean isCustomerUL(DAUserLevel userlevel)
    {
        // Only a non-null level that orders before the service constant counts. A null result from
        // the converter goes to the fallback path.
        if (userlevel != null && userlevel.compareTo(DAUserLevel.SICKSERVICE) < 0)
        {
            return true;
        }
        return false;
    }

    private void clearSelectionModelAndFallbackToUsrTxtInput(int caretPos, String text)
    {
        // setValue(null) can clear the editor, so the typed text and then the caret are put back
        // afterwards. The runLater calls run in posting order, so this order is kept.
        Platform.runLater(() -> getSelectionModel().clearSelection());
        Platform.runLater(() -> setValue(null));
        final String l_fText = text;
        Platform.runLater(() -> getEditor().setText(l_fText));
        int l_fCaretPos = caretPos;
        Platform.runLater(() -> getEditor().positionCaret(l_fCaretPos));
    }

    private void handleCustomerUL(DAUserLevel userlevel)
    {
        String l_ulLocalized = m_ulConverter.toString(userlevel);
        // Writes the canonical localized name, selects the level, then puts the caret at the end
        // of that name.
        Platform.runLater(() -> getEditor().setText(l_ulLocalized));
        Platform.runLater(() -> getSelectionModel().select(userlevel));
        Platform.runLater(() -> getEditor().positionCaret(l_ulLocalized.length()));
    }
}
