package netapp.fv.volumes.quotas;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import netapp.fv.volumes.quotas.manage.TooManyQuotaRulesException;
import netapp.util.ApiStatus;
import netapp.util.CmdTokenizer;
import netapp.util.NaElement;
import netapp.util.Result;
import netapp.util.Zapi;

/**
 * A quota rule of /etc/quotas, one line of the file:
 * <pre>
 * #target          type                  disk  files thold sdisk sfile
 * /vol/vol0/q1     tree                  10G   -     -     -     -
 * *                user@/vol/vol0/q1     100M  10K   90M   -     -
 * </pre>
 * A rule is known by its volume, qtree, type and target.  Rules are read
 * from the file, and written back through netapp.util.Quota; the errors
 * the filer found in a rule come from quota-status.
 */
public class Quota implements Comparable {
	/** FilerView manages no more rules than this. */
	public static final int MAX_RULES = 1000;

	static final String USER_MAPPING = "QUOTA_PERFORM_USER_MAPPING";
	static final String UNITS = "KMGT";

	String	_volume;
	String	_qtree = "";
	String	_type;
	String	_target;
	boolean	_userMapped;
	String	_error;
	int	_line = -1;
	Limit	_diskHard = new Limit(true), _diskSoft = new Limit(true), _threshold = new Limit(true);
	Limit	_fileHard = new Limit(false), _fileSoft = new Limit(false);

	static Vector	_lines;
	static Vector	_quotas;
	static String	_errors = "";

	/**
	 * A limit of a rule: disk space in KB, or a number of files; none
	 * when it is null.
	 */
	public static class Limit {
		boolean	_bytes;
		Long	_value;

		Limit(boolean bytes) {
			_bytes = bytes;
		}

		/**
		 * Sets the limit to value of units (K, M, G or T for disk space;
		 * none, K, M or G for files).  A blank value is no limit.
		 */
		public void setLimit(String value, String units) throws BadLimitException {
			if (value == null || value.trim().length() == 0 || value.trim().equals("-")) {
				_value = null;
				return;
			}
			int shift = units == null || units.length() == 0 ? (_bytes ? 0 : -1) : UNITS.indexOf(units.toUpperCase());
			if (!value.trim().matches("[0-9]+") || shift < -1 || (_bytes && shift < 0) || (!_bytes && shift > 2))
				throw new BadLimitException("Invalid limit: " + value + (units == null ? "" : units));
			_value = Long.valueOf(Long.parseLong(value.trim()) << (10 * (shift + (_bytes ? 0 : 1))));
		}

		/** The limit as /etc/quotas writes it: 10G, 500, or - for none. */
		public String getLimit() {
			return _value == null ? "-" : getReducedLimit() + getUnits();
		}

		/** The number of getUnits() the limit is. */
		public String getReducedLimit() {
			return _value == null ? "" : Long.toString(_value.longValue() >> (10 * scale()));
		}

		public String getUnits() {
			int s = scale();
			return _bytes ? UNITS.substring(s, s + 1) : s == 0 ? "" : UNITS.substring(s - 1, s);
		}

		/** How many steps of 1024 above the base unit the largest unit that divides the limit is. */
		int scale() {
			int s = 0;
			while (_value != null && _value.longValue() != 0 && s < 3 && _value.longValue() % (1L << (10 * (s + 1))) == 0)
				s++;
			return s;
		}

		boolean exceeds(Limit other) {
			return _value != null && other._value != null && _value.longValue() > other._value.longValue();
		}
	}

	public String getVolume()		{ return _volume;	}
	public void setVolume(String v)		{ _volume = v;		}
	public String getQTree()		{ return _qtree;	}
	public void setQTree(String q)		{ _qtree = q == null ? "" : q;	}
	public String getType()			{ return _type;		}
	public void setType(String t)		{ _type = t;		}
	public String getTarget()		{ return _target;	}
	public void setTarget(String t)		{ _target = t;		}
	public void setUserMapped(boolean b)	{ _userMapped = b;	}
	public String getError()		{ return _error;	}
	public Limit getDiskHardLimit()		{ return _diskHard;	}
	public Limit getDiskSoftLimit()		{ return _diskSoft;	}
	public Limit getThresholdLimit()	{ return _threshold;	}
	public Limit getFileHardLimit()		{ return _fileHard;	}
	public Limit getFileSoftLimit()		{ return _fileSoft;	}

	public String getQTreeForDisplay() {
		String q = "tree".equals(_type) ? getQTreeFromTarget(_target) : _qtree;
		return q == null || q.length() == 0 ? "All QTrees" : q;
	}

	public String getTargetForDisplay() {
		return "*".equals(_target) ? "Default" : _target;
	}

