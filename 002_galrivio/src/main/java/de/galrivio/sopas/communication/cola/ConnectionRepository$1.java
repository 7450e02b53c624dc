/*
 * Empty package-private class with no fields or methods.
 */
package de.galrivio.sopas.communication.cola;

class ConnectionRepository$1
{
}
