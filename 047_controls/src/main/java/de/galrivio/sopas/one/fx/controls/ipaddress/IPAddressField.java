package de.galrivio.sopas.one.fx.controls.ipaddress;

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
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * This class implements a special Textfield that only accepts valid IP addresses 
 *
 */
public class IPAddressField extends HBox {
	
	/**
	 * CSS style class name for default styling
	 */
	private static final String DEFAULT_STYLECLASS = "ip-address-field";

	private static final Pattern IPADDRESS_PATTERN = Pattern.compile(
	        "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
	        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
	        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
	        "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$"
	 );

	private final List<TextField> m_fields;
	private final ReadOnlyStringWrapper m_textProperty = new ReadOnlyStringWrapper();
	private final ReadOnlyBooleanWrapper m_validProperty = new ReadOnlyBooleanWrapper();
	private final ReadOnlyBooleanWrapper m_emptyProperty = new ReadOnlyBooleanWrapper();
	private final ObjectProperty<InetAddress> m_ipAddressProperty = new SimpleObjectProperty<>(null);
	private final BooleanProperty m_editableProperty = new SimpleBooleanProperty(true);
	private boolean m_updating = false;
	
	/**
	 * Creates a new {@link IPAddressField} instance. 
	 */
	public IPAddressField() {
		getStyleClass().setAll("text-input", "text-field", DEFAULT_STYLECLASS);
		ObservableList<Node> l_children = getChildren();
		StringExpression l_address = null;

		m_fields = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			TextField l_field = new InternalTextField();
			l_field.editableProperty().bind(m_editableProperty);
			l_field.setId(String.valueOf(i));
			l_field.setAlignment(Pos.CENTER);
			m_fields.add(l_field);

			if (l_address == null) {
				l_address = l_field.textProperty();
			} else {
				// Separators go before every field except the first, so the children alternate
				// field, dot, field, dot, and so on.
				l_address = l_address.concat(".");
				l_address = l_address.concat(l_field.textProperty());
				l_children.add(createSeparator());
			}
			l_children.add(l_field);
		}

		m_textProperty.bind(l_address);
		
		// update valid property
		m_validProperty.bind(Bindings.createBooleanBinding(new Callable<Boolean>() {
			
			@Override
			public Boolean call() throws Exception {
				return IPADDRESS_PATTERN.matcher(m_textProperty.get()).matches();
			}
		}, m_textProperty));
		
		// update empty property
				m_emptyProperty.bind(Bindings.createBooleanBinding(new Callable<Boolean>() {
					
					@Override
					public Boolean call() throws Exception {
						// Four empty fields joined by the three separators give exactly "...", so
						// this is true only when every field is empty.
						return m_textProperty.get().equals("...");
					}
				}, m_textProperty));
		
		// update InetAddress when text is changed
		m_textProperty.addListener(new ChangeListener<String>() {
			
			// The m_updating flag stops the two listeners from feeding each other. A new address
			// writes four fields one at a time, and each write changes the text. Without the
			// guard, a half-written text such as "10..." would set the address back to null
			// partway through.
			@Override
			public void changed(ObservableValue<? extends String> textProperty, String oldValue, String newValue) {
				if(!m_updating) {
					try {
						m_updating = true;
						if(isValid()) {
							// update inet address
							try {
								// The text already matched the IPv4 pattern, so it is a literal
								// address rather than a host name.
								m_ipAddressProperty.set(InetAddress.getByName(newValue));
							} catch (UnknownHostException e) {
								m_ipAddressProperty.set(null);
							}		
	
						} else {
							m_ipAddressProperty.set(null);
						}
					} finally {
						m_updating = false;
					}
				}
			}
		});
		
