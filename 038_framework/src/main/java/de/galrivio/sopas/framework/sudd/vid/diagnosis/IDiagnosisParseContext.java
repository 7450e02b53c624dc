/*
 * Receives each parsed profile name together with the list that will hold its variable names.
 */
package de.galrivio.sopas.framework.sudd.vid.diagnosis;

import java.util.List;

public interface IDiagnosisParseContext {

    void addDiagnosisProfile(String name, List<String> variables);

}
