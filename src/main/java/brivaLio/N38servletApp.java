/*
 * Makes sure the HTTP session holds an N38API under "n38API". If none is there, it creates one
 * from a new "N38" application session document. It then returns an HTML page whose form submits
 * itself on load, which sends the browser on to a fixed upload page. Exceptions are only printed.
 */
package brivaLio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import org.w3c.dom.Document;

/**
 * manejador para arrancar las aplicaciones de las carpetas, asignando la URL
 * a la cual accede el usuario
 * 
 * 
 */

public class N38servletApp extends HttpServlet
{

	public void service( HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		PrintWriter out = null;
		try
		{
			System.out.println("Entra en INIT del app");
			
			N38API n38api 					= null;

		  Document doc  = null;
		
			HttpSession f_session 	= request.getSession();
			
			// The API is kept in the HTTP session, so it is built once and reused by later
			// requests in that session.
			n38api= (N38API) f_session.getAttribute("n38API");
			if (n38api==null)
			{
				System.out.println("->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>VA A INSTANCIAR EL API");
		  
				doc  = (new N38APISesion()).n38APISesionCrearApp("N38");
				n38api = new N38API (doc);
				f_session.setAttribute("n38API",n38api) ;
														 
			}
			
			
			response.setContentType("text/html");
			out = response.getWriter();
			 
			out.println("<HTML><HEAD><TITLE>Carga de entradas</TITLE>");
			out.println("</HEAD>");
			
			// The onload submit of an empty form moves the browser on without sending any fields.
			out.println("<BODY bgColor=\"#ffffff\" onload=\"this.form1.submit()\">");
			out.println("<FORM name=\"form1\" action=\"http://portal.example/xlnets/o75upload.htm\" >");
			
			out.println("</FORM>");
			out.println("</BODY>");
			out.println("</HTML>");
			out.close();
			out = null; 
		
		}	
		catch ( Exception e )
		{
				e.printStackTrace();
		}
		
	}
}
