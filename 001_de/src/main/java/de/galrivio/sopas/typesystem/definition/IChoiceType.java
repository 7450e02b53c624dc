package de.galrivio.sopas.typesystem.definition;

/**
 * Named int value returned by IEnumType.getChoices.
 */
public interface IChoiceType {

	/**
	 * @return Choice element name
	 */
	String getName();

	/**
	 * @return Value of element
	 */
	int getValue();
}
