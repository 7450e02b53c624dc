package de.galrivio.sopas.typesystem.definition;

import java.util.List;

/**
 * Choice values and the default are plain ints, so nothing here ties the default to one of the
 * choices.
 */
public interface IEnumType {

	/**
	 * @return Default value
	 */
	int getDefaultValue();

	/**
	 * @return List of choices
	 */
	List<IChoiceType> getChoices();

}
