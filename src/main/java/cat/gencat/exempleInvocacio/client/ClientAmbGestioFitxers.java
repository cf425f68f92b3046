package cat.gencat.exempleInvocacio.client;

import cat.gencat.forms.webservice.xsd.Annex;
import cat.gencat.forms.webservice.xsd.Result;
import cat.gencat.forms.webservice.xsd.ResultAnnexos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * client per a la invocacio als serveis. Utilitza el servei ClientServeis per invocar els serveis adobe de renderitzat.
 * Juntament amb aquest servei d'invocacio, realitza la feina d'obtencio de la informacio i creacio d'arxius local.
 * 
 * <ul>
 * <li> Invocar al servei de renderitzacio </li>
 * <li> Invocar al servei d'extreure annexos </li>
 * <li> Invocar al servei de extreure XML </li>
 * </ul>
 */
public class ClientAmbGestioFitxers extends Observable {

	private static final Log log = LogFactory.getLog(ClientAmbGestioFitxers.class);

	/**
	 * obte tot el continguts dels annexos i crea arxius en el directori de desti amb el mateix nom que tenien els
	 * annexos.
	 * 
	 * @param urlServei
	 *            url del ws
	 * @param arxiuDades
	 *            fitxer pdf amb els annexos
	 * @param directoriSortida
	 *            directori de destinacio
	 */
	public void extreureAnnexos(String urlServei, String arxiuDades, String directoriSortida) {
		ClientServeis clientServei = new ClientServeis();

		try {

			// invocant al ws
			notificarEstat("invocant ws");
			// Any exception, from the call or from writing a file, ends the loop. It is reported
			// as a status and logged but not rethrown, so the caller sees a normal return.
			ResultAnnexos res = clientServei.extreuAnnexos(urlServei, arxiuDades);

			// finalitzant invocacio
			notificarEstat("final invocacio");

			// un PDF sense annexos arriba com a llista nul.la, i no hi ha res a crear
			if (res.getAnnexos() == null) {
				return;
			}

			// creant sortida
			for (Annex annex : res.getAnnexos()) {
				String nomAnnex = annex.getNomArxiu();

				// directoriSortida is concatenated, not joined, so it must end with a separator:
				// "c:\\sortida_test\\" + "a.pdf" gives "c:\\sortida_test\\a.pdf".
				File desti = new File(directoriSortida + nomAnnex);
				// The annex name comes from inside the PDF. A name such as "..\\x" that resolves
				// outside the output folder is skipped and reported, and the rest of the annexes
				// are still written.
				if (!dinsDirectori(directoriSortida, desti)) {
					notificarEstat("error: nom d'annex no valid: " + nomAnnex);
					continue;
				}

				notificarEstat("creant sortida: " + directoriSortida + nomAnnex);

				try (FileOutputStream fos = new FileOutputStream(desti)) {
					fos.write(annex.getContingut());
				}
			}

		} catch (Exception e) {
			notificarEstat("error: " + e);
			log.error(e);
		}
	}

	/**
	 * Obte l'XML dels camps d'un PDF i el desa com un arxiu XML en el directori de sortida.
	 * 
	 * @param urlServei
	 *            url del ws
	 * @param arxiuDades
	 *            fitxer pdf amb les dades
	 * @param directoriSortida
	 *            directori de destinacio
	 * @throws Throwable
	 *             qualsevol error en la invocacio o en l'escriptura del fitxer
	 */
	public void extreureXML(String urlServei, String arxiuDades, String directoriSortida) throws Throwable {
		ClientServeis clientServei = new ClientServeis();

		try {

			// invocant al ws
			notificarEstat("invocant ws");
			Result res = clientServei.extreureXML(urlServei, arxiuDades);

			// el nom del fitxer de sortida es "dades_de_" + nom de l'arxiu origen + ".xml", dins del directoriSortida
			desarSortida(directoriSortida + "dades_de_", arxiuDades, ".xml", res.getArxiu());

			// finalitzant invocacio
			notificarEstat("final invocacio");

		} catch (Throwable e) {
			notificarEstat("error: " + e);
			log.error(e);
			// This is rethrown after notifying, so the caller gets the error as well as the
			// status.
			throw e;
		}
	}

