/*
 * Serial stop-bit counts; asString drops the leading underscore, so _2 gives "2".
 */
package de.galrivio.sopas.scl;

public enum Stopbits 
{
    _1, _2;
    
    public String asString()
    {
        return this.name().substring(1);
    }
}
