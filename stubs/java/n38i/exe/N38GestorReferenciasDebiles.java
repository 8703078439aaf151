/*
 * Stand-in de la librería de infraestructura n38i (no disponible): referencias débiles.
 */
package n38i.exe;

import java.lang.ref.WeakReference;

public class N38GestorReferenciasDebiles
{
	private static final N38GestorReferenciasDebiles instancia = new N38GestorReferenciasDebiles ();

	public static N38GestorReferenciasDebiles getInstancia ()
	{
		return instancia;
	}

	public WeakReference creaReferencia (Object objeto)
	{
		return new WeakReference (objeto);
	}

	public void limpiarReferencia (WeakReference referencia, String nombre)
	{
		if (referencia != null)
			referencia.clear ();
	}
}
