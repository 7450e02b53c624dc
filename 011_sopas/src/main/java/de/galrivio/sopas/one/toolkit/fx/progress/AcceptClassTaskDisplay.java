/*
 * Holds the same seven JavaFX task properties as a task display and adds a class filter:
 * acceptTask answers whether a task belongs on this display by testing it against the class given
 * at construction. All properties are final and created in the constructor, so each accessor
 * returns one stable instance that callers can bind to.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Taskdisplay, that accepts a specific classtype.
 * 
 *
 */
public class AcceptClassTaskDisplay implements ITaskDisplay
{
    /**
     * Filter checked on every acceptTask call; it is fixed for the display's lifetime.
     */
    private final Class<?> m_class;
    /**
     * Backs cancelledProperty, despite the shorter name.
     */
    private final SimpleBooleanProperty m_cancelProperty;
    private final SimpleBooleanProperty m_cancelableProperty;
    private final SimpleBooleanProperty m_submittedProperty;
    private final DoubleProperty m_progressProperty;
    private final SimpleStringProperty m_titleProperty;
    private final SimpleStringProperty m_messageProperty;
    private final BooleanProperty m_visible;

    /**
     * Constructor.
     * 
     * @param clazz class to accept through this display.
     */
    public AcceptClassTaskDisplay(Class<?> clazz)
    {
        m_class = clazz;
        m_cancelProperty = new SimpleBooleanProperty();
        m_cancelableProperty = new SimpleBooleanProperty();
        m_submittedProperty = new SimpleBooleanProperty();
        m_progressProperty = new SimpleDoubleProperty();
        m_titleProperty = new SimpleStringProperty();
        m_messageProperty = new SimpleStringProperty();
        // A new display starts not visible; the other properties keep their defaults of null text,
        // 0.0 progress and false flags.
        m_visible = new SimpleBooleanProperty(false);
    }

    @Override
    public StringProperty titleProperty()
    {
        return m_titleProperty;
    }

    @Override
    public StringProperty messageProperty()
    {
        return m_messageProperty;
    }

    @Override
    public DoubleProperty progressProperty()
    {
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
        // Returns the field named m_cancelProperty; there is no separate cancelled field.
        return m_cancelProperty;
    }

    @Override
    public BooleanProperty cancelableProperty()
    {
        return m_cancelableProperty;
    }

    @Override
    public BooleanProperty visibleProperty()
    {
        return m_visible;
    }

    /**
     * Accepts a class.
     * 
     * @see de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay#acceptTask(de.galrivio.sopas.one.toolkit.fx.progress.LocalTask)
     */
    @Override
    public boolean acceptTask(LocalTask<?> task)
    {
        // Class.isInstance matches the given class and any subclass or implementer, so a display
        // built with a base class accepts every derived task; a null task gives false.
        return m_class.isInstance(task);
    }
}
