/*
 * Serves the portal page as HTML. At startup it reads an XSL path from the login constants, or
 * falls back to a fixed path. On each request it turns off caching, builds an N38API from the
 * request and fetches the "cs#web" resource document. A document with "elementos" nodes is
 * rendered through that XSL. A document without them leads to a login prompt or to the raw XML,
 * depending on its warning code. Other failures go to mostrarErrorGenerico. The xsl field is
 * shared by every request to the instance, and service reloads it when it is empty.
 */
package brivaLio;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38a.exe.N38ConstantesLogin;

import n38c.exe.N38API;

import n38i.exe.N38DocumentPrinter;
import n38i.exe.N38GeneradorXMLError;
import n38i.exe.N38GestorReferenciasDebiles;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class N38ServletPortal2 extends HttpServlet
{
	/**
	 * XSL path for rendering the resource document; set by obtenerXSL and read by every request,
	 * so it is loaded once per servlet instance unless it stays empty.
	 */
	private String xsl = "";

	public void init ( ) throws ServletException
	{
		super.init ();
		// Loads the XSL at startup; if that leaves the field empty, service tries again on the
		// next request.
		obtenerXSL ();
	}	
  	
  	public void service( HttpServletRequest request,
                       HttpServletResponse response ) 
  	{
		if ( request.getProtocol().equals("HTTP/1.0") )
			response.setHeader	("Pragma", "no-cache");
		else 
			if ( request.getProtocol().equals("HTTP/1.1") )
				response.setHeader("Cache-Control", "no-cache");
			
		//Expires a 0 para obligar a que siempre se haga de nuevo el requerimiento
		response.setDateHeader("Expires", 0);
	
		// The API object is registered with the reference manager when it is created, and released
		// through limpiarReferencia once the resource document has been read.
		N38GestorReferenciasDebiles gRefs	= N38GestorReferenciasDebiles.getInstancia ();
		WeakReference referenciaAPI			= null;
  		Document docXML						= null;
		N38API n38API						= null;
		PrintWriter out						= null;


		try
		{
			// obtenerXSL only logs its own exceptions, so xsl can still be empty after this call
			// and the request goes on with it.
			if ( xsl==null || "".equalsIgnoreCase (xsl) )
			{
				System.out.println ("El XSL no está cargado. Se carga");
				obtenerXSL ();
				System.out.println ("Ha ejecutado 'obtenerXSL ()'");
			}
			
			// n38API is a local set to null just above, so this branch runs and a new API is built
			// on every request.
			if (n38API == null)
			{
				try
				{
					// Any exception while building the API from the request is answered with a
					// plain HTML page telling the user to log in to XLNETS, and the request ends
					// here.
					n38API = new N38API (request);
					referenciaAPI = gRefs.creaReferencia (n38API);
					System.out.println (" SE HA CREADO EL OBJETO N38API");
				}
				catch ( Exception e )
				{
						System.out.println ("Va a imprimir el requerimiento de login");
						response.setContentType("text/html");
						out = response.getWriter();
  		    	out.println ("<HTML><BODY><CENTER> PREVIAMENTE A LA UTILIZACION DEL PORTAL </CENTER>");
    		  	out.println ("<CENTER> EL USUARIO DEBE IDENTIFICARSE EN EL SISTEMA XLNETS </CENTER></BODY></HTML>");
      		out.close ();
					out=null;
					return;
				}
			}
		}
		catch ( Exception e )
		{
			mostrarErrorGenerico (response, e);
			return;
		}
		
   		
		try
		{
			// The rest of the method needs only the document, so the API reference is released
			// right after this call.
			docXML = n38API.n38ItemRecursos ("cs#web");
			out = null;

			gRefs.limpiarReferencia (referenciaAPI, "API");

			// A null document, or one with no "elementos" nodes, has nothing to render. The code
			// is taken from the first attribute of the first warning element, and is W009 when
			// there is no document. For example, <warning c="W009"/> gives the login page, while
			// any other code prints the raw XML without the XSL.
			if ( ( docXML == null ) || ( docXML.getElementsByTagName ( "elementos" ).getLength () == 0 ) )
			{
				response.setContentType ("text/xml");
				out = response.getWriter ();
				System.out.println ("Documento XML documento torpedooooooo: lo va a sacar y no tiene nodos valor");
				// A document with no warning elements keeps the empty code and so goes to the
				// raw-XML branch.
				String codigo = ( docXML == null ) ? "W009" : ""; //Sin documento de recursos no hay sesión
				NodeList warnings = ( docXML == null ) ? null : docXML.getElementsByTagName ("warning");
				if ( warnings != null && warnings.getLength () > 0 )
					codigo = warnings.item (0).getAttributes ().item (0).getNodeValue ();
				
				
				if ( codigo.equalsIgnoreCase ("W009") ) //No login
				{
					System.out.println ("Va a imprimir el requerimiento de login");
					response.setContentType ("text/html");
					out = response.getWriter ();
    			out.println ("<HTML><BODY><CENTER> PREVIAMENTE A LA UTILIZACION DEL PORTAL </CENTER>");
    			out.println ("<CENTER> EL USUARIO DEBE IDENTIFICARSE EN EL SISTEMA XLNETS </CENTER></BODY></HTML>");

				}
				else
					N38DocumentPrinter.print ( docXML, out ); //imprime sin utilizar el xsl
          	
          		
			}
			else //hay elementos
			{
				// With elements present, the document is transformed through the loaded XSL and
				// sent as HTML.
				response.setContentType("text/html");
				out = response.getWriter();

				N38DocumentPrinter.print ( docXML, out, xsl, false ); //imprime utilizando el xsl de entrada
					
			}
	   }
	   catch ( IOException ioe )
     {
		 		System.out.println ("IOException en N38ServletPortal2");

       if ( response.isCommitted ( ) )
			 		System.out.println ("response.isCommitted () -> true");
       else
			 		System.out.println ("response.isCommitted () -> false");
				
 	   }
	   catch (Exception e)
		 {
		 		System.out.println ("Exception en N38ServletPortal2");
        System.out.println ( "Exception -> " + e.getMessage () );
		 		// Any other failure, including a null pointer from a warning element without
		 		// attributes, is shown through the generic error page.
		 		mostrarErrorGenerico (response, e);
		 }
		 finally
		 {
				if (docXML!=null) docXML=null;
		 		// Closes whichever writer the branches opened; out is still null if the exception
		 		// came before getWriter.
		 		if ( out!= null ) { out.close (); out=null; }
			
		 }
  	}

	
	/**
	 * Building N38ConstantesLogin from n38PathN38a fills the static urlXslPortal, which is read
	 * before the constants reference is released. An empty or null value falls back to the default
	 * portal.xsl path. Exceptions are only logged and leave xsl as it was.
	 */
	private void obtenerXSL ()
	{
		WeakReference ref = null;
		try
		{

			N38GestorReferenciasDebiles gRef = N38GestorReferenciasDebiles.getInstancia ();

			//Constantes de INICIALIZACION
			ref = gRef.creaReferencia (new N38ConstantesLogin (N38ConstantesLogin.n38PathN38a));

			//Obtengo el XSL
			xsl = N38ConstantesLogin.urlXslPortal;
			gRef.limpiarReferencia (ref, "Constantes");

			//Si no ha cargado el XSL obtiene el del por defecto
			if ( xsl==null || "".equalsIgnoreCase (xsl) )
				xsl = "/aplic/n38/html/xlnets/portal.xsl";

			System.out.println ("XSL que se utiliza -> " + xsl);
		}
		catch (Exception e)
		{
			System.out.println ("Excepción en 'obtenerXSL ()'");
			e.printStackTrace ();
		}
		finally
		{
			ref = null;
		}
	}

	
	/**
	 * Builds an E115 error document for the exception and renders it as HTML through
	 * sesion_portal.xsl under n38PathWeb. If that rendering throws, it switches to text/xml and
	 * prints the raw document, and a failure there is only logged.
	 */
	private void mostrarErrorGenerico (HttpServletResponse response, Exception e)
	{
		PrintWriter out = null;

		N38GeneradorXMLError ng = 
		new N38GeneradorXMLError(	"n38a.exe.N38ConstantesLogin",		
										N38ConstantesLogin.n38NombreFicheroPropiedades,		
										0);

		Document docXML = null;
		docXML = ng.n38getXMLError ("E115", e);

		System.out.println ("FALLO GENERICO EN N38ServletPortal2");
		e.printStackTrace ();
		System.out.println ( e.getMessage () );
		
		String xlsSesion = N38ConstantesLogin.n38PathWeb + "sesion_portal.xsl";
						
		try
		{
			response.setContentType ("text/html");
			out = response.getWriter ();
			N38DocumentPrinter.print (docXML, out, xlsSesion, false);
			out.close ();
		}
		catch ( Exception e2 )
		{
			response.setContentType ("text/xml");
			try
			{
				out = response.getWriter ();
				System.out.println ("Excepción -> " + e2.getMessage () + " al ejecutar N38ServletPortal2.mostrarErrorGenerico (HttpServletResponse response, Exception e)");
				N38DocumentPrinter.print(docXML, out);
			}
			catch (Exception ex) 
			{
				System.out.println ("Excepción No Tratable -> " + ex.getMessage () + " al ejecutar N38ServletPortal2.mostrarErrorGenerico (HttpServletResponse response, Exception e)");
			}
		}
		finally
		{
			docXML =null;
			
			// Closes the writer even after the close inside the try, so both the success path and
			// the fallback path end with it closed.
			if ( out != null ) out.close ();
			out = null;
		}
	}
		
}
