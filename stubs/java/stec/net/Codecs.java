/*
 * Stand-in de la librería stec.net (no disponible): codificación base64 sobre java.util.Base64.
 */
package stec.net;

import java.util.Base64;

public class Codecs
{
	public static byte[] base64Encode (byte[] datos)
	{
		return Base64.getEncoder ().encode (datos);
	}
}
