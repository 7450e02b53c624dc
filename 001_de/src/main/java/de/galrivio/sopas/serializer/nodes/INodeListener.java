package de.galrivio.sopas.serializer.nodes;

/*============================================================================*/
/* INTERFACES */
/*============================================================================*/
public interface INodeListener {
	
    /**
     * A node below this listener has changed its value.
     * <p>
     * @param source source node which has changes (either the value or the length in case for arrays)
     */
    void valueChanged(IInternalNode source);

}