	/** The qtree a tree rule's target /vol/<volume>/<qtree> names, or null. */
	public static String getQTreeFromTarget(String target) {
		if (target == null || !target.startsWith("/vol/"))
			return null;
		int slash = target.indexOf('/', 5);
		return slash < 0 ? null : target.substring(slash + 1);
	}

	String key() {
		return _volume + "\0" + _qtree + "\0" + _type + "\0" + _target;
	}

	public int compareTo(Object o) {
		return key().compareTo(((Quota) o).key());
	}

	/** The type field of the rule's line. */
	String typeField() {
		if ("tree".equals(_type) && !"*".equals(_target))
			return "tree";
		return _type + "@/vol/" + _volume + (_qtree.length() == 0 || "tree".equals(_type) ? "" : "/" + _qtree);
	}

	String line() {
		return _target + "\t" + typeField() + "\t" + _diskHard.getLimit() + "\t" + _fileHard.getLimit() + "\t"
			+ _threshold.getLimit() + "\t" + _diskSoft.getLimit() + "\t" + _fileSoft.getLimit();
	}

	/** The rule of a line, or null for a comment, a directive or a line it can't read. */
	static Quota parse(String line, int number, boolean mapped) {
		CmdTokenizer t = new CmdTokenizer(line.indexOf('#') >= 0 ? line.substring(0, line.indexOf('#')) : line);
		if (t.countTokens() < 2)
			return null;
		Quota q = new Quota();
		q._line = number;
		q._userMapped = mapped;
		q._target = t.nextToken();
		String type = t.nextToken();
		int at = type.indexOf('@');
		q._type = at < 0 ? type : type.substring(0, at);
		String path = at < 0 ? q._target : type.substring(at + 1);
		if (!path.startsWith("/vol/"))
			return null;
		int slash = path.indexOf('/', 5);
		q._volume = slash < 0 ? path.substring(5) : path.substring(5, slash);
		q._qtree = slash < 0 || (at < 0 && q._type.equals("tree")) ? "" : path.substring(slash + 1);
		Limit[] limits = { q._diskHard, q._fileHard, q._threshold, q._diskSoft, q._fileSoft };
		for (int i = 0; i < limits.length && t.hasMoreTokens(); i++) {
			String v = t.nextToken();
			String units = v.length() > 0 && !Character.isDigit(v.charAt(v.length() - 1)) ? v.substring(v.length() - 1) : "";
			try {
				limits[i].setLimit(v.substring(0, v.length() - units.length()), units.length() == 0 && limits[i]._bytes ? "K" : units);
			} catch (BadLimitException e) {
				q._error = e.getMessage();
			}
		}
		return q;
	}

	/**
	 * Reads /etc/quotas and the errors quota-status reports for the
	 * volumes it names.
	 */
	public static synchronized void refresh(boolean force) throws IOException {
		if (!force && _quotas != null)
			return;
		Vector lines = new Vector(), quotas = new Vector();
		try {
			BufferedReader in = new BufferedReader(new FileReader(netapp.util.Quota.QUOTA_FILE));
			for (String l; (l = in.readLine()) != null; )
				lines.addElement(l);
			in.close();
		} catch (java.io.FileNotFoundException e) {
		}
		boolean mapped = false;
		Hashtable volumes = new Hashtable();
		for (int i = 0; i < lines.size(); i++) {
			String l = ((String) lines.elementAt(i)).trim();
			if (l.startsWith(USER_MAPPING)) {
				mapped = l.toUpperCase().endsWith("ON");
				continue;
			}
			Quota q = parse(l, i + 1, mapped);
			if (q != null) {
				quotas.addElement(q);
				volumes.put(q._volume, q._volume);
			}
		}
		if (quotas.size() > MAX_RULES)
			throw new IOException(new TooManyQuotaRulesException(MAX_RULES, quotas.size()).getMessage());
		StringBuffer errors = new StringBuffer();
		for (Iterator v = volumes.keySet().iterator(); v.hasNext(); ) {
			NaElement in = new NaElement("filer", "quota-status");
			in.child_add_string("volume", (String) v.next());
			NaElement out = Zapi.api("root", in);
			String e = out.attr_get("status").equals("passed") ? out.child_string("quota-errors") : null;
			if (e != null && e.length() > 0)
				errors.append(e).append('\n');
		}
		// quota-status reports "/etc/quotas line N: reason"
		for (int i = 0; i < quotas.size(); i++) {
			Quota q = (Quota) quotas.elementAt(i);
			String mark = " line " + q._line + ":";
			int at = errors.indexOf(mark);
			if (at >= 0 && q._error == null) {
				int end = errors.indexOf("\n", at);
				q._error = errors.substring(at + mark.length(), end < 0 ? errors.length() : end).trim();
			}
		}
		_lines = lines;
		_quotas = quotas;
		_errors = errors.toString();
	}

