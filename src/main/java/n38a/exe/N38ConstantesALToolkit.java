package n38a.exe;

import n38i.exe.N38Constantes;
import n38i.exe.N38Excepcion;

/**
 * Constantes del API de sesión, leídas del fichero de propiedades del módulo
 */
public class N38ConstantesALToolkit extends N38Constantes
{
	public static String n38TipoServicio = null;
	public static String n38TipoSesion = null;

	/**
	 * Runs the superclass load first, which sets propiedades. A missing key leaves its static
	 * field null.
	 */
	public N38ConstantesALToolkit (String fichero) throws N38Excepcion
	{
		super (fichero);
		n38TipoServicio = propiedades.getProperty ("n38TipoServicio");
		n38TipoSesion = propiedades.getProperty ("n38TipoSesion");
	}
}
