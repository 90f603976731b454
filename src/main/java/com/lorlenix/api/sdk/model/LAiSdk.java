/*
 * Static helpers log messages and throwables through a java.util.logging Logger looked up by this
 * class's simple name, at INFO, WARNING or SEVERE level. The class also holds int error codes,
 * each formed by adding a number to a mask.
 */
package com.lorlenix.api.sdk.model;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LAiSdk {
	
	/**
	 * The private constructor keeps this holder of static members from being instantiated.
	 */
	private LAiSdk() {
	}
	
	public static void log(String msg) {
		Logger.getLogger(LAiSdk.class.getSimpleName()).log(Level.INFO, msg);
	}
	
	public static void log(Throwable t) {
		// Closing a StringWriter is declared to throw IOException, which is why the catch below is
		// needed; the whole stack trace goes out as one SEVERE message.
		try (	StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);) {
			t.printStackTrace(printWriter);
			Logger.getLogger(LAiSdk.class.getSimpleName()).log(Level.SEVERE, stringWriter.getBuffer().toString());
		} catch (IOException ioex) {
			Logger.getLogger(LAiSdk.class.getSimpleName()).log(Level.SEVERE, ioex.getMessage());
		}
	}
	
	public static void warning(String msg) {
		Logger.getLogger(LAiSdk.class.getSimpleName()).log(Level.WARNING, msg);
	}

	public static void warning(String msg, Throwable t) {
		// Unlike log(Throwable), the throwable is handed to the logger as is, so the logger's
		// handlers format the trace.
		Logger.getLogger(LAiSdk.class.getSimpleName()).log(Level.WARNING, msg, t);
	}

	public static void error(String msg) {
		Logger.getLogger(LAiSdk.class.getSimpleName()).log(Level.SEVERE, msg);
	}

	/**
	 * Each mask sets only the top 8 bits, leaving the low 24 bits for the code. For example,
	 * ERROR_MASK_SDK + 1 is 0xb0000001.
	 */
	public static final int ERROR_MASK_AI =				  0xa1000000;
	public static final int ERROR_MASK_SDK =			   0xb0000000;
	public static final int ERROR_MASK_CONVERT =		  0xc0000000;
	public static final int ERROR_MASK_API =			  0xd0000000;

	/**
	 * The numbers added to the masks run as one sequence across all masks. Every mask sets the
	 * sign bit, so each code is negative as an int; for example, ERROR_MASK_AI + 2 is 0xa1000002.
	 */
	public static final int ERROR_APIRESPONSE_UNKNOWN_CRITERIA =				ERROR_MASK_SDK + 1;
	public static final int ERROR_APIREQUEST_NULLPOINTER =						ERROR_MASK_AI + 2;
	public static final int ERROR_APIREQUEST_CRITERIA_NULLPOINTER =				ERROR_MASK_AI + 3;
	public static final int ERROR_AI_UNKNOWN_ERROR =							ERROR_MASK_AI + 4;
	public static final int ERROR_AI_TASKS_NULLPOINTER =						ERROR_MASK_AI + 5;
	public static final int ERROR_AI_UNKNOWN_CRITERION =						ERROR_MASK_AI + 6;
	public static final int ERROR_CLIENT_JSON_PROCESSING = 						ERROR_MASK_SDK + 7;
	public static final int ERROR_CLIENT_UNKNOWN_MESSAGE_TYPE = 				ERROR_MASK_SDK + 8;
	public static final int ERROR_CLIENT_INVALID_LANGUAGE = 					ERROR_MASK_SDK + 9;
	public static final int ERROR_API_MISSING_METADATA_OPTION =					ERROR_MASK_SDK + 10;

	public static final int ERROR_AI_ILLEGAL_STATE = ERROR_MASK_AI + 11;
	
}
