/*
 * Turns one AWT image into an in-memory PDF through the ActiveTree report library. The image
 * becomes the single element of a report, which is printed on a page sized to the image plus a
 * 72-point margin on each side. Errors are logged and give a null result instead of an exception.
 */
package psdi.pluss.gis.task;

import com.activetree.common.SmartJReport;
import com.activetree.common.conversion.ConversionFactory;
import com.activetree.common.report.AtIconElement;
import com.activetree.jreport.JavaReportModel;
import com.activetree.jreport.JavaReportPrinter;

import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import psdi.pluss.util.SpatialLogger;

public class ImageExport {
	
	public static ByteArrayOutputStream convertImage2PDF(Image image) {
		SmartJReport.setLicenseKey("YOUR_LICENSE_KEY");
		try {
			AtIconElement el = new AtIconElement(image, true);
			JavaReportModel report = new JavaReportModel();
			
			report.append(el);
			
			OutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				
				JavaReportPrinter printer = new JavaReportPrinter();
				
				// Page units are 1/72 inch, so 72.0 gives a one-inch margin on every side.
				printer.setPageFormat(createNonResiablePageFormatWithMargins(image, 72.0D, 72.0D, 72.0D, 72.0D));
				
				ConversionFactory.saveAsPdf(baos, printer.getPageable(report));
				// The finally block closes this stream before the caller gets it; closing a
				// ByteArrayOutputStream has no effect, so its bytes stay readable.
				return (ByteArrayOutputStream) baos;
		      
			} catch (Throwable t) {
				SpatialLogger.getLogger().error(t.getMessage(), t);
			} finally {
				if (baos != null)
				try {
				baos.close();
				} catch (IOException e) {}
			}
		} catch (Throwable t) {
			SpatialLogger.getLogger().error(t.getMessage(), t);
		}
		return null;
	}
	
	/**
	 * A 400 by 300 image with 72-point margins gives 544 by 444 paper, with the imageable area at
	 * (72, 72) and sized 400 by 300, so the image fills it without scaling.
	 */
	private static PageFormat createNonResiablePageFormatWithMargins(Image image, double topPadding, double leftPadding, double bottomPadding, double rightPadding)
	  {
		// Portrait keeps the paper width and height as set, not swapped.
		int orientation = PageFormat.PORTRAIT;
	    double imageWidth = image.getWidth(null);
	    double imageHeight = image.getHeight(null);
	    double pageWidth = leftPadding + imageWidth + rightPadding;
	    double pageHeight = topPadding + imageHeight + bottomPadding;
	    
	    double x = leftPadding;
	    double y = topPadding;
	    double w = imageWidth;
	    double h = imageHeight;
	    
	    Paper paper = new Paper();
	    
	    paper.setSize(pageWidth, pageHeight);
	    paper.setImageableArea(x, y, w, h);
	    
	    PageFormat pageFormat = new PageFormat();
	    pageFormat.setOrientation(orientation);
	    pageFormat.setPaper(paper);
	    return pageFormat;
	  }
}
