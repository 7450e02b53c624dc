/*
 * Progress callback that accepts either a text status or a numeric progress value.
 */
package de.galrivio.sopas.framework.sdd.update;

public interface IUpdateProgressListener
{
    void progress(String newProgress);

    void progress(int progress);
}
