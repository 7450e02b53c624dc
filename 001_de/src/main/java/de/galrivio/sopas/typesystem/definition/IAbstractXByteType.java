package de.galrivio.sopas.typesystem.definition;

import java.util.List;

/**
 * Shared base of IByteType, IWordType, IDWordType, ILWordType and IXByteType. None of these add
 * members of their own.
 */
public interface IAbstractXByteType extends IBasicTypeElement {

	/**
	 * Abstract union.
	 * @return Union elements.
	 */
	List<IXByteElement> getElements();

}
