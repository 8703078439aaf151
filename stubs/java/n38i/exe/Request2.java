/*
 * Stand-in de la librería de infraestructura n38i (no disponible): utilidades del request.
 */
package n38i.exe;

import javax.servlet.http.HttpServletRequest;

public class Request2
{
	public static String getRequestURL (HttpServletRequest request)
	{
		StringBuffer url = request.getRequestURL ();
		return url == null ? null : url.toString ();
	}
}
