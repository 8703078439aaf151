/*
 * Stand-in de la librería de infraestructura n38i (no disponible): constantes comunes,
 * leídas de un fichero de propiedades del classpath, y tabla de servidores por clave.
 */
package n38i.exe;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class N38Constantes
{
	public static String n38NombreFicheroPropiedades = null;
	public static String n38KeyRC4 = null;
	public static String n38InitialContextFactory = null;
	public static String n38ProveedorURL = null;
	public static String n38FicheroLog = null;
	public static String n38Log = null;

	private static final HashMap hashServidores = new HashMap ();

	protected Properties propiedades = null;

	public N38Constantes (String fichero) throws N38Excepcion
	{
		propiedades = cargarPropiedades (fichero);
		if (propiedades == null)
			throw new N38Excepcion ("E115");
		n38NombreFicheroPropiedades = fichero;
		n38KeyRC4 = propiedades.getProperty ("n38KeyRC4");
		n38InitialContextFactory = propiedades.getProperty ("n38InitialContextFactory", "");
		n38ProveedorURL = propiedades.getProperty ("n38ProveedorURL", "");
		n38FicheroLog = propiedades.getProperty ("n38FicheroLog");
		n38Log = propiedades.getProperty ("n38Log", "false");
	}

	/** Devuelve las propiedades del fichero del classpath, o null si no existe o no se puede leer. */
	static Properties cargarPropiedades (String fichero)
	{
		if (fichero == null)
			return null;
		InputStream is = N38Constantes.class.getClassLoader ().getResourceAsStream (fichero);
		if (is == null)
			return null;
		try
		{
			Properties propiedades = new Properties ();
			propiedades.load (is);
			is.close ();
			return propiedades;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public static void setItemHashServidores (String clave, String[] servidores)
	{
		synchronized (hashServidores)
		{
			hashServidores.put (clave, servidores);
		}
	}
}
