/*
 * Keeps string-keyed serializable values in an in-memory map and stores the whole map in one file
 * inside a directory using Java object serialization. load builds a manager and replaces its empty
 * map with the one read from that file. A missing file instead leaves the map empty and the
 * manager flagged as new. save writes the map back and clears the flag, so callers can use isNew
 * to tell whether stored data existed.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class ConfigurationManager {

	private HashMap persist;
	private File dir;
	private boolean isNew;
	private String filename;

	public ConfigurationManager(File dir, String filename) {
		this.dir = dir;
		this.filename = filename;
		isNew = true;
		persist = new HashMap();
	}

	public void putData(String key, Serializable value) {
		persist.put(key, value);
	}

	public Object getData(String key) {
		return persist.get(key);
	}

	public boolean isNew() {
		return isNew;
	}

	public void save() throws IOException {
		FileOutputStream out = new FileOutputStream(new File(dir, filename));
		try {
			ObjectOutputStream s = new ObjectOutputStream(out);
			s.writeObject(persist);
			s.close();
		}
		finally {
			out.close();
		}
		// isNew is cleared only after both streams close without throwing.
		isNew = false;
	}

	public static ConfigurationManager load(File dir, String filename) throws IOException, ClassNotFoundException {
		ConfigurationManager manager = new ConfigurationManager(dir, filename);
		try {
			FileInputStream in = new FileInputStream(new File(dir, filename));
			try {
				ObjectInputStream s = new ObjectInputStream(in);
				HashMap persist = (HashMap)s.readObject();
				s.close();
				manager.persist = persist;
			}
			finally {
				in.close();
			}
			manager.isNew = false;
		}
		catch (FileNotFoundException e) {
			manager.isNew = true;
		}
		return manager;
	}

	public static ConfigurationManager load(File dir) throws IOException, ClassNotFoundException {
		return load(dir, "conf.ser");
	}

}
