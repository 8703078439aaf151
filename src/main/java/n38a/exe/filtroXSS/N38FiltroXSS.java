/*
 * Wraps each HTTP request so that parameters, the request URL, URI, query string and headers come
 * back HTML-escaped with script markers removed. Before every request, doFilter refreshes the log
 * and the filtering settings through initCondiciones, which reloads the constants on a timed
 * interval and copies the URL exception patterns into a static list shared by every instance. A
 * request then goes down the chain unwrapped in three cases: global filtering is off, its URL
 * contains one of the patterns, or the preparation steps fail. Otherwise it goes down wrapped in
 * RequestWrapper.
 */
package n38a.exe.filtroXSS;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import n38a.exe.N38ConstantesLogin;

import n38i.exe.N38Constantes;
import n38i.exe.N38Excepcion;
import n38i.exe.N38InterfaceLog;
import n38i.exe.N38LogManager;
import n38i.exe.Request2;

import org.apache.log4j.NDC;

/**
 * Filtro para Control de XSS
 */


public final class N38FiltroXSS implements Filter {

    /**
     * The filter configuration object we are associated with.  If this value
     * is null, this filter instance is not currently configured.
     */
	FilterConfig filterConfig = null;

	/**
	 * Stay null unless N38ConstantesLogin.log is set and both N38Constantes log values are
	 * available; every use below checks log for null first.
	 */
	private N38LogManager logManager = null;  
	private N38InterfaceLog log = null;

	private N38ConstantesLogin constantes = null;
	
	/**
	 * Static and shared by every filter instance: the pattern list and the time in milliseconds of
	 * the last reload.
	 */
	private static List listaExcepcionesFiltrado = null;
	private static long refrescado = 0;
	
	
    /**
     * Place this filter into service.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
    	// Any failure here is printed and swallowed, so the container still puts the filter into
    	// service; doFilter retries the same setup on every request.
    	try {
    		this.filterConfig = filterConfig;
    		initCtes ();
    		inicializaLog ();
    		initCondiciones ();
    	} catch (Exception e) {
    		if (log!= null)
    			log.getCat(0, "ECXEPTION en N38FiltroXSS.init () -> " + e.toString());
    		System.out.println("ECXEPTION en N38FiltroXSS.init () -> " + e.toString());
    		e.printStackTrace ();
    	}
    }
    
    private void initCtes  () throws N38Excepcion {
		this.constantes  = new N38ConstantesLogin (N38ConstantesLogin.n38PathN38a);    	
    }

    
    /**
     * Take this filter out of service.
     */
    public void destroy() {
		this.filterConfig = null;
		if (log != null)
			log.getCat(1,"N38FiltroXSS.destroy ()");
    }


