/*
 * Builds small PDFs with PDFBox for the client tests: one with embedded files, one with a filled
 * form field and one with a text annotation. Each method writes a one-page document to the given
 * file, closes it through try-with-resources and returns that same file.
 */
package cat.gencat.exempleInvocacio.client;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

/**
 * PDF fets per a les proves.
 */
public class PdfsDeProva {

	/**
	 * un PDF amb un annex per cada parell nom, contingut, dins d'un fill de l'arbre de noms
	 */
	public static File ambAnnexos(File desti, String... nomsIContinguts) throws IOException {
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			// A TreeMap keeps the names sorted, as PDF name trees require; a repeated name keeps
			// only its last content.
			Map<String, PDComplexFileSpecification> annexos = new TreeMap<String, PDComplexFileSpecification>();
			// Steps by two over name, content pairs, e.g. ("a.txt", "primer", "b.txt", "segon")
			// gives two attachments; an odd count fails on the missing content.
			for (int i = 0; i < nomsIContinguts.length; i += 2) {
				PDComplexFileSpecification fitxer = new PDComplexFileSpecification();
				fitxer.setFile(nomsIContinguts[i]);
				fitxer.setEmbeddedFile(new PDEmbeddedFile(document,
						new ByteArrayInputStream(nomsIContinguts[i + 1].getBytes("UTF-8"))));
				annexos.put(nomsIContinguts[i], fitxer);
			}
			// The names go in a child node under a root that holds only kids, so a reader finds
			// them only by walking the tree's kids.
			PDEmbeddedFilesNameTreeNode fill = new PDEmbeddedFilesNameTreeNode();
			fill.setNames(annexos);
			PDEmbeddedFilesNameTreeNode arrel = new PDEmbeddedFilesNameTreeNode();
			arrel.setKids(Collections.singletonList(fill));
			PDDocumentNameDictionary noms = new PDDocumentNameDictionary(document.getDocumentCatalog());
			noms.setEmbeddedFiles(arrel);
			document.getDocumentCatalog().setNames(noms);
			document.save(desti);
		}
		return desti;
	}

	/**
	 * un PDF amb un formulari d'un camp de text omplert
	 */
	public static File ambFormulari(File desti, String camp, String valor) throws IOException {
		try (PDDocument document = new PDDocument()) {
			PDPage pagina = new PDPage();
			document.addPage(pagina);
			PDAcroForm formulari = new PDAcroForm(document);
			document.getDocumentCatalog().setAcroForm(formulari);
			PDResources recursos = new PDResources();
			// The form's default resources register Helvetica under the name that the default
			// appearance refers to, with size 0, which means automatic size.
			recursos.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			formulari.setDefaultResources(recursos);
			formulari.setDefaultAppearance("/Helv 0 Tf 0 g");
			PDTextField text = new PDTextField(formulari);
			text.setPartialName(camp);
			// The widget is tied to the page and listed among the page's annotations, so the field
			// appears on that page.
			text.getWidgets().get(0).setPage(pagina);
			pagina.getAnnotations().add(text.getWidgets().get(0));
			formulari.getFields().add(text);
			// The value is set last, once the field has its widget on a page and belongs to the
			// form.
			text.setValue(valor);
			document.save(desti);
		}
		return desti;
	}

	/**
	 * un PDF amb un comentari de text
	 */
	public static File ambComentari(File desti, String text) throws IOException {
		try (PDDocument document = new PDDocument()) {
			PDPage pagina = new PDPage();
			document.addPage(pagina);
			PDAnnotationText comentari = new PDAnnotationText();
			// Contents are set because annotations without contents are not reported as comments.
			comentari.setContents(text);
			pagina.getAnnotations().add(comentari);
			document.save(desti);
		}
		return desti;
	}
}
