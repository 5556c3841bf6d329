package netapp.util;

import java.io.IOException;

// the API adapter for the native streaming implementation
class API_nativeStreaming implements ZapiHandler {

    public void api (ZapiContext zc) throws IOException {
	// a results structure is only needed when the
	// output is not streamed to the client
	if (zc.stream == null) {
	    // non-streaming
	    zc.out = zc.in.results_getInstance();
	} else {
	    // streaming -- no results structure -- results are streamed to client
	    zc.out = null;
	}
        
	// When invokeApi1 fails, any partial result is replaced by a fresh failed one (13001), so the
	// caller always gets a result. When streaming, it is written to the client and out is set back
	// to null.
	if (!Zapi.invokeApi1(zc)) {
	    ONTAP.syslog (3, "API_nativeStreaming: internal error in Zapi.invokeApi1()");
	    // ensure that there are valid results
	    zc.out = zc.in.results_getInstance();

	    zc.out.results_set_failed(13001, "Internal error in Zapi.invokeApi1");

	    if (zc.stream != null) {
		try {
		    // A failed write of the error result is ignored, so this method never throws on that
		    // path.
		    zc.stream.write(zc.out.toString(null).getBytes());
		} catch (Exception e2) {}
		zc.out = null;
	    }
	}
    }
}
