/*
 * Sorted help list that skips any element contains already reports, so each equal HelpFile is kept
 * once.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

/**
 * <p>Speichert alle SDDHelpFiles sortiert</p>
 */
public class UniqueSortedHelpList extends SortedList<HelpFile> {

    @Override
    public void addSorted(HelpFile element) {
        if (contains(element)) {
            return;
        }
        super.addSorted(element);
    }
}
