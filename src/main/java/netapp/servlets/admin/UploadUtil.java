package netapp.servlets.admin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import netapp.util.Pairs;
import netapp.util.UnZipIt;

/**
 * This class is used by Upload to unpack the raw array of bytes HTTP POST'd by
 * the client.
 * 
 */

public class UploadUtil {

  private ServletOutputStream out;

  private InputStream in;

  // how many bytes have been read so far
  private int sofar = 0;

  // total # of bytes in POST
  private int contleng;

  // our copy of the CGI parameters
  private String fileparams = "";

  /**
   * Return a list of files that have been/are being uploaded to the filer.
   * 
   * @return an array of file names
   */
  public String[] filesUploaded() {
    // The listing also includes files whose upload is still being written, because uploadIncoming
    // writes straight into this directory.
    File f = new File(Parameters.uploadDir);

    if (!f.exists()) {
      return new String[0]; // no dir, no files, no problem

    } else if (!f.isDirectory()) {
      // how can we get here?
      System.err.println("Parameters.uploadDir=" + Parameters.uploadDir
          + " isn't a directory!");
      return new String[0];

    } else {
      // Names only, not full paths. The platform gives no order for them.
      return f.list();
    }
  }

  /**
   * The name is passed through BackupConfig.spoofCheck before it is joined to the upload
   * directory.
   */
  public static String incomingPathOf(String filename) {
    // avoid 1 form of directory/file name spoofing...
    filename = BackupConfig.spoofCheck(filename);
    return Parameters.uploadDir + File.separator + filename;
  }

  /**
   * Given a servlet request created by an HTTP file upload operation, store the
   * contents of the file in the Parameters.uploadDir directory. The file name
   * is assigned to whatever the client told us it was during the request. If a
   * file already existed in the in-coming file directory with an identical name,
   * it is overwritten with impunity. (Hey, the command is called upload, not
   * append.)
   * 
   * @param request
   * @return full pathname of uploaded file.
   * @throws ServletException
   * @throws IOException
   */
  public String uploadIncoming(HttpServletRequest request)
      throws ServletException, IOException {
    // create incoming dir if it doesn't already exist
    File f = new File(Parameters.uploadDir);
    if (!f.exists()) {
      f.mkdir();
    }

    String destFile = null;
    // contleng is the declared body length. It bounds every later read, so neither readOneLine nor
    // the copy loop reads past it.
    contleng = request.getContentLength();
    String err = null;
    int debug = 0;
    try {
      // Read all data sent by the client.

      in = request.getInputStream();
      sofar = 0;

      // First line is the boundary string
      String boundary = readOneLine();
      int boundary_len = boundary.length();

      // Second line describes the file

      String line = readOneLine();

      // get filename from line.
      String filename = "upfile"; // the default
      String tmp = "; name=\"";
      // An index of 0 is treated as absent, so the attribute must follow at least one character of
      // the header line.
      int filennind = line.indexOf(tmp);
      if (filennind > 0) {
        // drop everything up to and including the name attribute
        line = line.substring(filennind + tmp.length());
        filennind = line.indexOf("\"");
        if (filennind > 0) {
          filename = line.substring(0, filennind);
        }
      }
      // Text after the first separator becomes the CGI parameters. With '/', the name "up/a,b"
      // gives filename "up" and fileparams "a,b". A trailing separator leaves fileparams
      // unchanged.
      if ((filennind = filename.indexOf(File.separator)) >= 0) {
        // has one or more CGI parameters on it
        if (filennind < (filename.length() - 1)) {
          fileparams = filename.substring(filennind + 1);
        }
        filename = filename.substring(0, filennind);
      }

      // look for CRC information
      boolean hascrc = false;
      long crc32 = -1;
      tmp = "; crc32=\"";
      // The search covers only what remains of the line. When a name attribute was found, crc32 is
      // recognised only after it.
      filennind = line.indexOf(tmp);
      if (filennind > 0) {
        // The labeled block lets the code give up when the closing quote is missing or directly
        // follows the opening one. In that case hascrc stays false.
        head: {
          String crcstring = line.substring(filennind + tmp.length());
          filennind = crcstring.indexOf("\"");
          if (filennind <= 0) {
            break head;
          }
          hascrc = true;
          // The value is parsed as decimal. A non-numeric value throws NumberFormatException,
          // which the IOException handler below does not catch.
          crc32 = Long.parseLong(crcstring.substring(0, filennind));
        }
      }

      // skip the remaining header lines up to the blank one
      do {
        line = readOneLine();
      } while (line.length() != 0 && !line.equals("\n")
          && !line.equals("\r\n"));

      // This removes the closing boundary from the byte count. For the boundary line "--abc\r\n"
      // (7 bytes), the trailer "\r\n--abc--\r\n" is 11 bytes, which is boundary_len + 2 + 2.
      contleng -= boundary_len + 2;
      contleng -= 2;

      // rest is file data (binary if necessary)
      byte[] buffer = new byte[4096]; // 4K buffer
      int maxbytes = buffer.length;
      int curlen = 0;
      destFile = incomingPathOf(filename);

      // delete any old file with the same name

      try {
        // delete returns false when no file exists. Only a SecurityException stops the upload.
        new File(destFile).delete();
      } catch (SecurityException e) {
        throw new ServletException("Unable to delete file=" + destFile
            + " SecurityException=" + e.getMessage());
      }

      OutputStream rawOut = new BufferedOutputStream(new FileOutputStream(
          destFile));
      CRC32 c32 = new CRC32();

      while (true) {
        // read in chunks of buffer's length.

        curlen = contleng - sofar; // bytes left
        // The copy stops at the computed end of the file data, leaving the closing boundary
        // unread.
        if (curlen <= 0) {
          // no more to read.
          break;
        } else if (curlen > maxbytes) {
          curlen = maxbytes;
        }
        curlen = in.read(buffer, 0, curlen);
        // If the stream ends early, the file keeps what was read. Only a CRC mismatch reports the
        // short file.
        if (curlen < 0) {
          break;
        }
        sofar += curlen;
        // Write back the byte[]s we read.
        rawOut.write(buffer, 0, curlen);
        // compute crc
        if (hascrc) {
          c32.update(buffer, 0, curlen);
        }
      }
      rawOut.flush();
      rawOut.close();

      // compare CRCs.
      if (hascrc == true) {
        long xmtcrc = c32.getValue();
        if (xmtcrc != crc32) {
          err = "CRC mismatch, sent=" + crc32 + " computed=" + xmtcrc;
        }
      }

    } catch (IOException e) {
      err = "Exception = " + e.getMessage();
    }

    if (err != null) {
      throw (new ServletException(err));
    }
    return destFile;
  }

