/*
 * Holds three growable public lists, two of Float and one of Byte, that callers fill and read
 * directly.
 */
package beldetia.marvin.space.drawing;

import java.util.ArrayList;

public class GData {
	public ArrayList<Float> vArr, nArr;
	public ArrayList<Byte> cArr;

	public GData() {
		vArr = new ArrayList<Float>();
		nArr = new ArrayList<Float>();
		cArr = new ArrayList<Byte>();
	}
	
	/**
	 * Each list gets an initial capacity of n*3, e.g. n = 4 reserves 12 slots.
	 */
	public GData(int n) {
		vArr = new ArrayList<Float>(n*3);
		nArr = new ArrayList<Float>(n*3);
		cArr = new ArrayList<Byte>(n*3);
	}
	
	public GData(ArrayList<Float> vArray, ArrayList<Float> nArray, ArrayList<Byte> cArray) {
		vArr = vArray;
		nArr = nArray;
		cArr = cArray;
	}
}
