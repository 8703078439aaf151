/*
 * Stand-in de la librería de infraestructura n38i (no disponible): interfaz de log.
 */
package n38i.exe;

public interface N38InterfaceLog
{
	/** nivel: 0 info, 1 debug, 2 warn, 3 error */
	void getCat (int nivel, String texto);
}
