package de.galrivio.sopas.typesystem.definition;

/**
 * getNumber returns a String, unlike the int indexes on variables and methods. The direction
 * reuses IVariableType.RWDirection.
 */
public interface IFileType {

	/**
	 * @return Name
	 */
	String getName();

	/**
	 * @return File name
	 */
	String getFileName();

	/**
	 * @return Full name
	 */
	String getFullName();

	/**
	 * @return Hash name
	 */
	String getHashName();

	/**
	 * @return File number.
	 */
	String getNumber();

	/**
	 * @return Write access reference.
	 */
	int getWriteAccessRef();

	/**
	 * @return Read write direction
	 */
	IVariableType.RWDirection getRWDirection();

}
