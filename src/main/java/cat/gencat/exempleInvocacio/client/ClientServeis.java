package cat.gencat.exempleInvocacio.client;

import cat.gencat.exempleInvocacio.utils.Utils;
import cat.gencat.forms.webservice.ServeisAdobe;
import cat.gencat.forms.webservice.ServeisAdobeLocator;
import cat.gencat.forms.webservice.ServeisAdobePortType;
import cat.gencat.forms.webservice.xsd.Result;
import cat.gencat.forms.webservice.xsd.ResultAnnexos;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client per a la prova del conjunt de serveis de Integracio amb ADOBE
 */
public class ClientServeis {
	Log log = LogFactory.getLog(ClientServeis.class);

	/**
	 * Each call replaces port, so a call never reuses the port of a previous call.
	 */
	private ServeisAdobePortType port;

	/**
	 * invoca al ws extreureAnnexos
	 * 
	 * @param servei
	 *            url del servei
	 * @param fitxer
	 *            fitxer pdf que conte els annexos.
	 * @return els annexos extrets
	 * @throws Exception
	 *             en qualsevol cas ja sigui en l'obtencio del port o en la invocacio
	 */
	public ResultAnnexos extreuAnnexos(String servei, String fitxer) throws Exception {
		log.debug("extreu annexos: [" + fitxer + "," + servei + "]");
		ServeisAdobe serveis = new ServeisAdobeLocator();
		try {
			// A bad URL fails here, before any request. Both failures are logged and rethrown
			// unchanged.
			port = serveis.getServeisAdobeSOAP12port_http(new URL(servei));
		} catch (MalformedURLException e1) {
			log.error("Error a l'obtenir el servei.", e1);
			throw e1;
		} catch (ServiceException e) {
			log.error("Error a l'obtenir el servei.", e);
			throw e;
		}

		// The whole file is read into memory and sent as one byte array.
		byte[] pdfAmbAnnexos = Utils.getBytesArxiu(fitxer);

		return port.extreureAnnexos(pdfAmbAnnexos);
	}

	/**
	 * renderitza un xdp amb un fitxer en format xml
	 * 
	 * @param ambit
	 * @param aplicacio
	 * @param urlServei
	 *            url ws
	 * @param arxiuDades
	 *            fitxer amb les dades
	 * @param plantilla
	 *            nom del xdp amb el format a aplicar
	 * @param format
	 *            dels formats possible del vector <code>{"PDF","PDFForm","PDFMerge"}</code>
	 * @throws Exception
	 *             en qualsevol cas ja sigui en l'obtencio del port o en la invocacio.
	 */
	public Result render(String ambit, String aplicacio, String urlServei, String arxiuDades, String plantilla,
			String format) throws Exception {
		log.debug("render: [" + ambit + "," + aplicacio + "," + arxiuDades + "," + plantilla + "," + urlServei + "]");
		ServeisAdobe serveis = new ServeisAdobeLocator();
		try {
			port = serveis.getServeisAdobeSOAP12port_http(new URL(urlServei));
		} catch (MalformedURLException e1) {
			log.error("Error a l'obtenir el servei.", e1);
			throw e1;
		} catch (ServiceException e) {
			log.error("Error a l'obtenir el servei.", e);
			throw e;
		}

		byte[] xmlData = Utils.getBytesArxiu(arxiuDades);

		// The order differs from this method's parameters: ambit, aplicacio, plantilla, data,
		// format. urlServei is used only to obtain the port.
		return port.renderitzarFormulariXDP(ambit, aplicacio, plantilla, xmlData, format);
	}

	/**
	 * invoca al ws extreureDadesXML
	 * 
	 * @param urlServei
	 *            url del servei
	 * @param arxiuDades
	 *            fitxer pdf del que s'extreuen les dades
	 * @return el resultat amb l'XML extret
	 * @throws Exception
	 *             en qualsevol cas ja sigui en l'obtencio del port o en la invocacio
	 */
	public Result extreureXML(String urlServei, String arxiuDades) throws Exception {
		log.debug("extreu annexos: [" + arxiuDades + "," + urlServei + "]");
		ServeisAdobe serveis = new ServeisAdobeLocator();
		try {
			port = serveis.getServeisAdobeSOAP12port_http(new URL(urlServei));
		} catch (MalformedURLException e1) {
			log.error("Error a l'obtenir el servei.", e1);
			throw e1;
		} catch (ServiceException e) {
			log.error("Error a l'obtenir el servei.", e);
			throw e;
		}

		byte[] pdfAmbXML = Utils.getBytesArxiu(arxiuDades);

		return port.extreureDadesXML(pdfAmbXML);
	}

	/**
	 * invoca al ws extreureComentaris
	 * 
	 * @param urlServei
	 *            url del servei
	 * @param arxiuDades
	 *            fitxer pdf del que s'extreuen els comentaris
	 * @return el resultat amb l'XML dels comentaris
	 * @throws Exception
	 *             en qualsevol cas ja sigui en l'obtencio del port o en la invocacio
	 */
	public Result extreureComentaris(String urlServei, String arxiuDades) throws Exception {
		log.debug("extreu comentaris: [" + arxiuDades + "," + urlServei + "]");
		ServeisAdobe serveis = new ServeisAdobeLocator();
		try {
			port = serveis.getServeisAdobeSOAP12port_http(new URL(urlServei));
		} catch (MalformedURLException e1) {
			log.error("Error a l'obtenir el servei.", e1);
			throw e1;
		} catch (ServiceException e) {
			log.error("Error a l'obtenir el servei.", e);
			throw e;
		}

		byte[] pdfAmbComentaris = Utils.getBytesArxiu(arxiuDades);

		return port.extreureComentaris(pdfAmbComentaris);
	}

}
