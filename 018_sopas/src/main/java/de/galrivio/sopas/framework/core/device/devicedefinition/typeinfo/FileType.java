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
		// Decodes Base64 and returns the bytes boxed as Byte[].
		byte[] l_byteArray = Base64.base64ToByteArray( value );
		Byte[] l_bytes = new Byte[l_byteArray.length];
		for ( int i = 0; i < l_byteArray.length; i++ )
			l_bytes[i] = l_byteArray[i];
		return l_bytes;
	}

	@Override
	public String toString( Object value )
	{
		// Expects a Byte[]; any other type throws ClassCastException, and a null element throws
		// NullPointerException.
		Byte[] l_value = (Byte[])value;
		byte[] l_bytes = new byte[l_value.length];
		for ( int i = 0; i < l_value.length; i++ )
			l_bytes[i] = l_value[i].byteValue();
		return Base64.byteArrayToBase64( l_bytes ); 
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( !super.equals( obj) ) return false;
		return (obj instanceof FileType );
	}
}
