/*
 * Tests N38APISesion: login by user and password, by certificate and by encrypted token, plus
 * validation by cookies, token resolution, password change, destruction, domain lookup,
 * application sessions and trust relationships. Results are XML documents read with two XPath
 * helpers. Failures show as the codigo attribute of the root's child element. The password test
 * sets the original password back in a finally block, so the other tests can keep logging in with
 * clave1.
 */
package n38a.exe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;

import org.apache.xpath.XPathAPI;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;

public class N38APISesionTest
{
	private static String parametro (Document doc, String id) throws Exception
	{
		return XPathAPI.eval (doc, "//parametro[@id='" + id + "']").str ();
	}

	private static String codigo (Document doc) throws Exception
	{
		// Gives the codigo attribute of any child of the n38 root. A document without one, such as
		// a successful result, gives the empty string.
		return XPathAPI.eval (doc, "/n38/*/@codigo").str ();
	}

	/** Forma cifrada que espera el servidor: base64 de RC4 con n38KeyRC4, aquí con el RC4 del JDK */
	private static String cifrar (String texto) throws Exception
	{
		// n38KeyRC4 is read right after this construction, so it must be set by then, or getBytes
		// throws NullPointerException. ARCFOUR is the JDK's name for RC4.
		new N38APISesion ();
		Cipher rc4 = Cipher.getInstance ("ARCFOUR");
		rc4.init (Cipher.ENCRYPT_MODE, new SecretKeySpec (N38ConstantesALToolkit.n38KeyRC4.getBytes (), "ARCFOUR"));
		return Base64.getEncoder ().encodeToString (rc4.doFinal (texto.getBytes ()));
	}

	private static Document loginUP (String password)
	{
		return new N38APISesion (new MockHttpServletRequest ()).n38APISesionCrearUP ("usuario1", password);
	}

	@Test
	public void crearUPConDosYTresArgumentos () throws Exception
	{
		Document sesion = loginUP ("clave1");
		assertEquals ("usuario1", parametro (sesion, "n38uid"));
		assertEquals ("127.0.0.1", parametro (sesion, "n38ip"));
		// The session must not expose the password; a missing parameter reads as the empty string.
		assertEquals ("", parametro (sesion, "n38password"));

		// The three-argument form takes the password already encrypted and the IP explicitly.
		sesion = new N38APISesion ().n38APISesionCrearUP ("usuario1", cifrar ("clave1"), "10.0.0.7");
		assertEquals ("10.0.0.7", parametro (sesion, "n38ip"));
	}

	@Test
	public void crearCertSinIP () throws Exception
	{
		Document sesion = new N38APISesion ().n38APISesionCrearCert ("usuario1", "CERT-USUARIO1");
		assertEquals ("usuario1", parametro (sesion, "n38uid"));
		// Certificate login records no IP, and the certificate is kept out of the result.
		assertEquals ("", parametro (sesion, "n38ip"));
		assertEquals ("", parametro (sesion, "n38certificado"));
	}

	@Test
	public void credencialesRechazadasYCamposVacios () throws Exception
	{
		// E004 marks credentials that do not match. E003 marks unusable input. Examples of E003
		// are an empty password, two-argument login on an API built without a request, an empty
		// user, an empty new password, and a confirmation that differs. A wrong old password gives
		// E004 even when the new pair matches.
		assertEquals ("E004", codigo (loginUP ("otra")));
		assertEquals ("E004", codigo (new N38APISesion ().n38APISesionCrearCert ("usuario1", "OTRO")));
		assertEquals ("E004", codigo (new N38APISesion ().n38APISesionCrearToken ("no-cifrado", "127.0.0.1")));
		assertEquals ("E003", codigo (loginUP ("")));
		assertEquals ("E003", codigo (new N38APISesion ().n38APISesionCrearUP ("usuario1", "clave1")));
		assertEquals ("E003", codigo (new N38APISesion ().n38APISesionCrearCert ("", "CERT-USUARIO1")));
		assertEquals ("E003", codigo (new N38APISesion ().n38APISesionCambioPassword ("usuario1", "clave1", "", "")));
		assertEquals ("E003", codigo (new N38APISesion ().n38APISesionCambioPassword ("usuario1", "clave1", "a", "b")));
		assertEquals ("E004", codigo (new N38APISesion ().n38APISesionCambioPassword ("usuario1", "otra", "a", "a")));
	}

