/*
 * Its constructor ignores the given key file, and the class holds no state.
 */
package de.galrivio.deployment.packformat.keyvalidator;

import java.io.File;

public class NewKeyValidator implements Validator
{

	public NewKeyValidator(File fileIn){
		
	}
	
}
