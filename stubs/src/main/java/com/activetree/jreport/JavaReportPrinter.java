// Replacement for the com.activetree report library (outside code, not served): lays a report out as pages; hands on to PDFBox.
package com.activetree.jreport;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;

import com.activetree.common.report.AtIconElement;

/**
 * Gives a report's pages: each element on a page of its own, all in the page format set here
 * (the JDK's default format until one is set).
 */
public class JavaReportPrinter {

	private PageFormat pageFormat = new PageFormat();

	public void setPageFormat(PageFormat pageFormat) {
		this.pageFormat = pageFormat;
	}

	public Pageable getPageable(JavaReportModel report) {
		Book book = new Book();
		for (AtIconElement element : report.elements)
			book.append(element, pageFormat);
		return book;
	}
}
