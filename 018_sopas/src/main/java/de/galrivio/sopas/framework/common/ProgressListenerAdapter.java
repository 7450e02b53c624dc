package de.galrivio.sopas.framework.common;

/**
 * Convenience implementation of {@link IProgressListener}, where the empty methods are implemented.
 * 
 * 
 */
public class ProgressListenerAdapter implements IProgressListener {

    /**
    * @param taskName ignored
    */
    @Override
    public void progress(String taskName) {
        // empty
    }

    /**
    * @param percentageProgress ignored
    */
    @Override
    public void progress(int percentageProgress) {
        // empty
    }

}
