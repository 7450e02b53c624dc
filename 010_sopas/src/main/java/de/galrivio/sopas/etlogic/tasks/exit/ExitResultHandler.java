/*
 * Closes the given stage when an exit or restart task ends, both on a normal result and on an
 * exception or cancellation.
 */
package de.galrivio.sopas.etlogic.tasks.exit;

import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;

import javafx.stage.Stage;

public class ExitResultHandler extends FXResultHandler<Void>
{
    private final Stage m_stage;

    public ExitResultHandler(final Stage stage)
    {
        m_stage = stage;
    }

    @Override
    protected void doHandleResult(final Void none)
    {
        m_stage.close();
    }

    protected void doHandleException(final Exception exception, boolean isCancelled)
    {
        m_stage.close();
    }
}
