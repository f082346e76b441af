<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a document of the jepax vocabulary (schema/dtd/jepax09.dtd) into XSL-FO. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:include href="common_attr_var.xsl"/>
	<xsl:output method="xml"/>

	<xsl:template match="/">
		<fo:root font-family="{$font_family}" font-size="{$font_size}" color="{$text_color}">
			<xsl:comment> FO processor: <xsl:value-of select="$common_fo_processor"/> </xsl:comment>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" page-width="{$page_width}"
						page-height="{$page_height}" margin="{$page_margin}">
					<fo:region-body margin-top="10mm"/>
					<fo:region-before extent="8mm"/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:static-content flow-name="xsl-region-before">
					<fo:block text-align="end" font-size="8pt"><xsl:value-of select="$running_title"/></fo:block>
				</fo:static-content>
				<fo:flow flow-name="xsl-region-body">
					<xsl:apply-templates select="doc/head/*"/>
					<xsl:apply-templates select="doc/body/*"/>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>

	<xsl:template match="title">
		<fo:block font-size="2em" font-weight="bold" space-after="0.5em"><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="creator">
		<fo:block text-align="end" space-after="2em"><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="h1">
		<fo:block font-size="1.6em" font-weight="bold" border-bottom="{$heading_border}"
				space-before="1em" space-after="0.5em"><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="h2">
		<fo:block font-size="1.3em" font-weight="bold" border-bottom="{$heading_border}"
				space-before="0.8em" space-after="0.4em"><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="p">
		<fo:block text-align="{$text_align}" text-indent="1em" space-after="0.3em"><xsl:apply-templates/></fo:block>
	</xsl:template>

	<xsl:template match="img">
		<fo:block space-before="0.5em" space-after="0.5em">
			<fo:external-graphic src="url({@src})"/>
		</fo:block>
	</xsl:template>
</xsl:stylesheet>
