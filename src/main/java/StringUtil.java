/**
 * Small string helpers: split cuts at each separator and keeps empty pieces, and fillPlaceholders
 * replaces every %i; token in a buffer with values[i], finding matches through indexOfFrom.
 */
public final class StringUtil {
	private StringUtil() {
	}

	public static final String[] split(String text, char separator) {
		int count = 1;
		int start = 0;

		// The counting pass sizes the array as separators plus one, so 'a||b' gives 'a', '', 'b'
		// and an empty text gives one empty string.
		for(int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == separator) {
				++count;
			}
		}

		String[] parts = new String[count];
		int index = 0;

		int end;
		for(end = 0; end < text.length(); ++end) {
			if (text.charAt(end) == separator) {
				parts[index++] = text.substring(start, end);
				start = end + 1;
			}
		}

		parts[index] = text.substring(start, end);
		return parts;
	}

	private static void replaceAll(StringBuffer buffer, String target, String replacement) {
		int index = 0;

		// The search resumes just past the inserted replacement, so a replacement that contains
		// the target is not replaced again.
		for(; (index = indexOfFrom(buffer, target, index)) >= 0; index += replacement.length()) {
			buffer.delete(index, index + target.length());
			buffer.insert(index, replacement);
		}

	}

	public static final StringBuffer fillPlaceholders(StringBuffer buffer, String[] values) {
		for(int i = 0; i < values.length; ++i) {
			replaceAll(buffer, "%" + i + ";", values[i]);
		}

		return buffer;
	}

	private static int indexOfFrom(StringBuffer buffer, String target, int from) {
		char first = target.charAt(0);

		// last is the final index where target can still start; the inner scan skips to the next
		// matching first character before comparing the rest.
		for(int last = buffer.length() - target.length(); from <= last; ++from) {
			while(buffer.charAt(from) != first) {
				if (++from > last) {
					return -1;
				}
			}

			int matched = 0;

			while(buffer.charAt(from + matched) == target.charAt(matched)) {
				++matched;
				if (matched == target.length()) {
					return from;
				}
			}
		}

		return -1;
	}
}
