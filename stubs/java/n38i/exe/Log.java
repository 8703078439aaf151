/*
 * Stand-in de la librería de infraestructura n38i (no disponible): log sobre log4j,
 * con un FileAppender por fichero compartido por todas las instancias.
 */
package n38i.exe;

import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Log implements N38InterfaceLog
{
	private static final HashMap appenders = new HashMap ();

	private Logger logger = null;

	public Log (String clase, String fichero)
	{
		logger = Logger.getLogger (clase);
		logger.setLevel (Level.DEBUG);
		if (fichero == null)
			return;
		synchronized (appenders)
		{
			Appender appender = (Appender) appenders.get (fichero);
			if (appender == null)
			{
				try
				{
					appender = new FileAppender (new PatternLayout ("%d %-5p [%x] %c - %m%n"), fichero, true);
				}
				catch (IOException e)
				{
					System.out.println ("No se puede abrir el fichero de log " + fichero + " -> " + e);
					return;
				}
				appenders.put (fichero, appender);
			}
			if (!logger.isAttached (appender))
				logger.addAppender (appender);
		}
	}

	public void getCat (int nivel, String texto)
	{
		switch (nivel)
		{
			case 1: logger.debug (texto); break;
			case 2: logger.warn (texto); break;
			case 3: logger.error (texto); break;
			default: logger.info (texto);
		}
	}
}
