/*
 * Checks that the ScanTask resource bundle holds a key for the name of every ScanError and
 * ScanMessage constant.
 */
package de.galrivio.sopas.etlogic.tasks;

import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.zero.api.scan.ScanError;
import de.galrivio.sopas.zero.api.scan.ScanMessage;

import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The search's listener looks up every scan message and error by its name; a missing text threw
 * out of the deep scan, which dropped the devices found by AutoIP (Default search, ET-13).
 */
public class ScanTaskMessagesTest {

    @Test
    public void everyScanMessageAndErrorHasAText() {
        ResourceBundle l_texts = ResourceBundle.getBundle("de.galrivio.sopas.etlogic.tasks.ScanTask");
        // Both enums are walked through getEnumConstants; containsKey also searches parent
        // bundles, so a key in the base bundle is enough, and a new constant without one fails
        // here with its name.
        for (Class<? extends Enum<?>> l_type : java.util.Arrays.asList(ScanError.class, ScanMessage.class)) {
            for (Enum<?> l_value : l_type.getEnumConstants()) {
                assertTrue("no text for " + l_value, l_texts.containsKey(l_value.name()));
            }
        }
    }
}
