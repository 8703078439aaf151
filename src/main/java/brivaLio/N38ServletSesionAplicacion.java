/*
 * Creates an application session and returns it as XML. service loads the login constants and the
 * log, requires an "app" parameter, and calls n38APISesionCrearApp with or without the "password"
 * parameter. A password is accepted only when the request is HTTPS. Failures become XML error
 * documents, using the exception's own code for N38Excepcion and E115 otherwise. The three fields
 * are filled lazily and shared by all requests; the domain manager also backs ipValida, which
 * checks the caller's IP against domain parameters.
 */
package brivaLio;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import n38a.exe.N38APISesion;
import n38a.exe.N38ConstantesLogin;

import n38i.exe.Log;
import n38i.exe.N38Constantes;
import n38i.exe.N38DocumentPrinter;
import n38i.exe.N38Excepcion;
import n38i.exe.N38GeneradorXMLError;
import n38i.exe.N38GestorDominios;
import n38i.exe.Request2;

import org.w3c.dom.Document;

/**
 *         <p>
 *         Este servlet crea la sesión de una aplicación
 *         
 */
  
public class N38ServletSesionAplicacion extends HttpServlet
{
	/**
	 * Built by initCtes; rebuilt while it is null or while the static anonymous user is null or
	 * empty.
	 */
	private N38ConstantesLogin 		constantes = null;

	//Para la consulta de acceso a ejecución en servlet
	private N38GestorDominios 		n38GestorDominios = null;

	//Para loggear
	private Log 									log					= null;
	
	/*
   * Obtiene el gestor de dominios si no está cargado.
   */
  private void initGestorDominios()
  {
	// Loaded on first use; log is written to only when the logging flag is set.
	if( n38GestorDominios == null )
	{
		n38GestorDominios = N38GestorDominios.getInstancia();
		System.out.println("Carga gestor de dominios en N38ServletSesionAplicacion");
		if (N38ConstantesLogin.log){ log.getCat(1,  "Carga gestor de dominios en N38ServletSesionAplicacion"); }

		
	}
  }

  /*
   * Muestra y refresca la caché de dominios.
   */
  private void destroyDominios()
  {
		// Prints the domain cache before and after refreshing it, so the output shows both states.
		n38GestorDominios.muestraCache();
		n38GestorDominios.refrescaCache();
		n38GestorDominios.muestraCache();
  }


  /*
   * Devuelve el gestor de dominios
   */
  private N38GestorDominios getGestorDominios()
  {
		// Lazy accessor that ensures the domain manager is loaded before any lookup.
		if( n38GestorDominios == null )
	  {
		  initGestorDominios();
		}
  	return n38GestorDominios;
	}

	/*
	 * Devuelve la ip del request
	 */
	private String getIp ( HttpServletRequest request )
	{
		return request.getRemoteAddr ( );
	}

