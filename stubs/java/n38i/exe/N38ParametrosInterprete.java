/*
 * Stand-in de la librería de infraestructura n38i (no disponible): función y parámetros
 * de una petición al servidor de sesiones.
 */
package n38i.exe;

import java.util.ArrayList;

public class N38ParametrosInterprete
{
	private String funcion = null;
	private ArrayList parametros = new ArrayList ();

	public N38ParametrosInterprete (String funcion)
	{
		this.funcion = funcion;
	}

	public void addParametro (String parametro)
	{
		parametros.add (parametro);
	}

	public ArrayList getParametros ()
	{
		return parametros;
	}

	public String getFuncion ()
	{
		return funcion;
	}
}
