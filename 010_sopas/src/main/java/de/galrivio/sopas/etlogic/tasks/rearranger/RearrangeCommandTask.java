/*
 * Runs one recorded rearrange command in a given direction as a global task. The constructor takes
 * the task title from the direction and passes false and a new FXResultHandler to GlobalTask.
 * doWork delegates to the direction, which calls the command's undo or redo.
 */
package de.galrivio.sopas.etlogic.tasks.rearranger;

import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;

/**
 * The task used to redo or undo a rearrange command
 */
public class RearrangeCommandTask extends GlobalTask<Void> {

    private final RearrangeCommand m_rearrangeCommand;
    private final Direction m_direction;

    public RearrangeCommandTask(RearrangeCommand undoRearrangeCollection, Direction direction) {
        super(direction.getTitle(), false, new FXResultHandler());
        m_rearrangeCommand = undoRearrangeCollection;
        m_direction = direction;
    }

    @Override
    protected Void doWork() throws Exception {
        // The task passes itself as the progress support, so the command's messages and step
        // counts show up on this task.
        m_direction.apply(m_rearrangeCommand, this);
        return null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_direction == null) ? 0 : m_direction.hashCode());
        result = prime * result + ((m_rearrangeCommand == null) ? 0 : m_rearrangeCommand.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RearrangeCommandTask other = (RearrangeCommandTask) obj;
        // Directions are enum constants, so comparing by identity is enough. Combined with the
        // command's map-based equality, two tasks for equal commands in the same direction are
        // equal.
        if (m_direction != other.m_direction) {
            return false;
        }
        if (m_rearrangeCommand == null) {
            if (other.m_rearrangeCommand != null) {
                return false;
            }
        } else if (!m_rearrangeCommand.equals(other.m_rearrangeCommand)) {
            return false;
        }
        return true;
    }
}
