package netapp.daemons.ndmpd;

import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 *  This class is used to create threads which pull in data from the
 *  input stream and write it to the output stream.
 *
 */

class MoverThread extends Thread
	{

	/**
	 *  This is the size of the buffer used to transfer bytes.
	 */

	private int recordSize = 65536;

	/**
	 *  This is the stream we are going to read data from.
	 */

	private InputStream input;

	/**
	 *  This is the stream we are going to write data to.
	 */

	private OutputStream output;

	/**
	 *  This is the daemon which started this thread.
	 */

	private NdmpdMover parent;

	/**
	 *  This flag indicates whether the thread is still running or not.
	 */

	private boolean keepRunning = true;

	/**
	 *  This is the constructor used to create all instances of
	 *  MoverThread.
	 */

	protected MoverThread()
		{
		super ("MoverThread");
		}

	/**
	 *  This method sets the size of the data buffer used to transfer
	 *  bytes from one stream to another.
	 *
	 *  @param recordSize The desired size of the buffer.
	 */

	protected void setRecordSize (int recordSize)
		{
		this.recordSize = recordSize;
		}

	/**
	 *  This method is used to set the stream data is going to be
	 *  read from.
	 *
	 *  @param  input The stream to read from.
	 */

	protected void setInputStream (InputStream input)
		{
		this.input = input;
		}

	/**
	 *  This method is used to set the stream data is going to be
	 *  written to.
	 *
	 *  @param  output The stream to write to.
	 */

	protected void setOutputStream (OutputStream output)
		{
		this.output = output;
		}

	/**
	 *  This method is used to set the identity of the parent daemon
	 *  which started or owns this thread.
	 *
	 *  @param  parent The parent daemon.
	 */

	protected void setParent (NdmpdMover parent)
		{
		this.parent = parent;
		}

	/**
	 *  This method is used to stop this thread from reading and
	 *  writing bytes from one stream to another.
	 */

	protected void stopThread ()
		{
		keepRunning = false;

		stop ();
		}

	/**
	 *  This method is used to run this thread and read data from
	 *  one stream and write it to another.
	 */

	public void run ()
		{
		// The buffer is allocated once here, so setRecordSize only takes effect if called before
		// the thread starts.
		byte [] buffer = new byte [recordSize];

		try
			{
			int len = 0;
			int count = 0;

			// A MoveletOutputStream only ever receives whole records of buffer.length bytes, plus
			// one shorter final record at end of input; this branch does not update the parent's
			// byte counters.
			if (output instanceof MoveletOutputStream)
				{
				while (keepRunning)
					{
					// Each read fills only the rest of the buffer, so len never passes
					// buffer.length; with 65536 bytes, reads of 40000 and 25536 give one
					// 65536-byte write.
					count = input.read (buffer, len, buffer.length - len);

					if (count == -1)
						{
						if (len > 0)
							{
							output.write (buffer, 0, len);
							output.flush ();
							}

						break;
						}

					len += count;

					if (len >= buffer.length)
						{
						output.write (buffer, 0, len);
						len = 0;
						}
					}
				}
			else
				{
				while (keepRunning)
					{
					// Here each read is written out at whatever size it returned, and the parent's
					// counters move by that count.
					count = input.read (buffer);	

					if (count == -1)
						{
						output.flush ();
						break;
						}
					else
						{
						output.write (buffer, 0, count);
						parent.incrementBytesMoved (count);
						parent.decrementBytesLeftToRead (count);
						}

 					}
				}
			}
		catch (Exception die)
			{
			}

		// Both streams are closed however the loop ended: end of input, stopThread, or an
		// exception.
		try { input.close (); }
		catch (Exception e) {}

		try { output.close (); }
		catch (Exception e) {}
		}
	}