    /**
     * Filtra la petición, salvo que el filtrado esté desactivado o se cumpla una excepción.
     *
     * @param request The servlet request we are processing
     * @param response The servlet response we created
     * @param chain The filter chain we are processing
     *
     * @exception IOException if an input/output error occurs
     * @exception ServletException if a servlet error occurs
     */
     // 	******************************************************************************************************
	// 	El método doFilter debe o bien rellenar el response directamente o bien delegar el control a la cadena
	// 	de filtros, para que continuen el proceso.
	//	
   	//	Existe un mecanismo de depuración opcional que se activa / desactiva con la variable N38ConstantesLogin.log
   	//	****************************************************************************************************** 
	public void doFilter(ServletRequest request, ServletResponse response,
						FilterChain chain)
						throws IOException, ServletException {
		// Tells a failure raised by the downstream chain apart from a failure in this filter's own
		// preparation.
		boolean cadenaEjecutada = false;
		try {
			// Runs on each request, so changes to the constants reach the filter without a
			// restart, subject to the refresh interval.
			inicializaLog ();
			initCondiciones ();

			if (!N38ConstantesLogin.n38FiltradoXSS) {
				if (log != null)
		    		log.getCat(1,"N38FiltroXSS NO Filtra");
				cadenaEjecutada = true;
				chain.doFilter(request, response);		
				return;			
			}
				
			// Exception patterns are checked only while global filtering is on.
			if (excepcionEncontrada(request)) {
				if (log != null)
		    		log.getCat(1,"N38FiltroXSS NO Filtra por cumplirse excepcion");
				cadenaEjecutada = true;
				chain.doFilter(request, response);		
				return;			
			}
					
			if (log != null)
				log.getCat(1,"N38FiltroXSS Filtra");
			cadenaEjecutada = true;
			// The cast assumes an HTTP request; a plain ServletRequest throws before the chain
			// runs and drops into the fallback below.
			chain.doFilter(new RequestWrapper(
						(HttpServletRequest)request),response);
						
		} catch (Exception e) {
			if (cadenaEjecutada) { // la excepción viene de la cadena ya ejecutada: se propaga sin repetirla
				if (e instanceof IOException) throw (IOException) e;
				if (e instanceof ServletException) throw (ServletException) e;
				throw (RuntimeException) e;
			}
			// Preparation failed before the chain ran, so the request continues unfiltered instead
			// of being rejected.
			System.out.println("EXCEPCION N38FiltroXSS.doFilter () - intenta dejar pasar");
			e.printStackTrace ();
			chain.doFilter(request, response);		
		}

	} 
	
	private void inicializaLog () throws N38Excepcion, Exception {
        	if (N38ConstantesLogin.log) {
			// The logger is created once per instance, when N38Constantes has both a log file and
			// a log name, loading the constants first if either is missing.
			if (this.log == null) {
				if (null == N38Constantes.n38FicheroLog || null == N38Constantes.n38Log) {
					initCtes ();
				}
				if (null != N38Constantes.n38FicheroLog && null != N38Constantes.n38Log) {
					this.logManager = N38LogManager.getInstancia();
					this.log = N38LogManager.creaLog(this.getClass().getName() ,
													N38Constantes.n38FicheroLog);
					this.log.getCat(1, 
					"N38FiltroXSS.inicializaLog ()");
					System.out.println("N38FiltroXSS.inicializaLog ()");
				}
			}
			// Reuses the diagnostic context stack of the current thread when there is one;
			// otherwise it pushes a random number as a request id.
			Stack stack = NDC.cloneStack();
			if (stack != null) {
				NDC.inherit(stack);	        	
			} else {
				NDC.push (Long.toString((new Random(System.currentTimeMillis())).nextLong()));
			}		
			this.log.getCat(1,
					"N38FiltroXSS.inicializaLog ()");
		}	
	}
	
	private void initCondiciones () throws Exception {		
		boolean initCtesPendiente = true;
		try {
			if (log != null)
				log.getCat(1,"N38FiltroXSS.initCondiciones () - refresco -> " + 
						N38ConstantesLogin.n38RefrescoXSS );
			// A refresh value of exactly 1 reloads the constants on every call, before the
			// interval check.
			if (N38ConstantesLogin.n38RefrescoXSS == 1) {
				initCtes ();
				initCtesPendiente = false;
			}
			// The refresh value acts as an interval in milliseconds: with refrescado at 1000, an
			// interval of 5000 and the clock at 4000, 6000 is at least 4000, so the reload is
			// skipped; refrescado 0 means never loaded.
			if (refrescado != 0 && ((refrescado + N38ConstantesLogin.n38RefrescoXSS) >= System.currentTimeMillis())) {
				return;
			}
			if (log != null)
				log.getCat(1,"N38FiltroXSS.initCondiciones () - refresco -> " + 
						N38ConstantesLogin.n38RefrescoXSS );
			// Stamped before the reload, so a failure further down still waits a full interval
			// before the next attempt.
			refrescado = System.currentTimeMillis();
			// Recarga las condiciones de filtrado Excepciones de la listaExcepcionesFiltrado.
			if (initCtesPendiente) {
				initCtes ();
			}
			if (log != null)
				log.getCat(1,"N38FiltroXSS.initCondiciones () - tras initCtes");
			if (!N38ConstantesLogin.n38FiltradoXSS) { // el filtrado XSS global está desactivado
				return;
			}	
			if (N38ConstantesLogin.n38ExcepcionesFiltradoXSS != null 
				&& (!N38ConstantesLogin.n38ExcepcionesFiltradoXSS[0].equals("1")) ) {
				if (log != null)
					log.getCat(1,"N38FiltroXSS.initCondiciones () - va a cargar excepciones");
				cargaPatronesExcepcionesFiltrado ();	
			} else {
				if (log != null)
					log.getCat(1,"N38FiltroXSS.initCondiciones () - no hay excepciones");
			}	
		} catch (Exception e) {
			System.out.println("EXCEPCION N38FiltroXSS.initCondiciones ()");
			if (log != null)
				log.getCat(1,"EXCEPCION N38FiltroXSS.initCondiciones ()");
			e.printStackTrace ();
			throw e;
		}
	}
	
