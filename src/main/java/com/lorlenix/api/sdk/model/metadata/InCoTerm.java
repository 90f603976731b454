/*
 * Lists trade delivery terms, each with a regular expression that recognises the term in text.
 * Every pattern is an alternation of the uppercase three-letter code, an English phrase and a
 * German phrase. Classes such as [Ee] accept either case letter by letter, and \s+ accepts any run
 * of whitespace between words. The constructor compiles each pattern once to check its syntax but
 * keeps only the source string.
 */
package com.lorlenix.api.sdk.model.metadata;

import java.util.Objects;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public enum InCoTerm {
	/**
	 * For example "Ex-Works" matches: E and x, the hyphen through [-\s]+, then W, o, r, k and s,
	 * each against its two-case class. The code itself matches only as "EXW" in capitals.
	 */
	EXW("((EXW)|([Ee][Xx][-\\s]+[Ww][Oo][Rr][Kk][Ss])|([Aa]b\\s+[Ww]erk))"),
	/**
	 * The German word may be spelt with the umlaut in either case, or with the two letters ue in
	 * any case.
	 */
	FCA("((FCA)|([Ff][Rr][Ee][Ee]\\s+[Cc][Aa][Rr][Rr][Ii][Ee][Rr])|"
			+ "([Ff][Rr][Ee][Ii]\\s+[Ff][Rr][Aa][Cc][Hh][Tt][Ff]([\u00dc\u00fc]|[Uu][Ee])[Hh][Rr][Ee][Rr]))"),
	FAS("((FAS)|([Ff][Rr][Ee][Ee]\\s+[Aa][Ll][Oo][Nn][Gg][Ss][Ii][Dd][Ee]\\s+[Ss][Hh][Ii][Pp])|"
			+ "([Ff][Rr][Ee][Ii]\\s+[Ll]([\u00c4\u00e4]|[Aa][Ee])[Nn][Gg][Ss][Ss][Ee][Ii][Tt][Ee]\\s+[Ss][Cc][Hh][Ii][Ff][Ff]))"),
	/**
	 * The optional a in the last word lets both the four-letter and the five-letter spelling of
	 * board match.
	 */
	FOB("((FOB)|(([Ff][Rr][Ee][Ee]\\s+[Oo][Nn]\\s+[Bb][Oo][Aa][Rr][Dd])|([Ff][Rr][Ee][Ii]\\s+[Aa][Nn]\\s+[Bb][Oo][Aa]?[Rr][Dd])))"),
	CFR("((CFR)|([Cc][Oo][Ss][Tt]\\s+[Aa][Nn][Dd]\\s+[Ff][Rr][Ee][Ii][Gg][Hh][Tt])|"
			+ "([Kk][Oo][Ss][Tt][Ee][Nn]\\s+[Uu][Nn][Dd]\\s+[Ff][Rr][Aa][Cc][Hh][Tt]))"),
	/**
	 * In the German phrase the first space may follow a comma, while the English phrase requires
	 * the comma.
	 */
	CIF("((CIF)|([Cc][Oo][Ss][Tt],\\s+[Ii][Nn][Ss][Uu][Rr][Aa][Nn][Cc][Ee]\\s+[Aa][Nn][Dd]\\s+[Ff][Rr][Ee][Ii][Gg][Hh][Tt])|"
			+ "([Kk][Oo][Ss][tT][Ee][Nn]((,\\s+?)|\\s+)[Vv][Ee][Rr][Ss][Ii][Cc][Hh][Ee][Rr][Uu][Nn][Gg]\\s+[Uu][Nn][Dd]\\s+[Ff][Rr][Aa][Cc][Hh][Tt]))"),
	CPT("((CPT)|([Cc][Aa][Rr][Rr][Ii][Aa][Gg][Ee]\\s+[Pp][Aa][Ii][Dd]\\s+[Tt][Oo])|"
			+ "([Ff][Rr][Aa][Cc][Hh][Tt]\\s+[Bb][Ee][Zz][Aa][Hh][Ll][Tt]\\s+[Bb][Ii][Ss]))"),
	CIP("((CIP)|([Cc][Aa][Rr][Rr][Ii][Aa][Gg][Ee]\\s+[Aa][Nn][Dd]\\s+[Ii][Nn][Ss][Uu][Rr][Aa][Nn][Cc][Ee]\\s+[Pp][Aa][Ii][Dd]\\s+[Tt][Oo])|"
			+ "([Ff][Rr][Aa][Cc][Hh][Tt]\\s+[Uu][Nn][Dd]\\s+[Vv][Ee][Rr][Ss][Ii][Cc][Hh][Ee][Rr][Uu][Nn][Gg]\\s+[Bb][Ee][Zz][Aa][Hh][Ll][Tt]\\s+[Bb][Ii][Ss]))"),
	DAF("((DAF)|([Dd][Ee][Ll][Ii][Vv][Ee][Rr][Ee][Dd]\\s+(([Aa][Tt])|([Ee][Xx]))\\s+([Ff][Rr][Oo][Nn][Tt][Ii][Ee][Rr]))|"
			+ "([Gg][Ee][Ll][Ii][Ee][Ff][Ee][Rr][Tt]\\s+[Gg][Rr][Ee][Nn][Zz][Ee]))"),
	/**
	 * [NnMm] accepts n or m at that letter, in both places where it appears.
	 */
	DAP("((DAP)|([Dd][Ee][Ll][Ii][Vv][Ee][Rr][Ee][Dd]\\s+(([Aa][Tt])|([Ee][Xx]))\\s+[Pp][Ll][Aa][Cc][Ee])|"
			+ "([Gg][Ee][Ll][Ii][Ee][Ff][Ee][Rr][Tt]\\s+[Aa][NnMm]\\s+[Bb][Ee][Nn][Aa][Nn][Nn][Tt][Ee][NnMm]\\s+[Oo][Rr][Tt]))"),
	DAT("((DAT)|([Dd][Ee][Ll][Ii][Vv][Ee][Rr][Ee][Dd]\\s+(([Aa][Tt])|([Ee][Xx]))\\s+[Tt][Ee][Rr][Mm][Ii][Nn][Aa][Ll])|"
			+ "([Gg][Ee][Ll][Ii][Ee][Ff][Ee][Rr][Tt]\\s+[Tt][Ee][Rr][Mm][Ii][Nn][Aa][Ll]))"),
	DAQ("((DAQ)|([Dd][Ee][Ll][Ii][Vv][Ee][Rr][Ee][Dd]\\s+(([Aa][Tt])|([Ee][Xx]))\\s+[Qq][Uu][Aa][Yy])|"
			+ "([Gg][Ee][Ll][Ii][Ee][Ff][Ee][Rr][Tt]\\s+[Aa][Bb]\\s+[Kk][Aa][Ii]))"),
	DPU("((DPU)|([Dd][Ee][Ll][Ii][Vv][Ee][Rr][Ee][Dd]\\s+[Aa][Tt]\\s+[Pp][Ll][Aa][Cc][Ee]\\s+[Uu][Nn][Ll][Oo][Aa][Dd][Ee][Dd])|"
			+ "([Gg][Ee][Ll][Ii][Ee][Ff][Ee][Rr][Tt]\\s+[Aa][NnMm]\\s+[Oo][Rr][Tt]\\s+[Dd][Ee][Rr]\\s+[Ee][Nn][Tt][Ll][Aa][Dd][Uu][Nn][Gg]))"),
	DDP("((DDP)|([Dd][Ee][Ll][Ii][Vv][Ee][Rr][Ee][Dd]\\s+[Dd][Uu][Tt][Yy]\\s+[Pp][Aa][Ii][Dd])|"
			+ "([Gg][Ee][Ll][Ii][Ee][Ff][Ee][Rr][Tt]\\s+[Zz][Oo][Ll][Ll]\\s+[Bb][Ee][Zz][Aa][Hh][Ll][Tt]))"),
	DAS("((DAS)|([Dd][Ee][Ll][Ii][Vv][Ee][Rr][Ee][Dd]\\s+(([Aa][Tt])|([Ee][Xx]))\\s+[Ss][Hh][Ii][Pp])|"
			+ "([Gg][Ee][Ll][Ii][Ee][Ff][Ee][Rr][Tt]\\s+[Aa][Bb]\\s+[Ss][Cc][Hh][Ii][Ff]))"),
	DEQ("((DEQ)|([Dd][Ee][Ll][Ii][Vv][Ee][Rr][Ee][Dd]\\s+(([Aa][Tt])|([Ee][Xx]))\\s+[Qq][Uu][Aa][Yy])|"
			+ "([Gg][Ee][Ll][Ii][Ee][Ff][Ee][Rr][Tt]\\s+[Aa][Mm]\\s+[Kk][Aa][Ii]))");

	private final String pattern;

	// compiling validates the expression
	private InCoTerm(String pattern) throws PatternSyntaxException {
		// A bad expression throws PatternSyntaxException while the enum class initialises, so no
		// constant becomes usable. getPattern returns this source string, not the compiled
		// Pattern.
		this.pattern = Pattern.compile(Objects.requireNonNull(pattern, "pattern is null")).pattern();
	}

	public String getPattern() {
		return this.pattern;
	}
}