	/** The rules, by volume, qtree, type and target when sorted, else in the file's order. */
	public static synchronized Set getQuotas(boolean sorted) {
		if (_quotas == null)
			return new TreeSet();
		return sorted ? (Set) new TreeSet(_quotas) : new LinkedHashSet(_quotas);
	}

	public static synchronized boolean hasErrors() {
		return _errors.length() > 0;
	}

	/** The rule of the file with this one's volume, qtree, type and target, or null. */
	static Quota find(Quota q) {
		for (int i = 0; _quotas != null && i < _quotas.size(); i++)
			if (((Quota) _quotas.elementAt(i)).key().equals(q.key()))
				return (Quota) _quotas.elementAt(i);
		return null;
	}

	/** Fills this rule's limits and error from the file's rule of its volume, qtree, type and target. */
	public void fill() {
		try {
			refresh(false);
		} catch (IOException e) {
			_error = e.getMessage();
			return;
		}
		Quota q = find(this);
		if (q == null)
			return;
		_diskHard = q._diskHard;
		_diskSoft = q._diskSoft;
		_threshold = q._threshold;
		_fileHard = q._fileHard;
		_fileSoft = q._fileSoft;
		_userMapped = q._userMapped;
		_error = q._error;
	}

	public void checkLimits() throws BadLimitException {
		if (_diskSoft.exceeds(_diskHard))
			throw new BadLimitException("The disk space soft limit must not be larger than the disk space hard limit.");
		if (_threshold.exceeds(_diskHard))
			throw new BadLimitException("The threshold must not be larger than the disk space hard limit.");
		if (_fileSoft.exceeds(_fileHard))
			throw new BadLimitException("The files soft limit must not be larger than the files hard limit.");
	}

	/** Adds this rule to /etc/quotas, or puts it in place of the rule it replaces. */
	public Result update() {
		return write(true);
	}

	/** Removes this rule from /etc/quotas. */
	public Result delete() {
		return write(false);
	}

	synchronized Result write(boolean put) {
		// the file is shared by all rules, so its read and rewrite hold the class lock
		synchronized (Quota.class) {
		Result r = new Result();
		r.setOk();
		try {
			refresh(true);
		} catch (IOException e) {
			r.setFailed();
			r.append(e.getMessage());
			return r;
		}
		Vector lines = (Vector) _lines.clone();
		Quota old = find(this);
		int at = lines.size();
		if (old != null) {
			at = old._line - 1;
			lines.removeElementAt(at);
			// the user mapping directives around the old rule go with it
			if (old._userMapped && at > 0 && at < lines.size()
			    && ((String) lines.elementAt(at - 1)).trim().startsWith(USER_MAPPING)
			    && ((String) lines.elementAt(at)).trim().startsWith(USER_MAPPING)) {
				lines.removeElementAt(at);
				lines.removeElementAt(--at);
			}
		} else if (!put) {
			r.setFailed();
			r.append("No quota rule for " + getTargetForDisplay() + " (" + _type + ") on volume " + _volume + ".\n");
			return r;
		}
		if (put) {
			if (_userMapped)
				lines.insertElementAt(USER_MAPPING + " OFF", at);
			lines.insertElementAt(line(), at);
			if (_userMapped)
				lines.insertElementAt(USER_MAPPING + " ON", at);
		}
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			text.append((String) lines.elementAt(i)).append('\n');
		ApiStatus status = netapp.util.Quota.getInstance().updateQuotaFile(text.toString(), false);
		if (!status.isSuccessful()) {
			r.setFailed();
			r.append(status.getMessage());
			return r;
		}
		r.append((put ? "Updated" : "Deleted") + " the quota rule for " + getTargetForDisplay() + " (" + _type
			 + ") on volume " + _volume + ".\n");
		// quotas that are on take the file's new rules
		NaElement in = new NaElement("filer", "quota-status");
		in.child_add_string("volume", _volume);
		NaElement out = Zapi.api("root", in);
		if (out.attr_get("status").equals("passed") && "on".equals(out.child_string("status"))) {
			in = new NaElement("filer", "quota-resize");
			in.child_add_string("volume", _volume);
			out = Zapi.api("root", in);
			if (out.attr_get("status").equals("failed")) {
				r.setFailed();
				r.append("quota resize: " + out.results_reason() + "\n");
			}
		}
		try {
			refresh(true);
		} catch (IOException e) {
		}
		return r;
		}
	}
}
