/*
 * Shows export progress on a glass pane, setting each element's name as the message and a
 * percentage computed from a step counter and the configured step count. Cancelling jumps the
 * display to 100.
 */
package de.galrivio.sopas.framework.frontend.actions.export;

import de.galrivio.sopas.uiutils.IGlassPane;

public final class GlassPaneExportProgressWrapper implements IExportProgressManager {

    private int m_numberOfSteps;
    private int m_currentStep = 0;
    private final IGlassPane m_glassPane;

    public GlassPaneExportProgressWrapper(IGlassPane glassPane) {
	m_glassPane = glassPane;
    }

    public void progressNext(String currentElement) {
	m_glassPane.setMessage(currentElement);
	nextStep();
	m_glassPane.setProgress(currentPercentage());
    }

    private void nextStep() {
	m_currentStep++;
    }

    private int currentPercentage() {
	// A step count of zero or less, including the unset default, shows 100.
	if (m_numberOfSteps <= 0) {
	    return 100;
	}
	// Integer division truncates: with 3 steps, the first call gives 100 / 3 = 33 and the third
	// gives 100.
	return (m_currentStep * 100) / m_numberOfSteps;
    }

    @Override
    public void setNumberOfStepsTo(int numberOfSteps) {
	m_numberOfSteps = numberOfSteps;
    }

    @Override
    public void cancel() {
	m_glassPane.setProgress(100);
    }
}
