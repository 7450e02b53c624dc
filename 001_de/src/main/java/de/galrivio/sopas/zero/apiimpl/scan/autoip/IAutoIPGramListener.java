/*
 * Callback interface for AutoIPGram objects arriving on an IAutoIPConnection.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

interface IAutoIPGramListener {

    void onReceive(AutoIPGram autoIPGram);
}
