package n38a.exe.filtroXSS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.servlet.http.HttpServletRequest;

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
		MockHttpServletRequest request = new MockHttpServletRequest ("GET", "/N38ServletSesionAplicacion<b>");
		request.addParameter ("app", "<script>APP1</script>");
		request.addParameter ("otro", "a", "eval(alert('x'))");
		request.addHeader ("Referer", "<script>x</script>");
		request.setQueryString ("app=<script>APP1</script>");
		MockFilterChain chain = new MockFilterChain ();

		N38FiltroXSS filtro = new N38FiltroXSS ();
		filtro.init (new MockFilterConfig ());
		filtro.doFilter (request, new MockHttpServletResponse (), chain);

		HttpServletRequest limpio = (HttpServletRequest) chain.getRequest ();
		assertEquals ("APP1", limpio.getParameter ("app"));
		assertEquals ("eval& #40;alert& #40;& #39;x& #39;& #41;& #41;", limpio.getParameterValues ("otro")[1]);
		assertEquals ("x", limpio.getHeader ("Referer"));
		assertEquals ("/N38ServletSesionAplicacion& lt;b& gt;", limpio.getRequestURI ());
		assertEquals ("app=APP1", limpio.getQueryString ());
		assertFalse (limpio.getRequestURL ().toString ().contains ("<"));
	}
}
