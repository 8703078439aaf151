/*
 * Runs N38FiltroXSS over Spring mock requests and checks the request that reaches the next link of
 * the chain. Markup in parameters, headers and the query string is stripped, and quotes, brackets
 * and ampersands are escaped. A second test runs the filter with logging off, and with a chain
 * that throws.
 */
package n38a.exe.filtroXSS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import n38a.exe.N38ConstantesLogin;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class N38FiltroXSSTest
{
	@Test
	public void laPeticionLlegaLimpiaAlServlet () throws Exception
	{
		// Unsafe input is placed in every spot the filter is expected to clean: path, parameter
		// values, a header and the query string.
		MockHttpServletRequest request = new MockHttpServletRequest ("GET", "/N38ServletSesionAplicacion<b>");
		request.addParameter ("app", "<script>APP1</script>");
		request.addParameter ("otro", "a", "eval(alert('x'))");
		request.addParameter ("texto", "\"a\" & b");
		request.addHeader ("Referer", "<script>x</script>");
		request.setQueryString ("app=<script>APP1</script>");
		MockFilterChain chain = new MockFilterChain ();

		N38FiltroXSS filtro = new N38FiltroXSS ();
		filtro.init (new MockFilterConfig ());
		filtro.doFilter (request, new MockHttpServletResponse (), chain);

		// MockFilterChain keeps the request it was given, so this is the wrapped request a servlet
		// would receive.
		HttpServletRequest limpio = (HttpServletRequest) chain.getRequest ();
		// Tags vanish and their inner text stays in parameters, headers and the query string.
		// Parentheses, quotes and ampersands become entities. In the URI the angle brackets are
		// escaped instead.
		assertEquals ("APP1", limpio.getParameter ("app"));
		assertEquals ("APP1", ((String[]) limpio.getParameterMap ().get ("app"))[0]);
		assertEquals ("eval&#40;alert&#40;&#39;x&#39;&#41;&#41;", limpio.getParameterValues ("otro")[1]);
		assertEquals ("&quot;a&quot; &amp; b", limpio.getParameter ("texto"));
		assertEquals ("x", limpio.getHeader ("Referer"));
		assertEquals ("/N38ServletSesionAplicacion&lt;b&gt;", limpio.getRequestURI ());
		assertEquals ("app=APP1", limpio.getQueryString ());
		assertFalse (limpio.getRequestURL ().toString ().contains ("<"));
	}

	@Test
	public void filtraSinLogYNoRepiteLaCadenaQueFalla () throws Exception
	{
		// Con el log desactivado en la configuración el filtro no crea su log
		new N38ConstantesLogin (N38ConstantesLogin.n38PathN38a);
		N38ConstantesLogin.log = false;
		MockHttpServletRequest request = new MockHttpServletRequest ();
		request.addParameter ("app", "<script>APP1</script>");
		MockFilterChain chain = new MockFilterChain ();
		try
		{
			new N38FiltroXSS ().doFilter (request, new MockHttpServletResponse (), chain);
		}
		finally
		{
			// log is a shared static, so finally sets it back to true whatever the filter does.
			N38ConstantesLogin.log = true;
		}
		assertEquals ("APP1", chain.getRequest ().getParameter ("app"));

		final int[] llamadas = {0};
		// This chain counts its calls and then throws. The filter must pass the ServletException
		// on after calling the chain exactly once.
		FilterChain falla = (peticion, respuesta) -> { llamadas[0]++; throw new ServletException ("fallo del servlet"); };
		try
		{
			new N38FiltroXSS ().doFilter (new MockHttpServletRequest (), new MockHttpServletResponse (), falla);
			fail ();
		}
		catch (ServletException e)
		{
			assertEquals (1, llamadas[0]);
		}
	}
}
