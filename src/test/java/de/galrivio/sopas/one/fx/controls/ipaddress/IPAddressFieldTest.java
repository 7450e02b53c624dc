/*
 * Checks IPAddressField both through its text and InetAddress accessors and by typing into the
 * first octet's TextField directly. The toolkit is started once for the class because the field
 * builds JavaFX controls.
 */
package de.galrivio.sopas.one.fx.controls.ipaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import javafx.application.Platform;
import javafx.scene.control.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The IPv4 field of the connection settings and IP dialogs: parsing, validation and typing rules. */
public class IPAddressFieldTest {

    @BeforeClass
    public static void startToolkit() {
        // Platform.startup throws IllegalStateException when the toolkit is already running in
        // this JVM, which is caught below.
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void textAndAddressFollowEachOther() throws Exception {
        IPAddressField l_field = new IPAddressField();
        // A new field is empty and not valid; no text means no address.
        assertTrue(l_field.isEmpty());
        assertFalse(l_field.isValid());

        l_field.setText("192.168.0.1");
        assertTrue(l_field.isValid());
        assertEquals(InetAddress.getByName("192.168.0.1"), l_field.getIpAddress());

        // Text with an octet above 255 is refused, and the field keeps its previous text.
        l_field.setText("256.1.1.1");
        assertEquals("192.168.0.1", l_field.getText());

        l_field.setIpAddress(InetAddress.getByName("10.0.0.7"));
        assertEquals("10.0.0.7", l_field.getText());

        // Setting null clears the field, after which getIpAddress returns null.
        l_field.setIpAddress(null);
        assertTrue(l_field.isEmpty());
        assertNull(l_field.getIpAddress());
    }

    @Test
    public void octetsTakeAtMostThreeDigitsAndAPastedAddressFillsAllFields() throws Exception {
        IPAddressField l_field = new IPAddressField();
        // The field's first child is taken to be the TextField of the first octet.
        TextField l_first = (TextField) l_field.getChildren().get(0);

        // Input with a letter, or with more than three digits, is rejected as a whole, so the
        // octet stays empty. "12" fits and is kept, but one filled octet does not make the field
        // valid.
        l_first.replaceText(0, 0, "1a");
        l_first.replaceText(0, 0, "1234");
        assertEquals("", l_first.getText());
        l_first.replaceText(0, 0, "12");
        assertEquals("12", l_first.getText());
        assertFalse(l_field.isValid());

        // Replacing the octet's text with a whole dotted address spreads it over all four octets,
        // and the field then parses to that address.
        l_first.replaceText(0, 2, "172.16.5.4");
        assertEquals("172.16.5.4", l_field.getText());
        assertEquals(InetAddress.getByName("172.16.5.4"), l_field.getIpAddress());
    }
}
