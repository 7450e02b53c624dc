package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo;

import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.datatypes.ReadOnlyByteArray;
import de.galrivio.sopas.utils.Base64;

/**
 * Holds file content; the storage class is ReadOnlyByteArray, and the default is an empty array.
 */
public class FileType extends BasicType
{
	public static final ReadOnlyByteArray DEFAULT_VALUE = new ReadOnlyByteArray( new byte[0] );
	
	public FileType()
	{
		super( null, -1, DEFAULT_VALUE );
	}

	@Override
	public Class<?> getStorageClass()
	{
		return ReadOnlyByteArray.class;
	}

	@Override
	public Object fromString( String value )
		throws TypeCheckException
	{
		// Decodes Base64 and returns the bytes as a ReadOnlyByteArray.
		byte[] l_byteArray = Base64.base64ToByteArray( value );
		return new ReadOnlyByteArray( l_byteArray );
	}

	@Override
	public String toString( Object value )
	{
		// Expects the storage class ReadOnlyByteArray, as fromString returns; any other type throws
		// ClassCastException.
		byte[] l_bytes = ((ReadOnlyByteArray)value).toByteArray();
		return Base64.byteArrayToBase64( l_bytes ); 
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( !super.equals( obj) ) return false;
		return (obj instanceof FileType );
	}
}
