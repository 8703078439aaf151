/*
 * Stand-in de la librería de infraestructura n38i (no disponible): resuelve el dominio
 * de una IP o de un uid sobre los dominios del directorio del servidor stand-in, con una
 * caché de lo resuelto.
 */
package n38i.exe;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class N38GestorDominios
{
	private static final N38GestorDominios instancia = new N38GestorDominios ();

	private final HashMap cache = new HashMap ();

	public static N38GestorDominios getInstancia ()
	{
		return instancia;
	}

	/** El dominio de ese uid si se da; si no, el primero uno de cuyos n38rangoip es prefijo de la IP; si no hay, W015. */
	public Document getN38Dominio (String uidDominio, String ip)
	{
		Element dominio = dominio (uidDominio, ip);
		if (dominio == null)
			return N38FachadaInterpreteParser.error ("W015");
		ArrayList lista = new ArrayList ();
		lista.add (dominio);
		return N38FachadaInterpreteParser.documento ("dominio", lista);
	}

	public Object getParametroDominio (String uidDominio, String ip, String parametro)
	{
		Element dominio = dominio (uidDominio, ip);
		return dominio == null ? null : (String[]) N38FachadaInterpreteParser.valores (dominio, parametro).toArray (new String[0]);
	}

	public void muestraCache ()
	{
		synchronized (cache)
		{
			System.out.println ("Cache de dominios -> " + cache.keySet ());
		}
	}

	public void refrescaCache ()
	{
		synchronized (cache)
		{
			cache.clear ();
		}
	}

	private Element dominio (String uidDominio, String ip)
	{
		String clave = uidDominio != null ? "uid:" + uidDominio : "ip:" + ip;
		synchronized (cache)
		{
			if (cache.containsKey (clave))
				return (Element) cache.get (clave);
			Element encontrado = null;
			if (uidDominio != null)
			{
				ArrayList dominios = N38FachadaInterpreteParser.buscar ("dominio", "n38uiddominio", uidDominio);
				if (!dominios.isEmpty ())
					encontrado = (Element) dominios.get (0);
			}
			else
			{
				ArrayList dominios = N38FachadaInterpreteParser.buscar ("dominio", null, null);
				for (int i = 0; i < dominios.size () && encontrado == null; i++)
				{
					ArrayList rangos = N38FachadaInterpreteParser.valores ((Element) dominios.get (i), "n38rangoip");
					for (int j = 0; j < rangos.size (); j++)
						if (ip != null && (ip.equals (rangos.get (j)) || ip.startsWith (rangos.get (j) + ".")))
							encontrado = (Element) dominios.get (i);
				}
			}
			cache.put (clave, encontrado);
			return encontrado;
		}
	}
}
