/*
 * Filters edits for a TextFormatter so text fields accept only hex digits and, when allowed,
 * spaces. With the ASCII-to-hex assistant on, inserted characters are instead rewritten as their
 * two-digit uppercase hex codes. Returning null from apply rejects an edit outright. applyTo
 * installs a default filter, with the assistant off and spaces allowed, and returns it so callers
 * can change its settings.
 */
package de.galrivio.sopas.fxgui.validation;

import java.util.function.UnaryOperator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextInputControl;

public class HexInputFilter implements UnaryOperator<TextFormatter.Change> {

    private final BooleanProperty m_asciiToHexActiveProperty = new SimpleBooleanProperty();
    private boolean m_allowSpaces;

    public HexInputFilter() {
        this(false, true);
    }

    public HexInputFilter(boolean asciiAssistantActive, boolean allowSpaces) {
        m_asciiToHexActiveProperty.set(asciiAssistantActive);
        m_allowSpaces = allowSpaces;
    }

    @Override
    public TextFormatter.Change apply(TextFormatter.Change change) {
        // Only non-empty insertions are checked; deletions and empty edits pass unchanged.
        if (change.isAdded() && !change.getText().isEmpty()) {
            if (isAsciiToHexAssistantActive()) {
                boolean l_hasOnlyHex = true;
                StringBuilder l_sb = new StringBuilder();

                for (char c : change.getText().toCharArray()) {
                    if (l_hasOnlyHex && !(m_allowSpaces && HexValidationHelper.isSpace(c)) && !HexValidationHelper.isHexCharacter(c)) {
                        l_hasOnlyHex = false;
                    }

                    l_sb.append(String.format("%02X", (int) c));
                }

                // A single typed character is always converted, even a hex digit, so typing A
                // yields 41. Longer pasted text is kept when it holds only hex digits and allowed
                // spaces. Otherwise every character in it, hex or not, is converted.
                if (change.getText().length() == 1 || !l_hasOnlyHex) {
                    change.setText(l_sb.toString());
                    // Moves the caret by one place per two hex digits and puts the anchor at the
                    // same spot, leaving no selection.
                    int l_newCaretPosition = change.getCaretPosition() + l_sb.length() / 2;
                    change.setCaretPosition(l_newCaretPosition);
                    change.setAnchor(l_newCaretPosition);
                }
            } else {
                for (char l_ch : change.getText().toCharArray()) {
                    if (!(m_allowSpaces && HexValidationHelper.isSpace(l_ch)) && !HexValidationHelper.isHexCharacter(l_ch)) {
                        // Any disallowed character rejects the whole change, leaving the field as
                        // it was.
                        return null;
                    }
                }
            }
        }
        return change;
    }

    public BooleanProperty asciiToHexAssistantActiveProperty() {
        return m_asciiToHexActiveProperty;
    }

    public boolean isAsciiToHexAssistantActive() {
        return m_asciiToHexActiveProperty.get();
    }

    public void setAsciiToHexAssistantActive(boolean active) {
        m_asciiToHexActiveProperty.set(active);
    }

    public void setAllowSpaces(boolean value) {
        m_allowSpaces = value;
    }

    public boolean isSpacesAllowed() {
        return m_allowSpaces;
    }

    public static HexInputFilter applyTo(TextInputControl inputControl) {
        HexInputFilter l_filter = new HexInputFilter();
        inputControl.setTextFormatter(new TextFormatter<>(l_filter));
        return l_filter;
    }
}
