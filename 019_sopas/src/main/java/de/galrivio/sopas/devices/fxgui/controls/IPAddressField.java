package de.galrivio.sopas.devices.fxgui.controls;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * Control made of four {@link TextField}s dedicated to allow setting
 * and modifying IPv4 addresses.
 */
public class IPAddressField extends HBox {

	/** The default style class of the {@link IPAddressField}. */
	private static final String DEFAULT_STYLECLASS = "ip-address-field";

	/** The pattern that is used to verify IP addresses entered and shown in the {@link IPAddressField}. */
	private static final Pattern IPADDRESS_PATTERN = Pattern.compile(
			"^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
					"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
					"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
					"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

	// the four text fields
	private final List<TextField> m_fields;

	private final ReadOnlyStringWrapper m_textProperty = new ReadOnlyStringWrapper();

	private final ReadOnlyBooleanWrapper m_validProperty = new ReadOnlyBooleanWrapper();

	private final ReadOnlyBooleanWrapper m_emptyProperty = new ReadOnlyBooleanWrapper();

	private final ObjectProperty<InetAddress> m_ipAddressProperty = new SimpleObjectProperty<>(null);

	private final BooleanProperty m_editableProperty = new SimpleBooleanProperty(true);

	private boolean m_updating = false;


	public IPAddressField() {
		// The container carries the text-field style classes so the group looks like one input.
		// Each inner field replaces its own classes with "inner-text-field".
		getStyleClass().setAll("text-input", "text-field", DEFAULT_STYLECLASS);

		ObservableList<Node> l_children = getChildren();

		StringExpression l_address = null;

		m_fields = new ArrayList<>();
		// only 4 fields and 3 labels are allowed
		for (int i = 0; i < 4; i++) {
			TextField l_field = new InternalTextField();
			// same editable property as this
			l_field.editableProperty().bind(m_editableProperty);
			// set the id so we know the "position" of each
			// text field
			l_field.setId(String.valueOf(i));
			l_field.setAlignment(Pos.CENTER);
			m_fields.add(l_field);

			// The built expression evaluates to "t0.t1.t2.t3", where each part is a field's text.
			if (l_address == null) {
				// first field -> {text1}
				l_address = l_field.textProperty();
			} else {
				// following fields -> {text1}.{text2}
				l_address = l_address.concat(".");
				l_address = l_address.concat(l_field.textProperty());

				// add a separator to show in UI
				l_children.add(createSeparator());
			}

			// add the text field itself
			l_children.add(l_field);
		}

		// bind to the IP address expression created above
		m_textProperty.bind(l_address);

		m_validProperty.bind(Bindings.createBooleanBinding(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// An empty or out-of-range field fails the pattern, so a partly typed address is
				// invalid.
				return IPADDRESS_PATTERN.matcher(m_textProperty.get()).matches();
			}
		}, m_textProperty));

