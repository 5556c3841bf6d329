/*
 * Reboots the box through Request.reboot, turning any thrown exception into failure 13004, and
 * writes the serialized results element straight to ctx.stream when one is present.
 */
package netapp.netcache;

import java.io.IOException;

import netapp.util.ZapiContext;
import netapp.util.ZapiHandler;

/**
 * Handler for the ONTAPi 'reboot' call.
 */
public class ApiReboot implements ZapiHandler
{
    public void api(ZapiContext ctx) throws IOException
    {
	ctx.out = ctx.in.results_getInstance();

	try {
	    Request.reboot();
	} catch(Exception e) {
	    ctx.out.results_set_failed(13004, e.getMessage());
	}
	
	if(ctx.stream != null) {
	    ctx.stream.write(ctx.out.toString(null).getBytes());
	    ctx.out = null;
	}
    }
}
