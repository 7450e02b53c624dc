<?xml version="1.0" encoding="UTF-8"?>
<!-- The master help set that HelpSystem reads from help/Master.jar in the program folder (the build packs this folder
     into that jar). The help sets of the devices (jars with a Help.hs in the help folder) are merged into it. -->
<helpset version="2.0">
  <title>Help</title>
  <maps>
    <homeID>index</homeID>
    <mapref location="Map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
</helpset>
