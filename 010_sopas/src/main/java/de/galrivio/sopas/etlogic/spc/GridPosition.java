package de.galrivio.sopas.etlogic.spc;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Position in the project view (grid arrangement).
 */
public class GridPosition 
{
    @XmlAttribute(name = "column", required = true)
    private int m_column;

    @XmlAttribute(name = "row", required = true)
    private int m_row;

    /** Constructor for JAXB */
    public GridPosition() 
    {
        super();
    }

    /**
     * Creates a new GridPosition with a column and row.
     * 
     * @param a_column column of the position
     * @param a_row row of the position
     */
    public GridPosition(final int a_column, final int a_row) 
    {
        super();
        this.m_column = a_column;
        this.m_row = a_row;
    }

    /**
     * @return the column
     */
    public final int getColumn() 
    {
        return m_column;
    }

    /**
     * @return the row
     */
    public final int getRow() 
    {
        return m_row;
    }

    @Override
    public int hashCode() 
    {
        final int prime = 31;
        int result = 1;
        // For column 2, row 3: 31 * (31 + 2) + 3 = 1026. Overflow only wraps and affects nothing
        // but the hash.
        result = prime * result + m_column;
        result = prime * result + m_row;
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
        // An exact class match means a subclass instance never equals a GridPosition.
        if (getClass() != obj.getClass()) 
        {
            return false;
        }
        GridPosition other = (GridPosition) obj;
        if (m_column != other.m_column) 
        {
            return false;
        }
        if (m_row != other.m_row) 
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        return "GridPosition [m_column=" + m_column + ", m_row=" + m_row + "]";
    }
}
