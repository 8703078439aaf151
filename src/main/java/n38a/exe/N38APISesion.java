/*
 * Runs session operations for a web application: checking a session from its cookies, creating
 * sessions from a user and password, a token, a certificate or application credentials, changing a
 * password, destroying a session, resolving a domain and querying trust relations. Each operation
 * packs its inputs into an N38ParametrosInterprete named after the operation and passes it to
 * N38FachadaInterpreteParser. The Document that comes back is returned as is. The operations call
 * init() first. Caught exceptions become error Documents from N38GeneradorXMLError instead of
 * being thrown. Operations that depend on a domain resolve it through N38GestorDominios, copy its
 * parameters into fields with initN38APISesion, rebuild n38key as service type plus domain uid,
 * and publish the domain's server lists in N38Constantes. The field estado carries a pending error
 * Document from one step to the next; whoever finds it non-null returns it and sets it back to
 * null.
 */
package n38a.exe;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.Stack;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import n38i.exe.Log;
import n38i.exe.N38Constantes;
import n38i.exe.N38DocumentPrinter;
import n38i.exe.N38Excepcion;
import n38i.exe.N38FachadaInterpreteParser;
import n38i.exe.N38GeneradorXMLError;
import n38i.exe.N38GestorDominios;
import n38i.exe.N38ManejadorDOM;
import n38i.exe.N38ManejoXML;
import n38i.exe.N38ParameterException;
import n38i.exe.N38ParametrosInterprete;
import n38i.exe.Rc4Cipher;
import n38i.exe.constantesdist.N38NombresCookiesDominio;
import n38i.exe.constantesdist.N38NombresFunciones;
import n38i.exe.constantesdist.N38NombresParametrosSesionLDAP;

import org.apache.log4j.NDC;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import stec.net.Codecs;

/**
 * Is Serializable, but the parser, domain manager, constants, log, request and response are
 * transient. After deserialization they are null until init() runs again. init() rebuilds the
 * domain manager and log because its guard tests n38GestorDominios for null.
 */
public class N38APISesion implements Serializable, N38NombresFunciones, N38NombresCookiesDominio, N38NombresParametrosSesionLDAP { 
	/**
	 * Replaced with a new facade on every operation that reaches the interpreter, so no parser
	 * state carries over between calls.
	 */
	private transient N38FachadaInterpreteParser interpreteParser = null;
	private transient N38GestorDominios n38GestorDominios=null;
	private transient N38ConstantesALToolkit constantes;
	/**
	 * Pending error Document set by init() or initN38APISesion. Callers return it and reset it to
	 * null, so each error is reported once.
	 */
	private Document estado= null; 
	private Context n38APISesionCtx = null;
	private transient Log miLog;
	/**
	 * Atributos a partir del dominio
	 */
	private String n38uidDominio;
	/**
	 * Copied from the resolved domain document by initN38APISesion; stays null until a domain has
	 * been resolved on this instance.
	 */
	private String n38ComportamientoIP;
	/**
	 * Compared case-insensitively with "true" and "false" in n38APISesionValida to decide whether
	 * the n38Firma cookie is required and sent to the interpreter.
	 */
	private String n38ComportamientoFirma;
	/**
	 * Published in N38Constantes under n38key by initListasServidores.
	 */
	private String [] n38ListaGS;
	/**
	 * Published in N38Constantes under "CEDE" plus the domain uid by initListasServidores.
	 */
	private String [] n38ListaCEDE;
	/**
	 * Esta key es la clave con la que se recogen los servidores en una estructura para una misma aplicación
	 */
	private String n38key;
	/**
	 * Needed by the two-argument n38APISesionCrearUP and by N38CapturadorIPServidor, which falls
	 * back to system settings when it is null.
	 */
	private transient HttpServletRequest request= null;
	private transient HttpServletResponse response= null;

	/**
	 * With no request, the two-argument n38APISesionCrearUP rejects the call with E003, and
	 * N38CapturadorIPServidor takes the address from system settings.
	 */
	public N38APISesion(){
		init();
	}

	public N38APISesion(HttpServletRequest request) {
		this.request=request;
		init();
	}

	public N38APISesion(HttpServletRequest request, HttpServletResponse response) {
		this.request=request;
		this.response=response;
		init();
	}

