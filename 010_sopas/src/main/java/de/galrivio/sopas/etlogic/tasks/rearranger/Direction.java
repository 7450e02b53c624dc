/*
 * Chooses which half of a rearrange command a task runs. Each constant's apply forwards to the
 * command's matching undo or redo, passing the task's progress support. getTitle resolves the
 * constant's resource key into the localized task title.
 */
package de.galrivio.sopas.etlogic.tasks.rearranger;

import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * The direction which to apply the undo operation.
 *
 */
enum Direction {

    UNDO("undo.task.title") {
        @Override
        public void apply(RearrangeCommand command, ITaskProgressSupport progressSupport) {
            command.undo(progressSupport);
        }
    },
    REDO("redo.task.title") {
        @Override
        public void apply(RearrangeCommand command, ITaskProgressSupport progressSupport) {
            command.redo(progressSupport);
        }};


    public static final ResourceDriver RES = ResourceDriver.getResourceDriver(Direction.class);

    /**
     * Holds a resource key, not display text. getTitle looks it up through RES on every call.
     */
    private final String m_titleKey;

    Direction(String titleKey) {
        m_titleKey = titleKey;
    }

    public abstract void apply(RearrangeCommand command, ITaskProgressSupport progressSupport);

    public String getTitle() {
        return RES.getString(m_titleKey);
    }
}
