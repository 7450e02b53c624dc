/*
 * Callback with one no-argument notice that something changed.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

interface IChangeListener
{
    void onChange();
}
