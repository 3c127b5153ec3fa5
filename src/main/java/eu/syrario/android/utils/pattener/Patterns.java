package eu.syrario.android.utils.pattener;

public class Patterns {
	public static final String DEFAULT_SHORT_DATE_PATTERN = "dd.MM.yyyy";
	/**
	 * kk counts hours 1-24, so midnight prints as 24.
	 */
	public static final String DEFAULT_DATE_TIME_PATTERN = "dd.MM.yyyy kk.mm";
	/**
	 * hh is the 12-hour clock, 1-12.
	 */
	public static final String TIME_PATTERN = "hh:mm:ss";
}
