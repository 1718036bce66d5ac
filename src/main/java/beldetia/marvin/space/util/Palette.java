package beldetia.marvin.space.util;

/**
 * Default class to represent a color palette. Constains a finite amount of colors
 * describing a continuum between the minimum and maximum values mapped to those
 * colors.
 * 
 *
 */
public class Palette {
    /**
     * Minimum value on the palette
     */
    private double min = 0;
    
    /**
     * Maximum value on the palette
     */
    private double max = 1;
    
    /**
     * Whether this is a two pole palette; the center value is used only for those
     */
    private boolean twoPolePalette = false;
    private double center = 0; 
    private double lowerCutoff = 0;
    private double upperCutoff = 0;
    private boolean smoothCutoff = true;
    
    /**
     * Array containing the RGB colors of the palette
     */
    private float[][] colors = {{0,0,0},{1,1,1}};
    
    /**
     * Number of filled rows in colors. The array can hold more rows than colorCount (checkSpace
     * grows an empty array to three rows), so the lookups stop at row colorCount-1, not at
     * colors.length-1.
     */
    private int colorCount;
    
    /**
     * Constructor for default Palette, which goes from black (0,0,0) to 
     * white (1,1,1)
     */
    public Palette() {
        // Matches the two default colours in colors.
        colorCount=2;
    }
    
    public Palette(double min, double max) {
        this.min = min;
        this.max = max;
        colorCount=2;
    }
    
    public Palette(double min, double max, double center) {
        this.min = min;
        this.max = max;
        this.center = center;
        twoPolePalette = true;
        colorCount=2;
    }
    
    public void setMin(double m) {
        min = m;
    }
    
    public double getMin() {
        return min;
    }
    
    public void setMax(double m) {
        max = m;
    }
    
    public double getMax() {
        return max;
    }
    
    public void setLowerCutoff(double c) {
    	lowerCutoff = c;
    }
    
    public void setUpperCutoff(double c) {
    	upperCutoff = c;
    }
    
    public void smoothColorToCutoffValues(boolean b) {
    	smoothCutoff = b;
    }
    
    public void clear() {
        // With colorCount at 0, getColor returns black until a colour is put.
        colors = new float[0][3];
        colorCount = 0;
    }
    
    public boolean inside(double v) {
        return (v>=min && v<=max);
    }
    
    public void putColor(float[] c) {
        checkSpace();
        colors[colorCount][0] = c[0];
        colors[colorCount][1] = c[1];
        colors[colorCount][2] = c[2];
        colorCount++;
    }
    
    public void putColor(byte[] c) {
        checkSpace();
        // Bytes are signed: 127 maps to 1.0, and negative bytes give negative components, which
        // are stored unclamped.
        colors[colorCount][0] = c[0]/127.0f;
        colors[colorCount][1] = c[1]/127.0f;
        colors[colorCount][2] = c[2]/127.0f;
        colorCount++;
    }
    
    public void putColors(byte[][] colors) {
    	checkSpace(colors.length);
    	for (int i=0; i<colors.length; i++) {
    		putColor(colors[i]);
    	}
    }
    
    public float[] getColor(double v) {
    	
    	if (colorCount == 0) {
    		return new float[3];
    	}

    	// With smoothing off, the rough two-pole mapping is used even for palettes built without a
    	// center.
    	if (smoothCutoff == false) {
    		return getRoughTwoPoleColor(v);
    	}
    	
        if (twoPolePalette == true) {
        	return getTwoPoleColor(v);
        }
        
        // Example: min 0, max 10, colorCount 3, v 7.5 gives 0.75*2 = 1.5, so index 1 and weight 0.5
        // blend colors[1] and colors[2]. When max equals min, every value maps to the first colour.
        float position = (float)(max==min ? 0 : (v-min)/(max-min)) * (colorCount-1);
        

        // The cast truncates toward zero, so position in (-1,0) gives index 0; the test below reads
        // position instead, so every value below min takes colors[0].
        int index = (int)position;
        
        if (position < 0) {
            return colors[0];
        }
        
        if (index >= colorCount-1) {
        	return colors[colorCount-1];
        }
        
        float weight = position - index;
        float[] c = new float[3];
        c[0] = (1-weight)*colors[index][0] + weight*colors[index+1][0];
        c[1] = (1-weight)*colors[index][1] + weight*colors[index+1][1];
        c[2] = (1-weight)*colors[index][2] + weight*colors[index+1][2];
        
        clampColor(c);
        
        return c;
        
    }
    