		m_emptyProperty.bind(Bindings.createBooleanBinding(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// All four fields empty gives "..." because the three dot separators are part of
				// the bound text. Text such as ".." or "1..." is therefore neither empty nor
				// valid.
				return m_textProperty.get().equals("...");
			}
		}, m_textProperty));

		m_textProperty.addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> textProperty, String oldValue, String newValue) {

				// The two listeners feed each other: text sets the address, and the address sets
				// the field texts. The flag stops that round trip after one step.
				if (m_updating) {
					return;
				}

				// prevent from looped updating
				try {
					m_updating = true;
					if (isValid()) {
						try {
							// For a matching dotted-quad literal, getByName only parses it and
							// does no name lookup.
							m_ipAddressProperty.set(InetAddress.getByName(newValue));
						} catch (UnknownHostException e) {
							// will not happen here
							m_ipAddressProperty.set(null);
						}
					} else {
						// Partial input sets the address to null. The guard keeps the address
						// listener from calling clear() and wiping what the user is typing.
						m_ipAddressProperty.set(null);
					}
				} finally {
					m_updating = false;
				}
			}
		});

		m_ipAddressProperty.addListener(new ChangeListener<InetAddress>() {
			@Override
			public void changed(ObservableValue<? extends InetAddress> value, InetAddress oldValue, InetAddress newValue) {
				if (m_updating) {
					return;
				}

				// prevent from looped updating
				try {
					m_updating = true;
					if (newValue != null) {
						// use the literal address text, without any host name
						setText(newValue.getHostAddress());
					} else {
						clear();
					}
				} finally {
					m_updating = false;
				}
			}
		});
	}

	public ObjectProperty<InetAddress> ipAddressProperty() {
		return m_ipAddressProperty;
	}

	public void setIpAddress(InetAddress ipAddress) {
		m_ipAddressProperty.set(ipAddress);
	}

	public InetAddress getIpAddress() {
		return m_ipAddressProperty.get();
	}

	public ReadOnlyStringProperty textProperty() {
		return m_textProperty.getReadOnlyProperty();
	}

	public String getText() {
		return m_textProperty.get();
	}

	/**
	 * Null or non-matching input is ignored and leaves the fields unchanged; it does not clear
	 * them. Leading zeros pass through as typed, so "010" stays "010".
	 */
	public void setText(String value) {
		if (value != null) {
			Matcher l_matcher = IPADDRESS_PATTERN.matcher(value);
			if (l_matcher.matches()) {
				// pattern matches so split it into parts
				for (int i = 0; i < m_fields.size(); i++) {
					m_fields.get(i).setText(l_matcher.group(i + 1));
				}
			}
		}
	}

	public boolean isEditable() {
		return m_editableProperty.get();
	}

	public void setEditable(boolean editable) {
		m_editableProperty.set(editable);
	}

	public BooleanProperty editableProperty() {
		return m_editableProperty;
	}

	public void clear() {
		for (int i = 0; i < m_fields.size(); i++) {
			m_fields.get(i).setText("");
		}
	}

	public ReadOnlyBooleanProperty validProperty() {
		return m_validProperty.getReadOnlyProperty();
	}

	public boolean isValid() {
		return m_validProperty.get();
	}

	public ReadOnlyBooleanProperty emptyProperty() {
		return m_emptyProperty.getReadOnlyProperty();
	}

	public boolean isEmpty() {
		return m_emptyProperty.get();
	}

	private Label createSeparator() {
		Label l_sep = new Label(".");
		// Separators stretch to the container height, like the inner fields.
		l_sep.prefHeightProperty().bind(heightProperty());
		return l_sep;
	}

	@Override
	public void requestFocus() {
		// Focus goes to the first field, with its text selected so typing replaces it.
		m_fields.get(0).requestFocus();
		m_fields.get(0).selectAll();
	}


	/**
	 * Class overriding the {@link TextField} to have some custom functionality.
	 */
	private class InternalTextField extends TextField {

		InternalTextField() {
			getStyleClass().setAll("inner-text-field");

			prefHeightProperty().bind(IPAddressField.this.heightProperty());
			HBox.setHgrow(this, Priority.ALWAYS);

			focusedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// focus just left and we have NOT an empty value so convert it to a
					// numeric value once more
					if (newValue == false && !getText().isEmpty()) {
						int l_value = 0;
						try {
							l_value = Math.min(255, Integer.parseInt(getText()));
						} catch (Exception ex) {
							// ignore it..
						}
						setText(String.valueOf(l_value));
					}
				}
			});

			addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
				@Override
				public void handle(KeyEvent event) {
					switch (event.getCode()) {
					case BACK_SPACE:
						// The key press is not consumed. The focus change is deferred until the
						// current event has been processed by this field.
						if (getCaretPosition() == 0) {
							// if the caret is on the first position and the user presses backspace
							// we go to the previous text field later
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									focusPreviousField();
								}
							});
						}
						break;
					case LEFT:
						if (getCaretPosition() == 0) {
							// if the caret is on the first position and the user presses the left key
							// we go to the previous text field and consume the event to not change
							// the caret position of this InternalTextField
							focusPreviousField();
							event.consume();
						}
						break;
					case RIGHT:
						if (getCaretPosition() == getText().length()) {
							// if the caret is at the end of the text and the user pressed the right key
							// the focus goes to the next InternalTextField and the key event gets consumed
							focusNextField();
							event.consume();
						}
						break;
					default:
						break;
					}
				}
			});

			addEventHandler(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {
				@Override
				public void handle(KeyEvent event) {
					// The dot itself is rejected by checkLengthAndChars, so typing it only moves
					// focus. An empty field keeps focus.
					if (".".equals(event.getCharacter()) && !getText().isEmpty()) {
						// a dot was pressed, go to next field when the current
						// field is not empty
						focusNextField();
					}
				}
			});
		}

		private void focusPreviousField() {
			int l_idx = m_fields.indexOf(this);
			l_idx--;
			// The first field has no predecessor, so focus stays put.
			if (l_idx >= 0) {
				m_fields.get(l_idx).requestFocus();
			}
		}

		private void focusNextField() {
			int l_idx = m_fields.indexOf(this);
			l_idx++;
			if (l_idx < m_fields.size()) {
				m_fields.get(l_idx).requestFocus();
			}
		}

		/**
		 * Typing or pasting a whole address into any one field splits it across all four fields.
		 * This bypasses the per-field length limit.
		 */
		private boolean handleCompleteAddress(String text) {
			Matcher l_matcher = IPADDRESS_PATTERN.matcher(text);
			if (l_matcher.matches()) {
				// pattern matches so split it into parts
				for (int i = 0; i < l_matcher.groupCount(); i++) {
					m_fields.get(i).setText(l_matcher.group(i + 1));
				}
				// yes - we have handled it
				return true;
			}

			return false;
		}

		@Override
		public void replaceText(int start, int end, String text) {
			if (!handleCompleteAddress(text)) {
				if (checkLengthAndChars(text, end - start)) {
					super.replaceText(start, end, text);
					// Auto-advance after three digits. In the last field focusNextField does
					// nothing.
					if (getText().length() == 3) {
						// if the number has three digits, switch to the next field
						focusNextField();
					}
				}
			}
		}

		@Override
		public void replaceSelection(String replacement) {
			if (!handleCompleteAddress(replacement)) {
				if (checkLengthAndChars(replacement, getSelection().getLength())) {
					super.replaceSelection(replacement);
					if (getText().length() == 3) {
						// if the number has three digits, switch to the next field
						focusNextField();
					}
				}
			}
		}

		/**
		 * Checks the {@code text} by comparing the length of the current {@link TextField} with the given
		 * {@code text}.
		 * 
		 * @param text
		 *            The text.
		 * @param selectionLength
		 *            The selection length.
		 * @return {@code true} when the new length is no longer than 3 chars and the text contains only digits,
		 *         {@code false} otherwise.
		 */
		private boolean checkLengthAndChars(String text, int selectionLength) {
			// Example: with "12" and no selection, typing "3" gives length 3 and is accepted, but
			// typing a fourth digit is rejected. An empty replacement, which is a deletion, always
			// passes.
			if ((getText().length() + text.length() - selectionLength <= 3) &&
					text.matches("[0-9]*")) {
				// the length is fine and the text contains only numbers
				return true;
			}
			return false;
		}
	}
}
