/*
 * Loads the login, portal and XSS-filter settings from a properties file into static fields, after
 * the superclass constructor has filled the inherited propiedades. Each construction overwrites
 * the values that every other class reads.
 */
package n38a.exe;

import n38i.exe.N38Constantes;
import n38i.exe.N38Excepcion;

/**
 * Constantes del login, el portal y el filtro XSS, leídas del fichero de propiedades del módulo
 */
public class N38ConstantesLogin extends N38Constantes
{
	public static final String n38PathN38a = "config/n38a/n38a.properties";

	public static String urlXslPortal = null;
	public static String n38PathWeb = null;
	public static boolean log = false;
	public static String n38UsuarioAnonimo = null;
	public static boolean n38FiltradoXSS = false;
	public static long n38RefrescoXSS = 0;
	public static String[] n38ExcepcionesFiltradoXSS = null;

	public N38ConstantesLogin (String fichero) throws N38Excepcion
	{
		super (fichero);
		urlXslPortal = propiedades.getProperty ("urlXslPortal");
		n38PathWeb = propiedades.getProperty ("n38PathWeb");
		// Any value other than true, in any letter case, leaves the flag false. A missing key does
		// too.
		log = "true".equalsIgnoreCase (propiedades.getProperty ("log"));
		n38UsuarioAnonimo = propiedades.getProperty ("n38UsuarioAnonimo");
		n38FiltradoXSS = "true".equalsIgnoreCase (propiedades.getProperty ("n38FiltradoXSS"));
		// A missing key gives 0. A non-numeric value makes parseLong throw NumberFormatException
		// out of the constructor.
		n38RefrescoXSS = Long.parseLong (propiedades.getProperty ("n38RefrescoXSS", "0"));
		// A missing key falls back to the one-entry list {"1"}.
		n38ExcepcionesFiltradoXSS = propiedades.getProperty ("n38ExcepcionesFiltradoXSS", "1").split (",");
	}
}
