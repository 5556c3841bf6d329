/*
 * Runs one copy over two NDMP control connections held in a shared NdmpCopyData, with a dump on
 * one side and a restore on the other. createCopyOp picks by reflection the class to run.
 * rocknRoll then authenticates both sides, checks host types where required, and fills dump
 * environment variables such as DMP_NAME, UPDATE and BASE_DATE. It then has the destination listen
 * and the source connect to it, starts dump and restore, and waits until both halt. Every request
 * goes through sendMessage, which writes to a connection's output and blocks on copyData.msgQueue
 * for that connection's reply. Any fatal step ends in abort, which logs and throws
 * NdmpFatalException; after a clean transfer the source's dump date is stored in a metadata record
 * that addDumpDates reads back for a later higher-level copy.
 */
package netapp.cmds.ndmpc.ndmpcopy;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import netapp.cmds.ndmpc.messagereader.NdmpMessageQueueOut;
import netapp.cmds.ndmpc.messagereader.QueueNode;
import netapp.cmds.ndmpc.messages.NdmpMessage;
import netapp.cmds.ndmpc.messages.NdmpMessageDataReply;
import netapp.cmds.ndmpc.messages.NdmpMessageFactory;
import netapp.cmds.ndmpc.messages.config.NdmpMessageConfigGetAuthAttrRReply;
import netapp.cmds.ndmpc.messages.config.NdmpMessageConfigGetBuTypeInfoRReply;
import netapp.cmds.ndmpc.messages.config.NdmpMessageConfigGetHostInfoRReply;
import netapp.cmds.ndmpc.messages.connect.NdmpAuthData;
import netapp.cmds.ndmpc.messages.connect.NdmpInvalidAuthException;
import netapp.cmds.ndmpc.messages.data.NdmpFileInfo;
import netapp.cmds.ndmpc.messages.data.NdmpMessageDataGetEnvRReply;
import netapp.cmds.ndmpc.messages.data.NdmpMessageDataListenRReply;
import netapp.cmds.ndmpc.messages.log.NdmpMessageLogMessageRequest;
import netapp.cmds.ndmpc.messages.notify.NdmpMessageNotifyConnectedRequest;
import netapp.cmds.ndmpc.messages.notify.NdmpMessageNotifyDataHaltedRequest;
import netapp.cmds.ndmpc.metadata.NdmpMetaDDateRecord;
import netapp.cmds.ndmpc.metadata.NdmpMetaFileFactory;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpCopyCmdArgs;
import netapp.cmds.ndmpc.ndmpcopycmd.NdmpFilerInfo;
import netapp.cmds.ndmpc.util.MD5;
import netapp.cmds.ndmpc.util.NdmpFatalException;
import netapp.cmds.ndmpc.util.NdmpTimeOutException;

/**
 *      The NDMP Copy Operation: copies data from a source filer to a destination
 *      filer by running a dump on the source and a restore on the destination.
 *      Connection index 0 is the source filer, index 1 the destination.
 *
 */
public class NdmpCopyOperation {

	/**
	 * Each failure below, from a missing class to a constructor that throws, is logged and turned
	 * into NdmpFatalException("Initialization failed").
	 */
	public static NdmpCopyOperation createCopyOp(NdmpCopyData copyData) throws NdmpFatalException {
		//
		// createCopyOp() picks the highest versioned subclass
		// NdmpCopyOperationV<n> with n not above copyData.version, falling
		// back to this class, then instantiates it.
		//

		Class theClass = null;
		// The class name is built from the prefix, a "v<n>" package and the suffix "V<n>", so a
		// versioned subclass must live in its own versioned subpackage to be found.
		String baseClassName = "NdmpCopyOperation";
		String className;
		String classNamePrefix = "netapp.cmds.ndmpc.ndmpcopy.";
		// Counts down from copyData.version and stops at the first class found. For example,
		// version 5 tries netapp.cmds.ndmpc.ndmpcopy.v5.NdmpCopyOperationV5 and then
		// v4.NdmpCopyOperationV4, never v3 or lower because i must stay above BaseCopyVersion. A
		// version of 3 or less skips the loop entirely and uses this class.
		for (int i = copyData.version; i > BaseCopyVersion && null == theClass; --i) { 
			try {
				className = classNamePrefix +
							"v" + i + "." + baseClassName + "V" + i;
				theClass = Class.forName(className);
			} catch (ClassNotFoundException localException) {
				// A missing class only leaves theClass null, so the loop goes on to the next lower
				// version.
				theClass = null;
			}
		}

		if (null == theClass) {  // no lower versions found either
			try {
				className = classNamePrefix + baseClassName;
				theClass = Class.forName(className);
			} catch (ClassNotFoundException localException) {
				copyData.debugLog.println(20, localException,
										"Class NdmpCopyOperation not found");
				throw new NdmpFatalException("Initialization failed");
			}
		}

		Constructor constructor = null;

		// getConstructor finds only a public constructor taking exactly NdmpCopyData, so every
		// versioned subclass must declare one with that single parameter.
		Class[] argTypes = {
			(ndmpCopyDataClass != null) ? ndmpCopyDataClass
				: (ndmpCopyDataClass = classForName("netapp.cmds.ndmpc.ndmpcopy.NdmpCopyData"))
		};

		Object[] argValues = {
			copyData
		};

		try {
			constructor = theClass.getConstructor(argTypes);
		} catch (NoSuchMethodException localException1) {
			copyData.debugLog.println(20, localException1,
										"Failed to get constructor for copyOp");
			throw new NdmpFatalException("Initialization failed");
		}

		if (null == constructor) {
			copyData.debugLog.println(20,
										"Got null constructor for copyOp");
			throw new NdmpFatalException("Initialization failed");
		}

		try {
			// The new instance is cast to this class, so a found class must extend
			// NdmpCopyOperation or a ClassCastException escapes uncaught.
			return (NdmpCopyOperation) constructor.newInstance(argValues);
		} catch (InstantiationException localException2) {
			copyData.debugLog.println(20,
										"Failed to create instance for copyOp");
			throw new NdmpFatalException("Initialization failed");
		} catch (IllegalAccessException localException3) {
			copyData.debugLog.println(20,
										"Failed to create instance for copyOp");
			throw new NdmpFatalException("Initialization failed");
		} catch (IllegalArgumentException localException4) {
			copyData.debugLog.println(20,
										"Failed to create instance for copyOp");
			throw new NdmpFatalException("Initialization failed");
		} catch (InvocationTargetException localException5) {
			copyData.debugLog.println(20,
										"Failed to create instance for copyOp");
			throw new NdmpFatalException("Initialization failed");
		}
	}

