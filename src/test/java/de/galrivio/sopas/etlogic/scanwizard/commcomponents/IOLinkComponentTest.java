/*
 * Checks that copyInto carries the poll delay of a stored IOLinkComponent over into a fresh one,
 * after the JavaFX toolkit has been started once for the JVM.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import static org.junit.Assert.assertEquals;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

public class IOLinkComponentTest {

    @BeforeClass
    public static void startToolkit() {
        try {
            // Platform.startup throws IllegalStateException when the toolkit already runs in this
            // JVM, so a later test class only swallows that.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    @Test
    public void loadingAJobKeepsItsPollDelay() {
        IOLinkComponent l_stored = new IOLinkComponent();
        l_stored.pollDelayProperty().set(500);
        IOLinkComponent l_model = new IOLinkComponent();

        // copyInto writes from the receiver into its argument, so the value is checked on l_model.
        l_stored.copyInto(l_model);

        assertEquals(500, l_model.pollDelayProperty().get());
    }
}
