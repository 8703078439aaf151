/*
 * Exercises the servlets of this package through Spring mock requests and responses, judging their
 * HTML or XML output by substring. One helper builds a request that carries the cookies of an
 * application session created through N38APISesion. Another runs any servlet and returns the body.
 * A third builds a GET to N38ServletSesionAplicacion from a query string, a scheme and a remote
 * address. Failures are recognised by the codigo attribute in the returned XML.
 */
package brivaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import org.apache.xpath.XPathAPI;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Document;

public class ServletsTest
{
	/**
	 * Returns the text of the parametro element with that id anywhere in the document. Through
	 * XPath string conversion, a missing parameter gives the empty string.
	 */
	private static String parametro (Document doc, String id) throws Exception
	{
		return XPathAPI.eval (doc, "//parametro[@id='" + id + "']").str ();
	}

	/** Request con las cookies de una sesión de aplicación APP1 creada desde 127.0.0.1 */
	private static MockHttpServletRequest conCookiesDeSesion (String firma) throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest ();
		// The session is created from the same mock request, whose default remote address is
		// 127.0.0.1. That is the address later validation sees.
		Document sesion = new N38APISesion (request).n38APISesionCrearApp ("APP1");
		// Cookie order matters, because a test reads getCookies()[0] as the session uid. A
		// non-null firma replaces the real signature so a mismatch can be tested. Null keeps the
		// session's own signature.
		request.setCookies (new Cookie ("n38UidSesion", parametro (sesion, "n38uidsesion")),
			new Cookie ("n38DominioUid", "DOM1"),
			new Cookie ("n38Firma", firma == null ? parametro (sesion, "n38firma") : firma));
		return request;
	}

	private static String servicio (javax.servlet.http.HttpServlet servlet, MockHttpServletRequest request) throws Exception
	{
		MockHttpServletResponse response = new MockHttpServletResponse ();
		// Every call initialises the servlet with an empty config before serving, so each run
		// starts from init.
		servlet.init (new MockServletConfig ());
		servlet.service (request, response);
		return response.getContentAsString ();
	}

	private static String sesionAplicacion (String query, String scheme, String ip) throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest ("GET", "/N38ServletSesionAplicacion");
		request.setQueryString (query);
		// Each pair needs '=' followed by a non-empty value, or index 1 throws
		// ArrayIndexOutOfBoundsException. The raw query string is set too, so both forms carry the
		// same data.
		for (String par : query.split ("&"))
			request.addParameter (par.split ("=")[0], par.split ("=")[1]);
		request.setScheme (scheme);
		request.setRemoteAddr (ip);
		return servicio (new N38ServletSesionAplicacion (), request);
	}

	@Test
	public void portalMuestraLosRecursosWebDeLaSesion () throws Exception
	{
		// With valid cookies the page must link Agenda and show Expedientes, but contain neither
		// Nominas nor Ficheros.
		String html = servicio (new N38ServletPortal2 (), conCookiesDeSesion (null));
		assertTrue (html, html.contains ("<a href=\"http://portal.example/agenda\">Agenda</a>"));
		assertTrue (html, html.contains ("Expedientes"));
		assertFalse (html, html.contains ("Nominas") || html.contains ("Ficheros"));

		// With no cookies the portal must answer with the identification message instead of a
		// list.
		html = servicio (new N38ServletPortal2 (), new MockHttpServletRequest ());
		assertTrue (html, html.contains ("EL USUARIO DEBE IDENTIFICARSE"));
	}

	@Test
	public void sesionAPISesionDevuelveLaSesion () throws Exception
	{
		MockHttpServletRequest request = conCookiesDeSesion (null);
		String xml = servicio (new N38ServletSesionAPISesion (), request);
		// getCookies()[0] is the n38UidSesion cookie that conCookiesDeSesion sets first.
		assertTrue (xml, xml.contains ("<parametro id=\"n38uidsesion\"><valor>" + request.getCookies ()[0].getValue () + "</valor>"));

		xml = servicio (new N38ServletSesionAPISesion (), new MockHttpServletRequest ());
		// No cookies at all gives warning W009.
		assertTrue (xml, xml.contains ("codigo=\"W009\""));
	}

	@Test
	public void sesionNoValidaConOtraFirmaNiDesdeOtraIP () throws Exception
	{
		// A signature other than the session's gives W009.
		String xml = servicio (new N38ServletSesionAPISesion (), conCookiesDeSesion ("otra"));
		assertTrue (xml, xml.contains ("codigo=\"W009\""));

		MockHttpServletRequest request = conCookiesDeSesion (null);
		request.setRemoteAddr ("127.0.0.9");
		xml = servicio (new N38ServletSesionAPISesion (), request);
		assertTrue (xml, xml.contains ("codigo=\"W009\""));

		// un dominio que no existe no se salta la firma: se devuelve su aviso
		request = conCookiesDeSesion (null);
		// setCookies replaces every cookie, so this request keeps the uid, names an unknown domain
		// and has no signature cookie. The expected warning is W015, not W009.
		request.setCookies (request.getCookies ()[0], new Cookie ("n38DominioUid", "NADA"));
		xml = servicio (new N38ServletSesionAPISesion (), request);
		assertTrue (xml, xml.contains ("codigo=\"W015\""));
	}

	@Test
	public void sesionAplicacionCreaLaSesion () throws Exception
	{
		// A bare app parameter over http opens a session whose n38uid is the application id.
		String xml = sesionAplicacion ("app=APP1", "http", "127.0.0.1");
		assertTrue (xml, xml.contains ("<parametro id=\"n38uid\"><valor>APP1</valor>"));
		assertTrue (xml, xml.contains ("n38uidsesion") && xml.contains ("n38firma"));

		// A user with password is accepted over https and gives a session for the person.
		xml = sesionAplicacion ("app=usuario1&password=clave1", "https", "127.0.0.1");
		assertTrue (xml, xml.contains ("<parametro id=\"n38uid\"><valor>usuario1</valor>"));
	}

	@Test
	public void sesionAplicacionErrores () throws Exception
	{
		// Expected results: E003 without the app parameter, E000 for the same user and password
		// over http instead of https, and E004 for an unknown application.
		assertTrue (sesionAplicacion ("otro=APP1", "http", "127.0.0.1").contains ("codigo=\"E003\""));
		assertTrue (sesionAplicacion ("app=usuario1&password=clave1", "http", "127.0.0.1").contains ("codigo=\"E000\""));
		assertTrue (sesionAplicacion ("app=NADIE", "http", "127.0.0.1").contains ("codigo=\"E004\""));
		// DOM2 no permite sesiones de aplicación; 8.8.8.8 no tiene dominio
		assertTrue (sesionAplicacion ("app=APP1", "http", "10.1.2.3").contains ("codigo=\"W015\""));
		assertTrue (sesionAplicacion ("app=APP1", "http", "8.8.8.8").contains ("codigo=\"W015\""));
	}

	@Test
	public void servletAppGuardaElAPIDeN38YPintaElFormulario () throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest ();
		// The servlet must leave an N38API under the n38API session attribute. Its session is
		// expected for uid N38, with "555." prefixed to the mock address 127.0.0.1.
		String html = servicio (new N38servletApp (), request);
		assertTrue (html, html.contains ("<FORM name=\"form1\""));
		Document sesion = ((N38API) request.getSession ().getAttribute ("n38API")).n38ItemSesion ();
		assertEquals ("N38", parametro (sesion, "n38uid"));
		assertEquals ("555.127.0.0.1", parametro (sesion, "n38ip"));
	}

	@Test
	public void iPIncluidaCompruebaRangosPorOctetos ()
	{
		N38ServletSesionAplicacion servlet = new N38ServletSesionAplicacion ();
		assertTrue (servlet.iPIncluida ("127.0.0.1", new String[] {"10.1", "127"}));
		assertTrue (servlet.iPIncluida ("192.168.222.35", new String[] {"192.168.222"}));
		assertFalse (servlet.iPIncluida ("1270.0.0.1", new String[] {"127"}));
		assertFalse (servlet.iPIncluida ("127.0.0.1", new String[] {"127.0.1", "10"}));
	}
}
