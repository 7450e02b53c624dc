/*
 * Holds the name of an image attached to a group.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages;

public class GroupImageInfo
{
   private final String m_imageName;

   public GroupImageInfo(String imageName)
   {
      m_imageName = imageName;
   }

   public String getGroupImageName()
   {
      return m_imageName;
   }
}
