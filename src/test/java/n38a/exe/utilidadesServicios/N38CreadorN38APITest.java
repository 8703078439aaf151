/*
 * Checks how N38CreadorN38API gets an N38API from a request. It can use an aplicacion parameter
 * holding an application uid, or a user, separator and password. It can also use an object stored
 * earlier with insertarObjetoN38API, or the session cookies. Wrong credentials give null rather
 * than an error document.
 */
package n38a.exe.utilidadesServicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.servlet.http.Cookie;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import org.apache.xpath.XPathAPI;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;

public class N38CreadorN38APITest
{
	private static String uid (N38API api) throws Exception
	{
		return XPathAPI.eval (api.n38ItemSesion (), "//parametro[@id='n38uid']").str ();
	}

	private static N38API obtener (MockHttpServletRequest request)
	{
		return new N38CreadorN38API (request).obtenerN38API ();
	}

	@Test
	public void obtenerN38APIPorAplicacionUsuarioOCookies () throws Exception
	{
		MockHttpServletRequest request = new MockHttpServletRequest ();
		request.addParameter ("aplicacion", "APP1");
		N38API api = obtener (request);
		assertEquals ("APP1", uid (api));

		// Once inserted, the very same object comes back instead of a new one.
		new N38CreadorN38API (request).insertarObjetoN38API (api);
		assertSame (api, obtener (request));

		request = new MockHttpServletRequest ();
		// The user form joins user and password with the separator; a wrong password below gives
		// null.
		request.addParameter ("aplicacion", "usuario1#separadorUPApp1#clave1");
		assertEquals ("usuario1", uid (obtener (request)));

		request = new MockHttpServletRequest ();
		request.addParameter ("aplicacion", "usuario1#separadorUPApp1#otra");
		assertNull (obtener (request));

		request = new MockHttpServletRequest ();
		// The session is created from the same request, so its recorded IP matches when the
		// cookies are validated.
		Document sesion = new N38APISesion (request).n38APISesionCrearUP ("usuario1", "clave1");
		request.setCookies (new Cookie ("n38UidSesion", XPathAPI.eval (sesion, "//parametro[@id='n38uidsesion']").str ()),
			new Cookie ("n38DominioUid", "DOM1"),
			new Cookie ("n38Firma", XPathAPI.eval (sesion, "//parametro[@id='n38firma']").str ()));
		assertEquals ("usuario1", uid (obtener (request)));
	}
}
