/*
 * Contract for copying content into an output folder while reporting to a progress manager.
 */
package de.galrivio.sopas.framework.frontend.actions.export;

import java.io.File;
import java.io.IOException;

public interface ICopier {

    void to(final File toOutputFolder, final ICopierProgressManager progressManager) throws IOException;
}
