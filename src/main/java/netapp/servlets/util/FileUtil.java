/*
 * Reads a whole file into a string and writes a string to a file, both with the platform default
 * charset. The stream is closed in `finally` even when a read or write fails. An
 * `OutOfMemoryError` is rethrown with the file name in its message so the failing file is
 * identifiable.
 */
package netapp.servlets.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil
{
	private static final int BUFFER_SIZE = 512;

	public static String readFile(String fileName)
	            throws IOException, OutOfMemoryError
	{
		FileInputStream fin = null;
		String s = "";

		fin = new FileInputStream(fileName);
		try {

			int count;
			byte[] buffer = new byte[BUFFER_SIZE];
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// Reading stops once `read` returns 0 or -1.
			while ((count = fin.read(buffer)) > 0) {
				bout.write(buffer, 0, count);
			}
			s = bout.toString();
		}
		catch (OutOfMemoryError ex) {
			throw new OutOfMemoryError(fileName + ": too big to read");
		}
        catch (IOException ex) {
            throw ex;
        }
		finally {
            fin.close();
		}
		return s;
	}

	public static void writeFile(String fileName, String content)
	            throws IOException, OutOfMemoryError
	{
		FileOutputStream fout = null;

		fout = new FileOutputStream(fileName);
		try {
			fout.write(content.getBytes());
		}
		catch (OutOfMemoryError ex) {
			throw new OutOfMemoryError(fileName + ": too big to write");
		}
        catch (IOException ex) {
            throw ex;
        }
		finally {
    		fout.close();
		}
	}
}
