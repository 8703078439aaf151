/*
 * Stand-in del servidor de sesiones y directorio (no disponible): atiende en memoria las
 * peticiones de N38APISesion y N38API sobre los datos de directorio.xml (dominios,
 * personas, aplicaciones, recursos y relaciones de confianza). Las sesiones viven en
 * memoria mientras dura el proceso.
 */
package n38i.exe;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class N38FachadaInterpreteParser
{
	private static final String separadorUPApp = "#separadorUPApp1#";

	private static Document directorio = null;
	private static final HashMap sesiones = new HashMap ();
	private static final SecureRandom aleatorio = new SecureRandom ();

	public Document n38Peticion (N38ParametrosInterprete parametrosInterprete) throws N38Excepcion
	{
		String funcion = parametrosInterprete.getFuncion ();
		ArrayList p = parametrosInterprete.getParametros ();
		synchronized (N38FachadaInterpreteParser.class)
		{
			if ("n38APISesionCrearUP".equals (funcion))
				return crearSesion (buscarUno ("persona", (String) p.get (0), "n38password", descifrar ((String) p.get (1))), (String) p.get (2));
			if ("n38APISesionCrearCert".equals (funcion))
				return crearSesion (buscarUno ("persona", (String) p.get (0), "n38certificado", (String) p.get (1)), null);
			if ("n38APISesionCrearToken".equals (funcion))
				return crearSesion (credencial (descifrar ((String) p.get (0))), (String) p.get (1));
			// uid, ip, [firma,] tipo, key
			if ("n38APISesionValida".equals (funcion))
				return validar ((String) p.get (0), (String) p.get (1), "n38firma", p.size () == 5 ? (String) p.get (2) : null);
			// uid, uidSistemas, ip, tipo, key
			if ("n38APISesionValidaGlobal".equals (funcion))
				return validar ((String) p.get (0), (String) p.get (2), "n38uidsistemas", (String) p.get (1));
			// token, usuario, key
			if ("n38APIResolverToken".equals (funcion))
				return validar ((String) p.get (0), null, "n38uid", (String) p.get (1));
			if ("n38APISesionCambioPassword".equals (funcion))
				return cambiarPassword ((String) p.get (0), (String) p.get (1), (String) p.get (2), (String) p.get (3));
			if ("n38APISesionDestruir".equals (funcion))
			{
				Element sesion = (Element) sesiones.remove (p.get (0));
				return sesion == null ? error ("W009") : documento ("sesion", lista (sesion));
			}
			if ("n38ListaSistemasConfianza".equals (funcion))
				return documento ("relacionconfianza", buscar ("relacionconfianza", "n38uid", (String) p.get (0)));
			if ("n38ObtenerRelacionConfianza".equals (funcion))
				return documento ("relacionconfianza", buscar ("relacionconfianza", "n38valor", (String) p.get (0)));
			if ("n38ItemRecursos".equals (funcion))
				return recursos ((String) p.get (0), (String) p.get (1));
		}
		throw new N38Excepcion ("E115");
	}

	private Document crearSesion (Element sujeto, String ip)
	{
		if (sujeto == null)
			return error ("E004");
		Document doc = nuevoDocumento ();
		Element sesion = copiaPublica (doc, sujeto, "n38sesion");
		String uid = aleatorio ();
		sesion.appendChild (parametro (doc, "n38uidsesion", uid));
		sesion.appendChild (parametro (doc, "n38firma", aleatorio ()));
		sesion.appendChild (parametro (doc, "n38uidsistemas", aleatorio ()));
		if (ip != null)
			sesion.appendChild (parametro (doc, "n38ip", ip));
		sesiones.put (uid, sesion);
		return documento ("sesion", lista (sesion));
	}

	/** La sesión si existe, su IP (si tiene) es ip (si se da) y su parámetro id vale esperado (si se da). */
	private Document validar (String uid, String ip, String id, String esperado)
	{
		Element sesion = (Element) sesiones.get (uid);
		if (sesion == null)
			return error ("W009");
		String ipSesion = valor (sesion, "n38ip");
		if (ip != null && ipSesion != null && !ipSesion.equals (ip))
			return error ("W009");
		if (esperado != null && !esperado.equals (valor (sesion, id)))
			return error ("W009");
		return documento ("sesion", lista (sesion));
	}

	private Document cambiarPassword (String usuario, String password, String nueva, String confirmacion)
	{
		Element persona = buscarUno ("persona", usuario, "n38password", password);
		if (persona == null)
			return error ("E004");
		if (!nueva.equals (confirmacion))
			return error ("E003");
		for (Node n = persona.getFirstChild (); n != null; n = n.getNextSibling ())
			if (n instanceof Element && "n38password".equals (((Element) n).getAttribute ("id")))
				((Element) n).getElementsByTagName ("valor").item (0).setTextContent (nueva);
		Document doc = nuevoDocumento ();
		return documento ("persona", lista (copiaPublica (doc, persona, "persona")));
	}

	private Document recursos (String uidSesion, String tipo)
	{
		Element sesion = (Element) sesiones.get (uidSesion);
		if (sesion == null)
			return error ("W009");
		String sujeto = valor (sesion, "n38uid");
		ArrayList permitidos = new ArrayList ();
		ArrayList recursos = buscar ("recurso", null, null);
		for (int i = 0; i < recursos.size (); i++)
		{
			Element recurso = (Element) recursos.get (i);
			if (recurso.getAttribute ("subtipo").equals (tipo) && valores (recurso, "n38uid").contains (sujeto))
				permitidos.add (recurso);
		}
		return documento ("recursos", permitidos);
	}

	/** Persona usuario#separadorUPApp1#password, o aplicación por su uid. */
	private Element credencial (String texto)
	{
		if (texto == null)
			return null;
		int indice = texto.indexOf (separadorUPApp);
		if (indice < 0)
			return buscarUno ("aplicacion", texto, null, null);
		return buscarUno ("persona", texto.substring (0, indice), "n38password", texto.substring (indice + separadorUPApp.length ()));
	}

	/** Deshace el cifrado de N38APISesion: base64 de RC4 con n38KeyRC4. */
	private String descifrar (String texto)
	{
		try
		{
			byte[] cifrado = Base64.getDecoder ().decode (texto);
			byte[] claro = new byte[cifrado.length];
			new Rc4Cipher (N38Constantes.n38KeyRC4).encrypt (cifrado, 0, claro, 0, cifrado.length);
			return new String (claro);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/** Elemento de ese tipo con ese n38uid cuyo parámetro id (si se da) vale valor. */
	private Element buscarUno (String tipo, String uid, String id, String valor)
	{
		ArrayList encontrados = buscar (tipo, "n38uid", uid);
		if (encontrados.isEmpty () || (id != null && (valor == null || !valor.equals (valor ((Element) encontrados.get (0), id)))))
			return null;
		return (Element) encontrados.get (0);
	}

	/** Elementos del directorio de ese tipo uno de cuyos valores del parámetro id (si se da) es valor. */
	static synchronized ArrayList buscar (String tipo, String id, String valor)
	{
		if (directorio == null)
		{
			try
			{
				InputStream is = N38FachadaInterpreteParser.class.getClassLoader ().getResourceAsStream ("directorio.xml");
				directorio = DocumentBuilderFactory.newInstance ().newDocumentBuilder ().parse (is);
				is.close ();
			}
			catch (Exception e)
			{
				throw new IllegalStateException ("No se puede leer directorio.xml", e);
			}
		}
		ArrayList encontrados = new ArrayList ();
		NodeList grupos = directorio.getElementsByTagName ("elementos");
		for (int i = 0; i < grupos.getLength (); i++)
		{
			Element grupo = (Element) grupos.item (i);
			if (!grupo.getAttribute ("tipo").equals (tipo))
				continue;
			NodeList elementos = grupo.getElementsByTagName ("elemento");
			for (int j = 0; j < elementos.getLength (); j++)
				if (id == null || valores ((Element) elementos.item (j), id).contains (valor))
					encontrados.add (elementos.item (j));
		}
		return encontrados;
	}

	static ArrayList valores (Element elemento, String id)
	{
		ArrayList valores = new ArrayList ();
		NodeList parametros = elemento.getElementsByTagName ("parametro");
		for (int i = 0; i < parametros.getLength (); i++)
		{
			Element parametro = (Element) parametros.item (i);
			if (!parametro.getAttribute ("id").equals (id))
				continue;
			NodeList nodosValor = parametro.getElementsByTagName ("valor");
			for (int j = 0; j < nodosValor.getLength (); j++)
				valores.add (nodosValor.item (j).getTextContent ());
		}
		return valores;
	}

	private static String valor (Element elemento, String id)
	{
		ArrayList valores = valores (elemento, id);
		return valores.isEmpty () ? null : (String) valores.get (0);
	}

	/** Copia del sujeto sin password ni certificado. */
	private static Element copiaPublica (Document doc, Element sujeto, String subtipo)
	{
		Element copia = doc.createElement ("elemento");
		copia.setAttribute ("subtipo", subtipo);
		NodeList parametros = sujeto.getElementsByTagName ("parametro");
		for (int i = 0; i < parametros.getLength (); i++)
		{
			String id = ((Element) parametros.item (i)).getAttribute ("id");
			if (!id.equals ("n38password") && !id.equals ("n38certificado"))
				copia.appendChild (doc.importNode (parametros.item (i), true));
		}
		return copia;
	}

	private static Element parametro (Document doc, String id, String valor)
	{
		Element parametro = doc.createElement ("parametro");
		parametro.setAttribute ("id", id);
		Element nodoValor = doc.createElement ("valor");
		nodoValor.setTextContent (valor);
		parametro.appendChild (nodoValor);
		return parametro;
	}

	private static String aleatorio ()
	{
		return new BigInteger (128, aleatorio).toString (16);
	}

	private static ArrayList lista (Object elemento)
	{
		ArrayList lista = new ArrayList ();
		lista.add (elemento);
		return lista;
	}

	/** Documento <n38><elementos tipo="..."> con copias de los elementos. */
	static Document documento (String tipo, ArrayList elementos)
	{
		Document doc = nuevoDocumento ();
		Element n38 = doc.createElement ("n38");
		Element grupo = doc.createElement ("elementos");
		grupo.setAttribute ("tipo", tipo);
		for (int i = 0; i < elementos.size (); i++)
			grupo.appendChild (doc.importNode ((Node) elementos.get (i), true));
		n38.appendChild (grupo);
		doc.appendChild (n38);
		return doc;
	}

	static Document error (String codigo)
	{
		return new N38GeneradorXMLError ("n38i.exe.N38Constantes", N38Constantes.n38NombreFicheroPropiedades, 0).n38getXMLError (codigo);
	}

	static Document nuevoDocumento ()
	{
		try
		{
			return DocumentBuilderFactory.newInstance ().newDocumentBuilder ().newDocument ();
		}
		catch (Exception e)
		{
			throw new IllegalStateException (e);
		}
	}
}
