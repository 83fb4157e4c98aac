/*
 * Parses Alipay's answer string into its status and its result, and ignores other keys such as
 * memo. A null string leaves both values empty.
 */
package com.calribex.natext.zfb;

/**
 * An Alipay answer, "resultStatus={9000};memo={...};result={...}": 9000 paid, 8000 waiting for
 * confirmation, anything else not paid.
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = value(part);
			} else if (part.startsWith("result=")) {
				result = value(part);
			}
		}
	}

	private static String value(String part) {
		String v = part.substring(part.indexOf('=') + 1);
		// "{6001}" becomes "6001" and "{}" becomes "". A value that lacks either brace is kept
		// whole.
		return v.startsWith("{") && v.endsWith("}") ? v.substring(1, v.length() - 1) : v;
	}

	public String getResult() {
		return result;
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
