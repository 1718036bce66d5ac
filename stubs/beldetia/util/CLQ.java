/* Stand-in for the outside library's command-line query: a small working replacement written for this project. */
package beldetia.util;

/**
 * Answers queries about a command line. Each successful lookup consumes the occurrence it
 * matched (the option and its values), so a repeated option is read by repeated lookups;
 * notUsed then hands out the arguments no lookup consumed.
 */
public class CLQ {

	private final String[] args;
	private final boolean[] used;
	private int next = 0;

	/**
	 * @param args the command line
	 * @param x not used by this stand-in (callers pass null)
	 */
	public CLQ(String[] args, Object x) {
		this.args = args;
		used = new boolean[args.length];
	}

	/**
	 * Finds the first unconsumed occurrence of shortOpt or longOpt.
	 * @param s description, not used
	 * @param nTokens tokens of the occurrence, the option itself included
	 * @param b1 not used
	 * @param b2 not used
	 * @return the values, or null when the option is absent
	 * @throws ArgumentException when fewer than nTokens - 1 values follow the option
	 */
	public Parameter lookup(String shortOpt, String longOpt, String s, int nTokens, boolean b1,
			boolean b2) throws ArgumentException {
		for (int i = 0; i < args.length; i++) {
			if (used[i] || !(matches(args[i], shortOpt) || matches(args[i], longOpt)))
				continue;
			if (i + nTokens > args.length)
				throw new ArgumentException(args[i] + " needs " + (nTokens - 1) + " value(s)");
			String[] values = new String[nTokens - 1];
			for (int k = 0; k < nTokens; k++) {
				used[i + k] = true;
				if (k > 0)
					values[k - 1] = args[i + k];
			}
			return new Parameter(values);
		}
		return null;
	}

	/** Same as the two-name lookup, with a single option name. */
	public Parameter lookup(String opt, String s, int nTokens, boolean b1, boolean b2)
			throws ArgumentException {
		return lookup(opt, null, s, nTokens, b1, b2);
	}

	private static boolean matches(String arg, String opt) {
		return opt != null && opt.length() > 0 && arg.equals(opt);
	}

	/** The next argument no lookup consumed (consuming it), or null when none is left. */
	public String notUsed() {
		for (; next < args.length; next++) {
			if (!used[next])
				return args[next++];
		}
		return null;
	}

	/**
	 * The values that followed a matched option.
	 */
	public static class Parameter {

		private final String[] values;

		Parameter(String[] values) {
			this.values = values;
		}

		/** The first value. */
		public String getString() {
			return values[0];
		}

		/** The i-th value after the option, 0-based. */
		public String getString(int i) {
			return values[i];
		}

		/** The first value as an int. */
		public int getInt() throws ArgumentException {
			try {
				return Integer.parseInt(values[0]);
			} catch (NumberFormatException e) {
				throw new ArgumentException("not an integer: " + values[0]);
			}
		}
	}
}
