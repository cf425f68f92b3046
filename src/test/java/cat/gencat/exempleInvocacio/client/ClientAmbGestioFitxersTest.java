/*
 * Runs the file-handling client against the substitute service, started once on a free loopback
 * port, and records every state string the client notifies. Each test writes a small PDF into a
 * temporary folder, calls one client operation with that PDF and a fresh output directory, then
 * checks the written files and the recorded states. The observer is registered before each call,
 * so the list holds that test's states in order, and the last entry shows how the operation ended.
 */
package cat.gencat.exempleInvocacio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import substitut.ServeisAdobeSubstitut;

/**
 * Proves del client amb el substitut del servei arrencat en un port lliure.
 */
public class ClientAmbGestioFitxersTest implements Observer {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Static so that the one substitute started in the class setup serves every test.
	 */
	private static String url;

	private final ClientAmbGestioFitxers client = new ClientAmbGestioFitxers();

	private final List<String> estats = new ArrayList<String>();

	/**
	 * Ends with the file separator so that output names can be appended straight to it.
	 */
	private String sortida;

	@BeforeClass
	public static void arrencarSubstitut() throws Exception {
		url = urlSubstitut();
	}

	/** arrenca un substitut i en retorna la URL */
	public static String urlSubstitut() throws Exception {
		// Port 0 asks for any free port, and the port actually bound is read back from the server
		// socket.
		return "http://localhost:" + ServeisAdobeSubstitut.arrencar(0).getServerSocket().getLocalPort()
				+ "/adobe_serveis/AppJava/services/ServeisAdobe";
	}

	@Before
	public void preparar() throws Exception {
		client.addObserver(this);
		sortida = carpeta.newFolder("sortida").getPath() + File.separator;
	}

	public void update(Observable o, Object estat) {
		// Assumes every notified state is a String.
		estats.add((String) estat);
	}

	private String llegir(String nom) throws Exception {
		return new String(Files.readAllBytes(new File(sortida, nom).toPath()), "UTF-8");
	}

	@Test
	public void extreureAnnexosEscriuElsAnnexosISaltaElQueSurtDelDirectori() throws Exception {
		// Arguments alternate name and content; the first name climbs out of the output folder,
		// whose parent is the temporary root checked below.
		File pdf = PdfsDeProva.ambAnnexos(carpeta.newFile("annexos.pdf"), "../fora.txt", "dolent", "a.txt",
				"primer", "b.txt", "segon");

		client.extreureAnnexos(url, pdf.getPath(), sortida);

		assertEquals("primer", llegir("a.txt"));
		assertEquals("segon", llegir("b.txt"));
		assertTrue(estats.contains("error: nom d'annex no valid: ../fora.txt"));
		assertFalse(new File(carpeta.getRoot(), "fora.txt").exists());
	}

	@Test
	public void extreureAnnexosDUnPdfSenseAnnexosNoAvisaDeCapError() throws Exception {
		File pdf = PdfsDeProva.ambFormulari(carpeta.newFile("sense_annexos.pdf"), "nom", "x");

		client.extreureAnnexos(url, pdf.getPath(), sortida);

		// With no attachments there is nothing to report, so the last state is the normal end.
		assertEquals("final invocacio", estats.get(estats.size() - 1));
	}

	@Test
	public void extreureXMLEscriuLesDadesDelFormulari() throws Throwable {
		File pdf = PdfsDeProva.ambFormulari(carpeta.newFile("formulari.pdf"), "nom", "Maria Puig");

		client.extreureXML(url, pdf.getPath(), sortida);

		// The output name is "dades_de_" followed by the input file name and ".xml".
		assertTrue(llegir("dades_de_formulari.pdf.xml").contains("<value>Maria Puig</value>"));
	}

	@Test
	public void extreureXMLAmbElServeiInaccessibleAvisaIRellanca() throws Throwable {
		// Binding port 0 and closing the socket yields a port that nothing is expected to be
		// listening on, so the call fails to connect.
		ServerSocket lliure = new ServerSocket(0);
		lliure.close();
		File pdf = PdfsDeProva.ambFormulari(carpeta.newFile("formulari.pdf"), "nom", "x");
		try {
			client.extreureXML("http://localhost:" + lliure.getLocalPort() + "/ServeisAdobe", pdf.getPath(), sortida);
			fail("s'esperava un error");
		} catch (Exception e) {
			// The client records an error state and then lets the exception through, which the
			// test needs for both checks.
			assertTrue(estats.get(estats.size() - 1).startsWith("error: "));
		}
	}

	@Test
	public void renderEscriuElPdfAmbLesDades() throws Exception {
		client.render(url, "stubs/exemple/dades.xml", sortida, "sollicitud.xdp", "exemple", "proves", "PDF");

		try (PDDocument pdf = Loader.loadPDF(new File(sortida, "render_de_dades.xml.pdf"))) {
			assertTrue(new PDFTextStripper().getText(pdf).contains("nom: Maria Puig"));
		}
	}

	@Test
	public void renderAmbUnaPlantillaQueNoExisteixAvisaINoEscriu() throws Exception {
		// The substitute rejects an unknown template, so an error is recorded and the output
		// folder stays empty.
		client.render(url, "stubs/exemple/dades.xml", sortida, "no_hi_es.xdp", "exemple", "proves", "PDF");

		assertTrue(estats.get(estats.size() - 1).startsWith("error: "));
		assertEquals(0, new File(sortida).list().length);
	}

	@Test
	public void extreureComentarisEscriuElTextDelsComentaris() throws Throwable {
		File pdf = PdfsDeProva.ambComentari(carpeta.newFile("comentaris.pdf"), "Revisar la data");

		client.extreureComentaris(url, pdf.getPath(), sortida);

		// The leading ">" matches the end of the element's start tag, which carries its attributes
		// before the text.
		assertTrue(llegir("comentaris_de_comentaris.pdf.xml").contains(">Revisar la data</comentari>"));
	}
}