	private boolean ipValida (HttpServletRequest request, String ip_app ) throws Exception
	{
			String[] arSesionPermitida = null;
			String permitido = null;
			String ip = getIp (request); //ip de request
			int anonimo = 0;
			boolean valid = false;

			arSesionPermitida = (String[]) getGestorDominios ().getParametroDominio (null, ip, "n38rangoip" );

			//Permiso para crear sesión de aplicación
			permitido = ((String[]) getGestorDominios ().getParametroDominio (null, ip, "n38crearsesionapp" ))[0];
			// anonimo becomes 1 only for "true"; null or any other value gives 0.
			anonimo = null!=permitido && "true".equalsIgnoreCase (permitido)?1:0;


			valid = iPIncluida ( ip, arSesionPermitida );

			System.out.println ( " - N38ServletSesionAplicacion - ip App -> " + ip_app + " -> " + ip + " - puede acceder -> " + (valid && (anonimo!=0)) );
			if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion - ip App -> " + ip_app + " -> " + ip + " - puede acceder -> " + (valid && (anonimo!=0)) ); }
								
				
			return ( valid && (anonimo!=0) );
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws IOException
	{
		Document docXML = null;
		
		try
		{


			// Runs first so the constants and the log exist before any logging below.
			initCtes ();
	    
			response.setContentType ("text/xml");
			PrintWriter out = response.getWriter ();
			
			//Con esto identificará la app que solicita el acceso
			String app = request.getParameter("app");
			String password = request.getParameter ("password");

			// A missing app parameter leads to an E003 error document through the catch block.
			if (app==null)
				throw new N38Excepcion ("E003");

					
 			N38APISesion oSesion = new N38APISesion ( request, response);
			if ( password != null )
			{
				
				// The request counts as HTTPS if either the rebuilt request URL starts with
				// "https" or the scheme is "https"; only when both fail is E000 thrown.
				String httpRequest = Request2.getRequestURL(request);
				String localScheme=request.getScheme();
				
				if (!httpRequest.startsWith("https"))
				{
					if (!localScheme.equals("https"))
					{	
						if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion - n38APISesionCrearApp UP error protocolo" ); }
						if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion - n38APISesionCrearApp UP url.1 -> " + Request2.getRequestURL(request) ); }
						if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion - n38APISesionCrearApp UP url.2 -> " + request.getRequestURL() ); }
						if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion - n38APISesionCrearApp UP proto -> " + request.getScheme() ); }
						
						throw new N38Excepcion ("E000");
					}					
				}
				
				if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion - n38APISesionCrearApp UP url -> " + Request2.getRequestURL(request) ); }
				
				docXML = oSesion.n38APISesionCrearApp(app, password);
			}
			else
			{
				// Without a password the session is created from the application name alone.
				docXML = oSesion.n38APISesionCrearApp ( app );
				

				if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion - n38APISesionCrearApp" ); }
			}

			// The document is also rendered to a string for the console and the log after the
			// writer is closed.
			N38DocumentPrinter.print(docXML,out);
			out.close ();
			System.out.println ( " - N38ServletSesionAplicacion -> \n" + N38DocumentPrinter.print(docXML) + "\n");
			if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion -> \n" + N38DocumentPrinter.print(docXML) + "\n" ); }
		}
		catch (Exception e) 
		{
				// The error response uses the same response object, getting its writer again.
				docXML = null;
				response.setContentType ("text/xml");
				PrintWriter out = response.getWriter ();
				N38GeneradorXMLError ng = 	new N38GeneradorXMLError (			"n38i.exe.N38Constantes", 
																														  			N38Constantes.n38NombreFicheroPropiedades, 
																														  			0);
				
				// N38Excepcion carries its own code, such as E003 or E000 from above; any other
				// exception becomes E115 with the exception attached and its stack trace printed.
				if ( e instanceof N38Excepcion )
				{
					String cod = ((N38Excepcion) e).getCodigo (); 
					docXML = ng.n38getXMLError (cod);
				}
				else
				{
					docXML = ng.n38getXMLError ("E115", e);
					e.printStackTrace ();
				}
				
				N38DocumentPrinter.print (docXML, out, true);	
        out.close ( );

				System.out.println ( " - N38ServletSesionAplicacion -> \n" + N38DocumentPrinter.print(docXML) + "\n");
				if (N38ConstantesLogin.log){ log.getCat(0,  " - N38ServletSesionAplicacion -> \n" + N38DocumentPrinter.print(docXML) + "\n" ); }
      }
  }

	
	public boolean iPIncluida (String s, String[] sRanges)
	{
		String sRange = null;
		
		for (int i=0;i<sRanges.length;i++)
		{
			sRange = sRanges[i];
			if ( s.startsWith (sRange) && bComparar (s, sRange) )
				return true;
		}
	    return false;
	}
  
	/**
	 * Compares only as many leading tokens as the range has, so "10.1" matches any address whose
	 * first two octets are exactly 10 and 1.
	 */
	private boolean bComparar (String s, String sRange)
	{
		boolean puede = false;
		
		StringTokenizer st = new StringTokenizer (s,".");
		StringTokenizer st2 = new StringTokenizer (sRange,".");
		
		String sI = null;
		
		while (st2.hasMoreTokens())
		{
			sI = st.nextToken ();
			puede=sI.equals (st2.nextToken());
			if (!puede) return false;
		}
			
		return true;
	}

  /**
   * Rebuilds the constants when they were never built or when the static anonymous user is unset.
   * The log is created once, and only when logging is enabled.
   */
  private void initCtes () throws N38Excepcion
	{
	  //Si no se ha inicializado las constantes de login
	  if ((constantes==null) || (N38ConstantesLogin.n38UsuarioAnonimo==null) || (N38ConstantesLogin.n38UsuarioAnonimo.equals(""))) 
		{
			constantes = new N38ConstantesLogin(N38ConstantesLogin.n38PathN38a);
		}


		//Fichero de log
		if (N38ConstantesLogin.log && log==null) 
	  {
		  log	= new Log (this.getClass ().getName(), N38ConstantesLogin.n38FicheroLog);
			log.getCat(1,  "Inicializa constantes");
		}         
	}	
	
	
}
