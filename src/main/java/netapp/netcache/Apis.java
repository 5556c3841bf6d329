/*
 * Dispatches by api name. disk_fw_commit fills the results element from Request.diskFwCommit.
 * file_read streams an escaped file straight to ctx.stream and then clears it, so the shared tail
 * writes nothing more. Any other name gets failure 13007. When a stream remains, the results
 * element is serialized to it and ctx.out is set to null.
 */
package netapp.netcache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import netapp.util.NaElement;
import netapp.util.ZapiContext;
import netapp.util.ZapiHandler;

/**
 * Handler for miscellaneous ONTAPi calls (disk_fw_commit, file_read).
 */
public class Apis implements ZapiHandler
{
    public void api(ZapiContext ctx) throws IOException
    {
	ctx.out = ctx.in.results_getInstance();

	if(ctx.api.equals("disk_fw_commit")) {
	    disk_fw_commit(ctx.user, ctx.api, ctx.in, ctx.out);
	} else if(ctx.api.equals("file_read")) {
	    file_read(ctx.user, ctx.api, ctx.in, ctx.stream);
	    ctx.stream = null;
	} else {
	    ctx.out.results_set_failed(13007, "Not implemented yet");
	}

	if(ctx.stream != null) {
	    ctx.stream.write(ctx.out.toString(null).getBytes());
	    ctx.out = null;
	}
    }

    void disk_fw_commit(String user, String api,
			NaElement in, NaElement out) throws IOException
    {
	try {
	    Request.diskFwCommit();
	} catch(Exception e) {
	    out.results_set_failed(13004, e.getMessage());
	}
    }

    void file_read(String user, String api,
		   NaElement in, OutputStream stream) throws IOException
    {
	String src = in.attr_get("src");

	FileInputStream input = null;
	try {
	    input = new FileInputStream(src);
	    // The passed header is written only after the file opens, so a missing file goes to fail
	    // with no partial output; a read error mid-copy appends a failed element after bytes
	    // already written.
	    print(stream, "\n\t<results status='passed'>");
	    print(stream, "<value>");
	    extract(input, stream);
	    print(stream, "</value>");
	    print(stream, "</results>");
	} catch (Exception e) {
	    fail(13004, e.getMessage(), stream);
	} finally {
	    if(input != null) {
		input.close();
	    }
	}
    }

    private void print(OutputStream out, String str) throws IOException
    {
	out.write(str.getBytes());
    }

    private void extract(FileInputStream input, OutputStream output) throws IOException
    {
        byte[] buf = new byte[4096];
	int len;

	while(true) {
	    len = input.read(buf, 0, 4096);
	    if(len == -1) {
		break;
	    }

	    // Each of the five XML-special bytes becomes its entity, e.g. a<b is written as a&lt;b;
	    // every other byte is copied through one at a time.
	    for(int i = 0; i < len; i++) {
		switch(buf[i]) {
		case '"':
		    print(output, "&quot;");
		break;
		case '\'':
		    print(output, "&apos;");
		break;
		case '&':
		    print(output, "&amp;");
		break;
		case '<':
		    print(output, "&lt;");
		break;
		case '>':
		    print(output, "&gt;");
		break;
		default:
		    output.write(buf, i, 1);
		}
	    }
	}
    }

    private void fail(int code, String reason, OutputStream out) throws IOException
    {
	// Single quotes become double quotes because the reason is placed inside a single-quoted
	// attribute.
	reason = reason.replace('\'', '\"');

	print(out, "<results status='failed' errno='" +
	      Integer.toString(code) + "'" + " reason='" + reason + "'" + "/>");
    }
}