    private float[] getTwoPoleColor(double v) {
    	
    	// The middle row splits the palette. With colorCount 5 it is row 2, so the lower half is rows
    	// 0..2 and the upper half is rows 2..4.
    	int centerColor = colorCount/2;
    	 // if we are in the lower range of our palette
        if (v < lowerCutoff) {
        	// Maps [min, lowerCutoff) onto rows 0..centerColor. Example: min -10, lowerCutoff 0,
        	// colorCount 5, v -5 gives 0.5*2 = 1.0, so colors[1].
        	float position = lowerCutoff==min ? 0 : (float)((v-min)/(lowerCutoff-min))*centerColor;
        	
        	int index = (int)position;
        	if (position < 0) {
        		return colors[0];
        	}
        	if (index >=centerColor) {
        		return colors[centerColor];
        	}
        	float weight = position - index;
        	float[] c = new float[3];
            c[0] = (1-weight)*colors[index][0] + weight*colors[index+1][0];
            c[1] = (1-weight)*colors[index][1] + weight*colors[index+1][1];
            c[2] = (1-weight)*colors[index][2] + weight*colors[index+1][2];
            
            clampColor(c);
            
            return c;
        }
        
        // Values between the two cutoffs get the flat centre colour.
        if (v < upperCutoff) {
        	return colors[centerColor];
        }
        
        // Maps [upperCutoff, max] onto rows centerColor..colorCount-1.
        float position = max==upperCutoff ? 0 : ((float)((v-upperCutoff)/(max - upperCutoff))) * centerColor;

        int index = (int)position;
        if (index < 0) {
            return colors[centerColor];
        }
        
        if ((index+centerColor) >= colorCount-1) {
        	return colors[colorCount-1];
        }
        
        float weight = position - index;
        index += centerColor;
        float[] c = new float[3];
        c[0] = (1-weight)*colors[index][0] + weight*colors[index+1][0];
        c[1] = (1-weight)*colors[index][1] + weight*colors[index+1][1];
        c[2] = (1-weight)*colors[index][2] + weight*colors[index+1][2];
        clampColor(c);
        return c;
    }
    
    private float[] getRoughTwoPoleColor(double v) {
    	
    	if (v <= lowerCutoff) {
    		
    		// The lower range is scaled from min to 0, not to lowerCutoff. If lowerCutoff is
    		// positive, values from 0 up to it therefore get the centre colour.
    		float position = (float)((v-min) / (0-min)) * (colorCount/2);
    		
    		if (position < 0) {
    			return colors[0];
    		}
    		if (position >= colorCount/2) {
    			return colors[colorCount/2];
    		}
    		int i = (int)position;
    		
    		float weight = position-i;
    		
    		float[] c = new float[3];
    		
            c[0] = (1-weight)*colors[i][0] + weight*colors[i+1][0];
            c[1] = (1-weight)*colors[i][1] + weight*colors[i+1][1];
            c[2] = (1-weight)*colors[i][2] + weight*colors[i+1][2];
            
            clampColor(c);
            
            return c;
    	}
    	
    	if (v < upperCutoff) {
    		return colors[colorCount/2];
    	}
    	
        // The upper range is scaled from 0 to max. Example: max 10, colorCount 5, v 5 gives
        // 0.5*2 = 1, so i becomes 3 and the result is colors[3]. With an even colorCount the upper
        // half has one row less than colorCount/2 steps, so the last step keeps the last colour.
        float position = (float)(v / max) * (colorCount/2);
       
        if (position < 0) {
    		return colors[colorCount/2];
    	}
        
        if (position >= colorCount/2) {
        	return colors[colorCount-1];
        }
        
        int i = (int)position;
		float weight = position-i;
		i = i+ colorCount/2;
		if (i + 1 > colorCount - 1) {
			return colors[colorCount-1];
		}
		float[] c = new float[3];
		
		c[0] = (1-weight)*colors[i][0] + weight*colors[i+1][0];
        c[1] = (1-weight)*colors[i][1] + weight*colors[i+1][1];
        c[2] = (1-weight)*colors[i][2] + weight*colors[i+1][2];
        clampColor(c);
        return c;
        	
    }
    
    public byte[] getByteColor(double v) {
        float[] fc = getColor(v);
        byte[] rc = new byte[3];
        
        // The float-to-byte conversion truncates, so 1.0 gives 127, the reverse of
        // putColor(byte[]).
        rc[0] = (byte)(fc[0]*127);
        rc[1] = (byte)(fc[1]*127);
        rc[2] = (byte)(fc[2]*127);
        
        return rc;
    }
    
    
    private void checkSpace() {
        if (colorCount < colors.length) {
            return;
        }

        // Grows by one row; an empty array is treated as length 2, so it becomes 3 rows.
        int length = colors.length>0 ? colors.length : 2;
        float[][] newColors = new float[length+1][3];
        System.arraycopy(colors, 0, newColors, 0, colors.length);
        
        colors = newColors;
        
        
    }
    private void checkSpace(int requiredSpace) {
    	int length = colorCount+requiredSpace;
    	if (length < colors.length) {
    		return;
    	}
    	
    	float[][] newColors = new float[length][3];
    	System.arraycopy(colors, 0, newColors, 0, colors.length);
        colors = newColors;
    	
    }
    
    /**
     * Clamps each component to [0,1] in place.
     */
    private void clampColor(float[] c) {
        c[0] = (c[0] > 1.0f ? 1.0f : (c[0] < 0 ? 0 : c[0]));
        c[1] = (c[1] > 1.0f ? 1.0f : (c[1] < 0 ? 0 : c[1]));
        c[2] = (c[2] > 1.0f ? 1.0f : (c[2] < 0 ? 0 : c[2]));
    }
    
    public void printColor(float[] c) {
        System.out.println("[ " + c[0] + ", " + c[1] + ", " + c[2] + "]");
    }
    
    public void printColor(int i) {
        System.out.println("[ " + colors[i][0] + ", " + colors[i][1] + ", " + colors[i][2] + "]");
    }
    
    public String toString() {
        String palette = "";
        palette += "Palette [ Min:" + min + ", Max:" + max + " ]";
        palette += "\n";
        for(int i=0; i<colorCount; i++) {
            palette += "[ " + colors[i][0] + ", " + colors[i][1] + ", " + colors[i][2] + "]";
            palette += "\n";
        }
        
        return palette;
    }
}
