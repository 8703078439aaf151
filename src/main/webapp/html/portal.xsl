<?xml version="1.0" encoding="UTF-8"?>
<!-- Portal: los recursos del usuario como lista de enlaces -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="ISO-8859-1"/>
	<xsl:template match="/">
		<html>
			<head><title>Portal</title></head>
			<body>
				<ul>
					<xsl:for-each select="//elemento">
						<li><a href="{parametro[@id='n38url']/valor}"><xsl:value-of select="parametro[@id='n38nombre']/valor"/></a></li>
					</xsl:for-each>
				</ul>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
