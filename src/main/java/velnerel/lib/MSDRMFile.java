/*
 * Reads or writes one file at a time as data-stream records, so values must be read back in the
 * order and types they were written. open closes any stream left from before, and only one
 * direction is open at once.
 */
package velnerel.lib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** A small record file in the app's files folder, read or written in one order. */
public class MSDRMFile {
	DataInputStream in = null;
	DataOutputStream out = null;

	public boolean open(String strName, boolean bWrite) {
		close();
		// GameView.mContext must be set first; the file sits in the app's private files folder.
		File f = new File(GameView.mContext.getFilesDir(), strName);
		try {
			// Opening for writing replaces any earlier contents of the file.
			if (bWrite)
				out = new DataOutputStream(new FileOutputStream(f));
			else
				in = new DataInputStream(new FileInputStream(f));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void close() {
		try {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		} catch (Exception e) {
		}
		in = null;
		out = null;
	}

	public boolean eof() throws Exception {
		return in.available() <= 0;
	}

	public int readInt() throws Exception {
		return in.readInt();
	}

	public boolean readBool() throws Exception {
		return in.readBoolean();
	}

	/** A string written by writeVarString; null was written as null. */
	public String readVarString() throws Exception {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.readFully(b);
		return new String(b, "UTF-8");
	}

	public void writeInt(int n) {
		try {
			out.writeInt(n);
		} catch (Exception e) {
		}
	}

	public void writeBool(boolean b) {
		try {
			out.writeBoolean(b);
		} catch (Exception e) {
		}
	}

	/**
	 * A length prefix then the UTF-8 bytes: "AB" writes 00 00 00 02 41 42, and null writes -1 with
	 * no bytes after it.
	 */
	public void writeVarString(String str) {
		try {
			if (str == null)
				out.writeInt(-1);
			else {
				byte[] b = str.getBytes("UTF-8");
				out.writeInt(b.length);
				out.write(b);
			}
		} catch (Exception e) {
		}
	}
}
