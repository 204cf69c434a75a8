/*
 * Decodes bytes from a ChunkedInputStream into characters using the named encoding, adding
 * BufferedReader's buffering and line reading on top; an unknown encoding name fails construction
 * with UnsupportedEncodingException.
 */
package com.obnefen.eas.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Category;

// extends BufferedReader
class ChunkedReader extends BufferedReader {
	static final Category log = Category.getInstance(ChunkedReader.class);

	InputStreamReader reader;
	ChunkedInputStream inputStream;

	ChunkedReader(ChunkedInputStream inputStream, String toMimeEncoding) throws UnsupportedEncodingException {
		super(new InputStreamReader(inputStream, toMimeEncoding));
	}
}
