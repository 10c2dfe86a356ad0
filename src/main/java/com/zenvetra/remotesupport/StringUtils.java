/*
 * Helpers for streams, text and hashing: buffered copying, readable byte sizes, a SHA-512 hex
 * digest, an XML error wrapper and integer parsing with a fallback value.
 */
package com.zenvetra.remotesupport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class StringUtils
{
	/**
	 * True only for a non-null string that keeps at least one character above U+0020 after
	 * trimming; "" and "  " both give false.
	 */
	public static final boolean isNotNullOrSpace(String value)
	{
		return value != null && value.length() >= 1 && value.trim().length() >= 1;
	}

	public static int copy(BufferedInputStream from, BufferedOutputStream to, int bufferSize) throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		int length;
		int count = 0;

		// Copies until read returns -1 and sums the bytes written. bufferSize must be positive,
		// and neither stream is closed, only flushed.
		while ((length = from.read(buffer)) >= 0)
		{
			count += length;
			to.write(buffer, 0, length);
		}
		to.flush();
		return count;
	}

	public static int copy(InputStream from, OutputStream to, int bufferSize) throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		int length;
		int count = 0;
		// Same loop as the buffered overload, for any stream types.
		while ((length = from.read(buffer)) >= 0)
		{
			count += length;
			to.write(buffer, 0, length);
		}
		to.flush();
		return count;
	}

	public static String getBytesString(int bytes)
	{
		// Example: 1536 falls in the KB branch and gives "1.5 KB"; negative values take the bytes
		// branch.
		if (bytes < 1024)
		{
			return (bytes) + " bytes";
		}
		else if (bytes < 1024 * 1024)
		{
			return (bytes / 1024F) + " KB";
		}
		else if (bytes < 1024 * 1024 * 1024)
		{
			return (bytes / (1024F * 1024F)) + " MB";
		}
		else if (bytes < 1024L * 1024 * 1024 * 1024)
		{
			return (bytes / (1024F * 1024F * 1024F)) + " GB";
		}
		return bytes + " TB";
	}

	public static final String getEncryptedText(String accessKey)
	{
		try
		{
			// Returns the SHA-512 digest of the key's bytes, encoded with the platform default
			// charset, as 128 lowercase hex characters, or null if the algorithm is unavailable.
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.update(accessKey.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuilder builder = new StringBuilder(128);
			for (byte b : messageDigest)
			{
				// Adding 0x100 forces three hex digits so that substring(1) keeps a leading zero:
				// byte 0x0A gives "10a", then "0a".
				builder.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
			}
			return builder.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static String getStacktrace(Throwable ex)
	{
		return null;
	}

	public static String getErrorXml(String errorDec)
	{
		// The text is placed unescaped inside a CDATA section, with a space on each side.
		return "<ERROR><![CDATA[ " + errorDec + " ]]></ERROR>";
	}
   
	/*No exception parsing
    * 
    */
	public static int parseInt(String value,int defaultValue)
	{
		// Integer.parseInt throws NumberFormatException for null, empty, space-padded or
		// out-of-range input, so all of these return defaultValue.
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
		}
		return defaultValue;

	}

}
