package beldetia.marvin.space;

/**
 * Static colour data of the viewer. Bytes are on the 0..127 scale (127 = full), as glColor3bv
 * takes them.
 */
public class Colors {
	/**
	 * The getters hand out these shared arrays themselves, so writing into one changes that colour
	 * everywhere.
	 */
	public static byte[] black = {0, 0, 0};
	public static byte[] gray = {64, 64, 64};
	public static byte[] silver = {96, 96, 96};
	public static byte[] selected = {127, 127, 0};

	/** CPK colours by atomic number; other elements are pink. */
	private static final byte[][] CPK = {
		{127, 64, 95}, {127, 127, 127}, {108, 127, 127}, {102, 64, 127}, {96, 127, 0}, {127, 90, 90},
		{72, 72, 72}, {24, 40, 124}, {127, 6, 6}, {72, 112, 40}, {89, 113, 122}, {85, 46, 121},
		{69, 127, 0}, {95, 83, 83}, {120, 100, 80}, {127, 64, 0}, {127, 100, 24}, {15, 120, 15}};
	private static final byte[] BROMINE = {83, 20, 20}, IODINE = {74, 0, 74}, IRON = {112, 51, 25};

	/** Residue colours, indexed by the residue type ids 0..28. */
	private static final byte[][] RESIDUES = {
		{100, 100, 100}, {10, 10, 127}, {0, 110, 110}, {115, 5, 5}, {115, 115, 0}, {0, 110, 110},
		{115, 5, 5}, {117, 117, 117}, {65, 65, 105}, {7, 65, 7}, {7, 65, 7}, {10, 45, 127}, {115, 115, 0},
		{25, 25, 85}, {110, 75, 65}, {125, 75, 0}, {125, 75, 0}, {90, 40, 90}, {25, 25, 85}, {7, 72, 7},
		{80, 80, 127}, {127, 80, 80}, {80, 127, 80}, {127, 127, 64}, {127, 64, 127}, {80, 80, 127},
		{127, 80, 80}, {80, 127, 80}, {95, 60, 50}};

	private static final byte[][] CHAINS = {
		{96, 96, 127}, {96, 127, 96}, {127, 96, 96}, {127, 127, 64}, {127, 96, 127}, {64, 127, 127},
		{127, 80, 40}, {80, 40, 127}, {40, 127, 80}, {127, 40, 80}};

	/** Secondary structure colours: none (coil), turn, helix, sheet. */
	private static final byte[][] SECONDARY = {{127, 127, 127}, {48, 64, 127}, {127, 0, 64}, {127, 100, 0}};

	public static byte[] getCPKByteColor(int atno) {
		if (atno >= 0 && atno < CPK.length) {
			return CPK[atno];
		}
		// Bromine, iodine and iron lie past the table and have their own colours; every other
		// element, and any negative number, takes CPK[0].
		return atno == 35 ? BROMINE : atno == 53 ? IODINE : atno == 26 ? IRON : CPK[0];
	}

	public static byte[] getResidueByteColor(int residueType) {
		// An unknown residue type takes the last colour.
		return residueType >= 0 && residueType < RESIDUES.length ? RESIDUES[residueType] : RESIDUES[RESIDUES.length - 1];
	}

	public static byte[] getChainColor(int chainNo) {
		// Chain numbers wrap around the ten colours: chain 12 gets colour 2.
		return CHAINS[Math.abs(chainNo) % CHAINS.length];
	}

	/** Sets the colour of a secondary structure type; each channel is halved to the byte scale. */
	public static void setSecondaryTypeColor(int ssType, java.awt.Color c) {
		// 255 becomes 127 and 128 becomes 64. ssType must be 0..3, because unlike the getter this
		// setter does not clamp it.
		SECONDARY[ssType] = new byte[]{(byte) (c.getRed() / 2), (byte) (c.getGreen() / 2), (byte) (c.getBlue() / 2)};
	}

	public static byte[] getSecondaryTypeColor(int ssType) {
		// Any unknown type gets the coil colour.
		return ssType >= 0 && ssType < SECONDARY.length ? SECONDARY[ssType] : SECONDARY[0];
	}
}
