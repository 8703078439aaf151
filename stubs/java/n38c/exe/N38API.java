/*
 * Stand-in del API cliente n38c (no disponible): guarda el documento de una sesión (o el
 * error o aviso que se obtuvo en su lugar) y pide al servidor los recursos de la sesión.
 */
package n38c.exe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import n38a.exe.N38APISesion;

import n38i.exe.N38FachadaInterpreteParser;
import n38i.exe.N38ManejadorDOM;
import n38i.exe.N38ManejoXML;
import n38i.exe.N38ParametrosInterprete;

import org.w3c.dom.Document;

public class N38API implements Serializable
{
	private Document sesion = null;

	public N38API (HttpServletRequest request) throws Exception
	{
		this (new N38APISesion (request).n38APISesionValida (request));
	}

	public N38API (Document sesion)
	{
		this.sesion = sesion;
	}

	public Document n38ItemSesion ()
	{
		return sesion;
	}

	public Document n38ItemRecursos (String tipo) throws Exception
	{
		if (new N38ManejadorDOM ().n38getError (sesion) != null)
			return sesion;
		ArrayList ids = new ArrayList ();
		ids.add ("n38uidsesion");
		HashMap mapa = new N38ManejoXML ().obtenerHashAtributosDeXMLSimple (sesion, ids);
		N38ParametrosInterprete parametros = new N38ParametrosInterprete ("n38ItemRecursos");
		parametros.addParametro ((String) ((ArrayList) mapa.get ("n38uidsesion")).get (0));
		parametros.addParametro (tipo);
		return new N38FachadaInterpreteParser ().n38Peticion (parametros);
	}
}