	/**
	 * Obte l'XML dels comentaris d'un PDF i el desa com un arxiu XML en el directori de sortida.
	 * 
	 * @param urlServei
	 *            url del ws
	 * @param arxiuDades
	 *            fitxer pdf amb els comentaris
	 * @param directoriSortida
	 *            directori de destinacio
	 * @throws Throwable
	 *             qualsevol error en la invocacio o en l'escriptura del fitxer
	 */
	public void extreureComentaris(String urlServei, String arxiuDades, String directoriSortida) throws Throwable {
		ClientServeis clientServei = new ClientServeis();

		try {

			// invocant al ws
			notificarEstat("invocant ws");
			Result res = clientServei.extreureComentaris(urlServei, arxiuDades);

			// el nom del fitxer de sortida es "comentaris_de_" + nom de l'arxiu origen + ".xml"
			desarSortida(directoriSortida + "comentaris_de_", arxiuDades, ".xml", res.getArxiu());

			// finalitzant invocacio
			notificarEstat("final invocacio");

		} catch (Throwable e) {
			notificarEstat("error: " + e);
			log.error(e);
			throw e;
		}
	}

	/**
	 * Only the name part of arxiuDades is kept: "c:\\in\\f.pdf" with prefix "c:\\out\\dades_de_" and
	 * extensio ".xml" gives "c:\\out\\dades_de_f.pdf.xml".
	 */
	private void desarSortida(String prefix, String arxiuDades, String extensio, byte[] contingut) throws IOException {
		String nomFitxerSortida = prefix + new File(arxiuDades).getName() + extensio;
		notificarEstat("creant sortida: " + nomFitxerSortida);
		try (FileOutputStream fos = new FileOutputStream(nomFitxerSortida)) {
			fos.write(contingut);
		}
	}

	/**
	 * setChanged must come before notifyObservers, otherwise Observable sends nothing. Observers
	 * get each status as a String.
	 */
	private void notificarEstat(String estat) {
		setChanged();
		notifyObservers(estat);
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator stops
	 * "c:\\out" from accepting "c:\\outX\\f".
	 */
	private static boolean dinsDirectori(String directori, File fitxer) throws IOException {
		String base = new File(directori).getAbsoluteFile().getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return fitxer.getAbsoluteFile().getCanonicalPath().startsWith(base);
	}

	/**
	 * invoca el servei de renderitzat amb la plantilla i els arguments donats utilitzant ClientServeis.
	 * 
	 * @param urlServei
	 *            url al ws.
	 * @param arxiuDades
	 *            dades en format xml, compatible amb el servei ws.
	 * @param directoriSortida
	 *            directori de sortida
	 * @param plantilla
	 *            plantilla xdp a utilitzar
	 * @param ambit
	 *            ambit al que pertany la plantilla
	 * @param aplicacio
	 *            aplicacio a la que pertany la plantilla
	 * @param format
	 *            dels formats possible del vector <code>{"PDF","PDFForm","PDFMerge"}</code>
	 */
	public void render(String urlServei, String arxiuDades, String directoriSortida, String plantilla, String ambit,
			String aplicacio, String format) {

		ClientServeis clientServei = new ClientServeis();

		try {

			// invocant al ws
			notificarEstat("invocant ws");
			Result res = clientServei.render(ambit, aplicacio, urlServei, arxiuDades, plantilla, format);

			// el nom del fitxer de sortida es "render_de_" + nom de l'arxiu origen + ".pdf"
			desarSortida(directoriSortida + "render_de_", arxiuDades, ".pdf", res.getArxiu());

			// finalitzant invocacio
			notificarEstat("final invocacio");
		} catch (Exception e) {
			// Errors are only reported and logged here, never rethrown.
			notificarEstat("error: " + e);
			log.error(e);
		}

	}
}
