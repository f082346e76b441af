<?xml version="1.0" encoding="UTF-8"?>
<!-- The parameters of the EPUB stylesheet. Evvovo writes its values into a copy of this file. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="application_tmp_output_directory" select="''"/>
	<xsl:param name="application_contains_image_files" select="'false'"/>
	<xsl:param name="application_image_files" select="()"/>
</xsl:stylesheet>
