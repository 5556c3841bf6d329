/*
 * Tracks, for a fixed list of extension class numbers, the allowed version range and the version
 * currently chosen for each. The constructor fills a Hashtable keyed by class number with one
 * ClassVerObjs per class, and each starts at its maximum version. setVersion works only once
 * getCalled is true, which this class never sets itself. It accepts each class at most once until
 * clearFlags or setDefaults clears the flags. cleanup empties the table and drops it.
 */
package netapp.daemons.ndmpd;

import java.util.Enumeration;
import java.util.Hashtable;

class ExtVersion {
	/**
	 * The three arrays are parallel, so index i of each describes one class: class 0x2050 allows
	 * versions 1 to 5 and class 0x7ff0 allows 1 to 2.
	 */
	private final int[] NDMP_EXT_CLASSES = { 0x2050, 0x7ff0 };
	private final byte[] NDMP_EXT_MIN_VERSIONS = { 0x01, 0x01 };
	private final byte[] NDMP_EXT_MAX_VERSIONS = { 0x05, 0x02 };

	/**
	 * Maps an Integer class number to its ClassVerObjs; setVersion changes entries in place rather
	 * than replacing them.
	 */
	protected Hashtable extVersions = new Hashtable();
	protected boolean extSet;
	protected boolean getCalled = false;

	protected ExtVersion() {
		Integer classObj;

		for (int i = 0; i < NDMP_EXT_CLASSES.length; i++) {
			classObj = new Integer(NDMP_EXT_CLASSES[i]);
			extVersions.put(classObj, new ClassVerObjs(
					NDMP_EXT_MIN_VERSIONS[i], NDMP_EXT_MAX_VERSIONS[i]));
		}

		extSet = false;
	}

	protected void setDefaults() {
		Integer classObj;
		for (int i = 0; i < NDMP_EXT_CLASSES.length; i++) {
			classObj = new Integer(NDMP_EXT_CLASSES[i]);
			((ClassVerObjs) extVersions.get(classObj)).setDefault();
		}
	}

	/**
	 * Unlike setDefaults, keeps each chosen version and only lets every class be set again.
	 */
	protected void clearFlags() {
		Integer classObj;
		for (int i = 0; i < NDMP_EXT_CLASSES.length; i++) {
			classObj = new Integer(NDMP_EXT_CLASSES[i]);
			((ClassVerObjs) extVersions.get(classObj)).clearFlag();
		}
	}

	/**
	 * For an unknown class, get returns null, and reading its field throws the
	 * NullPointerException that becomes ClassNotFoundException; getMaxVer and getVersion work the
	 * same way.
	 */
	protected int getMinVer(int clazz) throws ClassNotFoundException {
		ClassVerObjs classVerObjs;
		Integer classObj = new Integer(clazz);
		try {
			classVerObjs = (ClassVerObjs) extVersions.get(classObj);
			return classVerObjs.minVersion;
		} catch (NullPointerException e) {
			throw new ClassNotFoundException("Class does not exist");
		}
	}

	protected int getMaxVer(int clazz) throws ClassNotFoundException {
		ClassVerObjs classVerObjs;
		Integer classObj = new Integer(clazz);
		try {
			classVerObjs = (ClassVerObjs) extVersions.get(classObj);
			return classVerObjs.maxVersion;
		} catch (NullPointerException e) {
			throw new ClassNotFoundException("Class does not exist");
		}
	}

	protected int getVersion(int clazz) throws ClassNotFoundException {
		ClassVerObjs classVerObjs;
		Integer classObj = new Integer(clazz);
		try {
			classVerObjs = (ClassVerObjs) extVersions.get(classObj);
			return classVerObjs.currVersion;
		} catch (NullPointerException e) {
			throw new ClassNotFoundException("Class does not exist");
		}
	}

	/**
	 * Checks run in this order: getCalled, known class, version in range, not already set. For
	 * class 0x7ff0, a first call with 2 stores it and sets isSet, and a second call with 2 throws
	 * IllegalArgumentException. A call with 3 throws ArrayIndexOutOfBoundsException whether or not
	 * the class was set.
	 */
	protected void setVersion(int clazz, int vers)
			throws IllegalArgumentException, ClassNotFoundException,
			ArrayIndexOutOfBoundsException, NdmpInternalException {
		ClassVerObjs classVerObjs;

		if (!getCalled) {
			throw new NdmpInternalException("NDMP_GET_EXT_LIST was not called");
		}

		Integer classObj = new Integer(clazz);
		classVerObjs = (ClassVerObjs) extVersions.get(classObj);
		if (classVerObjs == null) {
			throw new ClassNotFoundException("Class does not exist");
		} else if (vers >= classVerObjs.minVersion
				&& vers <= classVerObjs.maxVersion) {
			if (classVerObjs.isSet) {
				throw new IllegalArgumentException("Duplicated class");
			}
			// The range check keeps vers within byte limits, so the cast loses nothing.
			classVerObjs.currVersion = (byte) vers;
			classVerObjs.isSet = true;
			extVersions.put(classObj, classVerObjs);
		} else {
			throw new ArrayIndexOutOfBoundsException(
					"Class version out of bounds");
		}
	}

	protected int getNumClasses() {
		return NDMP_EXT_CLASSES.length;
	}

	protected int[] getClasses() {
		return NDMP_EXT_CLASSES;
	}

	protected byte[] getMinVers() {
		return NDMP_EXT_MIN_VERSIONS;
	}

	protected byte[] getMaxVers() {
		return NDMP_EXT_MAX_VERSIONS;
	}

	/**
	 * Values follow NDMP_EXT_CLASSES order, so entry i belongs to getClasses()[i].
	 */
	protected byte[] getCurrVers() {
		Integer classObj;
		byte[] currVersions = new byte[NDMP_EXT_CLASSES.length];

		for (int i = 0; i < NDMP_EXT_CLASSES.length; i++) {
			classObj = new Integer(NDMP_EXT_CLASSES[i]);
			currVersions[i] = ((ClassVerObjs) extVersions.get(classObj)).currVersion;
		}
		return currVersions;
	}

	protected void cleanup() {
		Enumeration enumeration;

		if (null != extVersions) {
			enumeration = extVersions.keys();
			while (enumeration.hasMoreElements()) {
				extVersions.remove(enumeration.nextElement());
			}
			extVersions = null;
		}
	}

	private class ClassVerObjs {
		protected byte minVersion;
		protected byte maxVersion;
		protected byte currVersion;
		protected boolean isSet;

		protected ClassVerObjs(byte min, byte max) {
			this.minVersion = min;
			this.maxVersion = max;
			currVersion = max;
			isSet = false;
		}

		protected void setDefault() {
			currVersion = maxVersion;
			isSet = false;
		}

		protected void clearFlag() {
			isSet = false;
		}
	}

}
