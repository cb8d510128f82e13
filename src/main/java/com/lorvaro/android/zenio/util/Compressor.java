/*
 * Converts strings to zlib-compressed bytes and back, using UTF-8 on both sides so that
 * decompressString restores what compressString produced. Both methods work entirely on in-memory
 * streams. Any charset or IO failure is rethrown as CompressionException, with the original
 * exception set as its cause.
 */
package com.lorvaro.android.zenio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class Compressor {

	private static Charset utf8 = Charset.forName("utf-8");

	/**
	 * Compresses string.
	 * 
	 * @param data Data
	 * @return Binary data.
	 * @throws CompressionException Compression failed.
	 */
	public static byte[] compressString(String data) throws CompressionException {
		// compress string
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(bos);
		try {
			// A null data argument throws NullPointerException here, which neither handler below
			// catches.
			dos.write(data.getBytes(utf8.name()));
			// Closing finishes the deflate stream and writes its trailer into bos, so reading bos
			// before this would give truncated output.
			dos.close();
		} catch (UnsupportedEncodingException e) {
			CompressionException ce = new CompressionException("Compression failed because " + utf8.name()
					+ " charset not supported.");
			ce.initCause(e);

			throw ce;
		} catch (IOException e) {
			CompressionException ce = new CompressionException("Compression failed because IO error occured.");
			ce.initCause(e);

			throw ce;
		}

		return bos.toByteArray();
	}

	/**
	 * Decompresses binary data.
	 * @param input Compressed data.
	 * @return String Data.
	 * @throws CompressionException Decompression failed.
	 */
	public static String decompressString(byte[] input) throws CompressionException {

		// decompress string
		ByteArrayInputStream bis = new ByteArrayInputStream(input);
		ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
		try (InflaterInputStream iis = new InflaterInputStream(bis)) {
			int bytesRead;
			byte[] inputBuffer = new byte[128];
			// read returns -1 at the end of the compressed stream, while corrupt input throws
			// ZipException, an IOException that is handled below.
			while ((bytesRead = iis.read(inputBuffer)) != -1) {
				resultStream.write(inputBuffer, 0, bytesRead);
				inputBuffer = new byte[128];
			}

			// Decoding once, after every chunk has been collected, keeps intact any multi-byte
			// UTF-8 character that was split across two 128-byte reads.
			return new String(resultStream.toByteArray(), 0, resultStream.size(), utf8.name());
		} catch (UnsupportedEncodingException e) {
			CompressionException ce = new CompressionException("Deompression failed because " + utf8.name()
					+ " charset not supported.");
			ce.initCause(e);

			throw ce;
		} catch (IOException e) {
			CompressionException ce = new CompressionException("Decompression failed because IO error occured.");
			ce.initCause(e);

			throw ce;
		}
	}
}
