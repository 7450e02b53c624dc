/*
 * Results a dialog can report on closing; Dialog starts with CANCEL.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

public enum DialogOption {
    OK, YES, NO, CANCEL
}
