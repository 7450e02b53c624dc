/*
 * Declares an empty package-private class with no members.
 */
package de.galrivio.sopas.communication.cola.autoip;

class AutoIP$1 {}
