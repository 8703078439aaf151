<?xml version="1.0" encoding="UTF-8"?>
<!-- Error o aviso del portal: código y texto -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="ISO-8859-1"/>
	<xsl:template match="/">
		<html>
			<head><title>Portal</title></head>
			<body>
				<xsl:for-each select="n38/error | n38/warning">
					<p><xsl:value-of select="@codigo"/>: <xsl:value-of select="."/></p>
				</xsl:for-each>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
