import com.hp.cdsplus.util.http.HttpNonRetryException;
import com.hp.cdsplus.util.http.HttpRetryException;
import com.hp.cdsplus.util.http.HttpUtils;
import com.hp.cdsplus.util.xml.XMLUtils;

import java.net.URL;

import net.sf.saxon.om.DocumentInfo;

import org.apache.log4j.PropertyConfigurator;

/**
 * Fetches the XML at a URL and prints the value of an XPath expression on it.
 * Usage: FetchXPath URL XPATH [prefix=uri ...]
 */
public class FetchXPath {

	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("example/log4j.properties");
		for (int i = 2; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			XMLUtils.defineNamespace(pair[0], pair[1]);
		}
		try {
			DocumentInfo doc = HttpUtils.getDocument(new URL(args[0]));
			System.out.println(XMLUtils.compileXPath(args[1]).evaluate(doc));
		} catch (HttpRetryException | HttpNonRetryException e) {
			System.err.println(e.getClass().getSimpleName() + ": " + e.getMessage());
			System.exit(1);
		}
	}
}
