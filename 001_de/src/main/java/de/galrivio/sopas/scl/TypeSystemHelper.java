/*
 * Converts between device nodes and CoLa B byte arrays, optionally narrowed to a sub-element named
 * by a slash-separated path. Both public methods first resolve the path against the type tree with
 * getSopasTypeElement and against the node with getChild. They then pick the little-endian CoLa B
 * transformer for LITTLE_ENDIAN and the default CoLa B transformer for any other byte order, wrap
 * it in a Serializer and run it over a fresh ByteBuffer. Each call builds its own factory,
 * transformer and buffer, so no state is shared between calls.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Sopas helper class to serialize and deserialize data.
 * <br>
 * This class supports the SOPAS byte serializer (CoLa B) only.
 */
public class TypeSystemHelper
{
    
    
    
    /**
     * Walks the type tree one path segment at a time. A struct picks the element whose name equals
     * the first segment and recurses on the rest; an array skips the first segment without reading
     * it and recurses into its child type; a basic type ends the walk and is returned whatever
     * path remains. Example: for "a/b", a struct finds element "a" and recurses with "b". A struct
     * with no matching element recurses on null, which yields null, and so does any other type
     * kind given a non-empty path.
     */
    private static Object getSopasTypeElement( ITypeElement type, String path )
    {
        // string handling
        Object l_result = null;
        if ( (path == null) || path.isEmpty() )
        {
            l_result = type;
        }
        else
        {
            String l_head = null;
            String l_tail = null;

            // Only the first slash splits the path. l_tail stays null when there is no slash, and
            // the recursive call treats that like an empty path.
            int i = path.indexOf( "/" );
            if ( i == -1 )
            {
                l_head = path;
            }
            else
            {
                l_head = path.substring( 0, i );
                l_tail = path.substring( i + 1 );
            }
            
            // get type element
            if ((type instanceof IBasicTypeType) )
            {
                l_result = type;
            }
            else if ((type instanceof IArrayType) )
            {
                IArrayType l_arrayType = (IArrayType)type;
                ITypeElement l_childType = l_arrayType.getChildType();
                l_result = getSopasTypeElement( l_childType, l_tail );
            }
            else if((type instanceof IStructType) )
            {
                IStructType l_structType = (IStructType)type;
                ITypeElement l_elementTypeElement = null;
                
                for (ITypeElement  l_element : l_structType.getElements() )
                {
                    if (l_element.getName().equals( l_head ))
                    {
                        l_elementTypeElement = l_element;
                        break;
                    }   
                }
                
                
                l_result = getSopasTypeElement( l_elementTypeElement, l_tail );
            }
        
        }
       
        return l_result;
    }
    
    public static byte[] serializeToColaB( IDANode node, ITypeElement typeElement, ByteOrder byteOrder, String path ) throws DAInvalidPathException, DAInvalidTypeException, SerializerException
    {
        
        // A null or empty path serializes the whole node against the given type.
        if ( (path != null) && !path.isEmpty() )
        {
            // type system element
            Object l_typeElementObject = getSopasTypeElement(typeElement, path );
            // If the path does not resolve to a type element, the original typeElement is kept
            // while the node is still narrowed to the child.
            if (l_typeElementObject instanceof ITypeElement)
            {
                typeElement = (ITypeElement)l_typeElementObject;
            }
            
            // node element
            node = node.getChild( path );
        }
        
        
        TransformerFactory l_tranformerFactory = new TransformerFactory();
        
        IByteArrayTransformer l_byteArrayTransformer;
        // Any byte order other than LITTLE_ENDIAN, including BIG_ENDIAN, selects the default CoLa
        // B transformer; a null byteOrder throws here.
        if ( byteOrder.equals( ByteOrder.LITTLE_ENDIAN ))
        {
            l_byteArrayTransformer = l_tranformerFactory.createLittleEndianColaBTransformer();
        }
        else
        {
            l_byteArrayTransformer = l_tranformerFactory.createColaBTransformer();
        }
        
        ISerializer l_serializer = new Serializer( l_byteArrayTransformer );
        
        ByteBuffer l_byteBuffer = new ByteBuffer();
        l_serializer.serialize( node, l_byteBuffer, typeElement );
        
        
        // The buffer contents are copied into an array sized to exactly the number of bytes
        // written.
        byte[] l_result = new byte[l_byteBuffer.getSize()];
        l_byteBuffer.copyInto( l_result, 0, 0, l_byteBuffer.getSize() );
        
        
        return l_result;
    }
    
    
    public static IDANode deserializeFromColaB( byte[] byteArray, IDANode node, ITypeElement typeElement, ByteOrder byteOrder, String path ) throws SerializerException, DAInvalidPathException, DAInvalidTypeException
    {
        // Path narrowing works as in serializeToColaB, so a byte array for a sub-element has to be
        // deserialized with the same path.
        if ( (path != null) && !path.isEmpty() )
        {
            // type system element
            Object l_typeElementObject = getSopasTypeElement(typeElement, path );
            if (l_typeElementObject instanceof ITypeElement)
            {
                typeElement = (ITypeElement)l_typeElementObject;
            }
            
            // node element
            node = node.getChild( path );
        }
        
        
        TransformerFactory l_tranformerFactory = new TransformerFactory();
        
        IByteArrayTransformer l_byteArrayTransformer;
        if ( byteOrder.equals( ByteOrder.LITTLE_ENDIAN ))
        {
            l_byteArrayTransformer = l_tranformerFactory.createLittleEndianColaBTransformer();
        }
        else
        {
            l_byteArrayTransformer = l_tranformerFactory.createColaBTransformer();
        }
        
        ISerializer l_serializer = new Serializer( l_byteArrayTransformer );
        
        ByteBuffer l_byteBuffer = new ByteBuffer();
        // The whole input array is appended before deserializing.
        l_byteBuffer.append(byteArray);
        
        l_serializer.deserialize( l_byteBuffer, node, typeElement );
        
        // Returns the node that deserialize was given. When a path was supplied this is the child
        // node, not the node passed in.
        return node;
    }
}
