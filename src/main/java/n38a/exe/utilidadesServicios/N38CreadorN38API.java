/*
 * Builds the N38API object for a request. When the "aplicacion" parameter is non-empty, it reuses
 * the N38API already stored under the request attribute "objetoN38API" or creates one from a
 * session document for that application. Otherwise it builds one straight from the request.
 * Failures are printed and give null, and the timing fields keep the elapsed milliseconds of the
 * last creation steps.
 */
package n38a.exe.utilidadesServicios;

import javax.servlet.http.HttpServletRequest;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import n38i.exe.N38DocumentPrinter;

import org.w3c.dom.Document;

/**
 * Holds per-request state in its fields, so each instance serves one request.
 */
public class N38CreadorN38API {
    private HttpServletRequest request = null;
    
    /** Instrumentación temporal **/
    long tiempoInicio = System.currentTimeMillis();
    /**
     * Start mark for each timed step; each duration field is overwritten by the next run of its
     * step.
     */
    long tiempoLapso = tiempoInicio;
    long tiempoCrearAPI = 0;
    long tiempoCrearAPISesion = 0;
    /** Fin Instrumentación temporal  **/
       
    
    
    
    /**
     * Creates a new instance of N38CreadorN38API 
     */
    public N38CreadorN38API () {
    }
    
    /**
     * The methods that read or set request attributes and parameters need the request set through
     * this constructor.
     */
    public N38CreadorN38API (HttpServletRequest request ) {
        this.request = request;
    }
    
    
    /**
     * Any exception during construction is printed and null returned, so callers must check for
     * null.
     */
    protected N38API crearN38API () {
        N38API n38API = null;
        try {
            System.out.println("Va a ejecutar   n38API = new  N38API (request);");
            tiempoLapso = System.currentTimeMillis();
            n38API = new  N38API (request);            
            tiempoCrearAPI = System.currentTimeMillis() - tiempoLapso;
            System.out.println("Tiempo invertido en crear Objeto N38API con Request ======> " + tiempoCrearAPI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return n38API;
    }

    
    

    
    /**
     * Builds from a session document; like the other overload, it returns null on failure.
     */
    protected N38API crearN38API (Document domSesion) {
        N38API n38API = null;
        try {
        	System.out.println("Va a ejecutar   n38API = new  N38API (domSesion);");
            n38API = new  N38API (domSesion);            
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return n38API;
    }
    
    public void insertarObjetoN38API (N38API n38API) {
        if (n38API != null) {
            // Stored under the same key that obtenerN38API reads, so a later call on the same
            // request reuses this object.
            request.setAttribute("objetoN38API", n38API);
        }
    }
    
    private N38API obtenerN38APIapp (String aplicacion) {
        N38API n38API = null;
        	System.out.println("N38API obtenerN38APIapp (String aplicacion)");
        try {        
            Document domSesion = null;
            tiempoLapso = System.currentTimeMillis();
            	N38APISesion n38APISesion = new N38APISesion ();
                // Splits only when the separator is past index 0: "A#separadorUPApp1#B" passes "A"
                // and "B", while a string that starts with it goes whole to the single-argument
                // call.
                if (aplicacion.indexOf (separadorUPApp)>0) {
                	int indexOf = aplicacion.indexOf(separadorUPApp);
                	domSesion = n38APISesion.n38APISesionCrearApp (aplicacion.substring(0,indexOf), 
                															aplicacion.substring(indexOf+separadorUPApp.length(), 
                															aplicacion.length()));            	
                } else {
                	domSesion = n38APISesion.n38APISesionCrearApp (aplicacion);
                }        
            tiempoCrearAPISesion = System.currentTimeMillis() - tiempoLapso;
            System.out.println("Tiempo invertido en crear Objeto N38APISesion ==============> " + tiempoCrearAPISesion);
            
            tiempoLapso = System.currentTimeMillis();
            // A session document with no "elemento" element is taken as an error reply: it is
            // printed and null is returned.
            if (domSesion.getElementsByTagName("elemento").getLength() > 0) {
                n38API = crearN38API(domSesion);
            } else {
                System.out.println("Documento de error devuelto al crear sesion de aplicacion -> " + N38DocumentPrinter.print (domSesion));
            }
            tiempoCrearAPI = System.currentTimeMillis() - tiempoLapso;
            System.out.println("Tiempo invertido en crear Objeto N38API con Documento ======> " + tiempoCrearAPI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return n38API;
    }
    
    
    public N38API obtenerN38API () {
        N38API n38API = null;
        String aplicacion = null;
        //Recupera posible objetoN38API insertado o el criterio de n38APISesion
        aplicacion = request.getParameter("aplicacion");        
        System.out.println ("aplicacion -> " + aplicacion);
        // A non-empty application name never falls through to the request-based build, even when
        // the result is null.
        if (aplicacion != null && !aplicacion.equals("")) {
            n38API = (N38API) request.getAttribute("objetoN38API");
            if (n38API == null) {
                n38API = obtenerN38APIapp(aplicacion);
            }
            return n38API;
        }
        if (null == n38API) {
            n38API = crearN38API ();  
        }
        
        return n38API;
    }
    
    
    
    private final static String separadorUPApp = "#separadorUPApp1#";
    
    public static void main (String[] args) {
    }
    
}
