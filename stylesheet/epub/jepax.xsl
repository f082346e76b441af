<?xml version="1.0" encoding="UTF-8"?>
<!--
	Writes the files of an EPUB book of a jepax document under application_tmp_output_directory:
	META-INF/container.xml, OEBPS/content.opf, OEBPS/toc.ncx and OEBPS/text.xhtml. The main result
	lists the files written. XSLT 2.0 (xsl:result-document): run it with Saxon.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:xs="http://www.w3.org/2001/XMLSchema" exclude-result-prefixes="xs">
	<xsl:include href="common_attr_var.xsl"/>
	<xsl:output method="text"/>

	<xsl:variable name="output" select="if (ends-with($application_tmp_output_directory, '/'))
			then $application_tmp_output_directory else concat($application_tmp_output_directory, '/')"/>
	<xsl:variable name="title" select="string(/doc/head/title)"/>
	<xsl:variable name="identifier" select="concat('urn:evvovo:', encode-for-uri($title))"/>
	<xsl:variable name="images" select="if ($application_contains_image_files = 'true')
			then $application_image_files/image else ()"/>

	<xsl:template match="/">
		<xsl:result-document href="{$output}META-INF/container.xml" method="xml" indent="yes">
			<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
				<rootfiles>
					<rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/>
				</rootfiles>
			</container>
		</xsl:result-document>
		<xsl:result-document href="{$output}OEBPS/content.opf" method="xml" indent="yes">
			<package version="2.0" unique-identifier="BookId" xmlns="http://www.idpf.org/2007/opf">
				<metadata xmlns:dc="http://purl.org/dc/elements/1.1/">
					<dc:title><xsl:value-of select="$title"/></dc:title>
					<dc:creator><xsl:value-of select="/doc/head/creator"/></dc:creator>
					<dc:language>ja</dc:language>
					<dc:identifier id="BookId"><xsl:value-of select="$identifier"/></dc:identifier>
				</metadata>
				<manifest>
					<item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/>
					<item id="text" href="text.xhtml" media-type="application/xhtml+xml"/>
					<item id="style" href="style.css" media-type="text/css"/>
					<xsl:for-each select="$images">
						<item id="image{position()}" href="{substring-after(path, 'OEBPS/')}" media-type="{type}"/>
					</xsl:for-each>
				</manifest>
				<spine toc="ncx">
					<itemref idref="text"/>
				</spine>
			</package>
		</xsl:result-document>
		<xsl:result-document href="{$output}OEBPS/toc.ncx" method="xml" indent="yes">
			<ncx version="2005-1" xmlns="http://www.daisy.org/z3986/2005/ncx/">
				<head>
					<meta name="dtb:uid" content="{$identifier}"/>
				</head>
				<docTitle><text><xsl:value-of select="$title"/></text></docTitle>
				<navMap>
					<navPoint id="text" playOrder="1">
						<navLabel><text><xsl:value-of select="$title"/></text></navLabel>
						<content src="text.xhtml"/>
					</navPoint>
				</navMap>
			</ncx>
		</xsl:result-document>
		<xsl:result-document href="{$output}OEBPS/text.xhtml" method="xml" indent="yes">
			<html xmlns="http://www.w3.org/1999/xhtml">
				<head>
					<title><xsl:value-of select="$title"/></title>
					<link rel="stylesheet" type="text/css" href="style.css"/>
				</head>
				<body>
					<xsl:apply-templates select="doc/head/*, doc/body/*"/>
				</body>
			</html>
		</xsl:result-document>
		<xsl:value-of select="'META-INF/container.xml', 'OEBPS/content.opf', 'OEBPS/toc.ncx', 'OEBPS/text.xhtml',
				for $image in $images return string($image/path)" separator="&#10;"/>
	</xsl:template>

	<xsl:template match="title">
		<h1 class="title" xmlns="http://www.w3.org/1999/xhtml"><xsl:apply-templates/></h1>
	</xsl:template>

	<xsl:template match="creator">
		<p class="creator" xmlns="http://www.w3.org/1999/xhtml"><xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="h1">
		<h2 xmlns="http://www.w3.org/1999/xhtml"><xsl:apply-templates/></h2>
	</xsl:template>

	<xsl:template match="h2">
		<h3 xmlns="http://www.w3.org/1999/xhtml"><xsl:apply-templates/></h3>
	</xsl:template>

	<xsl:template match="p">
		<p xmlns="http://www.w3.org/1999/xhtml"><xsl:apply-templates/></p>
	</xsl:template>

	<xsl:template match="img">
		<p xmlns="http://www.w3.org/1999/xhtml"><img src="image/{@src}" alt="{@src}"/></p>
	</xsl:template>
</xsl:stylesheet>
