// Replacement for the com.activetree report library (outside code, not served): writes pages as a PDF; hands on to PDFBox.
package com.activetree.common.conversion;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import com.activetree.common.report.AtIconElement;

public class ConversionFactory {

	/**
	 * Writes one PDF page per page of the pageable, sized as its PageFormat, with the element's
	 * image drawn into the imageable area. PDF measures y from the bottom of the page, so the
	 * image's lower edge sits at pageHeight - imageableY - imageableHeight. The stream is not
	 * closed. A page whose printable is not an image element cannot be written and throws
	 * IOException.
	 */
	public static void saveAsPdf(OutputStream out, Pageable pageable) throws IOException {
		PDDocument doc = new PDDocument();
		try {
			for (int i = 0; i < pageable.getNumberOfPages(); i++) {
				PageFormat pf = pageable.getPageFormat(i);
				Printable printable = pageable.getPrintable(i);
				if (!(printable instanceof AtIconElement))
					throw new IOException("Page " + i + " holds no image element: " + printable);

				PDPage page = new PDPage(new PDRectangle((float) pf.getWidth(), (float) pf.getHeight()));
				doc.addPage(page);
				PDImageXObject pdImage = LosslessFactory.createFromImage(doc,
						toBufferedImage(((AtIconElement) printable).getImage()));
				PDPageContentStream content = new PDPageContentStream(doc, page);
				try {
					content.drawImage(pdImage, (float) pf.getImageableX(),
							(float) (pf.getHeight() - pf.getImageableY() - pf.getImageableHeight()),
							(float) pf.getImageableWidth(), (float) pf.getImageableHeight());
				} finally {
					content.close();
				}
			}
			doc.save(out);
		} finally {
			doc.close();
		}
	}

	private static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage)
			return (BufferedImage) image;
		BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}
}
