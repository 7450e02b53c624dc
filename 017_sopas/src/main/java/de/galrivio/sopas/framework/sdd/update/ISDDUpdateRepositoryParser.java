/*
 * Builds an ISDDUpdateRepository from a repository URL, reports progress to the listener, and
 * signals a missing repository with RepositoryNotFoundException.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.update.repository.ISDDUpdateRepository;

import java.io.IOException;
import java.net.URL;

public interface ISDDUpdateRepositoryParser
{
    ISDDUpdateRepository parseFrom(URL repository, ISDDUpdateProgressListener progressListener) throws RepositoryNotFoundException, IOException;
}