	/**
	 * Only stores the shared data and sets the state to InitState; no connection is touched until
	 * rocknRoll.
	 */
	public NdmpCopyOperation(NdmpCopyData copyData) {
		this.copyData = copyData;
		threadState = InitState;
	}

	/**
	 * The order matters: setupCopyConnection needs authenticated connections, and dump and restore
	 * are started only after the source has been told where the destination listens.
	 */
	public void rocknRoll() throws NdmpFatalException {
		setupCopyData();
		setupCopyConnection();
		startCopyOperation();
	}

	/**
	 * Sends the message that the failure logs call CONNECT_CLOSE to both sides without waiting for
	 * replies; processMessages calls it on both its success and failure paths.
	 */
	public void shutdownCopyOp() {

		if (alreadyshutdown) { // don't call me again please 
			return;
		}

		// The flag is set before anything is sent, so a second call returns at once even when the
		// first one failed to reach a filer.
		alreadyshutdown = true;

		// A failure on the source is only logged, so the destination still gets its close message.
		try {
			sendMessageNoWait(0, 2306);
		} catch (NdmpFatalException localException) {
			copyData.debugLog.println(40, "Failed to send CONNECT_CLOSE to source");
		}

		try {
			sendMessageNoWait(1, 2306);
		} catch (NdmpFatalException localException1) {
			copyData.debugLog.println(40, "Failed to send CONNECT_CLOSE to destination");
		}

	}

	/**
	 * Each authenticate or check aborts the whole copy on failure, so a filer's success line is
	 * printed only after its authentication returned.
	 */
	public void setupCopyData() throws NdmpFatalException {
		
		// Both readers are started before the first request, because every sendMessage afterwards
		// waits on copyData.msgQueue for the reply.
		copyData.filerData[0].msgReader.start();
		copyData.filerData[1].msgReader.start();

		authenticate(0);

		copyData.out.println(new StringBuffer().append("Ndmpcopy: ").append(
			copyData.cmdArgs.filerInfo[0].filerName).append(": ")
			.append("Connect: Authentication successful").toString());

		authenticate(1);

		copyData.out.println(new StringBuffer().append("Ndmpcopy: ").append(
			copyData.cmdArgs.filerInfo[1].filerName).append(": ")
			.append("Connect: Authentication successful").toString());

		// checkFilerType does nothing for a filer whose authNeeded flag is false.
		checkFilerType(0);
		checkFilerType(1);

		// addDumpName must run before addDumpDates, which uses the copyData.dumpName set here as
		// its lookup key.
		addDumpName();

		// Only the source is asked whether BASE_DATE is supported; when it is not, no dump-date
		// lookup happens and this code leaves BASE_DATE unset.
		if (envSupported("BASE_DATE", 0))
			addDumpDates();
		
		addExcludeFiles();
	}

	/**
	 * Has the destination (index 1) listen for a data connection, then passes the address it
	 * returns to the source (index 0) in a connect request, linking the two filers before any dump
	 * or restore starts.
	 */
	public void setupCopyConnection() throws NdmpFatalException {
		// The listen request, which the log calls DataListen, is built with a single int argument
		// of 1.
		Class[] argTypes = {
			Integer.TYPE
		};
		Object[] argValues = {
			new Integer(1)
		};
		NdmpMessage requestMsg1 = copyData.filerData[1].msgFactory
									.createRequestMessage(1033, argTypes, argValues);
		if (null == requestMsg1) {
			copyData.debugLog.println(20,
										"Request message creation failed for DataListen");
			abort("Connection setup for transfer failed");
		}

		NdmpMessage replyMsg1 = sendMessage(1, requestMsg1,
											1033);

		if (null == replyMsg1) {
			abort("Connection setup for transfer failed");
		}

		// abort above never returns, so replyMsg1 is non-null from here on.
		NdmpMessageDataListenRReply replyData1 = null;

		try {
			replyData1 = (NdmpMessageDataListenRReply) replyMsg1.getMsgData();
		} catch (ClassCastException localException) {
			copyData.debugLog.println(20, localException,
										new StringBuffer().append("Unexpected reply in ")
											.append(" response to ").append(requestMsg1.msgClassName())
											.append(" from ").append("destination").toString());

			abort(localException, "Connection setup for transfer failed");
		}

		// The connect request is built from the three values the destination returned, passed
		// unchanged: connection type, an int TCP/IP address and a short port.
		Class[] argTypes1 = {
			Integer.TYPE, Integer.TYPE, Short.TYPE
		};
		Object[] argValues1 = {
			new Integer(replyData1.dataConnectionType), new Integer(replyData1.tcpIpAddr),
			new Short(replyData1.tcpPort)
		};
		NdmpMessage requestMsg2 = copyData.filerData[0].msgFactory.createRequestMessage(
			1034, argTypes1, argValues1);

		if (null == requestMsg2) {
			copyData.debugLog.println(20,
										"Request message creation failed for DataConnect");
			abort("Connection setup for transfer failed");
		}

		NdmpMessage replyMsg2 = sendMessage(0, requestMsg2,
											1034);

		// Only whether the connect reply passed sendMessage's checks matters; its contents are not
		// read.
		if (null == replyMsg2)
			abort("Connection setup for transfer failed");
	}

	public void startCopyOperation() throws NdmpFatalException {
		startDump(0);
		startRestore(1);
		processMessages();
	}

