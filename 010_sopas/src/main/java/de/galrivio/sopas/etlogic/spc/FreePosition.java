/*
 * Stores an x/y position as two double XML attributes, with value-based equals and hashCode. Both
 * compare the raw bit patterns from Double.doubleToLongBits rather than using ==, so NaN equals
 * NaN while 0.0 and -0.0 differ. This keeps the two methods consistent for use in hash-based
 * collections.
 */
package de.galrivio.sopas.etlogic.spc;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Position in the project view (free arrangement).
 */
public class FreePosition 
{
    @XmlAttribute(name = "x", required = true)
    private double m_x;

    @XmlAttribute(name = "y", required = true)
    private double m_y;

    /** Constructor for JAXB */
    public FreePosition() 
    {
        super();
    }

    /**
     * Creates a new FreePosition.
     * 
     * @param a_x x coordinate of the position
     * @param a_y y coordinate of the position
     */
    public FreePosition(final double a_x, final double a_y) 
    {
        super();
        this.m_x = a_x;
        this.m_y = a_y;
    }

    /**
     * @return the m_x
     */
    public final double getX() 
    {
        return m_x;
    }

    /**
     * @return the m_y
     */
    public final double getY() 
    {
        return m_y;
    }

    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        long temp;
        // Folds the 64-bit pattern into an int by XOR-ing its high and low halves. For position
        // (0.0, 0.0) both bit patterns are 0, so result goes 1 → 31 → 961.
        temp = Double.doubleToLongBits(m_x);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(m_y);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if (this == obj) 
        {
            return true;
        }
        if (obj == null) 
        {
            return false;
        }
        // Comparing exact classes means an instance of a subclass is never equal to a
        // FreePosition, even with the same coordinates.
        if (getClass() != obj.getClass()) 
        {
            return false;
        }
        FreePosition other = (FreePosition) obj;
        // Uses bit comparison to match hashCode. Plain == would treat 0.0 and -0.0 as equal while
        // hashing them differently.
        if (Double.doubleToLongBits(m_x) != Double.doubleToLongBits(other.m_x)) 
        {
            return false;
        }
        if (Double.doubleToLongBits(m_y) != Double.doubleToLongBits(other.m_y)) 
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        return "FreePosition [m_x=" + m_x + ", m_y=" + m_y + "]";
    }
}
