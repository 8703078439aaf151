/*
 * Stand-in de la librería de infraestructura n38i (no disponible): fábrica de logs.
 */
package n38i.exe;

public class N38LogManager
{
	private static final N38LogManager instancia = new N38LogManager ();

	public static N38LogManager getInstancia ()
	{
		return instancia;
	}

	public static N38InterfaceLog creaLog (String clase, String fichero)
	{
		return new Log (clase, fichero);
	}
}
