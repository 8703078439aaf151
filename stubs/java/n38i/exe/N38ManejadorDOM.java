/*
 * Stand-in de la librería de infraestructura n38i (no disponible): consulta de errores
 * en un documento.
 */
package n38i.exe;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class N38ManejadorDOM
{
	/** Código del primer error o aviso del documento, o null si no tiene. */
	public String n38getError (Document doc)
	{
		NodeList errores = doc.getElementsByTagName ("error");
		if (errores.getLength () == 0)
			errores = doc.getElementsByTagName ("warning");
		return errores.getLength () == 0 ? null : ((Element) errores.item (0)).getAttribute ("codigo");
	}
}