  /**
   * Used to fetch the values on the URL specified by the POST request (e.g.,
   * /up/ -&gt; &quot;/up/session,session-nnn,state,start,Force,force,...&quot;)
   * 
   * @return &quot;filename&quot;+&lt;param&gt; or just &lt;param&gt;.
   */
  public Pairs uploadParameters() {
    // fileparams stays empty unless uploadIncoming found a separator in the name.
    return new Pairs(fileparams);
  }

  // Read until the end of the current line of input into a String. The
  // line terminator is read and included in the result.
  private String readOneLine() {
    // The result includes the terminating '\n' and is limited by contleng. On an I/O failure it
    // returns "", which the header-skipping loop treats as the blank line.
    int ch;
    StringBuffer buf = new StringBuffer();
    try {
      while (sofar < contleng && (ch = in.read()) >= 0) {
        sofar++;
        buf.append((char) ch);
        if (ch == '\n') {
          break;
        }
      }
    } catch (IOException e) {
      return "";
    }
    return buf.toString();
  }

  /**
   * When out is non-null, each extracted name is echoed as an HTML line. The same list is returned
   * either way.
   */
  public static Vector unzipit(String zipFile, ServletOutputStream out,
      String datadir) throws IOException {

    Vector files = UnZipIt.unzipit(zipFile, true, datadir);
	if (out != null){
      for(Enumeration file=files.elements(); file.hasMoreElements();){
	    String f = (String) file.nextElement();
		out.println("<br>" + f);
      }
	  return files;
    } else{
      return files;
	}  
  }
}
