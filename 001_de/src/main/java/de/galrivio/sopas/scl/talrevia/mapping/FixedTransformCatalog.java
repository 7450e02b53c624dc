/*
 * Holds a fixed table that maps SOPAS names to mappers reading live GenApi values, filled once in
 * the constructor. Every entry is mapped. Only entries added through addFlexStr also go into the
 * reverse map, which makes them writable and gives them a gic name.
 */
package de.galrivio.sopas.scl.talrevia.mapping;

import de.galrivio.sopas.scl.talrevia.IGenApi;

import java.util.HashMap;
import java.util.Map;

/**
* Explicitly defined mappings, mostly one-to-one mappings between SOPAS and GenApi values.
*/
public class FixedTransformCatalog implements IColaCatalog
{
   /**
    * Every mapped name, read-only or not; getMapper returns null for names that are not here.
    */
   private Map<String, IColaMapper> m_map = new HashMap<String, IColaMapper>(); 
   /**
    * Only the names that can be written, each with the GenApi name it maps to; isWritable and
    * getGicName both read this map.
    */
   private Map<String, String> m_reverseMap = new HashMap<String, String>();  

   /**
   * Constructor.
   */
   public FixedTransformCatalog(final IGenApi genApi)
   {
      // DeviceIdent emits two flex strings, model name first and version second, and has no single
      // gic name, so it stays read-only.
      addReadOnly("DeviceIdent", ColaMapper.seq(
         TransformMapper.flexStr(genApi, "DeviceModelName"),
         TransformMapper.flexStr(genApi, "DeviceVersion")
      ));

      // The serial number is emitted as a string whether GenApi stores it as an integer or as a
      // string.
      addReadOnly("SerialNumber", TransformMapper.intOrStrAsFlexStr(genApi, "DeviceSerialNumber"));
      
      addFlexStr("LocationName", "DeviceUserID", genApi);
      addFlexStr("FirmwareVersion", "DeviceVersion", genApi);
   }

   /**
    * Registers the mapper only; adding the same name again replaces the earlier mapper.
    */
   private void addReadOnly(final String sopasName, final IColaMapper mapper)
   {
      this.m_map.put(sopasName, mapper);
   }

   /**
    * Adds the mapper and the reverse entry together, which keeps every writable name also mapped.
    */
   private void addFlexStr(final String sopasName, final String gicName, final IGenApi genApi)
   {
      addReadOnly(sopasName, TransformMapper.flexStr(genApi, gicName));
      m_reverseMap.put(sopasName, gicName);
   }

   @Override
   public boolean isMapped(final String sopasName)
   {
      return m_map.containsKey(sopasName);
   }

   @Override
   public boolean isWritable(final String sopasName)
   {
      return m_reverseMap.containsKey(sopasName);
   }

   @Override
   public IColaMapper getMapper(final String sopasName)
   {
      return m_map.get(sopasName);
   }

   /** {@inheritDoc} */
   @Override
   public String getGicName(final String sopasName)
   {
      return m_reverseMap.get(sopasName);
   }
}
