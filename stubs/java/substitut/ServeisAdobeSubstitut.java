/*
 * Substitut del servei ServeisAdobe, que aqui no es pot tenir: no es el servei real.
 * Serveix el contracte generat (src/main/wsdl/ServeisAdobe.wsdl) en SOAP 1.2 sobre HTTP en aquesta maquina,
 * amb el SimpleAxisServer d'Axis 1.4 i el desplegament ServeisAdobe.wsdd, i fa la feina dels PDF amb PDFBox.
 * El renderitzat es un simple substitut: un PDF amb la plantilla, el format i les dades rebudes.
 * S'arrenca amb: mvn -q test-compile exec:java@substitut [-Dexec.args=PORT]
 */
package substitut;

import cat.gencat.forms.webservice.xsd.Annex;
import cat.gencat.forms.webservice.xsd.Result;
import cat.gencat.forms.webservice.xsd.ResultAnnexos;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServeisAdobeSubstitut {

	/** directori de les plantilles: plantilles/ambit/aplicacio/plantilla */
	private static final File PLANTILLES = new File("stubs", "plantilles");

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		arrencar(port);
		System.out.println("ServeisAdobe substitut a http://localhost:" + port
				+ "/adobe_serveis/AppJava/services/ServeisAdobe");
		Thread.currentThread().join();
	}

	/**
	 * arrenca el servidor a localhost; qualsevol cami de la URL arriba al servei.
	 * 
	 * @param port
	 *            port, o 0 per un de lliure
	 */
	public static SimpleAxisServer arrencar(int port) throws Exception {
		SimpleAxisServer servidor = new SimpleAxisServer();
		servidor.setMyConfig(new FileProvider(ServeisAdobeSubstitut.class.getResourceAsStream("/ServeisAdobe.wsdd")));
		servidor.setServerSocket(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		servidor.start(true);
		return servidor;
	}

	public ResultAnnexos extreureAnnexos(byte[] pdf) throws IOException {
		List<Annex> annexos = new ArrayList<Annex>();
		try (PDDocument document = Loader.loadPDF(pdf)) {
			PDDocumentNameDictionary noms = document.getDocumentCatalog().getNames();
			if (noms != null && noms.getEmbeddedFiles() != null) {
				afegirAnnexos(noms.getEmbeddedFiles(), annexos);
			}
		}
		return new ResultAnnexos(annexos.toArray(new Annex[0]));
	}

	private static void afegirAnnexos(PDNameTreeNode<PDComplexFileSpecification> node, List<Annex> annexos)
			throws IOException {
		if (node.getNames() != null) {
			for (PDComplexFileSpecification fitxer : node.getNames().values()) {
				annexos.add(new Annex(fitxer.getFilename(), fitxer.getEmbeddedFile().toByteArray()));
			}
		}
		if (node.getKids() != null) {
			for (PDNameTreeNode<PDComplexFileSpecification> fill : node.getKids()) {
				afegirAnnexos(fill, annexos);
			}
		}
	}

	/**
	 * @return els camps del formulari i els seus valors en XFDF
	 */
	public Result extreureDadesXML(byte[] pdf) throws Exception {
		try (PDDocument document = Loader.loadPDF(pdf)) {
			PDAcroForm formulari = document.getDocumentCatalog().getAcroForm();
			if (formulari == null) {
				throw new Exception("el PDF no te formulari");
			}
			StringWriter xml = new StringWriter();
			try (FDFDocument fdf = formulari.exportFDF()) {
				fdf.saveXFDF(xml);
			}
			return new Result(xml.toString().getBytes("UTF-8"));
		}
	}

	/**
	 * @return els comentaris del PDF (anotacions amb text que no son camps, enllacos ni finestres emergents) en
	 *         XML, cadascun amb la pagina, el tipus, l'autor i el text
	 */
	public Result extreureComentaris(byte[] pdf) throws Exception {
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element comentaris = (Element) xml.appendChild(xml.createElement("comentaris"));
		try (PDDocument document = Loader.loadPDF(pdf)) {
			int pagina = 0;
			for (PDPage p : document.getPages()) {
				pagina++;
				for (PDAnnotation anotacio : p.getAnnotations()) {
					if (anotacio.getContents() == null || anotacio instanceof PDAnnotationWidget
							|| anotacio instanceof PDAnnotationLink || anotacio instanceof PDAnnotationPopup) {
						continue;
					}
					Element comentari = (Element) comentaris.appendChild(xml.createElement("comentari"));
					comentari.setAttribute("pagina", String.valueOf(pagina));
					comentari.setAttribute("tipus", anotacio.getSubtype());
					if (anotacio instanceof PDAnnotationMarkup && ((PDAnnotationMarkup) anotacio).getTitlePopup() != null) {
						comentari.setAttribute("autor", ((PDAnnotationMarkup) anotacio).getTitlePopup());
					}
					comentari.setTextContent(anotacio.getContents());
				}
			}
		}
		ByteArrayOutputStream sortida = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(xml), new StreamResult(sortida));
		return new Result(sortida.toByteArray());
	}

	/**
	 * @return un PDF amb una linia amb la plantilla i el format, i una linia "nom: valor" per cada element de
	 *         les dades que te text
	 */
	public Result renderitzarFormulariXDP(String ambit, String aplicacio, String plantilla, byte[] xmlData,
			String format) throws Exception {
		File fitxerPlantilla = new File(new File(new File(PLANTILLES, ambit), aplicacio), plantilla);
		if (!fitxerPlantilla.isFile()) {
			throw new Exception("no existeix la plantilla " + fitxerPlantilla);
		}
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xmlData)).getElementsByTagName("*");

		try (PDDocument document = new PDDocument()) {
			PDPage pagina = new PDPage();
			document.addPage(pagina);
			try (PDPageContentStream contingut = new PDPageContentStream(document, pagina)) {
				contingut.beginText();
				contingut.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
				contingut.setLeading(14);
				contingut.newLineAtOffset(50, 740);
				contingut.showText("plantilla: " + plantilla + " format: " + format);
				for (int i = 0; i < elements.getLength(); i++) {
					String text = textPropi((Element) elements.item(i));
					if (!text.isEmpty()) {
						contingut.newLine();
						contingut.showText(elements.item(i).getNodeName() + ": " + text);
					}
				}
				contingut.endText();
			}
			ByteArrayOutputStream sortida = new ByteArrayOutputStream();
			document.save(sortida);
			return new Result(sortida.toByteArray());
		}
	}

	/** el text de l'element sense el dels seus fills */
	private static String textPropi(Element element) {
		StringBuilder text = new StringBuilder();
		for (Node fill = element.getFirstChild(); fill != null; fill = fill.getNextSibling()) {
			if (fill.getNodeType() == Node.TEXT_NODE || fill.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(fill.getNodeValue());
			}
		}
		return text.toString().trim();
	}
}
