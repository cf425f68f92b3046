/*
 * Builds a Swing window that drives ClientAmbGestioFitxers, with the form, render options,
 * operation buttons, log and progress bar stacked in one GridBagLayout column. actionPerformed
 * either puts one of six environment URLs into the service field or, for an operation, validates
 * the data file and output directory, disables the operation buttons, records the start time and
 * starts a SwingWorker. Each worker observes its client and fires "estat" property changes.
 * propertyChange logs them and, on "acabat" or when the worker reaches DONE, restores the buttons
 * and hides the bar.
 */
package cat.gencat.exempleInvocacio.ui;

import cat.gencat.exempleInvocacio.client.ClientAmbGestioFitxers;
import cat.gencat.exempleInvocacio.ui.util.LogPanel;
import cat.gencat.exempleInvocacio.ui.util.MyEntryCombo;
import cat.gencat.exempleInvocacio.ui.util.MyEntryFileChooser;
import cat.gencat.exempleInvocacio.ui.util.MyEntryPanel;
import cat.gencat.exempleInvocacio.ui.util.MyForm;
import cat.gencat.exempleInvocacio.ui.util.MyImage;
import cat.gencat.exempleInvocacio.ui.util.MySwingWorkerObserver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestServeisInvocacio extends JFrame implements ActionListener, PropertyChangeListener {
	/**
	 * Action commands shared by the operation buttons and the dispatch in actionPerformed, so the
	 * two must use the same constants.
	 */
	private static final String OP_ExtreureAnnexos = "ExtreureAnnexos";

	private static final String OP_ExtreureComentaris = "ExtreureComentaris";

	private static final String OP_ExtreureXML = "ExtreureXML";

	private static final String OP_RenderPDF = "RenderPDF";

	/**
	 * Static components are shared by the single frame that main creates; a second instance would
	 * add the same components again.
	 */
	private static final LogPanel logPanel = new LogPanel();

	private static final Log log = LogFactory.getLog(TestServeisInvocacio.class);

	private static final JPanel panellEntorns = new JPanel();

	private static final MyForm formRender = new MyForm();

	private static final MyForm formCamps = new MyForm();

	private static final JPanel panellSettings = new JPanel();

	private static final JPanel panellOperacions = new JPanel();

	private MyEntryFileChooser entryDades;

	private MyEntryPanel entryServei;

	private MyEntryPanel entryPlantilla;

	private MyEntryFileChooser entryDirectoriSortida;

	private MyEntryPanel entryAmbit;

	private MyEntryPanel entryAplicacio;

	private MyEntryCombo entryFormat;

	/**
	 * Indeterminate bar that is shown only while an operation runs; its text is replaced by each
	 * status string.
	 */
	private static final JProgressBar progressBar = new JProgressBar();

	/**
	 * Start time of the running operation, set in actionPerformed and read in propertyChange to
	 * log the duration. One field is enough because the operation buttons stay disabled until the
	 * run ends.
	 */
	private long dataInici;

	private JButton botoRenderitzar;

	private JButton botoExtreureAnnexos;

	private JButton botoExtreureXML;

	private JButton botoExtreureComentaris;

	/**
	 * The constructor builds, packs and shows the window itself, so constructing it is all that is
	 * needed.
	 */
	public static void main(String[] args) throws Exception {
		new TestServeisInvocacio();
	}

	private TestServeisInvocacio() {
		// try to set the current look and feel (windows, linux, mac)
		try {
			// Falls back to the default look and feel if the system one can't be loaded.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// es mante el look and feel per defecte
		}

		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		int pos = 0;

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		// Each section takes the next row via pos++: logo 0, parameters 1, render options 2,
		// operation buttons 3, log 4, progress bar 5.
		c.gridy = pos++;

		// logo
		try {
			// If the image fails to load, row 0 stays empty and the following sections keep their
			// rows.
			this.add(new MyImage("logo.jpg"), c);
		} catch (IOException e) {
			log.error("error al carregar logo");
		}

		// parametres
		formCamps.setBorder(BorderFactory.createTitledBorder("Par\u00e0metres"));
		entryDades = new MyEntryFileChooser("Fitxer local", "C:\\", formCamps, false);
		entryDades
				.setToolTipText("<html>Fitxer a enviar en la invocaci\u00f3 als serveis:<br> - Renderitzar: dades XML amb que s'ha de renderitzar el document<br> - Extreure Annexos: document .pdf amb el annexos<br> - Extreure Comentaris: document .pdf amb els comentaris<br> - Extreure XML: document .pdf del que s'extreuran els comentaris</html>");

		entryServei = new MyEntryPanel("servei",
				"http://int-v8.example/adobe_serveis/AppJava/services/ServeisAdobe", formCamps);
		entryServei.setToolTipText("<html>URL del servei a invocar</html>");

		// Environment buttons only change the service URL text; actionPerformed skips validation
		// and workers for their commands.
		JButton b_v7Integracio = new JButton("v7 INT");
		JButton b_v7Pre = new JButton("v7 PRE");
		JButton b_v7Pro = new JButton("v7 PRO");
		JButton b_v8Integracio = new JButton("v8 INT");
		JButton b_v8Preproduccio = new JButton("v8 PRE");
		JButton b_v8Produccio = new JButton("v8 PRO");

		// Listen for actions on buttons
		b_v7Integracio.setActionCommand("v7Integracio");
		b_v7Integracio.addActionListener(this);
		panellEntorns.add(b_v7Integracio);

		b_v7Pre.setActionCommand("v7Preproduccio");
		b_v7Pre.addActionListener(this);
		panellEntorns.add(b_v7Pre);

		b_v7Pro.setActionCommand("v7Produccio");
		b_v7Pro.addActionListener(this);
		panellEntorns.add(b_v7Pro);

		b_v8Integracio.setActionCommand("v8Integracio");
		b_v8Integracio.addActionListener(this);
		panellEntorns.add(b_v8Integracio);

		b_v8Preproduccio.setActionCommand("v8Preproduccio");
		b_v8Preproduccio.addActionListener(this);
		panellEntorns.add(b_v8Preproduccio);

		b_v8Produccio.setActionCommand("v8Produccio");
		b_v8Produccio.addActionListener(this);
		panellEntorns.add(b_v8Produccio);
		formCamps.afegirUnaColumnaDreta(panellEntorns);

		// The client appends output file names directly to this text with no separator, so the
		// default value ends with one.
		entryDirectoriSortida = new MyEntryFileChooser("directori sortida", "c:\\sortida_test\\", formCamps, true);
		entryDirectoriSortida.setToolTipText("Directori on es deixaran els fitxers resultats de l'operaci\u00f3");

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = pos++;
		this.add(formCamps, c);

		// parametres de renderitzat
		formRender.setBorder(BorderFactory.createTitledBorder("Par\u00e0metres "
				+ "opcionals renderitzat"));

		String opcions[] = {"PDFForm", "PDF", "PDFMerge" };

		entryFormat = new MyEntryCombo("format", opcions, formRender);
		entryFormat.setToolTipText("Format de renderitzaci\u00f3 a realitzar");

		entryPlantilla = new MyEntryPanel("plantilla", "", formRender);
		entryPlantilla
				.setToolTipText("Plantilla amb la que es fara el merge (ha d'existir)");

		entryAmbit = new MyEntryPanel("\u00c0mbit", "", formRender);
		entryAmbit.setToolTipText("Ambit al que pertany la plantilla. "
				+ "Determina la carpeta del servidor "
				+ "on es buscara la plantilla");

		entryAplicacio = new MyEntryPanel("Aplicaci\u00f3", "", formRender);
		entryAplicacio.setToolTipText("Aplicaci\u00f3 a la que pertany la "
				+ "plantilla. Determina la carpeta "
				+ "del servidor on es buscara la plantilla");

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = pos++;
		// setConstraints followed by a plain add places the panel the same way as add(component,
		// constraints) does.
		gridbag.setConstraints(formRender, c);
		this.add(formRender);

		// botons
		botoRenderitzar = new JButton("redenritzar");
		botoExtreureAnnexos = new JButton("extreure annexos");
		botoExtreureXML = new JButton("extreure xml");
		botoExtreureComentaris = new JButton("extreure comentaris");

		// Listen for actions on buttons
		botoRenderitzar.setActionCommand(OP_RenderPDF);
		botoRenderitzar.addActionListener(this);
		panellOperacions.add(botoRenderitzar);

		botoExtreureAnnexos.setActionCommand(OP_ExtreureAnnexos);
		botoExtreureAnnexos.addActionListener(this);
		panellOperacions.add(botoExtreureAnnexos);

		botoExtreureXML.setActionCommand(OP_ExtreureXML);
		botoExtreureXML.addActionListener(this);
		panellOperacions.add(botoExtreureXML);

		botoExtreureComentaris.setActionCommand(OP_ExtreureComentaris);
		botoExtreureComentaris.addActionListener(this);
		panellOperacions.add(botoExtreureComentaris);

		botoRenderitzar.setToolTipText("Invocar al servei de renderitzat");
		botoExtreureComentaris.setToolTipText("Invocar al servei d'extrure comentaris");
		botoExtreureXML.setToolTipText("Invocar al servei de extreure XML");
		botoExtreureAnnexos.setToolTipText("Invocar al servei d'extreure annexos");

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = pos++;
		gridbag.setConstraints(panellOperacions, c);
		this.add(panellOperacions);

		// panell de log
		logPanel.setContentType("text/plain");
		logPanel.setBorder(BorderFactory.createTitledBorder("log"));
		logPanel.setEditable(false);
		logPanel.setAutoscrolls(true);
		logPanel.setMinimumSize(new Dimension(200, 100));
		// Fixed preferred size keeps the packed window from growing with the log contents; the
		// scroll pane handles overflow.
		logPanel.setPreferredSize(new Dimension(200, 100));

		JScrollPane scrollPane = new JScrollPane(logPanel);
		logPanel.afegirLiniaLog("Inicialitzat " + Version.getVersion());

		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = pos++;
		this.add(scrollPane, c);

		// progres
		progressBar.setStringPainted(true);
		progressBar.setIndeterminate(true);
		progressBar.setEnabled(false);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = pos++;
		this.add(progressBar, c);

		// Closing the window ends the JVM even while a worker is still calling the service.
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);

		// pack runs while the progress bar is still visible, so the packed height includes its row
		// before it is hidden below.
		this.pack();
		this.setVisible(true);

		// posa la finestra centrada
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = this.getSize().width;
		int h = this.getSize().height;
		// Centers the window using its packed size, for example a 1920x1080 screen and an 800x600
		// window give x = 560, y = 240.
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		this.setLocation(x, y);

		progressBar.setVisible(false);
	}

	public void actionPerformed(ActionEvent e) {
		log.debug("event " + e);

		// All field values are read here, on the event thread, and captured by the anonymous
		// workers, so later edits don't affect a running call.
		String directoriSortida = entryDirectoriSortida.getFitxer();
		String arxiuDades = entryDades.getFitxer();

		String urlServei = entryServei.getText();
		String plantilla = entryPlantilla.getText();
		String ambit = entryAmbit.getText();
		String aplicacio = entryAplicacio.getText();
		String format = entryFormat.getText();

		// Only the four operation commands go through validation and setup; any failed check
		// returns before the buttons are disabled, leaving the window usable.
		if (OP_ExtreureXML.equals(e.getActionCommand())
				|| OP_RenderPDF.equals(e.getActionCommand())
				|| OP_ExtreureComentaris.equals(e.getActionCommand())
				|| OP_ExtreureAnnexos.equals(e.getActionCommand())) {
			log.debug("verificant existencia fitxer:" + arxiuDades);
			File f = new File(arxiuDades);
			if (!f.exists()) {
				JOptionPane.showMessageDialog(this,
						"[Arxiu de dades] El fitxer '" + arxiuDades + "' no existeix.");
				return;
			} else if (!f.isFile()) {
				JOptionPane.showMessageDialog(this,
						"[Arxiu de dades] '" + arxiuDades + "' no es un fitxer.");
				return;
			}
			f = new File(directoriSortida);
			if (!f.exists()) {
				JOptionPane.showMessageDialog(this,
						"[Directori sortida] El directori de sortida '" + directoriSortida + "' no existeix.");
				return;
			} else if (!f.isDirectory()) {
				JOptionPane.showMessageDialog(this,
						"[Directori sortida] El directori de sortida '" + directoriSortida + "' no es un directori v\u00e0lid");
				return;

			}

			// Separator opens a new block of log lines for this run.
			logPanel.afegirSeparador();

			progressBar.setVisible(true);

			// deshabilitacio dels botons per evitar execucions simultanies
			setBotonsEnabled(false);

			// Start time is taken before the worker starts, so the duration includes thread
			// start-up and the service call.
			dataInici = System.currentTimeMillis();
		}
		
		if (OP_RenderPDF.equals(e.getActionCommand())) {
			log.info("inciant proc\u00e9s: redenritzar");
			MySwingWorkerObserver sw = new MySwingWorkerObserver() {
				protected Object doInBackground() {
					ClientAmbGestioFitxers clientAmbGestioFitxers = new ClientAmbGestioFitxers();
					// Registering the worker as observer lets the client's status notifications
					// reach it during the call.
					clientAmbGestioFitxers.addObserver(this);
					clientAmbGestioFitxers.render(urlServei, arxiuDades, directoriSortida, plantilla, ambit, aplicacio, format);
					// render catches its own exceptions, so "acabat" is fired whether or not the
					// call succeeded. An Error escaping doInBackground would skip it, and then the
					// DONE state is what restores the buttons.
					firePropertyChange("estat", "", "acabat");
					return true;
				}
			};
			
			sw.addPropertyChangeListener(this);
			sw.execute();

		}

		if (OP_ExtreureAnnexos.equals(e.getActionCommand())) {
			log.info("inciant proc\u00e9s: extreure annexos");
			MySwingWorkerObserver sw = new MySwingWorkerObserver() {
				protected Object doInBackground() {
					ClientAmbGestioFitxers clientAmbGestioFitxers = new ClientAmbGestioFitxers();
					clientAmbGestioFitxers.addObserver(this);
					clientAmbGestioFitxers.extreureAnnexos(urlServei, arxiuDades, directoriSortida);
					firePropertyChange("estat", "", "acabat");
					return true;
				}
			};
			sw.addPropertyChangeListener(this);
			sw.execute();

		}

		if (OP_ExtreureXML.equals(e.getActionCommand())) {
			log.debug("inciant proc\u00e9s: extreure XML");
			MySwingWorkerObserver sw = new MySwingWorkerObserver() {
				protected Object doInBackground() {
					ClientAmbGestioFitxers clientAmbGestioFitxers = new ClientAmbGestioFitxers();
					clientAmbGestioFitxers.addObserver(this);

					try {
						clientAmbGestioFitxers.extreureXML(urlServei, arxiuDades, directoriSortida);
					} catch (Throwable e) {
						// extreureXML rethrows after its own status notification, so the failure
						// is also reported here as a status line before "acabat" is still fired.
						firePropertyChange("estat", "", "Error: " + e);
					}
					firePropertyChange("estat", "", "acabat");
					return true;
				}
			};
			sw.addPropertyChangeListener(this);
			sw.execute();

		}

		if (OP_ExtreureComentaris.equals(e.getActionCommand())) {
			log.debug("inciant proc\u00e9s: extreure comentaris");
			MySwingWorkerObserver sw = new MySwingWorkerObserver() {
				protected Object doInBackground() {
					ClientAmbGestioFitxers clientAmbGestioFitxers = new ClientAmbGestioFitxers();
					clientAmbGestioFitxers.addObserver(this);

					try {
						clientAmbGestioFitxers.extreureComentaris(urlServei, arxiuDades, directoriSortida);
					} catch (Throwable e) {
						// Same handling as for XML extraction: the client rethrows, the worker
						// reports it, then fires "acabat".
						firePropertyChange("estat", "", "Error: " + e);
					}
					firePropertyChange("estat", "", "acabat");
					return true;
				}
			};
			sw.addPropertyChangeListener(this);
			sw.execute();

		}

		// Each environment command only replaces the service URL text; the operation fields and
		// buttons are untouched.
		if ("v7Integracio".equals(e.getActionCommand())) {
			entryServei
					.setText("http://int-v7.example/adobe_serveis/AppJava/services/ServeisAdobe");
		}

		if ("v8Integracio".equals(e.getActionCommand())) {
			entryServei
					.setText("http://int-v8.example/adobe_serveis/AppJava/services/ServeisAdobe");
		}

		if ("v7Preproduccio".equals(e.getActionCommand())) {
			entryServei
					.setText("http://pre-v7.example/adobe_serveis/AppJava/services/ServeisAdobe");
		}

		if ("v8Preproduccio".equals(e.getActionCommand())) {
			entryServei
					.setText("http://pre-v8.example/adobe_serveis/AppJava/services/ServeisAdobe");
		}

		if ("v7Produccio".equals(e.getActionCommand())) {
			entryServei
					.setText("http://pro-v7.example/adobe_serveis/AppJava/services/ServeisAdobe");
		}

		if ("v8Produccio".equals(e.getActionCommand())) {
			entryServei
					.setText("http://pro-v8.example/adobe_serveis/AppJava/services/ServeisAdobe");
		}

		log.debug("final tractament event");

	}

	/**
	 * SwingWorker delivers its property changes on the event dispatch thread, so the Swing
	 * components can be updated here directly.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		log.debug("propertyChange " + evt);

		log.debug("propertyChange new Value:" + evt.getNewValue());

		// DONE state changes arrive for every worker, including one that ended without firing
		// "acabat", so buttons and bar are restored here too.
		if (evt.getNewValue() instanceof SwingWorker.StateValue) {
			if (SwingWorker.StateValue.DONE.equals(evt.getNewValue())) {
				// restableix el estat dels botons
				setBotonsEnabled(true);
				progressBar.setVisible(false);
				logPanel.afegirSeparador();
			}
		}
		// String values are the "estat" messages fired by the workers; each one is shown on the
		// bar and appended to the log.
		if (evt.getNewValue().getClass() == String.class) {

			String s = (String) evt.getNewValue();
			progressBar.setString(s);

			logPanel.afegirLiniaLog(s);

			if ("acabat".equals(s)) {
				// log i final accio
				long dataFi = System.currentTimeMillis();
				// Elapsed time since the run started, e.g. dataInici 1000 and dataFi 3500 log
				// "Durada: 2500 ms.".
				long temps = dataFi - dataInici;
				logPanel.afegirLiniaLog("Durada: " + temps + " ms.");

				// restableix el estat dels botons
				setBotonsEnabled(true);
				progressBar.setVisible(false);

				logPanel.afegirSeparador();
			}
		}
	}

	/**
	 * Only the four operation buttons are toggled; environment buttons stay enabled, but a running
	 * worker already holds its URL.
	 */
	private void setBotonsEnabled(boolean enabled) {
		botoRenderitzar.setEnabled(enabled);
		botoExtreureAnnexos.setEnabled(enabled);
		botoExtreureXML.setEnabled(enabled);
		botoExtreureComentaris.setEnabled(enabled);
	}

}
