package de.galrivio.sopas.framework.sdd.help.impl;

import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.ITask;
import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;
import de.galrivio.sopas.framework.sdd.update.repository.jaxb.PdfHelp;

/**
 * Factory interface to create {@link ITask} that are capable of installing different kind of help files.
 */
public interface IInstallerFactory {
    /**
     * Creates a new {@link ITask} to install the given <code>pdfHelp</code>.
     * 
     * @param pdfHelp to identify the manual
     * @param onlineRepo to load the help file from
     * @param progressListener to receive progress notifications
     * @return a new {@link ITask} for installation.
     */
    ITask createInstaller(PdfHelp pdfHelp, ISDDUpdateRepository onlineRepo, ISDDUpdateProgressListener progressListener);

}