	@Test
	public void validaYValidaGlobal () throws Exception
	{
		Document sesion = loginUP ("clave1");
		MockHttpServletRequest request = new MockHttpServletRequest ();
		// The cookies carry what login returned: session uid, domain DOM1 and signature.
		request.setCookies (new Cookie ("n38UidSesion", parametro (sesion, "n38uidsesion")),
			new Cookie ("n38DominioUid", "DOM1"), new Cookie ("n38Firma", parametro (sesion, "n38firma")));
		assertEquals (parametro (sesion, "n38uidsesion"), parametro (new N38APISesion (request).n38APISesionValida (request), "n38uidsesion"));

		request = new MockHttpServletRequest ();
		// Global validation with no cookies gives W009.
		assertEquals ("W009", codigo (new N38APISesion (request).n38APISesionValidaGlobal (request)));
		// Global validation needs the session uid together with that session's n38uidsistemas. A
		// wrong second value gives W009 below.
		request.setCookies (new Cookie ("n38UidSesionGlobal", parametro (sesion, "n38uidsesion")),
			new Cookie ("n38UidSistemasXLNetS", parametro (sesion, "n38uidsistemas")));
		assertEquals ("usuario1", parametro (new N38APISesion (request).n38APISesionValidaGlobal (request), "n38uid"));
		request.setCookies (new Cookie ("n38UidSesionGlobal", parametro (sesion, "n38uidsesion")),
			new Cookie ("n38UidSistemasXLNetS", "otro"));
		assertEquals ("W009", codigo (new N38APISesion (request).n38APISesionValidaGlobal (request)));
	}

	@Test
	public void crearYResolverToken () throws Exception
	{
		// The token is the encrypted text of user, separator and password. The IP given here is
		// recorded in the session.
		Document sesion = new N38APISesion ().n38APISesionCrearToken (cifrar ("usuario1#separadorUPApp1#clave1"), "127.0.0.5");
		assertEquals ("127.0.0.5", parametro (sesion, "n38ip"));
		String uid = parametro (sesion, "n38uidsesion");
		// Resolving needs the session uid and the user who owns it. Another subject gives W009,
		// and an empty token gives E003.
		assertEquals (uid, parametro (new N38APISesion ().n38APIResolverToken (uid, "usuario1"), "n38uidsesion"));
		assertEquals ("W009", codigo (new N38APISesion ().n38APIResolverToken (uid, "APP1")));
		assertEquals ("E003", codigo (new N38APISesion ().n38APIResolverToken ("", "usuario1")));
	}

	@Test
	public void cambioPasswordValeParaElSiguienteLogin () throws Exception
	{
		// This changes the shared password. The finally block restores clave1 even if an assertion
		// fails.
		Document doc = new N38APISesion ().n38APISesionCambioPassword ("usuario1", "clave1", "nueva1", "nueva1");
		try
		{
			assertEquals ("usuario1", parametro (doc, "n38uid"));
			assertEquals ("usuario1", parametro (loginUP ("nueva1"), "n38uid"));
			assertEquals ("E004", codigo (loginUP ("clave1")));
		}
		finally
		{
			new N38APISesion ().n38APISesionCambioPassword ("usuario1", "nueva1", "clave1", "clave1");
		}
	}

	@Test
	public void destruirSesion () throws Exception
	{
		String uid = parametro (new N38APISesion ().n38APISesionCrearCert ("usuario1", "CERT-USUARIO1"), "n38uidsesion");
		// Destroying returns the session it removed. Afterwards both resolving it and destroying
		// it again give W009.
		assertEquals (uid, parametro (new N38APISesion ().n38APISesionDestruir (uid), "n38uidsesion"));
		assertEquals ("W009", codigo (new N38APISesion ().n38APIResolverToken (uid, "usuario1")));
		assertEquals ("W009", codigo (new N38APISesion ().n38APISesionDestruir (uid)));
	}

	@Test
	public void resolverDominioYMain () throws Exception
	{
		assertEquals ("DOM1", parametro (new N38APISesion ().n38APIResolverDominio ("127.0.0.1"), "n38uiddominio"));
		assertEquals ("DOM2", parametro (new N38APISesion ().n38APIResolverDominio ("10.1.7.7"), "n38uiddominio"));
		assertEquals ("W015", codigo (new N38APISesion ().n38APIResolverDominio ("8.8.8.8")));

		// main prints to standard output, so the output is captured and the original stream is
		// restored in finally. The file t.tmp in the working directory is deleted at the same
		// point.
		PrintStream salida = System.out;
		ByteArrayOutputStream capturada = new ByteArrayOutputStream ();
		System.setOut (new PrintStream (capturada));
		try
		{
			N38APISesion.main (new String[0]);
		}
		finally
		{
			System.setOut (salida);
			new File ("t.tmp").delete ();
		}
		assertTrue (capturada.toString (), capturada.toString ().contains ("El objeto recuperado vale: DOM1"));
	}

	@Test
	public void crearAppPorUidOUsuarioYPassword () throws Exception
	{
		Document sesion = new N38APISesion ().n38APISesionCrearApp ("APP1");
		assertEquals ("APP1", parametro (sesion, "n38uid"));
		assertEquals ("555.127.0.0.1", parametro (sesion, "n38ip"));
		assertEquals ("usuario1", parametro (new N38APISesion ().n38APISesionCrearApp ("usuario1", "clave1"), "n38uid"));
	}

	@Test
	public void relacionesDeConfianza () throws Exception
	{
		// The trust lookup works both ways: from the user to the relation value, and from that
		// value back to the system.
		assertEquals ("REL-APP1", parametro (new N38APISesion ().n38ListaSistemasConfianza ("usuario1"), "n38valor"));
		assertEquals ("APP1", parametro (new N38APISesion ().n38ObtenerRelacionConfianza ("REL-APP1"), "n38sistema"));
	}
}
