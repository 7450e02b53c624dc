package de.galrivio.sopas.one.toolkit.fx.validation;

import java.util.function.UnaryOperator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.control.TextInputControl;

/**
 * HexInputFilter is a {@link TextFormatter} filter for an {@link TextInputControl} to filter only valid hex:
 * <li>0-9</li>
 * <li>A-F</li>
 * <li>a-f</li>
 * <li>(space), depending on allowSpaces, setting</li>
 */
public class HexInputFilter implements UnaryOperator<Change> {
    /**
     * Indicator if ascii to hex should be converted automatically
     */
    private final BooleanProperty m_asciiToHexActiveProperty = new SimpleBooleanProperty();
    /**
     * Flag, space separated hex string
     */
    private boolean m_allowSpaces;

    /**
     * Constructor
     *
     * {@link #HexInputFilter(boolean, boolean)} with <code>asciiAssistantActive = false</code> and <code>allowSpaces = true</code>
     */
    public HexInputFilter() {
        this(false, true);
    }
    
    /**
     * Constructor
     * 
     * Default constructor for filtering input string
     * 
     * @param asciiAssistantActive <code>true</code> to convert ascii to hex during input, <code>false</code> else
     * @param allowSpaces <code>true</code> to allow spaces for space separated hex string
     */
    public HexInputFilter(boolean asciiAssistantActive, boolean allowSpaces) {
        // Kept as a property so the assistant state can be bound; m_allowSpaces is a plain field
        // that is read again on every change.
        this.m_asciiToHexActiveProperty.set(asciiAssistantActive);
        this.m_allowSpaces = allowSpaces;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Change apply(Change change) {
        // Deletions and caret or selection moves pass unchanged; only inserted text that is not
        // empty is checked or converted.
        if (change.isAdded() && !change.getText().isEmpty()) {
            if (isAsciiToHexAssistantActive()) {
                boolean l_hasOnlyHex = true;
                StringBuilder l_sb = new StringBuilder();

                // Every character is encoded, whatever it is; l_hasOnlyHex only decides afterwards
                // whether the encoding replaces the typed text.
                for (char c : change.getText().toCharArray()) {
                    // A space counts as hex here only when spaces are allowed; after the first
                    // other character the check is skipped.
                    if (l_hasOnlyHex &&
                            (!HexValidationHelper.isSpace(c) || !m_allowSpaces) &&
                            !HexValidationHelper.isHexCharacter(c)) {
                        l_hasOnlyHex = false;
                    }
                    // Uses the char code as two upper case digits, e.g. 'A' gives "41". Codes
                    // above 0xFF give more digits, e.g. U+20AC gives "20AC".
                    l_sb.append(String.format("%02X", (int) c));
                }

                // Single characters are always converted, longer insertions only if they are not pure hex
                if (change.getText().length() == 1 || !l_hasOnlyHex) {
                    change.setText(l_sb.toString());
                    // The caret already sits after the original n characters, so adding half of
                    // the 2n digits lands after them. Typing 'A' at 0: caret 1 + 2/2 = 2, after
                    // "41".
                    int l_newCaretPosition = change.getCaretPosition() + l_sb.length() / 2;
                    change.setCaretPosition(l_newCaretPosition);
                    // Anchor equal to caret leaves no selection after the replacement.
                    change.setAnchor(l_newCaretPosition);
                }
                return change;
            } else {
                // A single disallowed character rejects the whole insertion; returning null makes
                // the TextFormatter drop the edit.
                for (char c : change.getText().toCharArray()) {
                    if (!((HexValidationHelper.isSpace(c) && m_allowSpaces) || HexValidationHelper.isHexCharacter(c))) {
                        return null;
                    }
                }
                return change;
            }
        }
        return change;
    }

    /**
     * Get the property for activating the ascii to hex assistant
     * 
     * @return the BooleanProperty
     */
    public BooleanProperty asciiToHexAssistantActiveProperty() {
        return m_asciiToHexActiveProperty;
    }

    /**
     * Get if ascii to hex assistant is active and automatically converts ascii characters to hex values
     * 
     * @return the state <code>true</code> if enabled, <code>false</code> if disabled
     */
    public boolean isAsciiToHexAssistantActive() {
        return this.m_asciiToHexActiveProperty.get();
    }

    /**
     * <p>Set to <code>true</code> if it should work as assistant for automatic conversion ascii chars to hex values, <code>false</code> not active</p>
     * 
     * @param active <code>true</code> is ascii to hex assistant should be enabled, <code>false</code> if disabled
     */
    public void setAsciiToHexAssistantActive(boolean active) {
        this.m_asciiToHexActiveProperty.set(active);
    }

    /**
     * Indicates whether spaces are allowed or not, hex string space separated
     * 
     * @param value boolean
     */
    public void setAllowSpaces(boolean value) {
        this.m_allowSpaces = value;
    }
    
    /**
     * Get the current space allowed state
     * 
     * @return <code>true</code> for allowed, <code>false</code> else
     */
    public boolean isSpacesAllowed() {
        return this.m_allowSpaces;
    }

    /**
     * Apply filter to the given JavaFX TextInputControl.
     *
     * @param inputControl the JavaFX control this filter will be applied to.
     * @return the internal filter created
     */
    public static HexInputFilter applyTo(TextInputControl inputControl) {
        // Assistant off, spaces allowed.
        HexInputFilter l_filter = new HexInputFilter();
        // Replaces any TextFormatter the control already has.
        inputControl.setTextFormatter(new TextFormatter<>(l_filter));
        return l_filter;
    }
}