	private void cargaPatronesExcepcionesFiltrado() {
		if (log != null)
			log.getCat(0,"N38FiltroXSS.cargaPatronesExcepcionesFiltrado ()");
	   // The list is a fixed-size view over the constants array, replaced whole on each reload.
	   listaExcepcionesFiltrado = Arrays.asList(N38ConstantesLogin.n38ExcepcionesFiltradoXSS);
	}
    
	/**
	 * Plain substring match: the pattern "/login" exempts any URL that contains it anywhere. The
	 * first match stops the search.
	 */
	private boolean excepcionEncontrada (ServletRequest request) {
		boolean retorno = false;
		// Sin excepciones cargadas se filtra siempre
		if (listaExcepcionesFiltrado == null) {
			return false;
		}
		Iterator it = listaExcepcionesFiltrado.listIterator();
		String requestURL = Request2.getRequestURL((HttpServletRequest)request);
		if (log != null)
			log.getCat(0,"N38FiltroXSS url filtrada -> " + requestURL);
		while (it.hasNext()) {
			String patron = (String) it.next();
			if (requestURL.indexOf(patron) >= 0) {
				retorno = true;
				if (log != null)
					log.getCat(1,"N38FiltroXSS NO Filtra por cumplirse patron");
				break;
			}
		}
		return retorno;
	}

	

