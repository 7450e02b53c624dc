/*
 * Step-counted progress reporting with cancellation, as used by export.
 */
package de.galrivio.sopas.framework.frontend.actions.export;

public interface IExportProgressManager {

    void progressNext(String element);

    void setNumberOfStepsTo(int numberOfSteps);

    void cancel();
}
