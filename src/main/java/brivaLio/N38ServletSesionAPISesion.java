/*
 * Returns the current user's session data as XML. It builds an N38API from the request, asks it
 * for the session item and prints that document to a text/xml response. The "valor" check prints
 * the same way in both branches. Any exception is logged and replaced by a plain text message in
 * the response.
 */
package brivaLio;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38c.exe.N38API;

import n38i.exe.N38DocumentPrinter;

import org.w3c.dom.Document;

/**
 *         <p>
 *         devuelve en XML los datos de la sesión del usuario
 *         
 */
  
public class N38ServletSesionAPISesion extends HttpServlet
{

	public void service(HttpServletRequest request,HttpServletResponse response) throws IOException
	{
		Document docXML = null;
		
		response.setContentType ("text/xml");
		PrintWriter out = response.getWriter ();

		try
		{

			N38API api = new N38API ( request );
			docXML = api.n38ItemSesion ( );

			if (docXML.getElementsByTagName ("valor").getLength () !=0)
			{
        N38DocumentPrinter.print(docXML,out);
			} 
			else
				N38DocumentPrinter.print(docXML,out);

    } 
    catch (Exception e) 
    {
			e.printStackTrace ();
			out.println ("Excepción al ejecutar N38ServletSesionAPISesion");
    }
    finally
   {
   		// The writer is closed whether printing succeeded or failed.
   		out.close ( );
    }
  }
}
