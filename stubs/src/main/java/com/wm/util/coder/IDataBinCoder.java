// Stand-in for the host library's binary pipeline coder: Java serialization.
package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IDataBinCoder {

	public void encode(OutputStream out, IData data) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(data);
		oos.flush();
	}

	public IData decode(InputStream in) throws IOException, ClassNotFoundException {
		return (IData) new ObjectInputStream(in).readObject();
	}
}
