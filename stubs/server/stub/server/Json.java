// Part of the stand-in for the app's server, written for this project: a tiny JSON writer, and a
// lenient reader for the loose JSON the app sends (keys without quotes).
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private Json() {
	}

	/** Maps, lists, strings, numbers, booleans and null as JSON text. */
	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Iterable) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Iterable<?>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof java.math.BigDecimal) {
			sb.append(((java.math.BigDecimal) v).toPlainString());
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			string(sb, v.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/**
	 * Reads JSON that may leave keys unquoted, quote with ' and end lists with a comma: objects
	 * become LinkedHashMaps, arrays ArrayLists, numbers Doubles, bare words strings (true, false
	 * and null as such). Throws IllegalArgumentException on text it cannot read.
	 */
	static Object readLoose(String text) {
		Reader r = new Reader(text);
		Object v = r.value();
		r.skipSpace();
		if (r.pos != text.length()) {
			throw r.error();
		}
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		IllegalArgumentException error() {
			return new IllegalArgumentException("bad JSON at " + pos);
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		Object value() {
			skipSpace();
			if (pos >= s.length()) {
				throw error();
			}
			char c = s.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				while (true) {
					skipSpace();
					if (pos < s.length() && s.charAt(pos) == '}') {
						pos++;
						return map;
					}
					Object key = value();
					skipSpace();
					if (pos >= s.length() || s.charAt(pos) != ':') {
						throw error();
					}
					pos++;
					map.put(String.valueOf(key), value());
					if (!separator('}')) {
						return map;
					}
				}
			}
			if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<Object>();
				while (true) {
					skipSpace();
					if (pos < s.length() && s.charAt(pos) == ']') {
						pos++;
						return list;
					}
					list.add(value());
					if (!separator(']')) {
						return list;
					}
				}
			}
			if (c == '"' || c == '\'') {
				pos++;
				StringBuilder sb = new StringBuilder();
				while (pos < s.length() && s.charAt(pos) != c) {
					char ch = s.charAt(pos++);
					if (ch == '\\' && pos < s.length()) {
						ch = s.charAt(pos++);
						switch (ch) {
						case 'n': ch = '\n'; break;
						case 't': ch = '\t'; break;
						case 'r': ch = '\r'; break;
						case 'u':
							if (pos + 4 > s.length()) {
								throw error();
							}
							ch = (char) Integer.parseInt(s.substring(pos, pos + 4), 16);
							pos += 4;
							break;
						default:
							break;
						}
					}
					sb.append(ch);
				}
				if (pos >= s.length()) {
					throw error();
				}
				pos++;
				return sb.toString();
			}
			int start = pos;
			while (pos < s.length() && ",:]}".indexOf(s.charAt(pos)) < 0
					&& !Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
			String word = s.substring(start, pos);
			if (word.isEmpty()) {
				throw error();
			}
			if (word.equals("null")) {
				return null;
			}
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			}
			try {
				return Double.valueOf(word);
			} catch (NumberFormatException e) {
				return word;
			}
		}

		/** After a member: true when a comma follows, false when the closing bracket does. */
		boolean separator(char close) {
			skipSpace();
			if (pos < s.length() && s.charAt(pos) == ',') {
				pos++;
				return true;
			}
			if (pos < s.length() && s.charAt(pos) == close) {
				pos++;
				return false;
			}
			throw error();
		}
	}
}
