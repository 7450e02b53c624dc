package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Implementation of {@link IValidationHandler}:
 * - the method {@link #validate()} is always executed on the fxthread
 * - {@link #isValid()} waits until {@link #validate()} has finished
 *
 */
public class FXValidationHandler implements IValidationHandler
{
    @Override
    public final boolean isValid() throws InterruptedException
    {
        SimpleBooleanProperty l_isValid = new SimpleBooleanProperty();
        // The latch is released in finally, so await returns even if validate() throws. In that
        // case the property keeps its default and isValid returns false.
        CountDownLatch l_validationFinished = new CountDownLatch(1);

        Runnable l_runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    l_isValid.set(validate());
                }
                finally
                {
                    l_validationFinished.countDown();
                }

            }
        };

        // On the FX thread the check runs inline. Queuing it there and then awaiting would block
        // the very thread that must run it.
        if (Platform.isFxApplicationThread()) l_runnable.run();
        else Platform.runLater(l_runnable);

        // Blocks the calling thread until validation ends. An interrupt surfaces as
        // InterruptedException.
        l_validationFinished.await();

        return l_isValid.get();
    }

    /**
     * Validation normally should be done on the fxthread.
     *
     * @return Returns true. Can be overridden.
     */
    protected boolean validate()
    {
        return true;
    }
}
