// Replacement for the com.activetree report library (outside code, not served): the report as a list of image elements; hands on to PDFBox.
package com.activetree.jreport;

import java.util.ArrayList;
import java.util.List;

import com.activetree.common.report.AtIconElement;

/**
 * The elements of a report in the order they were appended, one page each.
 */
public class JavaReportModel {

	final List<AtIconElement> elements = new ArrayList<AtIconElement>();

	public void append(AtIconElement element) {
		elements.add(element);
	}
}
