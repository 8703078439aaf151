/*
 * Stand-in de la librería de infraestructura n38i (no disponible): lectura de los
 * parámetros de un documento de elementos.
 */
package n38i.exe;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class N38ManejoXML
{
	/**
	 * Devuelve id (en minúsculas) -> ArrayList de los textos de sus valor, para los ids pedidos;
	 * null si el documento no tiene elementos (error o aviso).
	 */
	public HashMap obtenerHashAtributosDeXMLSimple (Document doc, ArrayList ids)
	{
		if (doc == null || doc.getElementsByTagName ("elementos").getLength () == 0)
			return null;
		HashMap mapa = new HashMap ();
		NodeList parametros = doc.getElementsByTagName ("parametro");
		for (int i = 0; i < parametros.getLength (); i++)
		{
			Element parametro = (Element) parametros.item (i);
			String id = parametro.getAttribute ("id").toLowerCase ();
			if (!ids.contains (id))
				continue;
			ArrayList valores = (ArrayList) mapa.get (id);
			if (valores == null)
				mapa.put (id, valores = new ArrayList ());
			NodeList nodosValor = parametro.getElementsByTagName ("valor");
			for (int j = 0; j < nodosValor.getLength (); j++)
				valores.add (nodosValor.item (j).getTextContent ());
		}
		return mapa;
	}
}
