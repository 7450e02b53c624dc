/*
 * Keeps an ordered history of rearrange commands, with a cursor on the last applied one, so undo
 * and redo can walk back and forth through it. undo and redo wrap the command at the cursor in a
 * task for the global task manager and move the cursor. push drops every command after the cursor
 * before appending. Two bindings expose whether undo or redo is possible, and adding or removing
 * any project device empties the history. Changes to the list and cursor are handed to
 * FXUtil.runLaterAndWait.
 */
package de.galrivio.sopas.etlogic.tasks.rearranger;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * The command stack of rearranges to allow undo/redo operations.
 */
public class RearrangeCommandStack implements IRearrangeCommandStack {
    private static final Logger LOG = Logger.getLogger(RearrangeCommandStack.class.getName());
    /**
     * -1 means no command is applied, so there is nothing to undo.
     */
    private static final int INITIAL_POSITION = -1;
    private final ObservableList<RearrangeCommand> m_commands;
    /**
     * Index of the most recently applied command. Commands above it form the redo branch.
     */
    private final SimpleIntegerProperty m_position;


    private final BooleanBinding m_isOnFirst;
    private final BooleanBinding m_isOnLast;

    public RearrangeCommandStack(Project project) {
        m_commands = FXCollections.observableArrayList();
        m_position = new SimpleIntegerProperty(INITIAL_POSITION);

        // True when nothing can be undone.
        m_isOnFirst = Bindings.isEmpty(m_commands).or(m_position.lessThan(0));
        // True when nothing can be redone. For example, with three commands and position 2, the
        // size 3 equals 2 + 1.
        m_isOnLast =  Bindings.isEmpty(m_commands).or(Bindings.size(m_commands).isEqualTo(m_position.add(1)));

        project.getDevices().addListener(new ListChangeListener<IETDevice>() {

            @Override
            public void onChanged(Change<? extends IETDevice> change) {
                while (change.next()) {
                    // Any added or removed device invalidates the stored commands.
                    try {
                        // An IllegalStateException raised while the change is inspected is caught
                        // below and logged at finest level, so the listener does not fail.
                        if(change.wasRemoved() || change.wasAdded() ) {
                            RearrangeCommandStack.this.reset();
                        }
                    } catch (IllegalStateException e) {
                        LOG.finest("DeviceList is in InitialState. This is considered to be valid here.");
                    }
                }
            }
        });
    }

    @Override
    public BooleanExpression isOnFirst() {
        return m_isOnFirst;
    }

    @Override
    public BooleanExpression isOnLast () {
        return m_isOnLast;
    }

    @Override
    public void push(RearrangeCommand command) {
        // Dropping the redo branch first puts the new command directly after the cursor. For
        // example, with four commands and position 1, indices 3 and 2 are removed, the position
        // becomes 2 and the command lands at index 2.
        FXUtil.runLaterAndWait(this::clearPendingCommands);
        FXUtil.runLaterAndWait(() -> m_position.setValue(m_position.get() + 1));
        FXUtil.runLaterAndWait(() -> m_commands.add(command));
    }

    private void clearPendingCommands() {
        // Walks from the end, so removing an entry never shifts indices that are still to be
        // visited.
        for(int index = m_commands.size() - 1; index >= 0; index--) {
            if(index > m_position.get()) {
                m_commands.remove(index);
            }
        }
    }

    @Override
    public void undo() {
        if(m_commands.isEmpty() || m_position.get() < 0) {
            return;
        }
        // The command is taken before the cursor moves back, so the task undoes the command at the
        // old position.
        RearrangeCommandTask undoTask = new RearrangeCommandTask(currentCommand(),  Direction.UNDO);
        globalTaskManager().enqueue(undoTask);
        FXUtil.runLaterAndWait(() -> m_position.setValue(m_position.get() - 1));
    }

    private RearrangeCommand currentCommand() {
        return m_commands.get(m_position.get());
    }

    @Override
    public void redo() {
        if(m_commands.isEmpty() || m_position.get()+1 >= m_commands.size()) {
            return;
        }
        // The cursor moves forward first, so currentCommand returns the next command to reapply.
        FXUtil.runLaterAndWait(() -> m_position.setValue(m_position.get() + 1));
        RearrangeCommandTask redoTask = new RearrangeCommandTask(currentCommand(), Direction.REDO);
        globalTaskManager().enqueue(redoTask);
    }

    IGlobalTaskManager globalTaskManager() {
        // Looked up from AppContext on every call rather than kept in a field.
        return AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
    }

    @Override
    public void reset() {
        // Position and list are reset together in a single hand-off.
        FXUtil.runLaterAndWait(() -> {
            m_position.set(INITIAL_POSITION);
            m_commands.clear();
        });
    }
}
