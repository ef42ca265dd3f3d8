/*
 * Reads and writes an InputField's string value as typed data: delimited lists of objects, numeric
 * ranges, single dates and times, date ranges (Drn), object ranges (Orn), image-button selections
 * and color codes. Most range helpers split the value on the field's separator, rebuild a
 * "from<sep>to" string and store it back through setValue. That separator comes from the "Sep"
 * extended attribute of the field's graphical component, or is ";" by default. Dates are read and
 * written through a SimpleDateFormat built from the field's TelbetixObject, so both directions use
 * the same pattern. The class keeps no mutable state.
 */
package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(FieldHelper.class);

	/**
	 * Written to a date or time field when it is cleared.
	 */
	private static final String EMPTY_DATE_CODE = "";
	/**
	 * Used when the graphical component has no usable "Sep" attribute, and always as the joiner in
	 * removeTelbetixObjectFromField.
	 */
	private final static String DEFAULT_SEPARATOR = ";";

	/**
	 * The value is rewritten only when the object was actually removed from the list the field
	 * returns. The remaining codes are joined with ";" rather than the field's own separator, and
	 * removing the last one leaves an empty value.
	 */
	public static void removeTelbetixObjectFromField(InputField f, TelbetixObject toRemove) {
		List<TelbetixObject> list = f.getTelbetixObjectList();
		if(list.remove(toRemove)) {
			String newValue = list.stream().map(so -> so.getCodice()).collect(Collectors.joining(DEFAULT_SEPARATOR));
			f.setValue(newValue);
		}
	}

	/**
	 * Takes the integer midpoint of the "Min" and "Max" extended attributes, truncated toward
	 * zero: Min 0 and Max 5 give "2", Min -5 and Max 0 give "-2". A missing attribute makes
	 * parseInt throw NumberFormatException as well, so a missing or non-numeric bound yields "".
	 */
	public static String getRangeDefaultValue(InputField f) {
		if(f.getGraphComp() != null) {
			try {
				int min = Integer.parseInt(f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Min"));
				int max = Integer.parseInt(f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Max"));
				return String.valueOf((min + max) / 2);
			} catch (NumberFormatException e) {
				LOGGER.error("Cannot create default value");
				return "";
			}
		}
		return "";
	}

	/**
	 * The separator is quoted for String.split, so a configured separator such as "|" or "."
	 * splits literally.
	 */
	public static String[] getSplitValue(InputField f) {
		// String.split drops trailing empty strings, so "1;" gives ["1"] and ";" gives an empty
		// array; callers check the length before indexing.
		return f.getValue().split(Pattern.quote(getSeparator(f)));
	}

	private static String[] getOrnSplitValue(InputField f) {
		return getOrnSplitValue(f.getValue(), getSeparator(f));
	}

	/**
	 * The limit of 2 splits only at the first separator and keeps a trailing empty part: "A;B;C"
	 * gives ["A", "B;C"] and "A;" gives ["A", ""].
	 */
	private static String[] getOrnSplitValue(String value, String separator) {
		return value.split(Pattern.quote(separator), 2);
	}

	private static String[] getDrgSplitValue(InputField f) {
		return getDrgSplitValue(f.getValue(), getSeparator(f));
	}

	private static String[] getDrgSplitValue(String value, String separator) {
		return value.split(Pattern.quote(separator), 2);
	}

	/**
	 * Replaces the part before the separator and keeps the max: "1;9" with "3" becomes "3;9",
	 * while "5" with "3" becomes just "3". Blank or null values leave the field unchanged.
	 */
	public static void setRangeMinValue(InputField f, String value) {
		if(value != null && !value.trim().isEmpty()) {
			String[] split = getSplitValue(f);
			if(split.length > 1) {
				f.setValue(value + getSeparator(f) + split[1]);
			} else {
				f.setValue(value);
			}
		}
	}

	/**
	 * Keeps the min and replaces the max: "1;9" with "7" gives "1;7", and an empty value gives
	 * ";7". A value of only ";" splits to an empty array, so "7" becomes both ends: "7;7".
	 */
	public static void setRangeMaxValue(InputField f, String value) {
		if(value != null && !value.trim().isEmpty()) {
			String[] split = getSplitValue(f);
			if(split.length > 0) {
				f.setValue(split[0] + getSeparator(f) + value);
			} else {
				f.setValue(value + getSeparator(f) + value);
			}
		}
	}

	/**
	 * Unlike getJLSeparator, the attribute is not trimmed, so a whitespace separator is returned
	 * as is.
	 */
	public static String getSeparator(InputField f) {
		if(f.isGraphComp()) {
			String sep = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Sep");
			if(sep != null && !sep.isEmpty()) {
				return sep;
			}
		}
		return DEFAULT_SEPARATOR;
	}

	/**
	 * Expects a 12-character code such as "R255G128B000", which gives "ff8000" in lowercase hex.
	 * It returns null when a channel is outside 0-255 or the text cannot be parsed; the catch also
	 * covers substring index errors.
	 */
	public static String fromRgbToHex(String rgb) {
		if (rgb != null && rgb.length() == 12) {
			try {
				int r = Integer.parseInt(rgb.substring(rgb.indexOf('R') + 1, 4));
				int g = Integer.parseInt(rgb.substring(rgb.indexOf('G') + 1, 8));
				int b = Integer.parseInt(rgb.substring(rgb.indexOf('B') + 1, 12));

				if (isValidRgbColor(r) && isValidRgbColor(g) && isValidRgbColor(b)) {
					return String.format("%02x%02x%02x", r, g, b);
				}
			} catch (RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Inverse of fromRgbToHex: "ff8000" gives "R255G128B000". Two hex digits cannot exceed 255, so
	 * no range check is needed; non-hex input gives null.
	 */
	public static String fromHexToRgb(String rgb) {
		if (rgb != null && rgb.length() == 6) {
			try {
				int r = Integer.parseInt(rgb.substring(0, 2), 16);
				int g = Integer.parseInt(rgb.substring(2, 4), 16);
				int b = Integer.parseInt(rgb.substring(4, 6), 16);

				return String.format("R%03dG%03dB%03d", r, g, b);
			} catch (RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	private static boolean isValidRgbColor(int value) {
		return value >= 0 && value <= 255;
	}

	/* DATE */

	public static Date getFieldAsDate(InputField field) {
		if (!field.isDate()) {
			return null;
		}
		return getTelbetixObjectValueAsDate(field.getTelbetixObject());
	}

	public static Date getTelbetixObjectValueAsDate(TelbetixObject obj) {
		Date date = null;
		if (null == obj || null == obj.getCodice() || "".equals(obj.getCodice().trim())) {
			return date;
		}
		try {
			String sDate = obj.getCodice().trim();
			// A code made only of zeros counts as no date, so it returns null instead of being
			// parsed. A parse failure is logged and also returns null.
			if("".equals(sDate) || sDate.replaceAll("0", "").equals("")) {
				return null;
			}
			SimpleDateFormat sdf = getSimpleDateFormatFromTelbetixObject(obj, false);
			if(sdf != null) {
				date = sdf.parse(sDate);
			}
		} catch (ParseException e) {
			LOGGER.error("FieldHelper.getTelbetixObjectValueAsDate() Error parsing date: " + e.getMessage());
		}
		return date;
	}

	/**
	 * Uses the same input pattern as getTelbetixObjectValueAsDate, so a written value reads back.
	 * A null date, or any field that is not a date field, is cleared to EMPTY_DATE_CODE.
	 */
	public static void setFieldAsDate(InputField field, Date date) {
		if (field.isDate() && null != date) {
			SimpleDateFormat sdf = getSimpleDateFormatFromTelbetixObject(field.getTelbetixObject(), false);
			if(sdf != null) {
				field.setValue(sdf.format(date));
			}
		} else {
			field.setValue(EMPTY_DATE_CODE);
		}
	}

	/**
	 * A non-null locale selects the output pattern. Because toPattern never returns null, the
	 * locale fallback applies only when obj is null, and with a null locale as well the result is
	 * null.
	 */
	public static String getDatePatternByTelbetixObject(TelbetixObject obj, Locale locale) {
		String pattern = null;
		SimpleDateFormat sdf = getSimpleDateFormatFromTelbetixObject(obj, locale != null);
		if(sdf != null) {
			pattern = sdf.toPattern();
		}
		if (pattern == null) {
			pattern = getNotLocalizedDatePatternByLocale(locale);
		}
		return pattern;
	}

	/**
	 * Pads single day and month letters so both are zero-padded: a short pattern "M/d/yy" becomes
	 * "MM/dd/yy". The cast relies on the JDK returning a SimpleDateFormat for this style.
	 */
	public static String getNotLocalizedDatePatternByLocale(Locale locale) {
		if(locale == null) {
			return null;
		}
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		SimpleDateFormat f = ((SimpleDateFormat) format);
		String pattern = f.toPattern();
		if (!pattern.contains("dd")) {
			pattern = pattern.replace("d", "dd");
		}
		if (!pattern.contains("MM")) {
			pattern = pattern.replace("M", "MM");
		}
		return pattern;
	}

	public static SimpleDateFormat getSimpleDateFormatFromTelbetixObject(TelbetixObject obj, boolean forOutput) {
		if(obj == null) {
			return null;
		}
		// A new formatter is built on each call; forOutput picks which of the object's two
		// patterns is used.
		SimpleDateFormat sdf = new SimpleDateFormat(forOutput ? TelbetixObject.retrieveSimpleDateFormatForOutput(obj) : TelbetixObject.retrieveSimpleDateFormat(obj));
		return sdf;
	}

	/* RANGE */

	public static String getRangeMax(InputField field) {
		// Returns the second part, or the only part when no separator is present: "2;8" gives "8"
		// and "5" gives "5". A blank value, or one of only separators, falls back to the Min/Max
		// midpoint.
		String value = field.getValue();
		if(value != null && !value.trim().isEmpty()) {
			String[] split = getSplitValue(field);
			if(split.length > 1) {
				return split[1];
			} else if(split.length > 0) {
				return split[0];
			}
		}
		return getRangeDefaultValue(field);
	}

	/* Tipo and Parametro can be forced through the JL settings */
	public static TelbetixObject getTelbetixObjectFromJL(InputField field) {
		// Builds a new object that takes type and parameter from the field's JL settings but keeps
		// the code and text of the field's current object.
		TelbetixObject so = new TelbetixObject();
		TelbetixClass sc = new TelbetixClass();
		sc.setTipo(field.getTelbetixObjectJLTipo());
        sc.setParametro(field.getTelbetixObjectJLParametro());
		so.setTelbetixClass(sc);
		so.setCodice(field.getTelbetixObject().getCodice());
		so.setTesto(field.getTelbetixObject().getTesto());
		return so;
	}

	/* ORN where Tipo and Parametro can be forced */
	public static TelbetixObject getTelbetixObjectFromJR(InputField field) {
		// Same as getTelbetixObjectFromJL, but takes type and parameter from the JR settings.
		TelbetixObject so = new TelbetixObject();
		TelbetixClass sc = new TelbetixClass();
		sc.setTipo(field.getTelbetixObjectJRTipo());
		sc.setParametro(field.getTelbetixObjectJRParametro());
		so.setTelbetixClass(sc);
		so.setCodice(field.getTelbetixObject().getCodice());
		so.setTesto(field.getTelbetixObject().getTesto());
		return so;
	}

	/**
	 * Produces one object per non-empty code, each with the list's type and parameter: "A;;B"
	 * gives A and B. For type "J5", separators inside parentheses do not split.
	 */
	public static List<TelbetixObject> getTelbetixObjectList(TelbetixObject list, String separator) {
		String[] codes;

		if (list.getTipo() != null && "J5".equals(list.getTipo())) {
			codes = FieldHelper.splitIgnoreSeparatorInsideParenthesis(list.getCodice(), separator);
		} else {
			codes = list.getCodice().split(Pattern.quote(separator));
		}

		return Arrays.stream(codes)
				.filter(code -> !code.isEmpty())
				.map(code -> new TelbetixObject(list.getTipo(), list.getParametro(), code))
				.collect(Collectors.toList());
	}

	public static List<TelbetixObject> getTelbetixObjectList(InputField field) {
		TelbetixObject list;

		// JL settings take precedence over JR; the trimmed JL separator is used in every case.
		if(field.isJLTelbetixObject()) {
			list = field.getTelbetixObjectFromJL();
		} else if(field.isJRTelbetixObject()) {
			list = field.getTelbetixObjectFromJR();
		} else {
			list = field.getTelbetixObject();
		}

		return FieldHelper.getTelbetixObjectList(list, field.getJLSeparator());
	}

	/**
	 * Single-character separators first get leading and trailing separators stripped. A temporary
	 * copy then replaces each separator followed by a ')' with no '(' before it by ",", which is
	 * the same length, so positions still match the original. The cut points come from the
	 * separators left in the copy, while the pieces are taken from the original, so text inside
	 * parentheses keeps its separators. For "A;F(x;y);B", cuts fall at 1 and 8, giving "A",
	 * "F(x;y)" and "B". Empty pieces between adjacent separators are kept.
	 */
	public static String[] splitIgnoreSeparatorInsideParenthesis(String listString, String separator) {
		String[] codes;

		//single-character separators found inside parentheses do not split the string
		if (separator != null && separator.length() == 1) {
			String separatorInsideBrackets = Pattern.quote(separator) + "(?=[^()]*\\))";
			String tmpChar = ",";

			listString = StringUtils.strip(listString, separator);
			String tmpListString = listString.replaceAll(separatorInsideBrackets, tmpChar);

			final int[] slicesIndexes = IntStream.range(0, tmpListString.length())
					.filter(i -> tmpListString.charAt(i) == separator.charAt(0))
					.toArray();

			codes = new String[slicesIndexes.length + 1];

			if (slicesIndexes.length > 0) {
				int startChar = -1;
				for (int i = 0; i < slicesIndexes.length; i++) {
					codes[i] = listString.substring(startChar + 1, slicesIndexes[i]);
					startChar = slicesIndexes[i];
				}

				// The piece after the last cut runs to the end of the string.
				codes[slicesIndexes.length] = listString.substring(slicesIndexes[slicesIndexes.length - 1] + 1, listString.length());
			} else {
				codes[0] = listString;
			}

		} else {
			codes = listString.split(Pattern.quote(separator));
		}

		return codes;
	}

	/**
	 * The type is trimmed first, so "" , "*" and "**" all count, regardless of padding.
	 */
	public static boolean isOggettoGenerico(InputField field) {
		String tp = field.getTelbetixObject().getTipo().trim();
		return "**".equals(tp) || "".equals(tp) || "*".equals(tp);
	}

	/**
	 * Needs both '[' and ']' somewhere in the oggetto, in any order, or both Tfk and Pfk to be
	 * non-null.
	 */
	public static boolean isDynamicCombo(InputField field) {
		return field.isCombo() && ((field.getOggetto().indexOf('[') >= 0 && field.getOggetto().indexOf(']') >= 0)
				|| (field.getTfk() != null && field.getPfk() != null));
	}

	/**
	 * Unlike getSeparator, it trims the attribute and treats a blank one as absent.
	 */
	public static String getJLSeparator(InputField field) {
		if(field.isGraphComp()) {
			 String sep = field.getExtAttributeByName(field.getGraphComp().getXmlAttributeValue(), "Sep");
			 if(sep != null && !sep.trim().isEmpty()) {
				 return sep.trim();
			 }
		 }
		 return DEFAULT_SEPARATOR;
	}

	/**
	 * The returned Date carries today's date in the system default zone, plus the stored time. The
	 * field type is not checked.
	 */
	public static Date getFieldAsTime(InputField field) {
		LocalTime time = field.getTelbetixObject().asLocalTime();
		if (time != null) {
			return Date.from(LocalDate.now()
							.atTime(time)
							.atZone(ZoneId.systemDefault())
							.toInstant());
		}
		return null;
	}

	/**
	 * Only time and time-picker fields are formatted. A null date clears any field, but a non-time
	 * field with a date is left untouched, unlike setFieldAsDate.
	 */
	public static void setFieldAsTime(InputField field, Date date) {
		if ((field.isTime() || field.isTimePicker()) && null != date) {
			SimpleDateFormat dateformathhmmss = new SimpleDateFormat(field.getTelbetixObject().getTimePattern());
			String sDate = dateformathhmmss.format(date);
			field.setValue(sDate);
		}
		if (date == null) {
			field.setValue(EMPTY_DATE_CODE);
		}
	}

	/**
	 * A null object becomes an empty code and text in the field's class. A class mismatch is
	 * overwritten on the passed object itself. The field's current object then receives class and
	 * text in place, and the code goes through setValue.
	 */
	public static void setTelbetixObject(InputField field, TelbetixObject o) {
		TelbetixObject telbetixObject = o;
		if(telbetixObject == null) {
			telbetixObject = new TelbetixObject();
			telbetixObject.setTelbetixClass(field.getTelbetixObject().getTelbetixClass());
			telbetixObject.setCodice("");
			telbetixObject.setTesto("");
		} else if(!telbetixObject.getTelbetixClass().equals(field.getTelbetixObject().getTelbetixClass())) {
			LOGGER.warn("WORST CASE SCENARIO: TelbetixClass was expected to be {} instead of {} " +
						"Solved forcing override of TelbetixClass to {}", field.getTelbetixObject().getTelbetixClass(), o.getTelbetixClass(), field.getTelbetixObject().getTelbetixClass());
			telbetixObject.setTelbetixClass(field.getTelbetixObject().getTelbetixClass());
		}

		TelbetixObject so = field.getTelbetixObject();
		if(!so.equals(telbetixObject)) {
			so.setTelbetixClass(telbetixObject.getTelbetixClass());
			so.setTesto(telbetixObject.getTesto());
		}
		field.setValue(telbetixObject.getCodice());
	}

	/**
	 * Parses the first part with the input pattern. It returns null for a blank value or text that
	 * does not parse.
	 */
	public static Date getDrnFrom(InputField field) {
		String value = field.getValue();
		if(value != null && !value.trim().isEmpty()) {
			String[] split = getDrgSplitValue(field);
			if(split.length > 0) {
				SimpleDateFormat sdf = getSimpleDateFormatFromTelbetixObject(field.getTelbetixObject(), false);
				if(sdf != null) {
					try {
						return sdf.parse(split[0]);
					} catch (ParseException e) {
						LOGGER.error("InputFieldUtils.getDrnFrom error: " + e.getMessage());
					}
				}
			}
		}
		return null;
	}

	/**
	 * Uses the second part, or the only part when there is no separator, so a single date acts as
	 * both ends. A value of ";" splits to two empty parts, and the parse error makes the result
	 * null.
	 */
	public static Date getDrnTo(InputField field) {
		String value = field.getValue();
		if(value != null && !value.trim().isEmpty()) {
			String[] split = getDrgSplitValue(field);
			String v = null;
			if(split.length > 1) {
				v = split[1];
			} else if(split.length > 0) {
				v = split[0];
			}
			if(v != null) {
				SimpleDateFormat sdf = getSimpleDateFormatFromTelbetixObject(field.getTelbetixObject(), false);
				if(sdf != null) {
					try {
						return sdf.parse(v);
					} catch (ParseException e) {
						LOGGER.error("InputFieldUtils.getDrnFrom error: " + e.getMessage());
					}
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the existing "to" part. A null date sets the value to just the separator, which also
	 * discards the "to" part.
	 */
	public static void setDrnFrom(InputField field, Date date) {
		String[] split = getDrgSplitValue(field);
		String to = split.length >= 2 ? split[1] : "";
		if (date != null) {
			SimpleDateFormat sdf = getSimpleDateFormatFromTelbetixObject(field.getTelbetixObject(), false);
			String from = sdf != null ? sdf.format(date) : "";
			field.setValue(from + getSeparator(field) + to);
		} else {
			field.setValue(getSeparator(field));
		}
	}

	/**
	 * A "to" date cannot be set without a "from" part: an empty from gives just the separator, and
	 * the date is dropped. A null date keeps the from and leaves the to empty.
	 */
	public static void setDrnTo(InputField field, Date date) {
		String[] split = getDrgSplitValue(field);
		String from = split.length >= 1 ? split[0] : "";
		if (from.trim().isEmpty()) {
			field.setValue(getSeparator(field));
		} else if (date != null) {
			SimpleDateFormat sdf = getSimpleDateFormatFromTelbetixObject(field.getTelbetixObject(), false);
			String to = sdf != null ? sdf.format(date) : "";

			field.setValue(from + getSeparator(field) + to);
		} else {
			field.setValue(from + getSeparator(field));
		}
	}

	/**
	 * The code comes from the first part; type and parameter come from the JR settings of a copy
	 * of the field's object. The text is filled from the field's list entry with the same code,
	 * and the last match wins.
	 */
	public static TelbetixObject getOrnFrom(InputField field) {
		List<TelbetixObject> oList = field.getTelbetixObjectList();
		String value = field.getValue();
		if(value != null && !value.trim().isEmpty()) {
			String[] split = getOrnSplitValue(field);
			if(split.length > 0 && field.getTelbetixObject() != null) {
				TelbetixObject soField = new TelbetixObject(field.getTelbetixObject().getTipo(), field.getTelbetixObject().getParametro(), field.getTelbetixObject().getCodice());
				TelbetixObject newObj = new TelbetixObject(soField.getTelbetixObjectJRTipo(), soField.getTelbetixObjectJRParametro(), split[0]);
				if(StringUtils.isEmpty(newObj.getTesto())) {
					for(TelbetixObject obj : oList) {
						if(newObj.getCodice().equals(obj.getCodice())) {
							newObj.setTesto(obj.getTesto());
						}
					}
				}
				return newObj;
			}
		}

		return null;
	}

	/**
	 * Like getOrnFrom, but requires a separator: "A" returns null, whereas getDrnTo would reuse
	 * the single part.
	 */
	public static TelbetixObject getOrnTo(InputField field) {
		List<TelbetixObject> oList = field.getTelbetixObjectList();
		String value = field.getValue();
		if(value != null && !value.trim().isEmpty()) {
			String[] split = getOrnSplitValue(field);
			if(split.length > 1 && field.getTelbetixObject() != null) {
				TelbetixObject soField = new TelbetixObject(field.getTelbetixObject().getTipo(), field.getTelbetixObject().getParametro(), field.getTelbetixObject().getCodice());
				TelbetixObject newObj = new TelbetixObject(soField.getTelbetixObjectJRTipo(), soField.getTelbetixObjectJRParametro(), split[1]);
				if(StringUtils.isEmpty(newObj.getTesto())) {
					for(TelbetixObject obj : oList) {
						if(newObj.getCodice().equals(obj.getCodice())) {
							newObj.setTesto(obj.getTesto());
						}
					}
				}
				return newObj;

			}
		}

		return null;
	}

	/**
	 * Stores the object's code as the "from" part and keeps the existing "to". A null value leaves
	 * only the separator.
	 */
	public static void setOrnFrom(InputField field, TelbetixObject value) {
		String[] split = getOrnSplitValue(field);
		String to = split.length >= 2 ? split[1] : "";
		if (value != null) {
			String from = value.getCodice();
			field.setValue(from + getSeparator(field) + to);
		} else {
			field.setValue(getSeparator(field));
		}
	}

	/**
	 * Unlike setDrnTo, an empty "from" does not block the "to": an empty value with code B becomes
	 * ";B", and a null value gives "<from>;" in either case.
	 */
	public static void setOrnTo(InputField field, TelbetixObject value) {
		String[] split = getOrnSplitValue(field);
		String from = split.length >= 1 ? split[0] : "";
		if (from.trim().isEmpty()) {
			if (value != null) {
				String to = value.getCodice();
				field.setValue(from + getSeparator(field) + to);

			} else {
				field.setValue(from + getSeparator(field));
			}
		} else {
			if (value != null) {
				String to = value.getCodice();
				field.setValue(from + getSeparator(field) + to);
			} else {
				field.setValue(from + getSeparator(field));
			}
		}
	}
	
	/**
	 * For MIB, the image is toggled in the field's list, which is created when null; membership
	 * relies on TelbetixObject.equals. For OIB, the image is selected, or deselected through
	 * setTelbetixObject(null) when it equals the current object. Other components are ignored.
	 */
	public static void updateImageButtonValue(TelbetixObject image, InputField field) {
		if(GraphComp.OIB.equals(field.getGraphComp()) || GraphComp.MIB.equals(field.getGraphComp())) {
			if(GraphComp.MIB.equals(field.getGraphComp())) {
				List<TelbetixObject> fieldObjs = field.getTelbetixObjectList();
				if(fieldObjs == null) {
					fieldObjs = new ArrayList<TelbetixObject>();
					fieldObjs.add(image);
					field.setTelbetixObjectList(fieldObjs);
				} else {
					if(fieldObjs.contains(image)) {
						fieldObjs.remove(image);
					} else {
						fieldObjs.add(image);
					}
					field.setTelbetixObjectList(fieldObjs);
				}
			} else {
				if(image.equals(field.getTelbetixObject())) {
					field.setTelbetixObject(null);
				} else {
					field.setTelbetixObject(image);
				}
			}
		}
	}

}
