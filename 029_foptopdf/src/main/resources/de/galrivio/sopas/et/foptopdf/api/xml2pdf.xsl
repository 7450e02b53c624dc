<?xml version="1.0" encoding="UTF-8"?>
<!-- Print content to XSL-FO: the default stylesheet of FopToPdfConverter (taken when -s is not given).
     Input: Project/Header/Caption, then Device/Header/Caption with Page/Header/Caption and Group/Header/Caption;
     a group holds EditElement and EditElementContrib elements whose PrintCells (Label, Value, PlainText,
     ImageRef, ...) become table rows; FO-Contrib elements carry FO of their own, copied as it is. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="xml" encoding="UTF-8"/>

  <!-- set by XMLTransformator -->
  <xsl:param name="print.date"/>
  <xsl:param name="page.width" select="'21cm'"/>
  <xsl:param name="page.height" select="'29.7cm'"/>
  <xsl:param name="margin.left" select="'2cm'"/>
  <xsl:param name="margin.right" select="'1cm'"/>
  <xsl:param name="margin.top" select="'1cm'"/>
  <xsl:param name="margin.bottom" select="'1cm'"/>
  <xsl:param name="hyphenate.language" select="'en'"/>

  <xsl:template match="/">
    <fo:root font-family="sans-serif" font-size="9pt">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="page" page-width="{$page.width}" page-height="{$page.height}"
            margin-left="{$margin.left}" margin-right="{$margin.right}" margin-top="{$margin.top}" margin-bottom="{$margin.bottom}">
          <fo:region-body margin-bottom="1cm"/>
          <fo:region-after extent="0.8cm"/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="page">
        <fo:static-content flow-name="xsl-region-after">
          <fo:block font-size="8pt" text-align-last="justify" border-top="0.5pt solid black" padding-top="2pt">
            <xsl:value-of select="$print.date"/>
            <fo:leader/>
            <fo:page-number/>
          </fo:block>
        </fo:static-content>
        <fo:flow flow-name="xsl-region-body" language="{substring($hyphenate.language, 1, 2)}">
          <fo:block>
            <xsl:apply-templates select="*"/>
          </fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <xsl:template match="Project/Header/Caption">
    <fo:block font-size="16pt" font-weight="bold" space-after="6pt"><xsl:value-of select="."/></fo:block>
  </xsl:template>

  <xsl:template match="Device">
    <fo:block space-before="12pt">
      <xsl:if test="preceding-sibling::Device">
        <xsl:attribute name="break-before">page</xsl:attribute>
      </xsl:if>
      <xsl:apply-templates select="*"/>
    </fo:block>
  </xsl:template>

  <xsl:template match="Device/Header/Caption">
    <fo:block font-size="14pt" font-weight="bold" border-bottom="1pt solid black" space-after="6pt"><xsl:value-of select="."/></fo:block>
  </xsl:template>

  <xsl:template match="Page/Header/Caption">
    <fo:block font-size="12pt" font-weight="bold" space-before="8pt" space-after="4pt" keep-with-next="always"><xsl:value-of select="."/></fo:block>
  </xsl:template>

  <xsl:template match="Group">
    <fo:block space-before="4pt">
      <xsl:apply-templates select="Header"/>
      <xsl:if test=".//PrintCell or .//FO-Contrib">
        <fo:table table-layout="fixed" width="100%">
          <fo:table-column column-width="proportional-column-width(2)"/>
          <fo:table-column column-width="proportional-column-width(3)"/>
          <fo:table-body>
            <xsl:apply-templates select=".//PrintCell | .//FO-Contrib"/>
          </fo:table-body>
        </fo:table>
      </xsl:if>
    </fo:block>
  </xsl:template>

  <xsl:template match="Group/Header/Caption">
    <fo:block font-weight="bold" background-color="#e0e0e0" padding="2pt" keep-with-next="always"><xsl:value-of select="."/></fo:block>
  </xsl:template>

  <!-- a label and its value side by side; a cell without a label spans both columns -->
  <xsl:template match="PrintCell">
    <fo:table-row keep-together.within-page="always">
      <xsl:if test="Label">
        <fo:table-cell padding="1pt" border-bottom="0.25pt solid #c0c0c0">
          <fo:block><xsl:value-of select="Label"/></fo:block>
        </fo:table-cell>
      </xsl:if>
      <fo:table-cell padding="1pt" border-bottom="0.25pt solid #c0c0c0">
        <xsl:if test="not(Label)">
          <xsl:attribute name="number-columns-spanned">2</xsl:attribute>
        </xsl:if>
        <fo:block>
          <xsl:apply-templates select="*[not(self::Label)]"/>
        </fo:block>
      </fo:table-cell>
    </fo:table-row>
  </xsl:template>

  <xsl:template match="PrintCell/*">
    <xsl:if test="preceding-sibling::*[not(self::Label)]">
      <xsl:text> </xsl:text>
    </xsl:if>
    <xsl:value-of select="."/>
  </xsl:template>

  <xsl:template match="PrintCell/ImageRef">
    <fo:external-graphic src="url('{.}')" content-width="scale-down-to-fit" width="100%"/>
  </xsl:template>

  <xsl:template match="FO-Contrib">
    <fo:table-row>
      <fo:table-cell number-columns-spanned="2" padding="1pt">
        <fo:block>
          <xsl:copy-of select="node()"/>
        </fo:block>
      </fo:table-cell>
    </fo:table-row>
  </xsl:template>

  <!-- any other element: its children in order -->
  <xsl:template match="*">
    <xsl:apply-templates select="*"/>
  </xsl:template>
</xsl:stylesheet>