		// listen for ipaddress changes
		m_ipAddressProperty.addListener(new ChangeListener<InetAddress>() {

			@Override
			public void changed(ObservableValue<? extends InetAddress> value, InetAddress oldValue, InetAddress newValue) {
				// Text edits that set the address land here while m_updating is true, so the
				// fields are not rewritten under the user.
				if(!m_updating) {
					try {
						m_updating = true;
						if(newValue != null) {
							// A host address that is not IPv4 dotted text fails the pattern in
							// setText and leaves the fields unchanged.
							setText(newValue.getHostAddress());
						} else {
							clear();
						}
					} finally {
						m_updating = false;
					}
				}
			}
		});
	}

	/**
	 * Returns the observable ip address of this field.
	 * @return an observable {@link InetAddress}
	 */
	public ObjectProperty<InetAddress> ipAddressProperty() {
		return m_ipAddressProperty;
	}
	
	/**
	 * Sets the ip address of this field. 
	 * Setting the ip address to null will clear the field.
	 * 
	 * @param ipAddress the ip address to set or null
	 */
	public void setIpAddress(InetAddress ipAddress) {
		m_ipAddressProperty.set(ipAddress);
	}
	
	/**
	 * Returns the current ip address of this field.
	 * @return a ip address or null
	 */
	public InetAddress getIpAddress() {
		return m_ipAddressProperty.get();
	}
	
	/**
	 * Return the observable text with this field.
	 * @return an read only {@link ReadOnlyStringProperty} instance
	 */
	public ReadOnlyStringProperty textProperty() {
		return m_textProperty.getReadOnlyProperty();
	}
	
	/**
	 * Returns the current text of this field.
	 * @return this field's text
	 */
	public String getText() {
		return m_textProperty.get();
	}
	
	/**
	 * Sets the text of this field.
	 * @param value an IPv4 address in dot representation ({@code xxx.xxx.xxx.xxx})
	 */
	public void setText(String value) {
		if (value != null) {
			Matcher l_matcher = IPADDRESS_PATTERN.matcher(value);
			// Null or non-matching input is ignored, and the fields keep their current values.
			if (l_matcher.matches()) {
				for (int i = 0; i < m_fields.size(); i++) {
					m_fields.get(i).setText(l_matcher.group(i + 1));
				}
			}
		}
	}
	
	/**
	 * Returns {@code true} if this field is editable.
	 * @return {@code true} if this field is editable
	 */
	public boolean isEditable() {
		return m_editableProperty.get();
	}
	
	/**
	 * Sets this field to editable.
	 * @param editable {@code true} if this field should be editable
	 */
	public void setEditable(boolean editable) {
		m_editableProperty.set(editable);
	}
	
	/**
	 * Returns this field's editable property.
	 * @return an editable property
	 */
	public BooleanProperty editableProperty() {
		return m_editableProperty;
	}
	
	/**
	 * Clear this field.
	 */
	public void clear() {
		for (int i = 0; i < m_fields.size(); i++) {
			m_fields.get(i).setText("");
		}
	}
	
	/**
	 * Returns the obervable valid property of this field.
	 * @return a valid property
	 */
	public ReadOnlyBooleanProperty validProperty() {
		return m_validProperty.getReadOnlyProperty();
	}
	
	/**
	 * Returns a flag indicating that this field is valid
	 * @return {@code true} if this field is valid
	 */
	public boolean isValid() {
		return m_validProperty.get();
	}
	
	/**
	 * Returns the obervable empty property of this field.
	 * @return an empty property
	 */
	public ReadOnlyBooleanProperty emptyProperty() {
		return m_emptyProperty.getReadOnlyProperty();
	}
	
	/**
	 * Returns a flag indicating that this field is empty
	 * @return {@code true} if this field is empty
	 */
	public boolean isEmpty() {
		return m_emptyProperty.get();
	}	
	
	/**
	 * Sets the handler that is called when Enter is pressed in any of the four fields.
	 * @param handler the action handler, or {@code null} for none
	 */
	public void setOnAction(EventHandler<ActionEvent> handler) {
		m_fields.forEach(f -> f.setOnAction(handler));
	}

	private Label createSeparator() {
		Label l_sep = new Label(".");
		l_sep.prefHeightProperty().bind(heightProperty());
		return l_sep;
	}
	
	@Override
	public void requestFocus() {
		// Focus goes to the first octet with its text selected, so typing overwrites it.
		m_fields.get(0).requestFocus();
		m_fields.get(0).selectAll();
	}

	private class InternalTextField extends TextField {
		InternalTextField() {
			getStyleClass().setAll("inner-text-field");
			prefHeightProperty().bind(IPAddressField.this.heightProperty());
			setHgrow(this, Priority.ALWAYS);
			
			// validate input on focus lost
			focusedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					if (!newValue && !getText().isEmpty()) {
						// lost focus
						int l_value = 0;
						try {
							// This normalises the field when focus leaves. For example, "300"
							// becomes "255", "007" becomes "7", and unparsable text becomes "0".
							// An empty field stays empty.
							l_value = Math.min(255, Integer.parseInt(getText()));
						} catch (Exception e) {
						}
						setText(String.valueOf(l_value));
					}
				}
			});

			// key handling to change focus on backspace, arrow-left and arrow-right
			addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent event) {
					switch (event.getCode()) {
					case BACK_SPACE:
						if (getCaretPosition() == 0) {
							// try to move focus to previous field after this
							// key is processed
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
							// try to move focus to previous field and consume
							// this event to prevent further processing
							focusPreviousField();
							// The event is consumed so the caret does not also move inside the
							// field that just got focus.
							event.consume();
						}
						break;
					case RIGHT:
						if (getCaretPosition() == getText().length()) {
							// try to move fcous to next field
							focusNextField();
							event.consume();
						}
						break;
					default:
					}
				}
			});

			// handle key 'dot' to move to next field
			addEventHandler(KeyEvent.KEY_TYPED, new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent event) {
					// The dot itself is rejected by checkLengthAndChars, so typing it only moves
					// focus, and only once the octet has digits.
					if (".".equals(event.getCharacter()) && !getText().isEmpty()) {
						focusNextField();
					}
				}
			});
		}

		private void focusPreviousField() {
			int l_idx = m_fields.indexOf(this);
			// The first field has no predecessor and the last has no successor, so these calls do
			// nothing at the ends.
			if (--l_idx >= 0) {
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

		private boolean handleCompleteAddress(String text) {
			// try to parse complete ip address, i.e. when
			// copy -paste is used
			Matcher l_matcher = IPADDRESS_PATTERN.matcher(text);
			// A pasted full address is spread over all four fields. Returning true skips the
			// normal insert into this field.
			if (l_matcher.matches()) {
				for (int i = 0; i < l_matcher.groupCount(); i++) {
					m_fields.get(i).setText(l_matcher.group(i + 1));
				}
				return true;
			}
			return false;
		}

		@Override
		public void replaceText(int start, int end, String text) {
			// Deletions pass because an empty string matches the digit pattern.
			if (!handleCompleteAddress(text) && checkLengthAndChars(text, end - start)) {
				super.replaceText(start, end, text);
			
				// Reaching three digits moves focus on, so an address can be typed without dots.
				if (getText().length() == 3) {
					focusNextField();
				}
			}
		}

		@Override
		public void replaceSelection(String replacement) {
			if (!handleCompleteAddress(replacement) && checkLengthAndChars(replacement, getSelection().getLength())) {
				super.replaceSelection(replacement);

				if (getText().length() == 3) {
					focusNextField();
				}
			}
		}

		private boolean checkLengthAndChars(String text, int selectionLength) {
			// This is the length after the edit: current length, plus inserted text, minus
			// replaced text. For example, with "12" and the "2" selected, typing "34" gives 2 + 2
			// - 1 = 3, which is accepted.
			if (getText().length() + text.length() - selectionLength <= 3 && text.matches("[0-9]*")) {
				// accept replace if overall length is at most 3 and only digits
				return true;
			}
			return false;
		}
	}

}
