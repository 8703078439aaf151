/*
 * Stand-in de la librería de infraestructura n38i (no disponible): documento de error
 * (códigos E) o aviso (códigos W) con el texto del fichero de propiedades.
 */
package n38i.exe;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class N38GeneradorXMLError
{
	private String ficheroPropiedades = null;

	public N38GeneradorXMLError (String claseConstantes, String ficheroPropiedades, int idioma)
	{
		this.ficheroPropiedades = ficheroPropiedades;
	}

	public Document n38getXMLError (String codigo)
	{
		Properties textos = N38Constantes.cargarPropiedades (ficheroPropiedades);
		String texto = textos == null ? codigo : textos.getProperty (codigo, codigo);
		Document doc = N38FachadaInterpreteParser.nuevoDocumento ();
		Element n38 = doc.createElement ("n38");
		Element error = doc.createElement (codigo != null && codigo.startsWith ("W") ? "warning" : "error");
		error.setAttribute ("codigo", codigo);
		error.appendChild (doc.createTextNode (texto));
		n38.appendChild (error);
		doc.appendChild (n38);
		return doc;
	}

	public Document n38getXMLError (String codigo, Exception e)
	{
		Document doc = n38getXMLError (codigo);
		doc.getDocumentElement ().getFirstChild ().appendChild (doc.createTextNode (" - " + e));
		return doc;
	}
}
