/*
 * Stand-in de la librería de infraestructura n38i (no disponible): excepción con código
 * de error del sistema.
 */
package n38i.exe;

public class N38Excepcion extends Exception
{
	private String codigo = null;

	public N38Excepcion (String codigo)
	{
		super (codigo);
		this.codigo = codigo;
	}

	public String getCodigo ()
	{
		return codigo;
	}
}
