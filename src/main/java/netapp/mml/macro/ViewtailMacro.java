package netapp.mml.macro;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;

import netapp.mml.Macro;
import netapp.mml.Parser;
import netapp.util.Credentials;
import netapp.util.NestedPairs;

/**
 * Writes the last "numlines" lines of the file "filename".
 * 
 * Both values are used as given (they are not expanded).
 * 
 * Newline is assumed to be '\n'.
 */
public class ViewtailMacro extends Macro {
	public ViewtailMacro()
	{
		super("viewtail", false);
	}
	
	public void expand(Parser parser, NestedPairs pairs, Writer writer, Credentials cred)
			throws IOException
	{
		String filename = (String)pairs.getNoRecursion("filename");
		String numLinesStr = (String)pairs.getNoRecursion("numlines");
		
		RandomAccessFile raf = new RandomAccessFile(filename, "r");
		try {
			int bufLen = 4096;
			int bufLenW = 0;
			byte [] buf = new byte[bufLen];
			
			int numNewlines = 0;
			int numNewlinesW = 0;
			
			long pos = raf.length();
			int newEnd = 0;
			int offset = 0;
			
			// A missing or non-numeric "numlines" throws here, after the file is open; the finally
			// still closes it.
			Integer numLines = new Integer(numLinesStr);
			if (pos == 0)
				return;
			
			// numNewlines holds the count from chunks already scanned, and numNewlinesW the count
			// for the chunk just read. When the loop ends, buf still holds that last, earliest
			// chunk, which starts at pos.
			while (pos > 0 && (numNewlines + numNewlinesW) < numLines.intValue())
			{
				// Loop reading chunks backwards, counting newlines.
				// Stop when we are at the beginning of the file or when the number
				// of lines has been reached.
				numNewlines = numNewlines + numNewlinesW;
				numNewlinesW = 0;
				if (pos-bufLen < 0)
				{
					bufLenW = (int)pos;
					pos = 0;
				}
				else
				{
					bufLenW = bufLen;
					pos = pos - bufLen;
				}
				
				raf.seek(pos);
				raf.readFully(buf, 0, bufLenW);
				
				for (int j=0; j < bufLenW; j++) // examine chars
				{
					if (buf[j] == (byte)'\n')
					{
						numNewlinesW++;
					}
				}
			}
			
			// Skip the newlines of the last chunk read that go beyond numLines
			int numExtra = (numNewlines + numNewlinesW) - numLines.intValue();
			// '\n' bytes are counted, not lines. With numlines 2, "a\nb\nc\n" skips one newline
			// and prints "b\nc\n", but "a\nb\nc" prints all three lines.
			while (newEnd < numExtra)
			{
				if (buf[offset] == (byte)'\n')
				{
					newEnd++;
				}
				offset++;
			}
			
			// pos is now the start of the tail
			pos = pos + offset;
			
			long printRem = (raf.length() - pos);
			long prevPrintRem = 0;
			long chunkLen;
			raf.seek(pos);
			
			while (prevPrintRem < printRem)
			{
				chunkLen = printRem - prevPrintRem;
				if (chunkLen > bufLen)
					chunkLen = bufLen;
				
				raf.readFully(buf, 0, (int)chunkLen);
				writer.write(new String(buf, 0, (int)chunkLen));
				prevPrintRem += chunkLen;
			}
		} finally {
			raf.close();
		}
	}
	
}
