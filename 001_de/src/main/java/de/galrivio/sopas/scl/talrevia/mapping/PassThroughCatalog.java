package de.galrivio.sopas.scl.talrevia.mapping;

import de.galrivio.sopas.scl.talrevia.IGenApi;

import org.talrevia.genapi.EInterfaceType;

/**
* Allows single entries from the GenApi tree to be passed through to the device.
* These single entries must have the same name in both trees. 
* Also, the value must be convertible from Talrevia representation to Cola representation.
*/
public class PassThroughCatalog implements IColaCatalog
{
   private IGenApi m_genApi;

   /**
   * Constructor.
   */
   public PassThroughCatalog(final IGenApi genApi)
   {
      m_genApi = genApi;
   }

   @Override
   public boolean isMapped(final String sopasName)
   {
      // Any name that exists in GenApi counts as mapped.
      return m_genApi.valueExists(sopasName);
   }

   @Override
   public boolean isWritable(String sopasName)
   {
      // Names that do not exist are never reported writable, and GenApi is not asked about them.
      return isMapped(sopasName) ? m_genApi.isWritable(sopasName) : false;
   }

   @Override
   public IColaMapper getMapper(final String sopasName)
   {
      // getMapper can return null even when isMapped is true, for example when the type is not one
      // of the five below.
      EInterfaceType l_type = m_genApi.getValueType(sopasName);

      if (l_type.equals(EInterfaceType.EIString))
      {
         return TransformMapper.flexStr(m_genApi, sopasName); 
      }
      else if (l_type.equals(EInterfaceType.EIInteger))
      {
         // Integers are sent as LInt and floats as LReal.
         return TransformMapper.lInt(m_genApi, sopasName); 
      }
      else if (l_type.equals(EInterfaceType.EIFloat))
      {
         return TransformMapper.lReal(m_genApi, sopasName); 
      }
      else if (l_type.equals(EInterfaceType.EIEnumeration))
      {
         // Enumerations are passed on as their label string.
         return TransformMapper.enum16(m_genApi, sopasName); 
      }
      else if (l_type.equals(EInterfaceType.EIBoolean))
      {
         return TransformMapper.bool(m_genApi, sopasName); 
      }
      
      return null;
   }

   /** {@inheritDoc} */
   @Override
   public String getGicName(final String sopasName)
   {
      // The SOPAS name and the GenApi name are identical in this catalog.
      return isMapped(sopasName) ? sopasName : null;
   }

}
