/*
 * A Swing input for addresses made of several small numeric cells, drawn as one text field with
 * separator characters painted between the cells. Each cell has its own document, which filters
 * inserted text against a pattern built from the separator and radix, and which carries input over
 * to the next cell when a separator is typed or the cell is full. Arrow, Backspace and optional
 * Enter keys move focus between cells, and a cell rewrites its text into canonical form when it
 * loses focus. Focus and mouse events from the cells are re-sent to the outer component's own
 * listeners with the outer component as source. Text changes in any cell reach the registered
 * DocumentListeners as CHANGE events whose offset is the cell index.
 */
package de.galrivio.sopas.uiutils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

public class JIPAddress extends JComponent {
	/**
	 * Radix values passed as iFormat; the value is used directly as the radix when parsing and
	 * formatting.
	 */
	public static final int DEC_FORMAT = 10;
	public static final int HEX_FORMAT = 16;

	/**
	 * Cells in left-to-right order; a cell's list index is its position, used for prev/next lookup
	 * and as the event offset.
	 */
	private final List<InternalTextField> m_fields;
	/**
	 * Receives only the synthesized change events from fireDocumentChangedEvent, never the cells'
	 * raw document events.
	 */
	private final List<DocumentListener> m_listener = new ArrayList<DocumentListener>();
	private final char m_chSeparator;
	private final int m_iRadix;
	/**
	 * Regular expression that every inserted string must match as a whole.
	 */
	private final String m_strFormatPattern;

	private Color m_inactiveBackground;
	private Color m_inactiveForeground;
	private boolean m_bFocusTraversalOnEnter;
	/**
	 * Cleared while focusLost rewrites a cell, so the remove and insert events caused by setText
	 * are not forwarded; one event is sent afterwards instead.
	 */
	private boolean m_bEventsEnabled = true;

	public JIPAddress() {
		// Four decimal cells separated by '.', with an empty name.
		this(4, '.', DEC_FORMAT, "");
	}

	/**
	 * Creates an IP-Address field with <code>iNumFields</code> cells and
	 * custom separator <code>chSeparator</code>.
	 *
	 * @param iNumFields Number of cells in IP field
	 * @param chSeparator Character as separator replacement
	 * @param iFormat Specifies the format of the internal fields (e.g. DEC or HEX).
	 * @param name Name of the component
	 */
	public JIPAddress(int iNumFields, char chSeparator, int iFormat, String name) {
		super();

		m_chSeparator = chSeparator;
		m_iRadix = iFormat;
		m_fields = new ArrayList<InternalTextField>();
		// m_chSeparator must already be assigned, because createFormatPattern switches on the
		// field rather than on its parameter.
		m_strFormatPattern = createFormatPattern(chSeparator, iFormat);

		// Set before the cells are built, because each cell's name is this name plus "_" and its
		// index, e.g. "ip_2".
		setName(name);

		setOpaque(true);
		setBackground(UIManager.getColor("TextField.background"));
		setForeground(UIManager.getColor("TextField.foreground"));
		setInactiveBackground(UIManager.getColor("TextField.inactiveBackground"));
		setInactiveForeground(UIManager.getColor("TextField.inactiveForeground"));
		setFont(UIManager.getFont("TextField.font"));
		// Focus goes to the cells; the outer component only paints the background and separators.
		setFocusable(false);

		JTextField l_dummy = new JTextField();
		// Borrows the look-and-feel border and margin of a plain text field so the row of
		// borderless cells looks like one field.
		setBorder(BorderFactory.createCompoundBorder(l_dummy.getBorder(), new EmptyBorder(l_dummy.getMargin())));

		// The horizontal gap equals the separator's width, leaving exactly the space where
		// paintComponent draws it.
		setLayout(new GridLayout(1, iNumFields, getFontMetrics(getFont()).charWidth(m_chSeparator), 0));
		for (int i = 0; i < iNumFields; i++) {
			final InternalTextField l_field = new InternalTextField(getName(), i);
			// Inserts, removes and attribute changes all collapse into the same CHANGE
			// notification.
			l_field.getDocument().addDocumentListener(new DocumentListener() {
				public void removeUpdate(DocumentEvent e) {
					fireDocumentChangedEvent(l_field);
				}

				public void insertUpdate(DocumentEvent e) {
					fireDocumentChangedEvent(l_field);
				}

				public void changedUpdate(DocumentEvent e) {
					fireDocumentChangedEvent(l_field);
				}
			});
			m_fields.add(l_field);
			add(l_field);
		}
	}

