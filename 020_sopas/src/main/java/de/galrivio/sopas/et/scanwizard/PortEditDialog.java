/*
 * A modal dialog for entering one TCP port or a port range and placing the edited TcpPort in one
 * of two port lists. createContent loads the FXML layout, which injects the controls, and limits
 * which list may take the item; loadData then copies the item's values into those controls and
 * binds the dialog's validity to a check of the active fields, so it needs createContent to have
 * run first. applyChanges writes the parsed values back into the item and adds it to the chosen
 * list, or puts it back at its old index.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.TcpPort;
import de.galrivio.sopas.etlogic.scanwizard.TcpPort.TCPPortType;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.apache.commons.lang.StringUtils;

public class PortEditDialog extends Dialog {

	@FXML
	private TextField txtFieldPort;

	@FXML
	private RadioButton addToCola;
	
	@FXML
	private RadioButton addToCola2;

	@FXML
	private RadioButton radioSinglePort;

	@FXML
	private RadioButton radioPortRange;

	@FXML
	private TextField txtFieldPortRangeStart;

	@FXML
	private TextField txtFieldPortRangeEnd;

	/**
	 * Recomputed on every change of the three text fields or the two type radios and bound to the
	 * dialog's validity, so the dialog cannot be confirmed while it is false.
	 */
	private BooleanBinding m_inputValid;

	/**
	 * Target list for addToCola; contains and indexOf on it decide whether the edited item counts
	 * as new or as existing.
	 */
	private final ObservableList<TcpPort> m_configurations;

	/**
	 * While false, addToCola is disabled for a new item.
	 */
	final ReadOnlyBooleanProperty m_customPortSelected;

	private final ObservableList<TcpPort> m_configurationsCola2;

	/**
	 * While false, addToCola2 is disabled for a new item.
	 */
	final ReadOnlyBooleanProperty m_customPortCola2Selected;

	private final TcpPort m_editItem;

	/**
	 * Created in loadData; links radioSinglePort and radioPortRange to a TCPPortType value.
	 */
	private EnumProperty<TCPPortType> m_typeProperty;

	protected PortEditDialog(final Window owner, final String title,
			final ObservableList<TcpPort> configurations,
			final ReadOnlyBooleanProperty customPortSelected,
			final ObservableList<TcpPort> configurationsCola2,
			final ReadOnlyBooleanProperty customPortCola2Selected,
			final TcpPort editItem) {
		
		super(owner, true, false, title, 420, 300, 200, 300);
		m_configurations = configurations;
		m_customPortSelected = customPortSelected;
		m_configurationsCola2 = configurationsCola2;
		m_customPortCola2Selected = customPortCola2Selected;
		m_editItem = editItem;
	}

	@Override
	protected Node createContent() {

		Node l_content = null;
		try {
			// Loading the FXML fills the @FXML fields; an IOException is rethrown unchecked
			// because this override cannot declare it.
			l_content = FXUtil.loadFXML(this).getRoot();
		} catch (final IOException e) {
			throw new RuntimeException("Cannot create PortEditDialog", e);
		}

		// Sharing one group keeps at most one target list selected.
		final ToggleGroup l_tGroup = new ToggleGroup();
		addToCola.setToggleGroup(l_tGroup);
		addToCola2.setToggleGroup(l_tGroup);
		
		// a new port may only be added to a protocol whose custom port is selected
		if (!m_configurations.contains(m_editItem) && !m_configurationsCola2.contains(m_editItem)) {
			
			addToCola.disableProperty().bind(
					m_customPortSelected.not());

			addToCola2.disableProperty().bind(
					m_customPortCola2Selected.not());
			
			// When only one flag is set, the selection follows the flags: with
			// m_customPortSelected true and m_customPortCola2Selected false, addToCola is bound to
			// selected and addToCola2 to unselected.
			if (!(m_customPortSelected.getValue() && m_customPortCola2Selected.getValue())) {
				
				addToCola.selectedProperty().bind(
						m_customPortCola2Selected.not());
				
				addToCola2.selectedProperty().bind(
						m_customPortSelected.not());
			}
		}
			
		// An item already in a list stays there: the other target is disabled and its own is
		// preselected.
		if (m_configurations.contains(m_editItem)) {
			
			addToCola2.setDisable(true);
			addToCola.setSelected(true);
		
		} else if (m_configurationsCola2.contains(m_editItem)) {
			
			addToCola.setDisable(true);
			addToCola2.setSelected(true);
		}

		return l_content;
	}

	@Override
	protected void loadData() {
		
		// Invalid until the real check is bound further down.
		setValid(false);

		m_typeProperty = FXUtil.createEnumBinding(
				TcpPort.TCPPortType.class, radioSinglePort,
				radioPortRange);

		// Setting the enum selects the radio that matches the item's stored type.
		m_typeProperty
				.set(m_editItem.typeProperty()
						.get());

		final StringNumberConverter l_stringNumberConverter = new StringNumberConverter();
		// All three fields are filled whatever the type, so switching type in the dialog shows the
		// item's stored values.
		txtFieldPort.textProperty().set(
				l_stringNumberConverter.toString(m_editItem.portProperty()
						.get()));

		txtFieldPortRangeStart.textProperty().set(
				l_stringNumberConverter.toString(m_editItem.fromProperty()
						.get()));

		txtFieldPortRangeEnd.textProperty().set(
				l_stringNumberConverter.toString(m_editItem.toProperty()
						.get()));

		// only digits and navigation/editing keys reach the port field
		txtFieldPort.addEventFilter(KeyEvent.ANY, new EventHandler<KeyEvent>() {

			@Override
			public void handle(final KeyEvent event) {
				// The event is consumed unless its character is numeric or its code is one of the
				// listed keys; only the single-port field has this filter.
				if ((!StringUtils.isNumeric(event.getCharacter()))
						&& (KeyCode.DELETE != event.getCode())
						&& (KeyCode.BACK_SPACE != event.getCode())
						&& (KeyCode.LEFT != event.getCode())
						&& (KeyCode.RIGHT != event.getCode())
						&& (KeyCode.ESCAPE != event.getCode())
						&& (KeyCode.ENTER != event.getCode())
						&& (KeyCode.HOME != event.getCode())
						&& (KeyCode.END != event.getCode())
						&& (KeyCode.SHIFT != event.getCode())) {
					event.consume();
				}
			}
		});

		// Single: "8080" gives true, while "0", "65536" or text that fails to parse give false.
		// Range: from 100 to 200 is valid, 200 to 200 is not, because from must be strictly lower
		// than to. If neither radio is selected the result is false.
		m_inputValid = Bindings.createBooleanBinding(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {

				if (radioSinglePort.selectedProperty().get()) {
					int l_singlePort = -1;
					try {
						 l_singlePort = Integer
								.parseInt(txtFieldPort.getText());
					} catch (final Exception e) {
						return false;
					}

					if ((l_singlePort > 0) && (l_singlePort < 65536)) {
						return true;
					}
					return false;
				} else if (radioPortRange.selectedProperty().get()) {

					boolean l_valid;
					int l_portFrom = -1;
					int l_portTo = -1;
					try {
						l_portFrom = Integer.parseInt(txtFieldPortRangeStart.getText());
						l_portTo = Integer.parseInt(txtFieldPortRangeEnd.getText());
						final boolean l_fromInValidRange = (l_portFrom > 0) && (l_portFrom < 65536);
						final boolean l_toInValidRange = (l_portTo > 0) && (l_portTo < 65536);
						l_valid = l_fromInValidRange && l_toInValidRange && l_portFrom < l_portTo;
					} catch (final Exception e) {
						return false;
					}
					return l_valid;
				}

				return false;

			}

		}, txtFieldPort.textProperty(), txtFieldPortRangeStart.textProperty(), txtFieldPortRangeEnd.textProperty(), radioSinglePort.selectedProperty(), radioPortRange.selectedProperty());

		validProperty().bind(m_inputValid);

		final ReadOnlyBooleanProperty l_isSingle = m_typeProperty
				.enumIsProperty(TCPPortType.SINGLE);
		final ReadOnlyBooleanProperty l_isRange = m_typeProperty
				.enumIsProperty(TCPPortType.RANGE);

		// Only the fields of the selected type are enabled.
		FXUtil.bindEnabled(l_isSingle, txtFieldPort);
		FXUtil.bindEnabled(l_isRange, txtFieldPortRangeStart,
				txtFieldPortRangeEnd);

		// Switching the type moves focus into the first field of the new type.
		l_isSingle.addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(final ObservableValue<? extends Boolean> observable,
					final Boolean oldValue, final Boolean newValue) {
				if (newValue) {
					txtFieldPort.requestFocus();
				}
			}
		});

		l_isRange.addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(final ObservableValue<? extends Boolean> observable,
					final Boolean oldValue, final Boolean newValue) {
				if (newValue) {
					txtFieldPortRangeStart.requestFocus();
				}
			}
		});

		// The initial focus request is deferred with Platform.runLater rather than made directly.
		switch (m_typeProperty.get()) {
		case SINGLE:
			Platform.runLater(() -> txtFieldPort.requestFocus());
			break;
		case RANGE:
			Platform.runLater(() -> txtFieldPortRangeStart.requestFocus());	
		}
	}

	@Override
	protected boolean applyChanges() {

		// Only the fields of the selected type are parsed; the validity binding ensures they hold
		// integers.
		if (radioSinglePort.isSelected()) {
			m_editItem.portProperty().set(Integer.parseInt(txtFieldPort.getText()));
			m_editItem.typeProperty().set(TCPPortType.SINGLE);
		} else {
			m_editItem.fromProperty().set(Integer.parseInt(txtFieldPortRangeStart.getText()));
			m_editItem.toProperty().set(Integer.parseInt(txtFieldPortRangeEnd.getText()));
			m_editItem.typeProperty().set(TCPPortType.RANGE);
		}
		// Once its values are set, the item is marked as selected.
		m_editItem.cleanup();
		m_editItem.selectedProperty().set(true);

		// The item goes to m_configurations when addToCola is selected, otherwise to
		// m_configurationsCola2. A new item is appended; an existing one is removed and reinserted
		// at the same index (found at index 2, it returns to 2), so list observers get change
		// events while the order is kept.
		if (addToCola.selectedProperty().getValue()) {

			if ((m_configurations != null)
					&& (!m_configurations.contains(m_editItem))) {
				m_configurations.add(m_editItem);
			} else {

				final int l_indexOf = m_configurations
						.indexOf(m_editItem);
				m_configurations.remove(m_editItem);
				m_configurations.add(l_indexOf, m_editItem);
			}
		} else {

			if ((m_configurationsCola2 != null)
					&& (!m_configurationsCola2.contains(m_editItem))) {
				m_configurationsCola2.add(m_editItem);
			} else {

				final int l_indexOf = m_configurationsCola2
						.indexOf(m_editItem);
				m_configurationsCola2.remove(m_editItem);
				m_configurationsCola2.add(l_indexOf, m_editItem);
			}
		}

		// Always reports success.
		return true;
	}
}