	/**
	 * Loads N38ConstantesALToolkit from the properties file when the static service type is null
	 * or empty. The null test on n38GestorDominios makes the rest run once per instance, and again
	 * after deserialization. It sets n38key to the service type alone; the domain-resolving
	 * methods later append the domain uid. An N38Excepcion is stored as an error Document in
	 * estado for the calling operation to return.
	 */
	private void init(){
		try {
			if (N38ConstantesALToolkit.n38TipoServicio==null || N38ConstantesALToolkit.n38TipoServicio.equals("")){
				constantes = new N38ConstantesALToolkit("config/n38a/n38a.properties");
			}
			if (n38GestorDominios==null){
				n38GestorDominios=N38GestorDominios.getInstancia();
				if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
					miLog=new Log(this.getClass().getName(),N38ConstantesALToolkit.n38FicheroLog);
					Random generador=new Random(System.currentTimeMillis());
					// Reuses this thread's current diagnostic context stack if there is one;
					// otherwise it pushes a random long seeded from the clock, which tags this
					// thread's log lines.
					Stack pila=NDC.cloneStack();
					if (pila!=null) NDC.inherit(pila);
					else NDC.push(Long.toString(generador.nextLong()));
					miLog.getCat(0,"Clase n38APISesion");
					miLog.getCat(0,"****N38APISesion**** finalizo constructor");
				}
				n38key=N38ConstantesALToolkit.n38TipoServicio;
			}
		} catch (N38Excepcion ex) {
			estado= new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(ex.getCodigo());
		}
	}

	/**
	 * Takes the domain uid from the request parameter n38dominiouid and the two session values
	 * from the n38UidSesionGlobal and n38UidSistemasXLNetS cookies. It resolves the domain for
	 * that uid and the caller's address, then asks the interpreter to validate. A domain error is
	 * returned before the cookie check; a missing cookie returns W009 without calling the
	 * interpreter.
	 */
	public Document n38APISesionValidaGlobal (HttpServletRequest request) {
		String n38DominioUid=null;
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) 
			miLog.getCat(0,"Funcion n38APISesionValidaGlobal ,devuelve un Document con la Sesion valida");	
		boolean hayUID_Dominio=false;
		try{	
			getSesionContext();
			Cookie cookies[] = request.getCookies();
			
			/**
			 * Se coge el ID de DOMINIO PASADO POR PARAMETRO EN LA URL o en el FORM
			 * */
			n38DominioUid = request.getParameter("n38dominiouid");
			
			String ipOrigen = request.getRemoteAddr();
			
			N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionValidaGlobal");
			
	        //se recoge los parametros de sistema y sesion Global
	        
	        String n38UidSesion = "";
	        String n38DominioPerfilUid = "";
	        
	        //indicamos cuando se ha obtenido uid sistemas y sesion glbal
	        boolean isUidSesionGlobal = false;
	        boolean isUidSistemas = false;
	        
	        	  
	        if (n38DominioUid != null && !"".equals(n38DominioUid) ) hayUID_Dominio = true;
	        
	        if (cookies != null) {
				// When a cookie name occurs more than once, the later occurrence overwrites the
				// earlier value.
				for (int i=0;i<cookies.length;i++) {
					
					if(cookies[i].getName().equals("n38UidSesionGlobal")){
						isUidSesionGlobal = true;
						n38UidSesion = cookies[i].getValue();
					}
					if(cookies[i].getName().equals("n38UidSistemasXLNetS")){
						isUidSistemas = true;
						n38DominioPerfilUid = cookies[i].getValue();
					}
				}
			}
			
	        N38GestorDominios miInterfazDominios = N38GestorDominios.getInstancia();
			/*se recoge el documento xml con todos los parametros para el situar el modo
			 * de funcionamiento de la aplicativo
			 */
			Document n38DominioXML = miInterfazDominios.getN38Dominio(n38DominioUid,ipOrigen);
			// Must run before n38key is built, because it sets n38uidDominio. If it fails, estado
			// holds the domain document and is returned right away.
			initN38APISesion(n38DominioXML);	
			if (estado != null) { //El dominio no se ha resuelto: se devuelve su error
				n38DominioXML = estado;
				estado = null;
				return n38DominioXML;
			}
			// Concatenation without a separator: service type "SRV" and domain uid "42" give the
			// key "SRV42". The same key later names the GS server list.
			n38key=N38ConstantesALToolkit.n38TipoServicio +n38uidDominio;
			initListasServidores();

			n38DominioXML = null;
			
			/*
			 * 	Una aplicación Global debe tener el uidSesionGlobal y UidSistemasXLNetS, en caso 
			 * 	que no tenga avisara por pantalla W009 que faltaran datos de sesiones
			 */
	        if (!isUidSesionGlobal || !isUidSistemas ) {
				  Document doc = new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit",N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("W009");
				  return doc;
	        }
				// Parameters are added in this order: global session uid, systems uid, remote
				// address, session type, n38key.
				parametrosInterprete.addParametro(n38UidSesion);
				parametrosInterprete.addParametro(n38DominioPerfilUid);
				
	        parametrosInterprete.addParametro(request.getRemoteAddr());
			parametrosInterprete.addParametro(N38ConstantesALToolkit.n38TipoSesion);
			parametrosInterprete.addParametro(n38key);

	        parametrosInterprete.getParametros();
	        interpreteParser=new N38FachadaInterpreteParser();
	        return interpreteParser.n38Peticion(parametrosInterprete);

		} catch (Exception ex) {
			System.out.println("!!!Excepcion en n38APISesionValida");
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) {
				miLog.getCat(3,"Excepcion en Funcion n38APISesionValida"+ex);
				ex.printStackTrace();
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);

		}
	}

	/**
	 * Reads the n38UidSesion, n38DominioUid and n38Firma cookies and checks them against the
	 * domain's signature setting. It returns either a W009 warning, a session document already
	 * stored on this request, or a new result from the interpreter. A result without errors is
	 * stored as the request attribute N38SesionXML, so later calls in the same request skip domain
	 * resolution and the interpreter.
	 */
	public Document n38APISesionValida (HttpServletRequest request) {
		String n38UidSesion="";
		String n38DominioUid=null;
		String n38FirmaSesion="";
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) 
			miLog.getCat(0,"Funcion n38APISesionValida ,devuelve un Document con la Sesion valida");	
		try{	
			
			Cookie cookies[] = request.getCookies();
			//Buscamos la cookie que contiene el identificador de usuario
			
			String ipOrigen = request.getRemoteAddr();
			
	        //se recoge los parametros de sistema y sesion Global
	        boolean isUidSesion = false;
			boolean isFirmaSesion = false;
			boolean isDominioUid  = false;
				
			if (cookies != null) {
				for (int i=0;i<cookies.length;i++) {
					if(cookies[i].getName().equals("n38UidSesion")){
						isUidSesion=true;
						n38UidSesion = cookies[i].getValue();
					}
					if(cookies[i].getName().equals("n38DominioUid")){
						isDominioUid=true;
						n38DominioUid = cookies[i].getValue();
					}
					if(cookies[i].getName().equals("n38Firma")){
						isFirmaSesion=true;
						n38FirmaSesion = cookies[i].getValue();
					}
				}
			}
	        boolean initParamsDeDominio = true;
	        // Si ya hay un documento SesionXML en el request se devuelve ese mismo
	        Document n38SesionXML= (Document)request.getAttribute("N38SesionXML");        
	        
	        if( n38SesionXML!= null ){
	        	initParamsDeDominio = false;
	        }
	        else {
	        	N38GestorDominios miInterfazDominios = N38GestorDominios.getInstancia();
		        /*se recoge el documento xml con todos los parametros para el situar el modo
				 * de funcionamiento de la aplicativo
				 */
				n38SesionXML = miInterfazDominios.getN38Dominio(n38DominioUid,ipOrigen);
				initN38APISesion(n38SesionXML);	
				if (estado != null) { //El dominio no se ha resuelto: se devuelve su error
					n38SesionXML = estado;
					estado = null;
					return n38SesionXML;
				}
				n38key=N38ConstantesALToolkit.n38TipoServicio +n38uidDominio;
				initListasServidores();	
	        }
	        /*
			 * Se mira la propiedad n38ComportamientoFirma del dominio.
			 * Si es true seran obligatorias las cookies n38UidSesion,
			 * n38DominioUid y n38Firma. En caso contrario solo
			 * seran obligatorias n38UidSesion y n38DominioUid
			 */
	        
			if	(("false".equalsIgnoreCase(n38ComportamientoFirma) 
					&& 
				(!isUidSesion || !isDominioUid)) 
					|| 
				("true".equalsIgnoreCase(n38ComportamientoFirma) && (!isUidSesion || !isDominioUid || !isFirmaSesion)) 
				||
				( !isUidSesion || !isDominioUid ) ) {
				  Document doc = new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit",N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("W009");
				  return doc;
	        }
			if ( !initParamsDeDominio ){
				return n38SesionXML;
			} else {
				n38SesionXML = null;
				getSesionContext();
				N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionValida");
				parametrosInterprete.addParametro(n38UidSesion);
				parametrosInterprete.addParametro(ipOrigen);
				// The signature is added only when the domain requires it, so the interpreter gets
				// four parameters or five.
				if ("true".equalsIgnoreCase(n38ComportamientoFirma)) 
					parametrosInterprete.addParametro(n38FirmaSesion);
				parametrosInterprete.addParametro(N38ConstantesALToolkit.n38TipoSesion);
				parametrosInterprete.addParametro(n38key);
		        
		        parametrosInterprete.getParametros();
		        interpreteParser=new N38FachadaInterpreteParser();
		        Document doc=interpreteParser.n38Peticion(parametrosInterprete);		        
		        // Only a document in which N38ManejadorDOM finds no error is stored for reuse in
		        // this request.
		        if (new N38ManejadorDOM().n38getError(doc)==null){
		        	request.setAttribute("N38SesionXML", doc);
		        }				
		        return doc;
			}	
	        } catch (Exception ex) {
			System.out.println("!!!Excepcion en n38APISesionValida");
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) {
				miLog.getCat(3,"Excepcion en Funcion n38APISesionValida"+ex);
				ex.printStackTrace();
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);

		}
	}
	
	/**
	 * Rejects a null or empty token with an N38ParameterException, which is returned as its error
	 * code; usuario may be null. n38key is the service type alone unless a domain was resolved
	 * earlier on this instance.
	 */
	public Document n38APIResolverToken(String token, String usuario){
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APIResolverToken");
		Document doc=null;
		if (estado != null) {
			doc=estado;
			estado=null;
			return doc;
		}			
		try{		
			if ( (token==null) || (token.equals(""))) throw new N38ParameterException();
			getSesionContext();
			interpreteParser=new N38FachadaInterpreteParser();			
	        N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APIResolverToken");
	                
	        parametrosInterprete.addParametro(token);
	        parametrosInterprete.addParametro(usuario);
	        parametrosInterprete.addParametro(n38key);

	        parametrosInterprete.getParametros();
	        doc=interpreteParser.n38Peticion(parametrosInterprete);
		return doc;
		}catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38SesionCrearUP"+n38ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
		}catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38SesionCrearUP"+ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
		}
    }	

	/**
	 * Both usuario and valor must be non-empty. The interpreter receives them followed by n38key.
	 */
	public Document n38APISesionCrearToken(String usuario, String valor){
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionCrearUP");
		Document doc=null;
		if (estado != null) {
			doc=estado;
			estado=null;
			return doc;
		}			
		try{		
			if ( (usuario==null) || (usuario.equals("")) || (valor==null) || (valor.equals("")) ) throw new N38ParameterException();
			getSesionContext();
			interpreteParser=new N38FachadaInterpreteParser();			
	        N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionCrearToken");
	                
	        parametrosInterprete.addParametro(usuario);
	        parametrosInterprete.addParametro(valor);
	        parametrosInterprete.addParametro(n38key);

	        parametrosInterprete.getParametros();
	        doc=interpreteParser.n38Peticion(parametrosInterprete);
		return doc;
		}catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearToken"+n38ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
		}catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearToken"+ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
		}
    }	
	
	/**
	 * All three arguments are required. The password reaches the interpreter exactly as given, so
	 * the two-argument overload encrypts it before calling this.
	 */
	public Document n38APISesionCrearUP(String usuario, String password, String IP){
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionCrearUP");
		Document doc=null;
		if (estado != null) {
			doc=estado;
			estado=null;
			return doc;
		}			
		try{		
			if ( (usuario==null) || (usuario.equals("")) || (IP==null) || (IP.equals("")) || (password==null) || (password.equals("")) ) throw new N38ParameterException();
			getSesionContext();
			interpreteParser=new N38FachadaInterpreteParser();		
	        N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionCrearUP");
	                
	        parametrosInterprete.addParametro(usuario);
	        parametrosInterprete.addParametro(password);
	        parametrosInterprete.addParametro(IP);
	        parametrosInterprete.addParametro(n38key);

	        parametrosInterprete.getParametros();
	        doc=interpreteParser.n38Peticion(parametrosInterprete);
		return doc;
		}catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38SesionCrearUP"+n38ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
		}catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38SesionCrearUP"+ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
		}
    }
	
	/**
	 * Checks the arguments and the request before looking at estado, so an init() error is
	 * reported only when the inputs are valid. It encrypts the password with n38Crypt, takes the
	 * IP from the request's remote address and delegates to the three-argument overload, which
	 * runs init() and its own checks again.
	 */
	public Document n38APISesionCrearUP(String usuario, String password){
		Document doc=null;
		String IP= null;
		
		try{	
			init();
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionCrearUP2 "+usuario);
			if ( (usuario==null) || (usuario.equals("")) || (password==null) || (password.equals("")) || (request==null) ) throw new N38ParameterException("E003");
			if (estado != null) {
				doc=estado;
				estado=null;
				return doc;
			}	
			IP = request.getRemoteAddr();
			
			password = n38Crypt(password);
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionCrearUP2 "+IP);
			doc=n38APISesionCrearUP(usuario, password, IP);
			
		return doc;
		}catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearUP2"+n38ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
		}catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearUP2"+ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
		}		
    }
	
	/**
	 * Both the user and the certificate must be non-empty; they are sent with n38key to the
	 * interpreter.
	 */
	public Document n38APISesionCrearCert(String usuario, String certificado){
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionCrearCert");
		Document doc=null;
		if (estado != null) {
			doc=estado;
			estado=null;
			return doc;
		}			
		try{		
			if ( (usuario==null) || (usuario.equals("")) || (certificado==null) || (certificado.equals("")) ) throw new N38ParameterException();
			getSesionContext();
			interpreteParser=new N38FachadaInterpreteParser();						
	        N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionCrearCert");
	        
	        parametrosInterprete.addParametro(usuario);
	        parametrosInterprete.addParametro(certificado);
	        parametrosInterprete.addParametro(n38key);

	        parametrosInterprete.getParametros();
	        doc=interpreteParser.n38Peticion(parametrosInterprete);
		return doc;
		}catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearCert"+n38ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
		}catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearCert"+ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
		}
    }	
	
	
	/**
	 * Only usuario, password and passwordNueva are checked for emptiness; confirmacion is passed
	 * through as given, even if null.
	 */
	public Document n38APISesionCambioPassword(String usuario, String password, String passwordNueva, String confirmacion){
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionCambioPassword,usuario:"+usuario); 
		if (estado != null) {
			Document doc=estado;
			estado = null;
			return doc;
		}	
		Document doc=null;
		try{		
			if ( (usuario==null) || (usuario.equals("")) || (password==null) || (password.equals("")) || (passwordNueva==null) || (passwordNueva.equals("")) ) throw new N38ParameterException();
			getSesionContext();
			interpreteParser=new N38FachadaInterpreteParser();
			N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionCambioPassword");
	        
	        parametrosInterprete.addParametro(usuario);
	        parametrosInterprete.addParametro(password);
	        parametrosInterprete.addParametro(passwordNueva);
	        parametrosInterprete.addParametro(confirmacion);
	        parametrosInterprete.addParametro(n38key);

	        return interpreteParser.n38Peticion(parametrosInterprete);
		
		} catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38SesionCambioPassword:"+n38ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
		}catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38SesionCrearUP"+ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
		}
    }
	
	
	/**
	 * A pending estado is printed to the log before it is returned. Otherwise a non-empty session
	 * uid is sent with n38key to the interpreter.
	 */
	public Document n38APISesionDestruir(String uidSesion){
		
		Document doc=null;
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionDestruir");
		if (estado != null) {
			doc=estado;
			estado=null;
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"ESTADO EN N38APISesion.n38APISesionDestruir != null -> " + N38DocumentPrinter.print(doc));
			return doc;
		}
		try{
            if ( (uidSesion==null) || (uidSesion.equals(""))) throw new N38ParameterException();
			getSesionContext();
			interpreteParser=new N38FachadaInterpreteParser();

			N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionDestruir");
	                
	        parametrosInterprete.addParametro(uidSesion);
	        parametrosInterprete.addParametro(n38key);

	        return interpreteParser.n38Peticion(parametrosInterprete);
	       }catch(N38Excepcion n38ex){
	    	   if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				   miLog.getCat(3,"Excepcion en Funcion n38SesionDestruir"+n38ex);
			   }
	    	   return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
	       }catch(Exception ex){
	    	   if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				   miLog.getCat(3,"Excepcion en Funcion n38SesionDestruir"+ex);
			   }
	    	   return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
	       }
    }
	
	/**
	 * Resolves the domain by address alone, with a null uid. Only a document containing at least
	 * one "elementos" element updates the domain fields, n38key and the server lists; any other
	 * document is returned unchanged. n38APIResolverDominioApp relies on that to spot errors.
	 */
	public Document n38APIResolverDominio(String ip){
		Document doc = null;
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APIResolverDominio");
		if (estado != null) {
			doc=estado;
			estado=null;
			return doc;
		}	
		try  	{
			if ((ip==null)||(ip.equals(""))){
				if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"@@@@ NO SE HA RECIBIDO LA IP @@@@@@");
				if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"@@@@ IP -> " +ip);
				throw new N38ParameterException();
			}
	        N38GestorDominios miInterfazDominios = N38GestorDominios.getInstancia();

			/*se recoge el documento xml con todos los parametros para el situar el modo
			 * de funcionamiento de la aplicativo
			 */

			 doc = miInterfazDominios.getN38Dominio(null,ip);
			 if (doc != null && doc.getElementsByTagName("elementos").getLength() > 0){
				initN38APISesion(doc);	
				n38key=N38ConstantesALToolkit.n38TipoServicio +n38uidDominio;
				if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"@@@@@@@@@@@@@@@@@@@@  Va a inicializar Servidores  @@@@@@@@@@@@@@@@@@@@");
				initListasServidores();
				
			}
			 return doc;
			} catch(N38Excepcion n38ex){
				n38ex.printStackTrace();	
				if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) 
					miLog.getCat(3,"Excepcion en Funcion n38APIResolverDominio"+n38ex.toString());
				return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
	    	   
	       }catch(Exception ex){
	    	    ex.printStackTrace();
	    	    if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) 
					miLog.getCat(3,"Excepcion en Funcion n38APIResolverDominio"+ex.toString());
	    	    return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
	    	    
	       }		
    }
	
	
	/**
	 * Joins user and password around a fixed separator before encrypting: "ana" and "x1" become
	 * "ana#separadorUPApp1#x1", then RC4 and Base64. It sends that string, the server address and
	 * n38key to the interpreter's n38APISesionCrearToken operation. The domain must allow
	 * application sessions; otherwise the resolver's error, or W015 when there is none, is
	 * returned.
	 */
	public Document n38APISesionCrearApp(String usuario,String password){
		String passwordCrypt;
		String separador = "#separadorUPApp1#";
		Document doc = null;
		try  	{
			init();
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionCrearApp U/P");
			if ( (usuario==null) || (usuario.equals("")) || (password==null) || (password.equals("")))	throw new N38ParameterException("E003");
			if (estado != null) {
				doc=estado;
				estado=null;
				return doc;
			}			
			passwordCrypt = n38Crypt(usuario + separador + password);//Se encripta usuario y password en 1 cadena con separador
			
			// May throw UnknownHostException when it falls back to the local host; the general
			// catch turns that into E115.
			String ipServidor = new N38CapturadorIPServidor().getHostAddress();//throw unknownhostexception
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"n38APISesionCrearApp despues de coger la IP -> " +ipServidor);		
			if ( (ipServidor == null) || (ipServidor.equals("")) ) {
				N38ParameterException pex = new N38ParameterException("E003");
				pex.setInfo("n38APISesionCrearApp - IP no resuelta para usuario - " + usuario);
				throw pex;
			}
			// A false result with estado set means the domain lookup itself failed. A false result
			// with estado null means the domain was found but does not enable application
			// sessions, which gives W015.
			if (n38APIResolverDominioApp(ipServidor)) {	 //throw transformerexception		
				interpreteParser=new N38FachadaInterpreteParser();
		        N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionCrearToken");
		                
		        parametrosInterprete.addParametro(passwordCrypt);
		        parametrosInterprete.addParametro(ipServidor);
		        parametrosInterprete.addParametro(n38key);

		        parametrosInterprete.getParametros();
		        doc=interpreteParser.n38Peticion(parametrosInterprete);
		    		
			} else {		
				if (estado==null) throw new N38Excepcion("W015");//Error al no encontrar NINGUN dominio con esa IP y ruta
				doc=estado;//En este caso la respuesta es el error devuelto al resolver el dominio
				estado=null;
				return doc; 
			}
			return doc;
		} catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) 
					miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearApp"+n38ex.toString());	    	   
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());	    	   
	    }catch(Exception ex){
			// If building the E115 document also fails, the stack trace is printed and doc is
			// returned, which may be null.
			try {
				if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) 
					miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearToken"+ex);
				return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
			} catch (Exception e) {
				e.printStackTrace();
				return doc;
	       }
	    }	     
	 }
	
	/**
	 * Takes user and password already joined in one string, encrypts it whole and follows the same
	 * path as the two-argument overload. Unlike that overload, it checks estado before validating
	 * the argument.
	 */
	public Document n38APISesionCrearApp (String UP){
		String UPCrypt = "";//String con usuario y password encriptados
		Document doc = null;
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38APISesionCrearApp");
		if (estado != null) {
			doc=estado;
			estado=null;
			return doc;
		}			
		try  	{
			if ((UP==null) || (UP.equals(""))) throw new N38ParameterException();
			UPCrypt = n38Crypt(UP);
			String ipServidor = new N38CapturadorIPServidor().getHostAddress();//throw unknownhostexception
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"n38APISesionCrearApp despues de coger la IP -> " +ipServidor);		
			if (n38APIResolverDominioApp(ipServidor)) {				
			   	getSesionContext();
				interpreteParser = new N38FachadaInterpreteParser();
			    N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38APISesionCrearToken");
				parametrosInterprete.addParametro(UPCrypt);
				parametrosInterprete.addParametro(ipServidor);
				parametrosInterprete.addParametro(n38key);
		        parametrosInterprete.getParametros();
		        doc=interpreteParser.n38Peticion(parametrosInterprete);
			} else {		
				if (estado==null) throw new N38Excepcion("W015");//Error al no encontrar NINGUN dominio con esa IP y ruta
				doc=estado;
				estado=null;
				return doc; 
			} 				
		} catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) 
					miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearApp"+n38ex);	    	   
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());	    	   
	    }catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) 
				miLog.getCat(3,"Excepcion en Funcion n38APISesionCrearToken"+ex);
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
	    }
		return doc;
	 }	
	
		
	/**
	 * Resolves the domain for the address and returns true only if the first value of parameter
	 * n38crearsesionapp equals "true", ignoring case. When that parameter is absent and the
	 * document has no "elementos" element, the document is treated as an error: it is stored in
	 * estado and false is returned. Other false results leave estado untouched.
	 */
	private boolean n38APIResolverDominioApp(String ip) throws TransformerException{
		String crear="false";
		boolean crearSesionApp=false;
		Document doc = null;
		NodeList nl = null;

		doc = n38APIResolverDominio(ip);
		nl = XPathAPI.selectNodeList(doc, "//parametro[@id=\"n38crearsesionapp\"]/valor/text()");
		if (nl.getLength() > 0){
			crear = nl.item(0).getNodeValue();
			if (crear.equalsIgnoreCase("true")) 
				crearSesionApp=true;
		}else{
			if (doc.getElementsByTagName("elementos").getLength()==0){
				estado=doc;	
				return false;
			}
		}
		return crearSesionApp;
	}
	
	/**
	 * Loads N38Constantes when the RC4 key is not yet set. It encrypts the text's bytes in the
	 * platform default charset into an array of the same length, Base64-encodes the result and
	 * turns it back into a String. A fresh cipher object is built on every call.
	 */
	private String n38Crypt(String texto) throws N38Excepcion{	
		if (N38Constantes.n38KeyRC4 == null) new N38Constantes("config/n38a/n38a.properties");
		String key = N38Constantes.n38KeyRC4;		
    	Rc4Cipher rc4Cipher = new Rc4Cipher(key);
		byte[] textoByte = texto.getBytes();
		// Preparamos su encriptación
		byte[] binary = new byte[textoByte.length];
		rc4Cipher.encrypt(textoByte, 0, binary, 0, binary.length);
		// Ahora preparamos su codificación en base64
		byte[] encodedBinary = Codecs.base64Encode(binary);
		return new String(encodedBinary);
	}
	
	/**
	 * Asks N38ManejoXML for the five domain parameters by their lower-cased names. A null map
	 * marks the whole document as an error in estado and leaves the fields unchanged. The fields
	 * are updated only while estado is null, so a pending error from earlier also blocks the
	 * update. Callers must check estado afterwards.
	 */
	public void initN38APISesion(Document doc) {		
		ArrayList listaParams = new ArrayList();
		N38ManejoXML manejoXML=new N38ManejoXML();
		
		listaParams.add("n38ComportamientoIP".toLowerCase());
		listaParams.add("n38uidDominio".toLowerCase());
		listaParams.add("n38ComportamientoFirma".toLowerCase());
		listaParams.add("n38ListaCEDE".toLowerCase());
		listaParams.add("n38ListaGS".toLowerCase());
		
		HashMap mapaParams=manejoXML.obtenerHashAtributosDeXMLSimple(doc,listaParams);
		
		if (mapaParams==null){
			this.estado=doc;
			System.out.println("LA ESTRUCTURA DEVUELTA POR MANEJO ES NULL");
		}
		
		if (estado == null) {
			n38ComportamientoIP=getValorParametro( mapaParams.get("n38ComportamientoIP".toLowerCase()));
			n38uidDominio=getValorParametro( mapaParams.get("n38uidDominio".toLowerCase()));
			n38ComportamientoFirma=getValorParametro( mapaParams.get("n38ComportamientoFirma".toLowerCase()));
			n38ListaCEDE=getValoresParametro( mapaParams.get("n38ListaCEDE".toLowerCase()));
			n38ListaGS=getValoresParametro( mapaParams.get("n38ListaGS".toLowerCase()));
		   
	    }
		listaParams=null;
		mapaParams=null;
		doc=null;
	}
	
	/**
	 * Returns the first value of a parameter, or null when it is missing or has no values. The
	 * argument must be an ArrayList of Strings, or the casts throw ClassCastException.
	 */
	private String getValorParametro(Object valores){
		
		ArrayList valoresAL = (ArrayList)valores;
		if ((valoresAL!=null)&&(!valoresAL.isEmpty() ))	
	    	return (String)valoresAL.get(0);			    	 
		else  
			return null;   
	} 
	
	/**
	 * Copies every value into a new array of the same size; null entries stay null. It returns
	 * null for a missing or empty list.
	 */
	private String[] getValoresParametro(Object valores){
		ArrayList valoresAL = (ArrayList)valores;
		if ((valoresAL!=null)&&(!valoresAL.isEmpty() ))	{
			String[] valoresStr = new String[valoresAL.size()];
			for (int i=0;i<valoresAL.size();i++){
				if (valoresAL.get(i)!=null)
					valoresStr[i]= (String)valoresAL.get(i);				
			}
	    	return valoresStr;			    	 
		}
		else  
			return null;   
	}


	
	
	/**
	 * Must run after n38key includes the domain uid. For uid "42", the CEDE list is stored under
	 * "CEDE42" and the GS list under n38key.
	 */
	private void initListasServidores(){
		N38Constantes.setItemHashServidores("CEDE"+n38uidDominio, n38ListaCEDE);
		N38Constantes.setItemHashServidores(n38key, n38ListaGS);
		
	}
	
    /**
     * Copies the list into an array of the same length; any element that is not a String throws
     * ClassCastException.
     */
    private String[] extraerValores(ArrayList vValores){
    	String [] valores = new String[vValores.size()];
    	for (int i=0;i<vValores.size();i++){
    		valores[i] = (String)vValores.get(i);	    		
    	}
    	return valores;
    }
  
    /**
     * Builds a property set from the initial context factory and provider URL in N38Constantes
     * while no context is held, then returns the n38APISesionCtx field. A NamingException here is
     * caught by the calling operation and returned as E115.
     */
    private Context getSesionContext() throws NamingException{
		if (n38APISesionCtx==null){
			Properties h = new Properties();
			h.put(Context.INITIAL_CONTEXT_FACTORY,N38Constantes.n38InitialContextFactory);
			h.put(Context.PROVIDER_URL, N38Constantes.n38ProveedorURL);
		}
    	return this.n38APISesionCtx;
    }

    /**
     * Requires a non-empty uid and sends it with n38key to the interpreter; n38key is the service
     * type alone unless a domain was resolved earlier.
     */
    public Document n38ListaSistemasConfianza(String uid){
		init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38ListaSistemasConfianza");
		Document doc=null;
		if (estado != null) {
			doc=estado;
			estado=null;
			return doc;
		}			
		try{		
			if ( (uid==null) || (uid.equals("") ) ) throw new N38ParameterException();
			getSesionContext();
			interpreteParser=new N38FachadaInterpreteParser();			
	        N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38ListaSistemasConfianza");
	                
	        parametrosInterprete.addParametro(uid);
	        parametrosInterprete.addParametro(n38key);

	        parametrosInterprete.getParametros();
	        doc=interpreteParser.n38Peticion(parametrosInterprete);
		return doc;
		}catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion tipoFuncion"+n38ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
		}catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38ListaSistemasConfianza"+ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
		}
    }

    /**
     * Same path as n38ListaSistemasConfianza with a single non-empty value and n38key.
     */
    public Document n38ObtenerRelacionConfianza(String valor){
    	init();
		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")) miLog.getCat(0,"Funcion n38ObtenerRelacionConfianza");
		Document doc=null;
		if (estado != null) {
			doc=estado;
			estado=null;
			return doc;
		}			
		try{		
			if ( (valor==null) || (valor.equals("") ) ) throw new N38ParameterException();
			getSesionContext();
			interpreteParser=new N38FachadaInterpreteParser();			
	        N38ParametrosInterprete parametrosInterprete= new N38ParametrosInterprete("n38ObtenerRelacionConfianza");
	                
	        parametrosInterprete.addParametro(valor);
	        parametrosInterprete.addParametro(n38key);

	        parametrosInterprete.getParametros();
	        doc=interpreteParser.n38Peticion(parametrosInterprete);
		return doc;
		}catch(N38Excepcion n38ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion tipoFuncion"+n38ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError(n38ex.getCodigo());
		}catch(Exception ex){
			if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
				miLog.getCat(3,"Excepcion en Funcion n38ObtenerRelacionConfianza"+ex);
			}
			return new N38GeneradorXMLError("n38a.exe.N38ConstantesALToolkit", N38ConstantesALToolkit.n38NombreFicheroPropiedades,0).n38getXMLError("E115",ex);
		}
    }
    
	/**
	 * Round-trips an instance through Java serialization in file t.tmp after resolving a domain.
	 * It prints n38uidDominio before and after, then resolves again on the copy, which runs init()
	 * to rebuild the transient fields.
	 */
	public static void main(String[] arg){
		 try {
			new N38Constantes("config/n38a/n38a.properties");	 	 		   	
			FileOutputStream fos = new FileOutputStream("t.tmp");
			FileInputStream fis = new FileInputStream("t.tmp");
			ObjectOutputStream out = new ObjectOutputStream(fos);
			ObjectInputStream in = new ObjectInputStream(fis);
			N38APISesion s1 = new N38APISesion();
					
			s1.n38APIResolverDominio("192.168.222.35");
		    
			System.out.println("El objeto al crearlo vale: "+ s1.n38uidDominio);
			out.writeObject(s1);
			out.close();
		  	out = null;
		  	N38APISesion s2 = null;
		  	s2=(N38APISesion)in.readObject();
		  	in.close();
		  	System.out.println("El objeto recuperado vale: "+ s2.n38uidDominio); 
		  	s2.n38APIResolverDominio("192.168.222.35");
		  	
		 }catch (Exception e){ 
		 	System.out.println("Excepcionnnnnnnnnnn"+e);
		 	e.printStackTrace();
		 	
		 }
	}
	
	/**
	 * Declared as an inner class so it can read the outer request and miLog. It picks the server
	 * address in this order: the request's remote address, then the N38IPServidor system property
	 * with prefijoIPServidor put in front, then the local host address.
	 */
	private class N38CapturadorIPServidor {
		private static final String prefijoIPServidor = "555.";
	
		//throw UnknownHostException
		private	String getHostAddress() throws UnknownHostException { 
			String ipString = null;
			InetAddress ipHost = null;
	        if (request != null) {
	       	    ipString = request.getRemoteAddr();
	       		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
	       			miLog.getCat(3,"N38CapturadorIPServidor IP a partir de request -> " +ipString);
	       		}
	       		return ipString;
	        } else {
	          	// Used only when there is no request; the property value is appended after
	          	// prefijoIPServidor.
	          	ipString = System.getProperty("N38IPServidor");
	        	if (ipString != null) {
	        		ipString = prefijoIPServidor + ipString;
	        		
	        	}else {
	        		// Last fallback; it may throw UnknownHostException when the local name cannot
	        		// be resolved.
	        		ipHost  = InetAddress.getLocalHost();
	        		if (N38ConstantesALToolkit.n38Log.equalsIgnoreCase("true")){
		       			miLog.getCat(3," N38CapturadorIPServidor ipHost -> " +ipHost);
		       		}
	        		System.out.println(" N38CapturadorIPServidor ipHost -> " +ipHost);
	       			ipString = ipHost.getHostAddress();
	        	}	 
	       }
		System.out.println(" N38CapturadorIPServidor ip -> " +ipString);
		return ipString;  	           
		}
	}
  
}
