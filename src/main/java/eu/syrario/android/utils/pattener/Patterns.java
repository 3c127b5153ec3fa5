package eu.syrario.android.utils.pattener;

public class Patterns {
	public static final String DEFAULT_SHORT_DATE_PATTERN = "dd.MM.yyyy";
	/**
	 * HH counts hours 0-23, so midnight prints as 00.
	 */
	public static final String DEFAULT_DATE_TIME_PATTERN = "dd.MM.yyyy HH.mm";
	/**
	 * HH is the 24-hour clock, 0-23, so afternoon hours differ from morning ones.
	 */
	public static final String TIME_PATTERN = "HH:mm:ss";
}
