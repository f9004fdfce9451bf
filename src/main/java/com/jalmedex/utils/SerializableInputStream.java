/*
 * A byte-array input stream that can itself be serialized: writeExternal saves the count, mark,
 * read position and buffer, and readExternal restores them in that same order, so a restored
 * stream carries on where the saved one stopped. The no-argument constructor starts with an empty
 * buffer so that readExternal can fill it.
 */
package com.jalmedex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SerializableInputStream extends ByteArrayInputStream implements Externalizable {
	public SerializableInputStream() {
		super( new byte[0] );
	}

	public SerializableInputStream(byte[] bytes) {
		super( bytes );
	}

	public SerializableInputStream(byte[] bytes, int offset, int length) {
		super( bytes, offset, length );
	}

	public SerializableInputStream(InputStream is) throws IOException {
		this( getBytesFromStream(is) );
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(count);
		out.writeInt(mark);
		out.writeInt(pos);
		out.writeObject(buf);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		count = in.readInt();
		mark = in.readInt();
		pos = in.readInt();
		buf = (byte[]) in.readObject();
	}

	public static final byte[] getBytesFromStream(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int length = 0;
		// length starts at 0, so the first write adds nothing; the loop ends when read returns -1.
		while( length >= 0 ) {
			os.write(buf, 0, length);
			length = is.read(buf);
		}
		return(os.toByteArray());
	}
}
