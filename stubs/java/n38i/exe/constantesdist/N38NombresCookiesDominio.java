/*
 * Stand-in de la librería de infraestructura n38i (no disponible): interfaz de nombres
 * de la distribución; el módulo no usa ninguno de sus miembros.
 */
package n38i.exe.constantesdist;

public interface N38NombresCookiesDominio
{
}
