/*
 * Starts the application window through its main method once for the whole class and drives it
 * like a user would. Components are found by type with a recursive search, buttons are clicked by
 * label on the event thread, and each operation is awaited by counting "Durada:" in the log. All
 * tests share that one window, so text entered in one test stays for the next.
 */
package cat.gencat.exempleInvocacio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cat.gencat.exempleInvocacio.client.ClientAmbGestioFitxersTest;
import cat.gencat.exempleInvocacio.client.PdfsDeProva;
import cat.gencat.exempleInvocacio.ui.util.LogPanel;
import cat.gencat.exempleInvocacio.ui.util.MyEntryFileChooser;
import cat.gencat.exempleInvocacio.ui.util.MyEntryPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Proves de la finestra, arrencada per main com ho fa l'usuari.
 */
public class TestServeisInvocacioTest {

	private static Frame finestra;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@BeforeClass
	public static void arrencar() throws Exception {
		TestServeisInvocacio.main(new String[0]);
		// Assumes the window opened by main is the first frame listed.
		finestra = Frame.getFrames()[0];
	}

	/**
	 * Depth-first in container order, so get(0) is the first matching component, however deeply it
	 * is nested.
	 */
	static <T> List<T> trobar(Container pare, Class<T> tipus) {
		List<T> trobats = new ArrayList<T>();
		for (Component c : pare.getComponents()) {
			if (tipus.isInstance(c)) {
				trobats.add(tipus.cast(c));
			}
			if (c instanceof Container) {
				trobats.addAll(trobar((Container) c, tipus));
			}
		}
		return trobats;
	}

	static void clicar(String text) throws Exception {
		for (final AbstractButton b : trobar(finestra, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				// invokeAndWait runs the click on the event thread and waits only for its
				// listeners, not for any work they start in the background.
				SwingUtilities.invokeAndWait(b::doClick);
				return;
			}
		}
		throw new AssertionError("no hi ha el boto " + text);
	}

	/** clica el boto i espera fins a 30 s que el log tingui una durada mes */
	static void clicarIEsperar(String text, LogPanel log) throws Exception {
		// The limit -1 keeps trailing empty parts, so the count is occurrences plus one even when
		// the log ends with the marker, e.g. "x Durada:" gives 2.
		int durades = log.getText().split("Durada:", -1).length;
		clicar(text);
		// Polls every 100 ms at most 300 times, i.e. 30 s; on timeout it returns without failing,
		// and the caller's assertions catch it.
		for (int i = 0; i < 300 && log.getText().split("Durada:", -1).length == durades; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	public void mostraLaVersioIUnEntornPosaLaSevaUrl() throws Exception {
		assertTrue(trobar(finestra, LogPanel.class).get(0).getText()
				.contains("Inicialitzat v0.9 - 11 de maig del 2009"));
		clicar("v7 PRO");
		// The environment button fills the first text field, the service URL.
		assertEquals("http://pro-v7.example/adobe_serveis/AppJava/services/ServeisAdobe",
				trobar(finestra, MyEntryPanel.class).get(0).getText());
	}

	@Test
	public void extreureXmlIComentarisDesDeLaFinestraEscriuenElsFitxersIAcaben() throws Exception {
		File pdf = PdfsDeProva.ambFormulari(carpeta.newFile("formulari.pdf"), "nom", "Maria Puig");
		List<MyEntryFileChooser> fitxers = trobar(finestra, MyEntryFileChooser.class);
		fitxers.get(0).setText(pdf.getPath());
		// The output folder is given with a trailing separator, like the directory chooser's own
		// value.
		fitxers.get(1).setText(carpeta.getRoot().getPath() + File.separator);
		// Starts a further substitute on a free port and points the window at it.
		trobar(finestra, MyEntryPanel.class).get(0).setText(ClientAmbGestioFitxersTest.urlSubstitut());
		LogPanel log = trobar(finestra, LogPanel.class).get(0);

		clicarIEsperar("extreure xml", log);

		assertTrue(log.getText().contains("final invocacio\nacabat\nDurada:"));
		assertTrue(new File(carpeta.getRoot(), "dades_de_formulari.pdf.xml").isFile());

		clicarIEsperar("extreure comentaris", log);
		// The output name is "comentaris_de_" followed by the input file name and ".xml".
		assertTrue(new File(carpeta.getRoot(), "comentaris_de_formulari.pdf.xml").isFile());
		// Every button is enabled again once both operations have finished.
		for (AbstractButton boto : trobar(finestra, AbstractButton.class)) {
			assertTrue(boto.isEnabled());
		}
	}
}
