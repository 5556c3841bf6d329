package netapp.servlet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BasicWebLoader extends ClassLoader
{
  static int	_debug = 0;
  static void
  debug(String cmd)
  {
	System.out.println("netapp.servlet.WebLoader: " + cmd);
  }

  static byte[]
  loadUrlData(URL url) throws IOException, FileNotFoundException
  {
	// Loads file contents as byte array from the URL specified.
	// Will block until all data is loaded. (or connection closed
	// due to errors)
	//
	URLConnection 	uc = url.openConnection();
	// Asks caches and proxies not to return a stored copy.
	uc.setRequestProperty("Pragma", "no-cache");
	int csize =  uc.getContentLength();
	// If the server did not specify content length, 
	// forget the whole thing.
	//
	if (csize < 0)
	  throw new FileNotFoundException(url.toString());

	if (csize == 0)
	  return new byte[0];

	InputStream in = uc.getInputStream();
	byte data[] = new byte [csize];
	byte chunk[] = new byte [512];
	int ndx = 0;
	try {
	while (ndx < csize)
	{
	  int chunksize = in.available();
	  if (chunksize < 0)
		break;

	  // Reads are capped at the 512-byte chunk, e.g. 2000 bytes available gives a 512-byte read.
	  if (chunksize > chunk.length)
		chunksize = chunk.length;
	  // A zero from available() becomes 1, so read() blocks for at least one byte instead of
	  // looping without progress.
	  if (chunksize == 0)
		chunksize++;

	  int res_read = in.read(chunk,0,chunksize);
	  if (res_read < 0)
		break;
	  for (int i = 0; i < res_read; i++)
		data[ndx++] = chunk[i];
	}
	} finally {
	  in.close();
	}
	if (_debug >= 5)
	  debug("loadUrlData() read " + ndx + " bytes");
	// End of stream before csize bytes gives an IOException with the count read, never a partly
	// filled array.
	if (ndx < csize)
	  throw new IOException(url.toString() + ": read " + ndx + " of " + csize + " bytes");
	return data;
  }
}