	/**
	 * Inner class, so it shares the filter's log; each accessor calls cleanXSS on the container's
	 * value and logs only when the result differs other than in letter case.
	 */
	private final class RequestWrapper extends
	                HttpServletRequestWrapper{
		HttpServletRequest request = null;
	
		public RequestWrapper(HttpServletRequest request) {
			super(request);
			this.request = request;
		}
	
		/**
		 * Returns a new array, leaving the wrapped request's array as it was; null stays null.
		 */
		public String[] getParameterValues(String parameter) {
			String[] values = super.getParameterValues(parameter);
			if (values == null)
				return null;
			int count = values.length;
			String[] encodedValues = new String[count];
			for (int i = 0; i < count; i++) {
				encodedValues[i] = cleanXSS(values[i]);
					if (log != null && !encodedValues[i].equalsIgnoreCase(values[i])) {
						log.getCat(0,"### N38FiltroXSS.getParameterValues parametero -> " + parameter + 
							" - valor original   -> " + values[i]);
						log.getCat(0,"### N38FiltroXSS.getParameterValues parametero -> " + parameter + 
							" - valor resultante -> " + encodedValues[i]);
					}
				}
			return encodedValues;
		}
	
		public String getParameter(String parameter) {
			String value = super.getParameter(parameter);
			if (value == null)
				return null;
			String valor = cleanXSS(value);
			if (log != null && !valor.equalsIgnoreCase(value)) {
				log.getCat(0,"### N38FiltroXSS.getParameter -> parameter [" + parameter + "] -> " + 
					value + " => resultado -> " + valor);
			}
			return valor;
		}
	
		/**
		 * Rebuilt through getParameterValues so callers reading the whole map see the same escaped
		 * values, in the same key order.
		 */
		public Map getParameterMap() {
			Map parametros = new LinkedHashMap();
			Iterator it = super.getParameterMap().keySet().iterator();
			while (it.hasNext()) {
				String parameter = (String) it.next();
				parametros.put(parameter, getParameterValues(parameter));
			}
			return parametros;
		}
	
		public StringBuffer getRequestURL() {
			// Read through Request2 rather than the wrapped request's own method, the same way
			// excepcionEncontrada reads it.
			String value = Request2.getRequestURL(request);
			if (value == null)
				return null;
			String encodedValue = cleanXSS(value);
			if (log != null && !encodedValue.equalsIgnoreCase(value)) {
				log.getCat(0,"### N38FiltroXSS.getRequestURL -> " + value + " => resultado -> " + 
					encodedValue);
			}
			return new StringBuffer(encodedValue);
		}
	
		public String getRequestURI() {
			String value = super.getRequestURI();
			if (value == null)
				return null;
			String encodedValue = cleanXSS(value);
			if (log != null && !encodedValue.equalsIgnoreCase(value)) {
				log.getCat(0,"### N38FiltroXSS.getRequestURI -> " + value + " => resultado -> " + 
					encodedValue);
			}
			return encodedValue;
		}
	
		public String getQueryString() {
			String value = super.getQueryString();
			if (value == null)
				return null;
			String encodedValue = cleanXSS(value);
			if (log != null && !encodedValue.equalsIgnoreCase(value)) {
				log.getCat(0,"### N38FiltroXSS.getQueryString -> " + value + " => resultado -> " + 
					encodedValue);
			}
			return encodedValue;
		}
	
		public String getHeader(String name) {
			String value = super.getHeader(name);
			if (value == null)
				return null;
			String encodedValue = cleanXSS(value);
			if (log != null && !encodedValue.equalsIgnoreCase(value)) {
				log.getCat(0,"### N38FiltroXSS.getHeader -> cabecera [" + name + "] -> " + 
					value + " => resultado -> " + encodedValue);
			}
			return encodedValue;
		}
	
		private String cleanXSS(String value) {
			// The ampersand is escaped first so the entities written by the later steps are not
			// escaped again.
			value = value.replaceAll("&", "&amp;");
			value = value.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
			value = value.replaceAll("\\(", "&#40;").replaceAll("\\)",
				"&#41;");
			value = value.replaceAll("'", "&#39;");
			// Runs after the parentheses are already entities, so this pattern acts on text the
			// earlier steps left unchanged.
			value = value.replaceAll("eval\\((.*)\\)", "");
			value = value.replaceAll("[\\\"\\'][\\s]*javascript:(.*)[\\\"\\']",
				"\"\"");
			// Case-insensitive: "<SCRIPT>" has become "&lt;SCRIPT&gt;" by now and is deleted, and
			// so is any "javascript" left in the text.
			value = value.replaceAll("(?i)(&lt;script&gt;|&lt;/script&gt;|javascript)", "");
			// Double quotes are escaped last, after the javascript: rule above has matched on
			// them.
			value = value.replaceAll("\"", "&quot;");
			return value;
		}
	}

	/**
	 * Finds the first "script" in any letter case and prints the matched text; a match at index 0
	 * leaves the result null.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException {
		String original = "1'\"><SCRIPT>alert(\"XSS!!!\")</SCRIPT>";
		String resultado = null;
		int indexOf = original.toLowerCase().indexOf("script");
		
		if (indexOf > 0) {
			resultado = original.substring (indexOf, indexOf+"script".length());
		}
		System.out.println("original -> " + original); 
		System.out.println("resultado -> " + resultado); 
			
	}
    
}