	/**
	 * Creates an IP-Address field with <code>iNumFields</code> cells and
	 * custom separator <code>chSeparator</code>.
	 *
	 * @param iNumFields Number of cells in IP field
	 * @param chSeparator Character as separator replacement
	 * @param iFormat Specifies the format of the internal fields (e.g. DEC or HEX).
	 */
	public JIPAddress(int iNumFields, char chSeparator, int iFormat) {
		this(iNumFields, chSeparator, iFormat, "");
	}

	public void addDocumentListener(DocumentListener dl) {
		m_listener.add(dl);
	}

	public void removeDocumentListener(DocumentListener dl) {
		m_listener.remove(dl);
	}

	public void setFocusTraversalOnEnter(boolean bFocusTraversalOnEnter) {
		m_bFocusTraversalOnEnter = bFocusTraversalOnEnter;
	}

	/**
	 * Sets the foreground <code>Color</code> of this component and the
	 * foreground of the child components.
	 *
	 * @param fg the desired foreground <code>Color</code>
	 * @see Component#getForeground
	 */
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Only cells that exist at this point are recolored; when the constructor calls this, the
		// list is still empty.
		for (int i = 0; i < m_fields.size(); i++) {
			m_fields.get(i).setForeground(fg);
		}
	}

	public void setInactiveBackground(Color color) {
		this.m_inactiveBackground = color;
	}

	public void setInactiveForeground(Color color) {
		this.m_inactiveForeground = color;
	}

	/**
	 * Sets value.
	 *
	 * @param value
	 */
	public void setValue(final short[] value) {
		// Runs on the event dispatch thread and waits for it; extra values are ignored and cells
		// beyond the array keep their text, so {192,168,1} on four cells sets only the first
		// three.
		SwingUtil.invokeThreadSafe(new Runnable() {
			public void run() {
				for (int i = 0; i < Math.min(value.length, m_fields.size()); i++) {
					m_fields.get(i).setText(toStringRepresentation(value[i]));
				}
			}
		});
	}

	private String toStringRepresentation(short val) {
		if (m_iRadix == HEX_FORMAT) {
			// Hex keeps the low 8 bits as two uppercase digits: 10 gives "0A", 300 gives "2C", -1
			// gives "FF".
			return String.format("%02x", val & 0xFF).toUpperCase();
		} else {
			// Other radices clamp to 0..255 first: 300 gives "255" and -5 gives "0".
			return Integer.toString(Math.min(255, Math.max(0, val)), m_iRadix).toUpperCase();
		}
	}

	/**
	 * Sets value of string representation, e.g. '255.0.128.234'.
	 *
	 * @param value
	 */
	public void setValue(String value) {
		// The separator is quoted because split takes a regular expression.
		String l_separator = Pattern.quote(String.valueOf(m_chSeparator));
		String[] l_value = value.split(l_separator);
		
		short[] l_ret = new short[l_value.length];
		for (int i = 0; i < l_value.length; i++) {
			// A part that isn't a number in the radix, or exceeds the short range, throws
			// NumberFormatException out of this method.
			l_ret[i] = Short.parseShort(l_value[i], m_iRadix);
		}
		setValue(l_ret);
	}

	public boolean isValueValid() {
		try {
			// Valid means every cell parses; an empty or partly filled address throws inside
			// getValue and counts as invalid.
			getValue();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the value.
	 *
	 * @return
	 */
	public short[] getValue() {
		short[] l_value = new short[m_fields.size()];
		for (int i=0; i < m_fields.size(); i++) {
			// Only the upper bound is clamped, e.g. decimal "300" gives 255; an empty cell throws
			// NumberFormatException.
			l_value[i] = (short) Math.min(255, Short.parseShort(m_fields.get(i).getText(), m_iRadix));
		}
		return l_value;
	}

	public String getStringValue() {
		StringBuffer l_buf = new StringBuffer();
		// Propagates getValue's exception, so incomplete input cannot be formatted.
		short[] l_shorts = getValue();
		
		for (int i = 0; i < l_shorts.length; i++) {
			l_buf.append(toStringRepresentation(l_shorts[i]));
			if (i < l_shorts.length -1) {
				l_buf.append(m_chSeparator);
			}
		}
		
		return l_buf.toString();
	}
	
	/**
	 * Clears all fields.
	 */
	public void clearValue() {
		SwingUtil.invokeThreadSafe(new Runnable() {
			public void run() {
				for (int i = 0; i < m_fields.size(); i++) {
					m_fields.get(i).setText("");
				}
			}
		});
	}

	/**
	 * Returns true if all fields contain no data.
	 *
	 * @return
	 */
	public boolean isValueEmpty() {
		boolean l_empty = true;
		for (int i = 0; i < m_fields.size(); i++) {
			// Is true when there are no cells at all.
			l_empty &= (m_fields.get(i).getText().length() == 0);
		}
		return l_empty;
	}

	/**
	 * Enables or disables all fields.
	 *
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < m_fields.size(); i++) {
			m_fields.get(i).setEnabled(enabled);
		}
	}

	public String toString() {
		StringBuffer l_buf = new StringBuffer();
		l_buf.append("JIPAddress.value='");
		for (int i = 0; i < m_fields.size(); i++) {
			// Uses the raw cell texts without parsing, so it also works for incomplete or invalid
			// input.
			l_buf.append(m_fields.get(i).getText());
			if (i < m_fields.size() - 1) {
				l_buf.append(m_chSeparator);
			}
		}
		l_buf.append("'");

		return l_buf.toString();
	}

	private String createFormatPattern(char chSeparator, int iFormat) {
		String l_strSeparatorPattern;
		switch (m_chSeparator) {
		case '.':
		case '|':
		case '*':
		case ':':
			// The four listed separators get a backslash; any other character goes into the
			// character class as is.
			l_strSeparatorPattern = new StringBuilder("\\").append(chSeparator).toString();
			break;
		default:
			l_strSeparatorPattern = String.valueOf(chSeparator);
			break;
		}
		
		// For '.' in decimal this gives "[\.\d]+", which accepts "192.168" but rejects "a1";
		// \p{XDigit} accepts both letter cases.
		return (iFormat == DEC_FORMAT) ? ("[" + l_strSeparatorPattern + "\\d]+") : ("[" + l_strSeparatorPattern + "\\p{XDigit}]+");
	}
	
	/**
	 * Paints the component with separator characters
	 * between IP cells. This method never should be
	 * overwritten by subclasses.
	 */
	protected void paintComponent(Graphics g) {
		if (isOpaque()) {
			// Disabled state uses the inactive colors taken from the look and feel in the
			// constructor.
			g.setColor(isEnabled() ? getBackground() : m_inactiveBackground);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		g.setColor(isEnabled() ? getForeground() : m_inactiveForeground);
		g.setFont(getFont());

		FontMetrics l_metrics = g.getFontMetrics();
		int l_iSepWidth = l_metrics.charWidth(m_chSeparator);
		int l_iSepHeight = l_metrics.getAscent();

		// Starts at 1: a separator is drawn in the gap left of every cell except the first, ending
		// at the cell's left edge.
		for (int i = 1; i < m_fields.size(); i++) {
			InternalTextField l_field = m_fields.get(i);
			g.drawString(String.valueOf(m_chSeparator), l_field.getX() - l_iSepWidth,
					(l_field.getY() + l_field.getHeight() + l_iSepHeight) / 2);
		}
	}

	private InternalTextField getPrevField(InternalTextField field) {
		int l_iIdx = getFieldIndex(field);
		if (l_iIdx > 0) {
			return m_fields.get(l_iIdx - 1);
		}

		// Null marks the first cell; callers treat it as "no cell to move to".
		return null;
	}

	private InternalTextField getNextField(InternalTextField field) {
		int l_iIdx = getFieldIndex(field);
		if (l_iIdx < m_fields.size() - 1) {
			return m_fields.get(l_iIdx + 1);
		}

		return null;
	}

	private int getFieldIndex(InternalTextField field) {
		return m_fields.indexOf(field);
	}

	/**
	 * Each outer listener gets a new event with this component as source, so it sees the composite
	 * rather than a cell.
	 */
	private void fireFocusLost(FocusEvent e) {
		FocusListener[] l_listener = getFocusListeners();

		for (int i = 0; i < l_listener.length; i++) {
			l_listener[i].focusLost(new FocusEvent(this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
		}
	}

	private void fireFocusGained(FocusEvent e) {
		FocusListener[] l_listener = getFocusListeners();

		for (int i = 0; i < l_listener.length; i++) {
			l_listener[i].focusGained(new FocusEvent(this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
		}
	}

	private void fireMouseReleased(MouseEvent e) {
		MouseListener[] l_listener = getMouseListeners();

		for (int i = 0; i < l_listener.length; i++) {
			// Mouse coordinates are copied unchanged and therefore stay relative to the cell, not
			// to this component.
			l_listener[i].mouseReleased(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
		}
	}

	private void fireMousePressed(MouseEvent e) {
		MouseListener[] l_listener = getMouseListeners();

		for (int i = 0; i < l_listener.length; i++) {
			l_listener[i].mousePressed(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
		}
	}

	private void fireMouseExited(MouseEvent e) {
		MouseListener[] l_listener = getMouseListeners();

		for (int i = 0; i < l_listener.length; i++) {
			l_listener[i].mouseExited(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
		}
	}

	private void fireMouseEntered(MouseEvent e) {
		MouseListener[] l_listener = getMouseListeners();

		for (int i = 0; i < l_listener.length; i++) {
			l_listener[i].mouseEntered(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
		}
	}

	private void fireMouseClicked(MouseEvent e) {
		MouseListener[] l_listener = getMouseListeners();

		for (int i = 0; i < l_listener.length; i++) {
			l_listener[i].mouseClicked(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton()));
		}
	}

	private void fireDocumentChangedEvent(final InternalTextField field) {
		if (m_bEventsEnabled) {
			for (DocumentListener l : m_listener) {
				// The event carries the cell index as offset and length 1, but no document and no
				// element changes.
				l.changedUpdate(new DocumentEvent() {
					public EventType getType() {
						return DocumentEvent.EventType.CHANGE;
					}

					public int getOffset() {
						return getFieldIndex(field);
					}

					public int getLength() {
						return 1;
					}

					public Document getDocument() {
						return null;
					}

					public ElementChange getChange(Element elem) {
						return null;
					}
				});
			}
		}
	}

	/**
	 * Internal field which represents a cell within the field display
	 */
	private final class InternalTextField extends JTextField {
		InternalTextField(String name, int pos) {
			// The column count is the number of digits of 255 in the radix, 3 for decimal and 2
			// for hex; InternalDocument also uses it as the maximum text length.
			super(Integer.toString(0xFF, m_iRadix).length());

			// String.valueOf turns a null name into "null", e.g. "null_0".
			setName(new StringBuilder(String.valueOf(name)).append("_").append(pos).toString());
			setOpaque(false);
			setBorder(null);
			setHorizontalAlignment(JTextField.CENTER);
			setDocument(new InternalDocument());
			setFocusable(true);

			addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent e) {
					fireMouseReleased(e);
				}

				public void mousePressed(MouseEvent e) {
					fireMousePressed(e);
				}

				public void mouseExited(MouseEvent e) {
					fireMouseExited(e);
				}

				public void mouseEntered(MouseEvent e) {
					fireMouseEntered(e);
				}

				public void mouseClicked(MouseEvent e) {
					fireMouseClicked(e);
				}
			});

			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Left or Backspace at the start jumps to the end of the previous cell; the
					// key is consumed only if focus moved, so in the first cell it behaves
					// normally.
					if ((e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
							&& getCaretPosition() == 0) {
						if (traverseFocusToPrevField()) {
							e.consume();
						}
					} else if (e.getKeyCode() == KeyEvent.VK_RIGHT && getCaretPosition() == getDocument().getLength()) {
						if (traverseFocusToNextField()) {
							e.consume();
						}
					} else if (m_bFocusTraversalOnEnter && e.getKeyCode() == KeyEvent.VK_ENTER) {
						if (e.isShiftDown()) {
							if (traverseFocusToPrevField()) {
								e.consume();
							}
						} else {
							if (traverseFocusToNextField()) {
								e.consume();
							} else {
								transferFocus();
							}
						}
					}
				}
			});

			addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					// Focus moving between cells is not reported, so outer listeners see one gain
					// and one loss for the whole component.
					if (!m_fields.contains(e.getOppositeComponent())) {
						fireFocusGained(e);
					}
					// Selecting the text lets the next keystroke replace the old value.
					selectAll();
				}

				public void focusLost(FocusEvent e) {
					String l_text = getText();
					if (l_text.length() > 0) {
						m_bEventsEnabled = false;
						short l_iValue = 0;

						try {
							// Unparsable text stays 0; decimal "300" becomes "255", while hex
							// cells hold at most two digits.
							l_iValue = Short.parseShort(l_text, m_iRadix);
						} catch (Exception ex) {
							// ignore
						}

						setText(toStringRepresentation(l_iValue));
						m_bEventsEnabled = true;
						// A single change event for the normalized text, sent after events are
						// enabled again.
						fireDocumentChangedEvent(InternalTextField.this);
					}

					if (!m_fields.contains(e.getOppositeComponent())) {
						fireFocusLost(e);
					}
				}
			});
		}

		private boolean traverseFocusToNextField() {
			InternalTextField l_next = getNextField(this);
			if (l_next != null) {
				l_next.requestFocusInWindow();
				l_next.setCaretPosition(0);
				return true;
			}

			return false;
		}

		private boolean traverseFocusToPrevField() {
			InternalTextField l_next = getPrevField(this);
			if (l_next != null) {
				l_next.requestFocusInWindow();
				l_next.setCaretPosition(l_next.getText().length());
				return true;
			}

			return false;
		}

		private final class InternalDocument extends PlainDocument {
			/**
			 * Focuses the next cell, selects its text and replaces it with the rest of the input,
			 * which runs through that cell's own insertString; in the last cell the rest is
			 * dropped.
			 */
			private void switchToNextField(String str) {
				InternalTextField l_next = getNextField(InternalTextField.this);
				if (l_next != null) {
					l_next.requestFocusInWindow();
					l_next.selectAll();
					if (str != null && str.length() > 0) {
						l_next.replaceSelection(str);
					}
				}
			}

			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

				// A string with any other character, e.g. a pasted space, is dropped entirely, not
				// partly inserted.
				if (!str.matches(m_strFormatPattern)) {
					return;
				}

				for (int i = 0; i < str.length(); i++) {
					char l_ch = str.charAt(i);

					if (l_ch == m_chSeparator) {
						switchToNextField(str.substring(i + 1));
						return;
					} else if (getCaretPosition() == getColumns()) {
						switchToNextField(str.substring(i));
						return;
					} else if (getLength() >= getColumns()) {
						return;
					} else {
						// offs++ keeps the characters in their typed order.
						super.insertString(offs++, String.valueOf(l_ch), a);
					}
				}
			}
		}
	}
}
