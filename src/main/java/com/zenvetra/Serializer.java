package com.zenvetra;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Java serialization of stored values.
 */
public class Serializer {

	public static Object deserializeObject(byte[] bytes) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
