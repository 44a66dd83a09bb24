/*
 * Tests strings against a regular expression, inverting the result when negate is set. The match
 * must cover the whole string: pattern "en" accepts "en" but not "en_US". Case sensitivity is read
 * from the pattern's flags rather than stored, so pattern must be set before isCaseSensitive or
 * matches is called.
 */
package draderel.model;

import java.util.regex.Pattern;

public class Filter implements Cloneable {

	private String name;
	private Pattern pattern;
	private boolean onlyEmptyCells;
	private boolean negate;

	public Filter() {}

	public Filter(String name, Pattern pattern, boolean onlyEmptyCells, boolean negate) {
		this.name = name;
		this.pattern = pattern;
		this.onlyEmptyCells = onlyEmptyCells;
		this.negate = negate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public boolean isCaseSensitive() {
		return (pattern.flags() & Pattern.CASE_INSENSITIVE) == 0;
	}

	public boolean isNegate() {
		return negate;
	}

	public void setNegate(boolean negate) {
		this.negate = negate;
	}

	public boolean isOnlyEmptyCells() {
		return onlyEmptyCells;
	}

	public void setOnlyEmptyCells(boolean onlyEmptyCells) {
		this.onlyEmptyCells = onlyEmptyCells;
	}

	public boolean matches(String s) {
		boolean rc = pattern.matcher(s).matches();
		return negate ? !rc : rc;
	}

	/**
	 * Shallow copy; the clone shares the same Pattern.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

}
