/*
 * Returns fixed answers for a set of SOPAS names, built once in the constructor from constant
 * mappers. None of these names can be written, and none has a gic name. As the first catalog in
 * the default composite, any name defined here takes priority over the GenApi catalogs.
 */
package de.galrivio.sopas.scl.talrevia.mapping;

import java.util.HashMap;
import java.util.Map;

/**
* Provides constant stub values for SOPAS.
*/
public class StubCatalog implements IColaCatalog
{
   private static final short SOPASVERSION_VERSION = 1;
   private static final short SOPASVERSION_RELEASE = 126;
   private static final int SOPASVERSION_BUILD = 0;

   /**
   * Constructor.
   */
   public StubCatalog()
   {
      // Emits two short ints followed by one unsigned int, in the order of the constants above;
      // StubMapper checks their ranges while this constructor runs.
      add("SOPASVersion",
            ColaMapper.seq(
                  StubMapper.sInt(SOPASVERSION_VERSION),
                  StubMapper.sInt(SOPASVERSION_RELEASE),
                  StubMapper.uInt(SOPASVERSION_BUILD)
                  )
            );

      // Sixteen short ints of value 0, all produced by one shared mapper instance.
      add("CIDChecksum", ColaMapper.repeat(16, StubMapper.sInt(0)));
      add("DevSta", StubMapper.sInt(3));
      add("DevNam", StubMapper.flexStr("TalreviaDevice"));
      add("PrjNam", StubMapper.flexStr("TalreviaIntegration"));
      // Emits five values in order: three unsigned ints, one unsigned double int and one short
      // int.
      add("CidVersion", ColaMapper.seq(StubMapper.uInt(2), StubMapper.uInt(3), StubMapper.uInt(1), StubMapper.uDInt(0), StubMapper.sInt(3)));
      add("OrdNum", StubMapper.flexStr("1337"));
      add("DetailedVersion", StubMapper.flexStr("2.3.1.0.R"));
      add("TypCod", StubMapper.flexStr("MyTypeCode"));

      // The eight false bits and the unsigned int 0 are emitted between the beginXByte marker and
      // the xByteAsDWord marker.
      add("ReqAct",
            ColaMapper.seq(
                  ColaMapper.beginXByte(),
                  ColaMapper.repeat(8, StubMapper.boolX(false)),
                  StubMapper.uInt(0),
                  ColaMapper.xByteAsDWord()
                  )
            );
      // A single constant mapper can be shared by both repeat mappers because it holds no state
      // between visits.
      final IColaMapper fb = StubMapper.boolX(false);
      final IColaMapper f4 = ColaMapper.repeat(4, fb); 
      final IColaMapper f7 = ColaMapper.repeat(7, fb);
      // Emits, between the two markers: 4 false bits, a 4-bit enum of 0, 4 false bits, a 2-bit
      // enum of 0, then 7 false bits.
      add("SopasInfo",
            ColaMapper.seq(
                  ColaMapper.beginXByte(),
                  f4, StubMapper.enumX(4, 0),
                  f4, StubMapper.enumX(2, 0),
                  f7,
                  ColaMapper.xByteAsDWord()
                  )
            );

   }

   /**
    * Java runs field initializers before the constructor body, so this map exists when add is
    * called even though it is declared after the constructor.
    */
   private Map<String, IColaMapper> m_nameMap = new HashMap<String, IColaMapper>();

   private void add(final String sopasName, IColaMapper mapper)
   {
      m_nameMap.put(sopasName, mapper);
   }

   @Override
   public boolean isMapped(final String sopasName)
   {
      return m_nameMap.containsKey(sopasName);
   }

   @Override
   public IColaMapper getMapper(String sopasName)
   {
      return m_nameMap.get(sopasName);
   }

   @Override
   public boolean isWritable(String sopasName)
   {
      // No write supported for stubs.
      return false;
   }

   @Override
   public String getGicName(final String sopasName)
   {
      // We have no talrevia names here.
      return null; 
   }


}
