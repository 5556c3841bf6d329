/*
 * Handles SAX events for an XML admin request, turning each command element into a call on Request
 * and writing an XML results fragment to out. startElement copies a command's attributes into
 * fields, and the command's end tag dispatches to a private method that calls Request, prints the
 * result and clears the fields it used in finally. Text is gathered in cur, which is pushed onto
 * tokens at each start tag and restored at each end tag, so an element's buffer holds only its own
 * direct text. Nested config_file and config_key elements write key=value lines into temporary
 * files listed in configFiles. configure hands those files to Request and deletes them when
 * configPush is set; stats and clone read Request's output back from temporary files, then delete
 * them.
 */
package netapp.servlets.admin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import netapp.netcache.Request;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Listener for XML events using the SAX parser
 */
class XMLhandler
    extends XMLhandler_default
{
    /**
     * When true, every start and end tag name is printed to standard error.
     */
    static boolean debug = false;

    /** Parameter */
    String file, key, value;
    /**
     * Set from the url element's src attribute and cleared after both eject and object.
     */
    String url; // For eject
    String flush; // For cacheflush
    String statName, statType; // For stats
    /**
     * type is shared by remove, list and commit; limit and sort are read only by the streaming
     * server statistics.
     */
    String attribute, limit, sort, type;
    String configVersion, configPolicy, configKey;
    String initType, initOption;
    String src, dst;
    /**
     * attributes holds attribute names and selection holds select names, each in document order;
     * stats resets both to null.
     */
    Vector attributes, selection;
    /**
     * True only from the four-argument constructor; it decides whether configure sends the files
     * to Request and whether temporary config files are deleted.
     */
    boolean configPush;
    /**
     * Writer for the config_file being read; null when that file was skipped because the version
     * check failed.
     */
    PrintWriter currentConfig = null;
    /**
     * Paths of config files created since the last configure start tag; null until a configure
     * element is seen.
     */
    Vector configFiles;

    /**
     * Synchronized because seqno is static and shared by all handlers, so concurrent callers get
     * distinct suffixes; it returns the value before the increment: 0, then 1, and so on.
     */
    private static synchronized long getUniqueSeq() {
         return(seqno++);
    }
    private static long seqno = 0;

    /**
     * Joined directly to the policy name, so the trailing slash is needed: policy "p" with
     * sequence 3 gives "/tmp/p.3".
     */
    static final String configDir = "/tmp/";

    public XMLhandler(String namespace,
		      OutputStream out,
		      String type,
		      int indent)
    {
	super(namespace, out, type, indent);
	configPush = true;
    }

    /**
     * This constructor leaves configPush false, so configure reports success without calling
     * Request and the config files stay on disk.
     */
    public XMLhandler(String namespace)
    {
	super(namespace);
	configPush = false;
    }

    String namespace()
    {
	return("netcache");
    }

    String getNamespaceUrl()
    {
	return("http://www.netapp.com/netcache/admin");
    }

    String getDtdFile()
    {
	return("/etc/netapp.dtd");
    }

    int getMajorVersion()
    {
	return(1);
    }

    int getMinorVersion()
    {
	return(1);
    }

    String getEncoding()
    {
	return("ISO-8859-1");
    }

    /**
     * Error handler (from super class)
     */

    void ParseError(SAXParseException e)
    {
	String versionError;

	out.println(startNetappOnce());

	// A version error is reported in preference to the parse error, so a wrong version is given as
	// the cause.
	if ((versionError = checkVersion()) != null) {
	    fail(versionError);
	} else {
	    fail("XML parsing error" +
		 " on line: " + e.getLineNumber() +
		 " " +
		 e.getMessage());
	}

	// Deletes the config files written before the parse failed, in push mode only; any delete
	// error is ignored.
	if (configPush && null != configFiles) {
            try {
                int fmax = configFiles.size();
 
                for (int i = 0; i < fmax; i++) {
                    String n = (String) configFiles.elementAt(i);
                    File f = new File(n);
                    f.delete();
                } 
            } catch (Exception ex) {
            }
        }

	out.println(endNetappOnce());
    }

    /**
     * Start element handler
     */

    public void startElement(String uri,
			     String localName,
			     String rawName,
			     Attributes attr)
    {
	// Saves the parent's text buffer and starts a fresh one; endElement pops it back, so every
	// push must be matched by exactly one pop.
	tokens.push(cur);
	cur = new StringBuffer();

	if (debug) {
	    System.err.println("DEBUG: startElement - " + rawName);
	}

	// Every element goes to the hierarchy handler before name matching; an unmatched name fails
	// further down only when savehierarchy is false.
	handleHierarchyStartElement(rawName, attr);

	if (rawName.equals("netapp")) {

	    // Records the depth at which the outermost request element started.
	    requestdepth = depth;

	    version = attr.getValue("version");
	    auth = attr.getValue("auth");

	    out.println(startNetappOnce());

	} else if (rawName.equals("set")   ||
		   rawName.equals("show")  ||
		   rawName.equals("clear") ||
		   rawName.equals("origin")) {

	} else if (rawName.equals("file_rename")) {

	    // Command-line support

	    src = attr.getValue("src");
	    dst = attr.getValue("dst");
	    
	} else if (rawName.equals("file_remove")) {

	    // Command-line support

	    src = attr.getValue("src");

	} else if (rawName.equals("file_copy")) {

	    // Command-line support

	    src = attr.getValue("src");
	    dst = attr.getValue("dst");

	} else if (rawName.equals("license")) {

	    // Backward compatibility

	} else if (rawName.equals("flush")) {

	    //  Command-Line support

	    flush = attr.getValue("name");

	} else if (rawName.equals("eject") ||
		   rawName.equals("object")) {

	} else if (rawName.equals("remove")) {

	    // remove, list and commit all store their type attribute in the same field.
	    type = attr.getValue("type");

	} else if (rawName.equals("list")) {

	    type = attr.getValue("type");

	} else if (rawName.equals("commit")) {

	    type = attr.getValue("type");

	} else if (rawName.equals("unlock")) {

        } else if (rawName.equals("stats")) {

            // Command-line support

            statName = attr.getValue("name");
            statType = attr.getValue("type");

        } else if (rawName.equals("selection")) {

	    // Each selection element starts a new list; later select names are appended to the most
	    // recent one.
	    selection = new Vector();

	} else if (rawName.equals("select")) {

	    String name = attr.getValue("name");

	    selection.add(name);

	} else if (rawName.equals("clone")) {

	    //  Command-line (Config Clone)

	} else if (rawName.equals("configure")) {

	    // Command-line (Configure)

	    configVersion = attr.getValue("version");
	    // A new list per configure element; config_file elements add to it, so they must come
	    // after the configure start tag.
	    configFiles = new Vector();

	} else if (rawName.equals("initialize")) {

	    // Command-line (Initialize)

	    initType = attr.getValue("type");
	    initOption = attr.getValue("option");

	} else if (rawName.equals("config_file")) {

	    // On a version mismatch currentConfig is set to null, so this file's config_key text is
	    // never written.
	    if (checkVersion() != null) {

		currentConfig = null;

	    } else {

		configPolicy = attr.getValue("name");

                // For example, policy "proxy" with sequence 7 gives "/tmp/proxy.7".
                String filename = configDir + configPolicy + "." + getUniqueSeq();

                try {
                    currentConfig = new PrintWriter(new
					       FileOutputStream(filename));
                    // The path is added only after the file opened, so the cleanup lists only
                    // files that were created.
                    configFiles.add(filename);
		    // Each config file begins with the version from the enclosing configure element;
		    // println writes "null" if that attribute was absent.
		    currentConfig.println(configVersion);
                } catch(Exception e) {
                    // open failed and therefore this iteration will be ignored
                    fail("Cannot create " + configPolicy);
                }
            }

	} else if (rawName.equals("config_key")) {

            // The key name is held until the config_key end tag, where its text is written after
            // it.
            configKey = attr.getValue("name");

	} else if (rawName.equals("attributes")) {

	    limit = attr.getValue("limit");
	    sort = attr.getValue("sort");
    	    // Each attributes element starts a new list and replaces limit and sort.
    	    attributes = new Vector();

	} else if (rawName.equals("attribute")) {

	    attribute = attr.getValue("name");

	    attributes.add(attribute);

	} else if (rawName.equals("file")) {

	    file = attr.getValue("name");

	} else if (rawName.equals("key")) {

	    key = attr.getValue("name");

	} else if (rawName.equals("url")) {

	    url = attr.getValue("src"); // For eject

	} else if (savehierarchy == false) {

	    fail("Bad element: " + rawName);

	}
    }

    /**
     * End element handler
     */

    public void endElement(String uri,
			   String localName,
			   String rawName)
    {
	if (debug) {
	    System.err.println("DEBUG: endElement - " + rawName);
	}

	// Dispatch happens before the pop, so cur still holds this element's own text.
	doEndElement(uri, localName, rawName);

	cur = (StringBuffer) tokens.pop();
    }

    public void doEndElement(String uri,
			     String localName,
			     String rawName)
    {
	boolean doDispatch = false;
	String versionError;

	// The outer request element closes the output and returns before any version check.
	if (rawName.equals("netapp")) {

	    out.println(endNetappOnce());

	    return;

	} else if (handleHierarchyEndElement()) {

	    //  Do nothing

	} else if (rawName.equals("attribute") ||
		   rawName.equals("attributes") ||
		   rawName.equals("selection") ||
		   rawName.equals("select")) {

	} else if (rawName.equals("file")) {

	} else if (rawName.equals("key")) {

	    // The key element's text becomes the value that set passes to Request.
	    value = cur.toString();

	} else if (rawName.equals("url")) {

	} else if (rawName.equals("config_file")) {

            if (currentConfig != null) {
                currentConfig.close();
            }

	} else if (rawName.equals("config_key")) {

            if (currentConfig != null) {

		// Splits on newlines; StringTokenizer skips empty tokens, so blank lines are dropped and
		// "a\n\nb" counts as two tokens.
		StringTokenizer tokenizer =
		    new StringTokenizer(cur.toString(), "\n");

                currentConfig.print(configKey + "=");

  		// For text "x\ny" and key k the file gets "k=\\", "x", "y", "\\" on separate lines; text
  		// with one non-empty line, even with a trailing newline, is written as-is after "k=".
  		if (tokenizer.countTokens() > 1) {

                    // Multi-line input

		    currentConfig.println("\\\\");

		    while (tokenizer.hasMoreElements()) {

                        currentConfig.println(tokenizer.nextToken());

                    }
                    currentConfig.println("\\\\");

                } else {

                    // Single-line input

		    currentConfig.println(cur.toString());

                }
            }

	} else {

	    // Any element not matched above is treated as a command and dispatched below.
	    doDispatch = true;

	}

	if (doDispatch == false) {
	    return;
	}

	// The version is checked at the end of every command, so a mismatch fails each command instead
	// of running it.
	if ((versionError = checkVersion()) != null) {

	    // Version mismatch

	    fail(versionError);

	} else if (rawName.equals("set")) {

	    set();

	} else if (rawName.equals("show")) {

	    show();

	} else if (rawName.equals("clear")) {

	    clear();

	} else if (rawName.equals("origin")) {

	    origin();

	} else if (rawName.equals("file_rename")) {

	    file_rename();

	} else if (rawName.equals("file_remove")) {

	    file_remove();

	} else if (rawName.equals("file_copy")) {

	    file_copy();

	} else if (rawName.equals("license")) {

	    // Backward compatibility

	    fakeresult();

	} else if (rawName.equals("flush")) {

	    //  Command-Line support

	    cacheFlush();

	} else if (rawName.equals("object")) {

	    object();

	} else if (rawName.equals("eject")) {

	    eject();

	} else if (rawName.equals("unlock")) {

	    unlock();

	} else if (rawName.equals("commit")) {

	    commit();

	} else if (rawName.equals("list")) {

	    list();

	} else if (rawName.equals("remove")) {

	    remove();

	} else if (rawName.equals("stats")) {

            stats();

        } else if (rawName.equals("clone")) {

	    //  Command-line (ConfigClone)

	    configClone();

	} else if (rawName.equals("configure")) {

	    configure();

	} else if (rawName.equals("initialize")) {

	    initialize();

	} else  {

	    // Command names not matched above end here as failures.
	    fail("Bad element: " + rawName);
	}
    }

    /**
     * Character data handler
     */

    public void characters(char[] ch, int start, int length)
    {
	// A parser may deliver one text node in several chunks, so each chunk is appended.
	cur.append(ch, start, length);
    }

    /**
     * Contains the list of filenames of the config files created by
     * the servlet.
     */

    public String[] getConfigFiles() {
        String[] configFileNames;
        // Copies the paths in creation order; configFiles must be non-null, which holds once a
        // configure start tag has been seen.
        int fmax = configFiles.size();
 
        configFileNames = new String[fmax];

        for (int i = 0; i < fmax; i++) {
            configFileNames[i] = (String) configFiles.elementAt(i);
        }

        return configFileNames;
    }

    //
    //  Utilities
    //

    private void fakeresult()
    {
	// Reports success without calling Request.
	out.println("\n\t<results status='passed'/>");
    }

    private void set()
    {
	// key and value are cleared in finally, so a later set cannot reuse them.
	try {
	    Request.set(key, value);
	    out.println("\n\t<results status='passed'/>");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    key = null;
	    value = null;
	}
    }

    private void show()
    {
	try {
	    // The value is escaped because it is placed as element text.
	    String result = EncodeEntities(Request.show(key));
	    out.println("\n\t<results status='passed'>");
	    out.println("\t\t<value>" + result + "</value>");
	    out.println("\t</results>");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    key = null;
	}
    }

    private void clear()
    {
	try {
	    Request.clear(key);
	    out.println("\n\t<results status='passed' />");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    key = null;
	}
    }

    private void origin()
    {
	try {
	    // The returned name is written as the name attribute of a file element.
	    String result = Request.origin(key);
	    out.println("\n\t<results status='passed'>");
	    out.println("\t\t<file name='" + result +"'/>");
	    out.println("\t</results>");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    key = null;
	}
    }

    private void file_copy()
    {
	FileInputStream in = null;
	// This local out shadows the handler's out, so the results line uses this.out.
	FileOutputStream out = null;
	byte[] buf = new byte[4096];
	int len;

	try {
	    in = new FileInputStream(src);
	    out = new FileOutputStream(dst);

	    // Copies in chunks of up to 4096 bytes until read returns -1 at end of file.
	    while(true) {
		len = in.read(buf, 0, buf.length);
		if (len == -1) break;
		out.write(buf, 0, len);
	    }

	    this.out.println("<results status='passed'/>");

	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    // Both streams are closed here; a close error is ignored, and src and dst are cleared
	    // after either outcome.
	    try {
		if (in != null) {
		    in.close();
		}
		if (out != null) {
		    out.close();
		}
	    } catch (Exception e) {
		/* ignore excess errors */
	    }
	    src = null;
	    dst = null;
	}
    }

    private void file_rename()
    {
	try {
	    File from = new File(src);
	    File to = new File(dst);
	    // renameTo reports many failures by returning false rather than throwing, hence the
	    // explicit check.
	    if (!from.renameTo(to)) {
		fail("Cannot rename file");
	    } else {
		out.println("<results status='passed'/>");
	    }
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    src = null;
	    dst = null;
	}
    }

    private void file_remove()
    {
	try {
	    File f = new File(src);
	    if (!f.delete()) {
		fail("Cannot delete file");
	    } else {
		out.println("<results status='passed'/>");
	    }
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    src = null;
	}
    }

    private void commit()
    {
	try {
	    // Only the ONTAP type is accepted; the early return still runs finally, so file and type
	    // are cleared.
	    if (!type.equals("ONTAP")) {
		fail("Bad software type");
		return;
	    }
	    Request.commit(file);
	    out.println("\n\t<results status='passed' />");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    file = null;
	    type = null;
	}
    }

    private void remove()
    {
	try {
	    // The type maps to a numeric code, ONTAP to 1 and disk-firmware to 2; list uses the same
	    // mapping.
	    if (type.equals("ONTAP")) {
		Request.remove(file, 1);
		out.println("\n\t<results status='passed' />");
	    } else if (type.equals("disk-firmware")) {
		Request.remove(file, 2);
		out.println("\n\t<results status='passed' />");
	    } else {
		fail("Bad software type");
	    }
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    file = null;
	    type = null;
	}
    }

    private void list()
    {
	try {
	    String files[];
	    if (type.equals("ONTAP")) {
		files = Request.list(1);
	    } else if (type.equals("disk-firmware")) {
		files = Request.list(2);
	    } else {
		fail("Bad software type");
		return;
	    }
	    out.println("\n\t<results status='passed'>");
	    // Writes one file element per returned name.
	    for (int i = 0; i < files.length; i++) {
		out.println("\t\t<file name='" + files[i] + "'/>");
	    }
	    out.println("\t</results>");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    type = null;
	}
    }

    private void eject()
    {
	try {
	    Request.eject(url);
	    out.println("\n\t<results status='passed' />");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    url = null;
	}
    }

    private void object()
    {
	try {
	    String result = Request.object(url);
	    // A result starting with "<details>" is reported as failed, but in both cases the text is
	    // echoed inside results.
	    if (result.startsWith("<details>")) {
		out.println("\n\t<results status=\"failed\">");
	    } else {
		out.println("\n\t<results status=\"passed\">");
	    }
	    out.println(result);
	    out.println("</results>");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    url = null;
	}
    }

    private void cacheFlush()
    {
	try {
	    // Only the names "cache" and "dns" are accepted; the early return still clears flush in
	    // finally.
	    if (flush.equals("cache")) {
		Request.cacheFlush();
	    } else if (flush.equals("dns")) {
		Request.dnsFlush();
	    } else {
		fail("Unknown flush type");
		return;
	    }
	    out.println("\n\t<results status='passed' />");
	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {
	    flush = null;
	}
    }

    private void unlock()
    {
	try {
	    Request.cacheUnlock();
	    out.println("\n\t<results status='passed' />");
	} catch (Exception e) {
	    fail(e.getMessage());
	}
    }

    private void stats()
    {
        FileInputStream value = null;
        // The name is built before the try so finally can delete the file whichever branch ran.
        String filename = "/tmp/streaming." + getUniqueSeq();

        try {
            if (statName.equals("streaming")) {
                String i[], s[];
                // Attribute names are copied in document order, which fixes the order of the
                // output values.
                int sz = attributes.size();

                i = new String[sz];

                for(int j = 0; j < sz; j++) {
                    i[j] = (String) attributes.elementAt(j);
                }

                if (statType.equals("general")) {
                    Request.streamingGeneral(i, filename);
                    value = new FileInputStream(filename);
                    out.println("<results status='passed'>");
                    stat_format(i, value);
                    out.println("</results>");
                } else if (statType.equals("server")) {
                    int ilimit = 0;

                    if (limit != null) {
                        // limit defaults to 0 when absent; a non-numeric value throws
                        // NumberFormatException, which is reported through fail.
                        ilimit = Integer.parseInt(limit);
                    }

                    Request.streamingServer(i, sort, ilimit, filename);
                    value = new FileInputStream(filename);
                    out.println("\n\t<results status='passed'>");
                    item_format(i, value);
                    out.println("\t</results>");
                } else if (statType.equals("client")) {
                    // Req type will be URL for the time being

                    if (i[0].equals("URL")) {
                        if (selection != null) {
                            sz = selection.size();

                            s = new String[sz];

                            for(int j = 0; j < sz; j++) {
                                s[j] = (String) selection.elementAt(j);
                            }

                            Request.streamingClient(i, s, filename);
                        } else {
                            Request.streamingClient(i, null, filename);
                        }

                        value = new FileInputStream(filename);
                        out.println("\n\t<results status='passed'>");
                        item_format(i, value);
                        out.println("\t</results>");
                    } else {
                        fail("URL attr not specified");
                    }
                } else {
                    fail("Unknown stat type request");
                }
            } else {
                fail("Unknown stat type request");
            }
        } catch (Exception e) {
            fail(e.getMessage());
        } finally {
            // All statistics inputs are cleared so the next stats element starts fresh.
            statName = null;
            statType = null;
            limit = null;
            sort = null;
	    attributes = null;
	    selection = null;

            // The temporary file is deleted even if it was never created, in which case delete
            // just returns false.
            File f = new File(filename);
            f.delete();

            if (value != null) {
                try {
                    value.close();
                } catch (Exception e) {
                }
            }
        }
    }


    private void configure()
    {
	try {

	    if (configPush) {

		// A null array from Request means the configuration was accepted.
		String[] errs = Request.configure(this.getConfigFiles());

		if (errs != null) {

		    // With one error the reason reads "There was 1 error in the configuration attempt";
		    // with three, "There were 3 errors in the configuration attempt".
		    out.println("" +
				"\t<results status='failed' " +
				"reason='There " +
				((errs.length == 1) ?
				 "was 1 error" :
				 "were " + errs.length + " errors") +
				" in the configuration attempt' >");

		    out.println("<detail>");

		    for (int i = 0; i < errs.length; i++) {
			out.println(errs[i]);
		    }

		    out.println("</detail>");

		    out.println("</results>");

		    // Returning here still runs finally, so the temporary files are removed.
		    return;

		} else {

		    out.println("\t<results status='passed'/>");

		}
	    } else {

		out.println("\t<results status='passed'/>"); // On commandline

	    }

	} catch (Exception e) {
	    fail(e.getMessage());
	} finally {

	    configVersion = null;
	    configPolicy = null;
	    configKey = null;

	    // Only push mode deletes the files and resets configFiles; otherwise they stay on disk and
	    // in configFiles, where getConfigFiles can list them.
	    if (configPush) {

                if (null != configFiles) {
                    try {
                        int fmax = configFiles.size();

                        for (int i = 0; i < fmax; i++) {
                            String n = (String) configFiles.elementAt(i);
                            File f = new File(n);
                            f.delete();
                        }
                    } catch (Exception ex) {
                    }

                    configFiles = null;
                }
	    }
	}
    }

    private void initialize()
    {
	try {
	    // Only the "config" type is accepted; the null check comes first so a missing attribute
	    // fails cleanly.
	    if ((initType == null)  || !initType.equals("config")) {
		fail("Unknown initialization type");
		return;
	    }
	    Request.configInit(initOption);
	    out.println("\n\t<results status='passed' />");
	} catch (Exception e) {
	    // Any exception is reported as an unknown initialization type, and Request's message is
	    // dropped.
	    fail("Unknown initialization type");
	} finally {
	    initType = null;
	    initOption = null;
	}
    }

    private void configClone()
    {
	// Request writes the clone to this temporary file, which is read back, escaped inside a value
	// element, and deleted in finally.
	String filename = "/tmp/clone." + getUniqueSeq();
	FileInputStream input = null;

	try {

	    Request.clone(filename);

            input = new FileInputStream(filename);

            // print is used so no newline is added inside the value element.
            out.print("\n\t<results status='passed'>");
            out.print("<value>");

	    extract(input);

            out.print("</value>");
            out.println("</results>");

        } catch (Exception e) {

	    fail(e.getMessage());

        } finally {

            File f = new File(filename);
            f.delete();

            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void stat_format(String param[], FileInputStream attr)
        throws IOException {

        BufferedReader b = new BufferedReader(new InputStreamReader(attr));

        String key;

        // Pairs the i-th line with the i-th attribute name and stops early if the file runs out;
        // for names [a,b] and lines "1","2","3" it writes a=1 and b=2 and ignores "3".
        for(int i = 0; i < param.length; i++) {
            if ((key = b.readLine()) != null) {
                out.println("<attrs name='" +
                            param[i] + "'>" +
                            EncodeEntities(key) +
                            "</attrs>");
            } else {
                break;
            }
        }
    }


    private void item_format(String param[], FileInputStream attr)
        throws IOException {

        BufferedReader b = new BufferedReader(new InputStreamReader(attr));

        String key = null;

        // One <item> per group of param.length lines, until the input ends
        while (param.length > 0) {
            for(int i = 0; i < param.length; i++) {
                if ((key = b.readLine()) != null) {
                    if (i == 0) {
                        out.println("<item>");
                    }

                    out.println("<attrs name='" +
			        param[i] + "'>" +
                                EncodeEntities(key) +
                                "</attrs>");
                   if (i == (param.length - 1)) {
                       out.println("</item>");
                   }
               } else {
                   // The end of input returns at once.
                   return;
                }
            }
        }
    }

    private void extract(FileInputStream attr)
        throws IOException {

        byte[] buf = new byte[4096];
	int len;

	while(true) {
	    len = attr.read(buf, 0, buf.length);
	    if (len == -1) break;
	    // Each of the five XML special bytes is replaced by its entity, and other bytes are
	    // written unchanged one at a time, so multi-byte characters pass through intact.
	    for (int i = 0; i < len; i++) {
		switch (buf[i]) {
		 case '>':
		    out.print("&gt;");
		    break;
		 case '<':
		    out.print("&lt;");
		    break;
		 case '&':
                    out.print("&amp;");
                    break;
		 case '"':
                    out.print("&quot;");
		    break;
		 case '\'':
                    out.print("&apos;");
                    break;
		 default:
		    out.write(buf, i, 1);
		}
	    }
	}
    }

    static String EncodeEntities(String s) {
	char ch;
	StringBuffer sb = new StringBuffer();
	StringBuffer src = new StringBuffer(s);

	// Replaces the five XML special characters with entities, so "a<b & 'c'" becomes "a&lt;b &amp;
	// &apos;c&apos;".
	for (int i = 0; i < src.length(); i++) {
	    ch = src.charAt(i);
	    switch (ch) {
	    case '>':
		sb.append("&gt;");
		break;

	    case '<':
		sb.append("&lt;");
		break;

	    case '&':
		sb.append("&amp;");
		break;

	    case '"':
		sb.append("&quot;");
		break;

	    case '\'':
		sb.append("&apos;");
		break;

	    default:
		sb.append(ch);
	    }
	}

	return(sb.toString());
    }
}
