package netapp.fv.filer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import netapp.servlets.html.AnchorTag;
import netapp.servlets.html.Tag;

/**
 * This is an HTML tag used for wrapping syslog messages.  Bracketed text
 * that contains a dot is turned into a link which opens the EMS
 * description for the event name taken from that text.
 */
public class SyslogTag extends Tag {
  String _file;

  public SyslogTag(String file) {
    super("syslog");
    _file = file;
  }

  /**
   * True if any of the first len bytes is '.'. For example, "[disk.fail]" becomes a link and
   * "[1234]" does not.
   */
  boolean shouldBeLink(byte buf[], int len) {
    boolean foundDot = false;
    for (int i = 0; i < len; i++) {
      char c = (char)buf[i];
      if (c == '.') {
        foundDot = true;
        break;
      }
    }
    return foundDot;
  }

  String getLink(byte buf[], int len) {
    // Drops the leading '['. The trailing ']' is kept unless the colon handling below trims it.
    String name = new String(buf, 1, len-1);
    // now we need to find the first : and then if there is a second :
    // and if there's a second : we take the text between the two,
    // skipping the character after the first
    int firstColon = -1;
    // Uses "> 0", so a colon at index 0 is not treated as a separator.
    if ((firstColon = name.indexOf(':')) > 0) {
      int secondColon = -1;
      if ((secondColon = name.indexOf(':', firstColon + 1)) > 0) {
        // there are 2
        if ((firstColon + 2) <= secondColon) {
          name = name.substring(firstColon + 2, secondColon);
        }
      } else {
        // there's only one, so grab the part before it
        name = name.substring(0, firstColon);
      }
    }
    AnchorTag anchor = new AnchorTag();
    anchor.setHref("javascript:" + SyslogMessages.POP_EMS + "('" +
                   jsStringEscape(name) + "');");
    // The visible link text is the original bracketed bytes, brackets included.
    anchor.add(new String(buf, 0, len));
    return anchor.toString();
  }

  private static String jsStringEscape(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
          (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-') {
        sb.append(c);
      } else {
        String hex = Integer.toHexString(c);
        sb.append("\\u");
        // Pads to four hex digits. A char is at most 0xFFFF, so the result is never longer than
        // four.
        for (int p = hex.length(); p < 4; p++) {
          sb.append('0');
        }
        sb.append(hex);
      }
    }
    return sb.toString();
  }

  void printFile(OutputStream os) throws IOException {
    final String lt = "&lt;";
    final String gt = "&gt;";
    final int IN_NOTHING = 0;
    final int IN_BRACES = 1;
    int inState = IN_NOTHING;
    byte buf[] = new byte[512];
    byte lineBuf[] = new byte[512];
    FileInputStream fis = new FileInputStream(_file);
    try {
      int read, i;
      int curPos = 0;
      while ((read = fis.read(buf)) >= 0) {
        for (i = 0; i < read; i++) {
          // flush when the line buffer is full
          if (curPos == lineBuf.length) {
            os.write(lineBuf, 0, curPos);
            curPos = 0;
          }
          byte b = buf[i];
          // Bytes are compared as single characters, so multi-byte text passes through untouched.
          char c = (char)b;
          switch (c) {
          case '\n':
            inState = IN_NOTHING;
            lineBuf[curPos++] = b;
            os.write(lineBuf, 0, curPos);
            curPos = 0;
            break;
          // '<' and '>' end any bracket in progress and are written as entities, so file text
          // cannot form markup.
          case '<':
            inState = IN_NOTHING;
            os.write(lineBuf, 0, curPos);
            curPos = 0;
            os.write(lt.getBytes());
            break;
          case '>':
            inState = IN_NOTHING;
            os.write(lineBuf, 0, curPos);
            curPos = 0;
            os.write(gt.getBytes());
            break;
          case '[':
            inState = IN_BRACES;
            os.write(lineBuf, 0, curPos);
            curPos = 0;
            lineBuf[curPos++] = b;
            break;
          case ']':
            inState = IN_NOTHING;
            lineBuf[curPos++] = b;
            if (shouldBeLink(lineBuf, curPos)) {
              os.write(getLink(lineBuf, curPos).getBytes());
            } else {
              os.write(lineBuf, 0, curPos);
            }
            curPos = 0;
            break;
          default:
            lineBuf[curPos++] = b;
            break;
          }
        }
      }
      // Bytes left after end of file, including an unclosed bracket, are written without a link.
      os.write(lineBuf, 0, curPos);
    } finally {
      fis.close();
    }
  }

  public void print(OutputStream os) throws IOException {
    final String opre = "<pre>";
    final String cpre = "</pre>";
    os.write(opre.getBytes());
    try {
      printFile(os);
    } catch (IOException e) {
      // print error
      os.write(("Couldn't read file: " + _file).getBytes());
    }
    os.write(cpre.getBytes());
  }
}
