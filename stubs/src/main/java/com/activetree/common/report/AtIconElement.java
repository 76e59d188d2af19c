// Replacement for the com.activetree report library (outside code, not served): a report element holding one image; hands on to PDFBox.
package com.activetree.common.report;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * One image of a report, drawn to fill the imageable area of its page. The flag given with the
 * image is accepted and not used.
 */
public class AtIconElement implements Printable {

	private final Image image;

	public AtIconElement(Image image, boolean flag) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Draws the image into the imageable area of page 0; any other page does not exist.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if (pageIndex != 0)
			return NO_SUCH_PAGE;
		g.drawImage(image, (int) pf.getImageableX(), (int) pf.getImageableY(),
				(int) pf.getImageableWidth(), (int) pf.getImageableHeight(), null);
		return PAGE_EXISTS;
	}
}