	/**
	 * Builds NdmpAuthData from the filer's auth type, user name and password, and adds an MD5
	 * digest when needed. It then sends the request the log calls CONNECT_CLIENT_AUTH. A null
	 * reply from sendMessage stands for any error and aborts.
	 */
	public void authenticate(int index) throws NdmpFatalException {
		NdmpAuthData authData = null;
		NdmpFilerInfo inf = copyData.cmdArgs.filerInfo[index];
		NdmpMessageFactory msgFactory = null;
		msgFactory = copyData.filerData[index].msgFactory;

		if ((null == inf) || (null == msgFactory)) {
			copyData.debugLog.println(20, new StringBuffer().append("Null info for ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());

			abort(new StringBuffer().append("Authentication failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		try {
			authData = new NdmpAuthData(inf.authType, inf.usrName, inf.usrPasswd);
		} catch (NdmpInvalidAuthException localInvalidAuthException) {
			copyData.debugLog.println(20, localInvalidAuthException,
										new StringBuffer().append("Creation of auth data failed for ")
											.append(NdmpCopyCmdArgs.filer(index)).toString());

			abort(new StringBuffer().append("Authentication failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		// Must run before the auth message is built, because for MD5 it fills
		// authData.auth_digest, which the message carries.
		doMd5authentication(index, authData);

		NdmpMessage msg = msgFactory.createRequestMessage(
								2305,
								new Class[] {
									(authDataClass != null) ? authDataClass : (authDataClass = classForName("netapp.cmds.ndmpc.messages.connect.NdmpAuthData"))
								}, new Object[] { authData });

		if (null == msg) {
			copyData.debugLog.println(20,
										"Failed to create CONNECT_CLIENT_AUTH message");

			abort(new StringBuffer().append("Authentication failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		NdmpMessage rcvdMsg = sendMessage(index, msg, 2305);

		if (null == rcvdMsg)
			abort(new StringBuffer().append("Authentication failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
	}

	/**
	 * For auth type 2 this asks the filer for its auth attributes and takes the challenge bytes
	 * from the reply. It digests a 128-byte block built from the password and challenge and stores
	 * the result in authData.auth_digest. Any other type returns at once and leaves the digest
	 * untouched.
	 */
	public void doMd5authentication(int index, NdmpAuthData authData) throws NdmpFatalException {
		NdmpFilerInfo inf = copyData.cmdArgs.filerInfo[index];
		NdmpMessageFactory msgFactory = null;
		msgFactory = copyData.filerData[index].msgFactory;

		if (2 != authData.authtype) {
			copyData.debugLog.println(50, new StringBuffer().append("Using text authentication for ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());

			return;
		}

		copyData.debugLog.println(50, new StringBuffer().append("Using md5 authentication for ")
									.append(NdmpCopyCmdArgs.filer(index)).toString());

		NdmpMessage msg = msgFactory.createRequestMessage(259,
															new Class[] { 
																Integer.TYPE
															}, new Object[] { 
																new Integer(authData.authtype) 
															});

		if (null == msg) {
			copyData.debugLog.println(20,
										"Failed to create GET_AUTH_TYPE_ATTR message");

			abort(new StringBuffer().append("Authentication failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		NdmpMessage rcvdMsg = sendMessage(index, msg, 259);

		if (null == rcvdMsg) {
			abort(new StringBuffer().append("Authentication failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		NdmpMessageConfigGetAuthAttrRReply replyData = null;

		try {
			replyData = (NdmpMessageConfigGetAuthAttrRReply) rcvdMsg.getMsgData();
		} catch (ClassCastException localException) {
			copyData.debugLog.println(20, localException,
										new StringBuffer().append("Unexpected reply in ")
											.append(" response to ").append(rcvdMsg.msgClassName())
											.append(" from ").append(NdmpCopyCmdArgs.filer(index))
											.toString());

			abort(localException, new StringBuffer().append("Authentication failed for ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());
		}

		if (null == replyData) {
			copyData.debugLog.println(20,
										"Null data in GET_AUTH_TYPE_ATTR reply message");

			abort(new StringBuffer().append("Authentication failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		byte[] challenge = replyData.challenge; 

		if (null == challenge) {
			copyData.debugLog.println(20,
										new StringBuffer().append("Null challenge from ")
											.append(NdmpCopyCmdArgs.filer(index)).toString());

			abort(new StringBuffer().append("Authentication failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		byte[] mdInput = new byte[128];

		// getBytes uses the platform default charset, so the bytes of a non-ASCII password depend
		// on that setting.
		byte[] password = authData.auth_passwd.getBytes();

		for (int i = 0; i < mdInput.length; ++i) {
			mdInput[i] = 0;
		}

		int passwordLength = 0;

		// The password is capped at a quarter of the block, 32 bytes; a 40-byte password, for
		// example, uses only its first 32 bytes.
		if (password.length > mdInput.length / 4) {
			passwordLength = mdInput.length / 4;
		} else {
			passwordLength = password.length;
		}

		// Layout: password at the start, password again at the very end, challenge just before
		// that trailing copy, and zeros everywhere else.
		System.arraycopy(password, 0, mdInput, 0, passwordLength);

		// For an 8-byte password and a 64-byte challenge, the password fills bytes 0-7, the
		// challenge 56-119 and the password again 120-127. A challenge longer than 128 minus the
		// password length makes System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(challenge, 0, mdInput, mdInput.length - passwordLength
							- challenge.length, challenge.length);

		System.arraycopy(password, 0, mdInput, mdInput.length - passwordLength,
							passwordLength);

		authData.auth_digest = new MD5().digest(mdInput, 0, mdInput.length);
	}

	/**
	 * Asks the filer for its host info and aborts unless its OS type and version match one of the
	 * two accepted prefix pairs below.
	 */
	public void checkFilerType(int index) throws NdmpFatalException {
		if (!copyData.cmdArgs.filerInfo[index].authNeeded)
			return;

		NdmpMessage rcvdMsg = sendMessage(index, 256);

		if (null == rcvdMsg)
			abort(new StringBuffer().append("Initialization failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());

		NdmpMessageConfigGetHostInfoRReply replyData = null;

		try {
			replyData = (NdmpMessageConfigGetHostInfoRReply) rcvdMsg.getMsgData();
		} catch (ClassCastException localException) {
			copyData.debugLog.println(20, localException,
										new StringBuffer().append("Unexpected reply in ")
											.append(" response to ").append(rcvdMsg.msgClassName())
											.append(" from ").append(NdmpCopyCmdArgs.filer(index))
											.toString());

			abort(localException, new StringBuffer().append("Initialization failed for ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());
		}

		// Passes only when ostype and osvers both start with the first pair's prefixes, or ostype
		// with the second pair's first prefix and osvers with its second; a match on just one
		// field of a pair aborts.
		if (((!replyData.ostype.startsWith("NetApp") || !replyData.osvers
					.startsWith("NetApp"))) && ((!replyData.ostype
					.startsWith("IBM") || !replyData.osvers
					.startsWith("Data ONTAP")))) {
			abort(new StringBuffer().append(NdmpCopyCmdArgs.filer(index)).append(" is not a ").append("netapp host").toString());
                }            
	}

	/**
	 * Sends the request whose reply carries the butype info, logs the result and returns whether
	 * that reply lists envVar; the request is sent anew on every call.
	 */
	public boolean envSupported(String envVar, int index) throws NdmpFatalException {
		NdmpMessage rcvdMsg = sendMessage(index, 260);

		if (null == rcvdMsg)
			abort(new StringBuffer().append("Initialization failed for ").append(
					NdmpCopyCmdArgs.filer(index)).toString());

		NdmpMessageConfigGetBuTypeInfoRReply replyData = null;

		try {
			replyData = (NdmpMessageConfigGetBuTypeInfoRReply) rcvdMsg.getMsgData();
		} catch (ClassCastException localException) {
			copyData.debugLog.println(20, localException,
										new StringBuffer().append("Unexpected reply in ")
											.append(" response to ").append(rcvdMsg.msgClassName())
											.append(" from ").append(NdmpCopyCmdArgs.filer(index))
											.toString());

			abort(localException, new StringBuffer().append("Initialization failed for ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());
		}

		boolean result = replyData.checkEnv(envVar);

		if (result) {
			copyData.debugLog.println(50, new StringBuffer().append("Env variable ")
										.append(envVar).append(" supported on ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());

		} else {
			copyData.debugLog.println(50, new StringBuffer().append("Env variable ")
										.append(envVar).append(" NOT supported on ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());
		}

		return result;
	}

	/**
	 * Builds the key naming this source/destination pair from the combined path and both
	 * addresses. The key becomes DMP_NAME and, as an MD5 digest, copyData.dumpName.
	 */
	public void addDumpName() throws NdmpFatalException {
		NdmpFilerInfo srcFiler = copyData.cmdArgs.filerInfo[0];
		StringBuffer sourcePath = new StringBuffer(srcFiler.pathName);

		// A trailing slash is forced first, then the path is cut to 1024 characters, so a very
		// long path can lose that slash.
		if (!sourcePath.toString().endsWith("/"))
			sourcePath.append("/");

		if (sourcePath.length() > 1024)
			sourcePath.setLength(1024);

		// The source address is cut to 64 characters.
		StringBuffer sourceFiler = new StringBuffer(srcFiler.filerIP);

                if (sourceFiler.length() > 64) {
			sourceFiler.setLength(64);
                }

		NdmpFilerInfo destFiler = copyData.cmdArgs.filerInfo[1];
		// destPath starts with the normalised source path; source "/vol/a" and destination
		// "/vol/b", for example, give "/vol/a//vol/b".
		StringBuffer destPath = new StringBuffer(sourcePath.toString()).append(destFiler.pathName);

		// Removes the first "/.snapshot" component when another "/" follows it, keeping the
		// snapshot name. For "/vol/a/.snapshot/hourly.0/x", pos1 = 6 and pos2 = 16, giving
		// "/vol/a" + "/hourly.0/x". Without a later slash the text is left unchanged.
		int pos1 = destPath.toString().indexOf("/.snapshot");
		if (-1 != pos1) {
			int pos2 = destPath.toString().indexOf('/', pos1 + 1);
			if (-1 != pos2) {
				StringBuffer tmp = new StringBuffer(destPath.substring(0, pos1)).append(destPath.substring(pos2));
				destPath.setLength(0);
				destPath.append(tmp.toString());
			}
		}

		if (!destPath.toString().endsWith("/"))
			destPath.append("/");

		// The combined path is cut to 2048 characters after its trailing slash is forced.
		if (destPath.length() > 2048)
			destPath.setLength(2048);

		// The address part is the source address followed directly by the destination address,
		// with no separator, cut to 128 characters.
		StringBuffer destFilerIP = new StringBuffer(sourceFiler.toString()).append(destFiler.filerIP);

                if (destFilerIP.length() > 128) { 
				destFilerIP.setLength(128);
                }

		StringBuffer hashKey = new StringBuffer(destPath.toString()).append(destFilerIP.toString());

		String dumpName = new StringBuffer().append("ndmpcopy:").append(hashKey.toString()).toString();

		// Both variables go into the shared environment that startDump and startRestore send;
		// UPDATE is always "Y".
		copyData.cmdArgs.envVar.put("DMP_NAME", dumpName);
		copyData.cmdArgs.envVar.put("UPDATE", "Y");

		byte[] hash = hashKey.toString().getBytes();
		byte[] digest = new MD5().digest(hash, 0, hash.length);

		// The digest becomes a String through the platform default charset, so copyData.dumpName
		// need not have one character per digest byte. addDumpDates and updateDumpDates both use
		// getBytes() and length() of this same string, so their keys agree.
		StringBuffer sb = new StringBuffer(new String(digest));

		copyData.dumpName = new String(sb);

		copyData.debugLog.println(50, new StringBuffer().append("Hash key: ")
									.append(hashKey.toString()).toString());

		copyData.debugLog.println(50, "Added env var DMP_NAME");
		copyData.debugLog.println(50, "Added env var UPDATE");
	}

	/**
	 * Sets BASE_DATE for the dump: "0" for a level-0 copy, otherwise the stored dump date of the
	 * previous copy of this pair, looked up in metadata file 1 by copyData.dumpName.
	 */
	public void addDumpDates() throws NdmpFatalException {
		if (0 == copyData.cmdArgs.level) {
			copyData.cmdArgs.envVar.put("BASE_DATE", "0");

			copyData.debugLog.println(50, "Added env var BASE_DATE");

			return;
		}

		long dumpDate = 0L;
		byte[] hash = copyData.dumpName.getBytes();
		// The record built here serves only as a search key (name bytes, requested level, zero
		// date); findRecord returns the stored match or null.
		NdmpMetaDDateRecord record = new NdmpMetaDDateRecord(-1L, true, hash, copyData.cmdArgs.level, dumpDate, copyData.dumpName.length(), null);

		record = (NdmpMetaDDateRecord) NdmpMetaFileFactory.findRecord(1, record);

		// With no stored record there is nothing to base an incremental on, so the copy is
		// downgraded to level 0 in both the environment and cmdArgs.level, which updateDumpDates
		// later stores.
		if (null == record) {
			copyData.debugLog.println(20, "No Level 0 entry found for this dump, forcing a level 0 dump");

			copyData.cmdArgs.envVar.put("BASE_DATE", "0");

			copyData.cmdArgs.envVar.remove("LEVEL");
			copyData.cmdArgs.envVar.put("LEVEL", "0");
			copyData.cmdArgs.level = 0;

			copyData.debugLog.println(50, "Added env var BASE_DATE");
			copyData.debugLog.println(50, "Added env var LEVEL");

			return;
		}

		// the dump level is kept in the upper 32 bits of the dump date
		long levelDumpped = record.dumpDate >> 32;

		// A stored dumpDate of (2L << 32) | t, for example, gives level 2 and is accepted; a level
		// of 3 or more aborts.
		if (levelDumpped >= 3)
			abort("Cannot go higher than level 2 incremental");

		// BASE_DATE gets the whole 64-bit value in decimal, level bits included, not just the
		// lower 32 bits.
		String baseDate = Long.toString(record.dumpDate);

		copyData.cmdArgs.envVar.put("BASE_DATE", baseDate);
		copyData.debugLog.println(50, "Added env var BASE_DATE");
	}

	/**
	 * Adds nothing here; setupCopyData calls it last, and as a public non-final method a versioned
	 * subclass can override it.
	 */
	public void addExcludeFiles() throws NdmpFatalException {
	}

	/**
	 * Shorthand for a request without arguments: builds it with createMessage and returns the
	 * checked reply, or null after an error reply.
	 */
	public NdmpMessage sendMessage(int index, int msgNumber) throws NdmpFatalException {
		NdmpMessage msg1 = createMessage(index, msgNumber);
		NdmpMessage msg2 = sendMessage(index, msg1, msgNumber);
		
		return msg2;
	}

	/**
	 *	Takes an unsolicited message from the connection, if any, and
	 *	returns true if it announces a shutdown
	 */

	public boolean rcvNotifyShutdown(int index) {
                // getNoSleep does not wait, so only a message already queued for this connection
                // is examined; one that is not a shutdown notice is logged and dropped, not put
                // back.
                NdmpMessage msg = copyData.msgQueue.getNoSleep(index);

                if (null != msg) {
			msg.writeLog(copyData.debugLog);

			if (notifyShutdown(msg))
                            return true;

			copyData.debugLog.println(20, new StringBuffer().append("No message expected, but received ")
										.append(msg.msgClassName()).append(" from ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());
                }

		return false;
        }

	/**
	 * Returns true only when msg's body is a NotifyConnected request with reasoncode 1; any other
	 * body type raises a ClassCastException that is swallowed, giving false.
	 */
	public boolean notifyShutdown(NdmpMessage msg) {
		boolean isShutdown = false;
		NdmpMessageNotifyConnectedRequest notifyConnectMsg = null;

		try {
			notifyConnectMsg = (NdmpMessageNotifyConnectedRequest) msg.getMsgData();

			if (notifyConnectMsg.reasoncode == 1)
				isShutdown = true;
		} catch (ClassCastException localException) {
		}

		return isShutdown;
	}

	public NdmpMessage createMessage(int index, int msgNumber) throws NdmpFatalException {
		// Null argument types and values ask the factory for the request's no-argument form.
		NdmpMessage msg = copyData.filerData[index].msgFactory.createRequestMessage(msgNumber, null, null);

		if (null == msg) {
			copyData.debugLog.println(20, new StringBuffer().append("Failed to create message ")
										.append(msgNumber).append(" for ").append(NdmpCopyCmdArgs.filer(index)).toString());

			// A null detail makes abort throw "Fatal error"; the message number and filer appear
			// only in the debug log.
			abort((String) null);
		}
		return msg;
	}

	/**
	 * Sends msg on connection index and waits for its reply, returning the reply only when it
	 * passes the checks below and otherwise null after logging. A shutdown notice, write failure,
	 * timeout, or null or mismatched reply aborts.
	 */
	public NdmpMessage sendMessage(int index, NdmpMessage msg, int msgNumber) throws NdmpFatalException {
		// Before writing, one already-queued unsolicited message is checked, so a filer that has
		// announced shutdown is sent no further requests.
		if (rcvNotifyShutdown(index) == true)
			abort(new StringBuffer().append("Connection shutdown by ").append(
				NdmpCopyCmdArgs.filer(index)).append(" ").append(
				copyData.cmdArgs.filerInfo[index].filerName).toString());

		try {
			msg.write(copyData.filerData[index].output);
		} catch (IOException localIOException) {
			copyData.debugLog.println(20, new StringBuffer().append("I/O error writing request ")
										.append(msg.msgClassName()).append(" to ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());

			abort(localIOException, new StringBuffer().append("I/O error on socket to ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		msg.writeLog(copyData.debugLog);

		NdmpMessage replyMsg = null;

		try {
			// Blocks on this connection's queue until a message arrives or NdmpTimeOutException is
			// thrown, which aborts.
			replyMsg = copyData.msgQueue.get(index);
		} catch (NdmpTimeOutException localNdmpTimeOutException) {
			abort(localNdmpTimeOutException, new StringBuffer().append("Timed out waiting for response from ")
												.append(NdmpCopyCmdArgs.filer(index)).toString());
		}

		if (null == replyMsg) {
			copyData.debugLog.println(20, new StringBuffer().append("Null message from ")
										.append(NdmpCopyCmdArgs.filer(index)).append(" in response to ")
										.append(msg.msgClassName()).toString());

			abort((String) null);
		}

		replyMsg.writeLog(copyData.debugLog);

		// A reply is returned only when isHeaderError() is true, its method equals msgNumber and
		// its body's isError(0) is true. A different method aborts, reported as a shutdown when it
		// is one. A failed body or header check logs and yields null, leaving the failure to the
		// caller.
		if (replyMsg.isHeaderError()) {
			NdmpMessageDataReply replyData = null;

			if (!(replyMsg.isMethod(msgNumber))) {
				if (notifyShutdown(replyMsg) == true)
					abort(new StringBuffer().append("Connection shutdown by ").append(
							NdmpCopyCmdArgs.filer(index)).append(" ").append(
							copyData.cmdArgs.filerInfo[index].filerName).toString());

				copyData.debugLog.println(20, new StringBuffer().append("Received message ")
											.append(replyMsg.msgClassName()).append(" instead of ")
											.append(msg.msgClassName()).append(" from ")
											.append(NdmpCopyCmdArgs.filer(index)).toString());

				abort((String) null);
			}

			try {
				replyData = (NdmpMessageDataReply) replyMsg.getMsgData();
			} catch (ClassCastException localException) {
				copyData.debugLog.println(20, localException,
											new StringBuffer().append("Unexpected reply in ")
												.append(" response to ").append(msg.msgClassName())
												.append(" from ").append(NdmpCopyCmdArgs.filer(index))
												.toString());

				abort((String) null);
			}

			if (!(replyData.isError(0))) {
				copyData.debugLog.println(20, new StringBuffer().append("Body error ")
											.append(replyData.msgBodyError()).append(" in reply message ")
											.append(replyMsg.msgClassName()).append(" from ")
											.append(NdmpCopyCmdArgs.filer(index)).toString());

				replyMsg = null;
			}
		} else { 
			copyData.debugLog.println(20, new StringBuffer().append("Header error ")
										.append(replyMsg.msgError()).append(" in reply message ")
										.append(replyMsg.msgClassName()).append(" from ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());

			replyMsg = null;
		}
		return replyMsg;
	}

	/**
	 * Writes a no-argument request without reading any reply; a reply that comes later stays
	 * queued for whoever next reads that connection, as processMessages does for abort replies.
	 */
	public void sendMessageNoWait(int index, int msgNumber) throws NdmpFatalException {
		NdmpMessage msg = createMessage(index, msgNumber);

		try {
			msg.write(copyData.filerData[index].output);
		} catch (IOException localIOException) {
			abort(localIOException, new StringBuffer().append("I/O error on socket to ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}

		msg.writeLog(copyData.debugLog);
	}

	/**
	 * Starts the backup on connection index with butype "dump" and the shared environment, which
	 * by now holds DMP_NAME, UPDATE and possibly BASE_DATE and LEVEL.
	 */
	public void startDump(int index) throws NdmpFatalException {
		NdmpMessage requestMsg = null;
		NdmpMessage rcvdMsg = null;

		// Argument types, String then Properties, must line up one for one with argValues for the
		// factory to build the request.
		Class[] argTypes = {
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")),
			(propertiesClass != null) ? propertiesClass : (propertiesClass = classForName("java.util.Properties"))
		};

		Object[] argValues = {
			"dump",
			copyData.cmdArgs.envVar
		};

		requestMsg = copyData.filerData[index].msgFactory.createRequestMessage(1025,
																				argTypes, argValues);

		if (null == requestMsg) {
			copyData.debugLog.println(20, new StringBuffer().append("Failed to create a DATA_START_BACKUP message for ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());

			abort((String) null);
		}

		rcvdMsg = sendMessage(index, requestMsg, 1025);

		if (null == rcvdMsg) {
			abort(new StringBuffer().append("Failed to start dump on ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}
	}

	/**
	 * Starts the recover on connection index with a single file entry that maps "/" to the
	 * destination's path name plus "/", with the other names empty and node and fh values 0.
	 */
	public void startRestore(int index) throws NdmpFatalException {
		NdmpMessage requestMsg = null;
		NdmpMessage rcvdMsg = null;

		NdmpFileInfo[] fileList = new NdmpFileInfo[1];
		fileList[0] = new NdmpFileInfo();
		fileList[0].originalFilename = "/";
		fileList[0].destinationPath = new StringBuffer().append(copyData.cmdArgs.filerInfo[index].pathName).append("/").toString();
		fileList[0].otherFilename = (fileList[0].newFilename = "");
		fileList[0].node = (fileList[0].fhInfo = 0L);

		// The types are Properties, NdmpFileInfo[] (loaded by its array descriptor name) and
		// String, matching argValues; this order differs from startDump's.
		Class[] argTypes = {
			(propertiesClass != null) ? propertiesClass : (propertiesClass = classForName("java.util.Properties")),
			(fileInfoClass != null) ? fileInfoClass : (fileInfoClass = classForName("[Lnetapp.cmds.ndmpc.messages.data.NdmpFileInfo;")),
			(stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String"))
		};

		Object[] argValues = {
			copyData.cmdArgs.envVar,
			fileList,
			"dump"
		};

		requestMsg = copyData.filerData[index].msgFactory.createRequestMessage(1026,
																				argTypes, argValues);

		if (null == requestMsg) {
			copyData.debugLog.println(20, new StringBuffer().append("Failed to create a DATA_START_RECOVER message for ")
										.append(NdmpCopyCmdArgs.filer(index)).toString());

			abort((String) null);
		}

		rcvdMsg = sendMessage(index, requestMsg, 1026);

		if (null == rcvdMsg) {
			abort(new StringBuffer().append("Failed to start restore on ").append(
					NdmpCopyCmdArgs.filer(index)).toString());
		}
	}

	/**
	 * Waits until both source and destination report they are done, reacting to halts, shutdown
	 * notices, log messages and abort replies from either side. It then either records the dump
	 * date and reports success, or closes both connections and aborts.
	 */
	public void processMessages() throws NdmpFatalException {
		QueueNode arrivedMsgInfo = null;
		int readerID = 0;
		NdmpMessage msg = null;

		NdmpMessageDataReply replyMsgData = null;

		NdmpMessageQueueOut msgQueue = copyData.msgQueue;
		NdmpMessageLogMessageRequest logMessageData = null;
		boolean sourceIsDone = false;
		boolean destinationIsDone = false;
		boolean errorFound = false;
		boolean abortSentToSource = false;
		boolean abortSentToDestination = false;

		int whichReaderMadeError = -1;

		long startTime = System.currentTimeMillis();

		copyData.debugLog.println(50, "Transfer started");

		copyData.debugLog.println(50, "Now waiting for source and  destination to finish.");

		// While both sides run, msgQueue.get() returns whichever message arrives first, with its
		// readerID. Once one side is done, only the other connection is read. A timeout or null
		// message leaves the loop with a side unfinished, which ends in "Transfer failed".
		while ((sourceIsDone == false) || (destinationIsDone == false)) {
			if ((sourceIsDone == false) && (destinationIsDone == false)) {
				try {
					arrivedMsgInfo = msgQueue.get();
				} catch (NdmpTimeOutException localException) {
					copyData.debugLog.println(20, localException,
												"Inactivity timeout on both control connections");

					break;
				}
				if (null == arrivedMsgInfo) {
					copyData.debugLog.println(20,
												"Received a null message from queue");

					break;
				}
				readerID = arrivedMsgInfo.readerID;
				msg = arrivedMsgInfo.getMsg();
			} else { 
				if (sourceIsDone == true)
					readerID = 1;
				else
					readerID = 0;
				try {
					msg = msgQueue.get(readerID);
				} catch (NdmpTimeOutException localNdmpTimeOutException) {
					copyData.debugLog.println(20, localNdmpTimeOutException,
												new StringBuffer().append("Inactivity time out on connection to ")
													.append(NdmpCopyCmdArgs.filer(readerID)).toString());

					break;
				}
			}

			if (null == msg) {
				copyData.debugLog.println(20,
											"Received a null message from queue");

				break;
			}

			msg.writeLog(copyData.debugLog);

			// This is the reply to an abort sent by this loop: errorcode 0 marks that side done,
			// while a non-zero code only logs and the side stays awaited.
			if (msg.isMethod(1027)) {
				replyMsgData = (NdmpMessageDataReply) msg.getMsgData();

				if (replyMsgData.errorcode != 0) {
					copyData.debugLog.println(20, new StringBuffer().append("Attempt to abort ")
												.append(" operation unsuccessful for ")
												.append(NdmpCopyCmdArgs.filer(readerID)).toString());
				} else {
					copyData.debugLog.println(50, new StringBuffer().append("Attempt to abort ")
												.append(" operation successful for ")
												.append(NdmpCopyCmdArgs.filer(readerID)).toString());

					if (0 == readerID) {
						sourceIsDone = true;
					} else {
						destinationIsDone = true;
					}

				}

			} else if (msg.isMethod(1281)) {
				NdmpMessageNotifyDataHaltedRequest notifyDataHaltedMsg = (NdmpMessageNotifyDataHaltedRequest) msg.getMsgData();

				// Reason code 1 is reported as success and any other as failure; either way the
				// halted side counts as done.
				if (notifyDataHaltedMsg.reasoncode != 1) {
					errorFound = true;
					println(msg, new StringBuffer().append(NdmpCopyCmdArgs.filerType(readerID)).append(" failed").toString(), readerID);
				} else {
					println(msg, new StringBuffer().append(NdmpCopyCmdArgs.filerType(readerID)).append(" successful").toString(), readerID);

				}

				if (0 == readerID)
					sourceIsDone = true;
				else
					destinationIsDone = true;
			} else if (msg.isMethod(1282)) {
				NdmpMessageNotifyConnectedRequest notifyConnectedMsg = (NdmpMessageNotifyConnectedRequest) msg.getMsgData();

				// Uses the same shutdown test as notifyShutdown: reasoncode 1 ends that side with
				// an error, and other reason codes are ignored.
				if (notifyConnectedMsg.reasoncode == 1) {
					errorFound = true;

					println(msg, "Ndmp server shutting down connection", readerID);

					if (0 == readerID)
						sourceIsDone = true;
					else
						destinationIsDone = true;
				}
			} else if (msg.isMethod(1539)) {
				logMessageData = null;

				try {
					logMessageData = (NdmpMessageLogMessageRequest) msg.getMsgData();
				} catch (ClassCastException localException) {
					copyData.debugLog.println(50, localException,
												new StringBuffer().append("Unexpected format ")
													.append(" for ").append(msg.msgClassName())
													.append(" from ").append(NdmpCopyCmdArgs.filer(readerID)).toString());
				}

				// A log body of another type is skipped after its debug line, and a null or empty
				// entry prints nothing because println drops it.
				if (null != logMessageData)
					println(msg, logMessageData.entry, readerID);
			} else if (msg.isMethod(1285)) {
			} else {
				// Any other message is only logged; like type 1285 above, it never changes a done
				// flag.
				copyData.debugLog.println(50, new StringBuffer().append("Unexpected message ")
											.append(msg.msgClassName()).append(" from ")
											.append(NdmpCopyCmdArgs.filer(readerID)).toString());
			}

			// After an error, once exactly one side is done the other is told to abort, at most
			// once per side and without waiting. Its reply then arrives through this loop as type
			// 1027 and marks it done. If both sides are already done, nothing is sent.
			if (errorFound == true) {
				if ((sourceIsDone == true) && (destinationIsDone == false) && (abortSentToDestination == false)) {
					abortSentToDestination = true;

					sendMessageNoWait(1, 1027);
				} else if ((destinationIsDone == true) && (sourceIsDone == false) && (abortSentToSource == false)) {
					abortSentToSource = true;

					sendMessageNoWait(0, 1027);
				}
			}
		}

		// Success needs both sides done and no error; a failed dump-date update only prints a
		// warning.
		if ((sourceIsDone == true) && (destinationIsDone == true) && (errorFound == false)) {
			long endTime = System.currentTimeMillis();

			// updateDumpDates runs before shutdownCopyOp because it sends a request on the source
			// connection and waits for the reply.
			if (!updateDumpDates()) {
				copyData.debugLog.println(20, "Dumpdate records updation failed");

				copyData.out.println("Ndmpcopy: Incrementals based on this transfer will fail");
			}

			shutdownCopyOp();

			copyData.out.println(new StringBuffer().append("Ndmpcopy: Transfer successful [ ")
									.append(timetaken(endTime - startTime)).append(" ]").toString());
				
			copyData.debugLog.println(20, "Transfer successful");

		} else {
			// Both connections are closed before abort throws, so every failure that reaches this
			// point releases the filers.
			shutdownCopyOp();

			abort("Transfer failed");
		}
	}

	/**
	 * Asks the source for its environment after the dump and stores its DUMP_DATE with the current
	 * level under copyData.dumpName in metadata file 1. Returns false on any failure. Also returns
	 * true when the source sends no DUMP_DATE, since then there is nothing to store.
	 */
	public boolean updateDumpDates() throws NdmpFatalException {
		NdmpMessage requestMsg = null;
		NdmpMessage replyMsg = null;

		requestMsg = sendMessage(0, 1028);

		if (null == requestMsg) {
			copyData.debugLog.println(20, "Failed getting DataGetEnv from source");

			return false;
		}

		NdmpMessageDataGetEnvRReply getEnvData = null;

		try {
			getEnvData = (NdmpMessageDataGetEnvRReply) requestMsg.getMsgData();
		} catch (ClassCastException localException) {
			copyData.debugLog.println(20, localException,
										new StringBuffer().append("Unexpected reply in ")
											.append(" response to ").append(requestMsg.msgClassName())
											.append(" from ").append("source").toString());

			return false;
		}

		if (null == getEnvData) {
			copyData.debugLog.println(20,
										"Recieved a null message from source");

			return false;
		}

		String dumpDate = (String) getEnvData.getValue("DUMP_DATE");

		// A missing DUMP_DATE counts as success: no record is written and no warning about
		// incrementals is printed.
		if (null == dumpDate) {
			copyData.debugLog.println(20,
										"Source does not support DUMP_DATE mechanism");

			return true;
		}

		if (dumpDate.length() < 1) {
			copyData.debugLog.println(20,
										"Invalid DUMP_DATE from source");

			return false;
		}

		long dumpTime = 0L;

		try {
			// The value is parsed as a decimal long and stored unchanged, so the level that
			// addDumpDates later takes from the upper 32 bits is whatever the source put there.
			dumpTime = Long.parseLong(dumpDate);
		} catch (NumberFormatException localException) {
			copyData.debugLog.println(20, localException,
										"Invalid DUMP_DATE from source");

			return false;
		}

		boolean update = NdmpMetaFileFactory.updateRecord(1, new NdmpMetaDDateRecord(
																0L, true, copyData.dumpName.getBytes(), copyData.cmdArgs.level,
																dumpTime, copyData.dumpName.length(), null));

		// updateRecord's boolean result decides the return value as is.
		if (update) {
			copyData.debugLog.println(50, "Dumpdate records updated");

			return true;
		}
		return false;
	}

	/**
	 * Prints "Ndmpcopy: <filer name>: <message interface name>: <text>" for filer index; null or
	 * empty text prints nothing.
	 */
	public void println(NdmpMessage msg, String msgText, int index) {
		if ((null == msgText) || (msgText.length() < 1)) {
			return;
		}
		copyData.out.println(new StringBuffer().append("Ndmpcopy: ").append(
			copyData.cmdArgs.filerInfo[index].filerName).append(": ").append(
			msg.msgInterfaceName()).append(": ").append(msgText).toString());
	}

	/**
	 * Uses the same format, with the filer's role name from NdmpCopyCmdArgs.filerType in place of
	 * the message interface name.
	 */
	public void println(String msgText, int index) {
		if ((null == msgText) || (msgText.length() < 1)) {
			return;
		}
		copyData.out.println(new StringBuffer().append("Ndmpcopy: ").append(
			copyData.cmdArgs.filerInfo[index].filerName).append(": ").append(
			NdmpCopyCmdArgs.filerType(index)).append(": ").append(msgText).toString());
	}

	/**
	 * Never returns normally: logs the detail and throws NdmpFatalException, using "Fatal error"
	 * when detail is null.
	 */
	public void abort(String detail) throws NdmpFatalException {
		String str = null;
		if (null != detail)
			str = detail;
		else {
			str = "Fatal error";
		}
		copyData.debugLog.println(20, str);

		throw new NdmpFatalException(str);
	}

	/**
	 * moreDetail, when given, replaces the exception's own message; with both null, or an
	 * exception without a message, the text is "Fatal error". The exception itself goes only to
	 * the debug log, not into the thrown NdmpFatalException.
	 */
	public void abort(Exception e, String moreDetail) throws NdmpFatalException {
		String str = null;
		if (null != e)
			str = e.getMessage();
		if (null != moreDetail) {
			str = moreDetail;
		}
		if (null == str) {
			str = "Fatal error";
		}
		copyData.debugLog.println(20, e, str);

		throw new NdmpFatalException(str);
	}

	/**
	 * Formats elapsed milliseconds as days, hours, minutes and seconds, leaving out zero units and
	 * any fraction of a second. For example, 90061000 gives "1 days 1 hours 1 minutes 1 seconds",
	 * and anything under 1000 gives an empty string.
	 */
	public String timetaken(long millis)
	{
		StringBuffer buff = new StringBuffer(); 
		
		long seconds = millis/1000; 

		int days =  (int) seconds/(24*60*60);
		seconds = seconds % (24*60*60);

		int hours = (int) seconds/(60*60);
		seconds = seconds % (60*60);

		int mins = (int) seconds/(60); 
		seconds = seconds % (60);

		if (days > 0) {
			buff.append(days + " days ");
		}
		if (hours > 0) {
			buff.append(hours + " hours ");
		}
		if (mins > 0) {
			buff.append(mins + " minutes ");
		}
		if (seconds > 0) {
			buff.append(seconds + " seconds");
		}

		return buff.toString();
	}

	/**
	 * Shared state for the whole copy: connections, queue, arguments, environment, output and dump
	 * name, handed in through the constructor.
	 */
	protected NdmpCopyData copyData;
	/**
	 * Set to InitState by the constructor.
	 */
	protected int threadState;

	/**
	 * Guards shutdownCopyOp so the close messages go out at most once per instance.
	 */
	private boolean alreadyshutdown = false;

	protected static final int InitState = 0;

	protected static final int RunState = 1;

	protected static final int WaitState = 2;

	/**
	 * Versions at or below this value use this class; createCopyOp searches versioned subpackages
	 * only above it.
	 */
	public static final int BaseCopyVersion = 3;

	/**
	 * Class objects cached on first use by the conditional expressions above, through
	 * classForName.
	 */
	static Class ndmpCopyDataClass;
	static Class authDataClass;
	static Class stringClass;
	static Class propertiesClass;
	static Class fileInfoClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the call fits
	 * inside array initialisers and conditional expressions.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
		}
	}
}
