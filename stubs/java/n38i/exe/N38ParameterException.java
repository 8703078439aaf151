/*
 * Stand-in de la librería de infraestructura n38i (no disponible): error en los
 * parámetros de una llamada (por defecto E003).
 */
package n38i.exe;

public class N38ParameterException extends N38Excepcion
{
	private String info = null;

	public N38ParameterException ()
	{
		this ("E003");
	}

	public N38ParameterException (String codigo)
	{
		super (codigo);
	}

	public void setInfo (String info)
	{
		this.info = info;
	}

	public String toString ()
	{
		return info == null ? super.toString () : super.toString () + " - " + info;
	}
}
