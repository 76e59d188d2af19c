// Replacement for the com.activetree report library (outside code, not served): the license key holder; hands on to PDFBox.
package com.activetree.common;

/**
 * Keeps the license key it is given. Nothing checks it.
 */
public class SmartJReport {

	private static String licenseKey;

	public static void setLicenseKey(String key) {
		licenseKey = key;
	}
}
