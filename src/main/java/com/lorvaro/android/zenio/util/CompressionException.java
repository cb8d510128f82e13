/*
 * Checked exception that Compressor throws when compressing or decompressing a string fails, with
 * the underlying cause attached.
 */
package com.lorvaro.android.zenio.util;

public class CompressionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * @param text Text
	 */
	public CompressionException(String text) {
		super(text);
	}
	
	/**
	 * Default constructor.
	 */
	public CompressionException() {
		super();
	}

}
