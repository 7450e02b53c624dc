/*
 * Gives each display its own set of seven JavaFX properties (title, message, progress, submitted,
 * cancelled, cancelable, visible), created once in the constructor and held for the object's
 * lifetime. Every accessor returns that same instance, so a view or task can bind to or listen on
 * a property once and see every later change made through any caller.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Abstract default implementation of {@link ITaskDisplay}.
 *
 */
public abstract class AbstractTaskDisplay implements ITaskDisplay
{

    /**
     * Not final, but only the constructor assigns these, so each accessor's result stays the same
     * object.
     */
    private StringProperty m_titleProperty;
    private StringProperty m_messageProperty;
    private DoubleProperty m_progressProperty;
    private BooleanProperty m_submittedProperty;
    private BooleanProperty m_cancelledProperty;
    private BooleanProperty m_cancelableProperty;
    private BooleanProperty m_visibleProperty;

    public AbstractTaskDisplay()
    {
        // Created eagerly so no accessor ever returns null; the string properties start as null,
        // progress at 0.0 and the booleans at false.
        m_titleProperty = new SimpleStringProperty();
        m_messageProperty = new SimpleStringProperty();
        m_progressProperty = new SimpleDoubleProperty();
        m_submittedProperty = new SimpleBooleanProperty();
        m_cancelledProperty = new SimpleBooleanProperty();
        m_cancelableProperty = new SimpleBooleanProperty();
        // Visible is given false explicitly, which matches the SimpleBooleanProperty default, so a
        // new display starts hidden.
        m_visibleProperty = new SimpleBooleanProperty(false);
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay#titleProperty()
     */
    @Override
    public StringProperty titleProperty()
    {
        return m_titleProperty;
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay#messageProperty()
     */
    @Override
    public StringProperty messageProperty()
    {
        return m_messageProperty;
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay#progressProperty()
     */
    @Override
    public DoubleProperty progressProperty()
    {
        // Plain double property with no range check, so whoever sets it decides the scale.
        return m_progressProperty;
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay#submittedProperty()
     */
    @Override
    public BooleanProperty submittedProperty()
    {
        return m_submittedProperty;
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay#cancelledProperty()
     */
    @Override
    public BooleanProperty cancelledProperty()
    {
        return m_cancelledProperty;
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay#cancelableProperty()
     */
    @Override
    public BooleanProperty cancelableProperty()
    {
        return m_cancelableProperty;
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay#visibleProperty()
     */
    @Override
    public BooleanProperty visibleProperty()
    {
        return m_visibleProperty;
    }
}
