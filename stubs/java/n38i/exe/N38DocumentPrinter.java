/*
 * Stand-in de la librería de infraestructura n38i (no disponible): escritura de documentos
 * XML, tal cual o transformados con una XSL.
 */
package n38i.exe;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class N38DocumentPrinter
{
	public static void print (Document doc, PrintWriter out)
	{
		print (doc, out, false);
	}

	public static void print (Document doc, PrintWriter out, boolean indentar)
	{
		try
		{
			escribir (doc, out, null, indentar);
		}
		catch (Exception e)
		{
			System.out.println ("N38DocumentPrinter no puede escribir el documento -> " + e);
		}
		out.flush ();
	}

	public static String print (Document doc)
	{
		StringWriter out = new StringWriter ();
		print (doc, new PrintWriter (out));
		return out.toString ();
	}

	public static void print (Document doc, PrintWriter out, String xsl, boolean indentar) throws Exception
	{
		escribir (doc, out, xsl.indexOf (":/") > 0 ? new StreamSource (xsl) : new StreamSource (new File (xsl)), indentar);
		out.flush ();
	}

	private static void escribir (Document doc, Writer out, StreamSource xsl, boolean indentar) throws Exception
	{
		TransformerFactory factoria = TransformerFactory.newInstance ();
		Transformer transformer = xsl == null ? factoria.newTransformer () : factoria.newTransformer (xsl);
		transformer.setOutputProperty (OutputKeys.ENCODING, "ISO-8859-1");
		transformer.setOutputProperty (OutputKeys.INDENT, indentar ? "yes" : "no");
		transformer.transform (new DOMSource (doc), new StreamResult (out));
	}
}
