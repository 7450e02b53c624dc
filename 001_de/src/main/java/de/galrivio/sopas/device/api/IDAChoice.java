package de.galrivio.sopas.device.api;

/**
 <p>
 Represents one possible alternative of an {@link IDAEnum}.
 </p>

 */
public interface IDAChoice extends Comparable<IDAChoice>{

    /** Returns the value */
    int getValue();

    /**
     <p>
     Returns a <em>human</em> readable label of this choice.
     </p>
     
     */
    String getLabel();
}
