<?xml version="1.0" encoding="UTF-8"?>
<!-- The parameters of the XSL-FO stylesheet. Evvovo writes the values of the preset into a copy of this file. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="common_fo_processor" select="'fop'"/>
	<xsl:param name="page_width" select="'210mm'"/>
	<xsl:param name="page_height" select="'297mm'"/>
	<xsl:param name="page_margin" select="'20mm'"/>
	<xsl:param name="font_family" select="'sans-serif, IPAGothic'"/>
	<xsl:param name="font_size" select="'10.5pt'"/>
	<xsl:param name="text_color" select="'black'"/>
	<xsl:param name="text_align" select="'justify'"/>
	<xsl:param name="heading_border" select="'1pt solid'"/>
	<xsl:param name="running_title" select="''"/>
</xsl:stylesheet>
