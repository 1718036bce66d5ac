/*
 * Reads a binary grid file made of length-prefixed records into a VolumetricData object. The
 * header gives three grid counts, a spacing and a center; a second record is skipped; a third
 * holds the float values. The first record-length integer fixes the byte order, and every typed
 * read then uses it through readByte and two shared scratch buffers. Progress goes by reflection
 * to any object that has setProgress(int). readVolumetricData closes the stream, so an instance
 * reads one grid.
 */
package beldetia.marvin.space.util;

import beldetia.marvin.modules.mprop.VolumetricData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CharmmGridImport {
    
    public static final int DOUBLE_BYTE_COUNT = 8;
    public static final int FLOAT_BYTE_COUNT = 4;
    public static final int INTEGER_BYTE_COUNT = 4;
    
    private static String integerS = "integer";
    private static String longS = "long";
    private static String floatS = "float";
    private static String doubleS = "double";
    
    /**
     * Scratch buffers reused by every typed read, so each read overwrites the bytes of the
     * previous one.
     */
    byte[] dataRecord4 = new byte[INTEGER_BYTE_COUNT];
    byte[] dataRecord8 = new byte[DOUBLE_BYTE_COUNT];
    
    /**
     * Starts little endian and is switched only once, by the header check in readVolumetricData.
     */
    ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    
    DataInputStream is; //Stream to read bytes from
    
    Object progressBar;
    Method progressMethod;
    
    public CharmmGridImport(InputStream is) {
        this.is = new DataInputStream(is);
    }
    
    /**
     * Counts by reading to end of stream, which consumes it, so a later readVolumetricData would
     * hit end of file at once.
     */
    public int getByteCount() throws IOException {
        int i = 0;

        while(is.read() != -1)
            i++;
        
        return i;
    }
    
    /**
     * Looks up a public setProgress(int) by reflection; if the lookup fails, including the
     * NullPointerException a null argument raises, progress reporting is turned off.
     */
    public void setProgressBar(Object progressBar) {
        try {
            progressMethod = progressBar.getClass().getMethod("setProgress", int.class);
            this.progressBar = progressBar;
        }
        catch(Exception e) {
            this.progressBar = null;
        }
    }

    /**
     * Any failure while invoking turns reporting off for the rest of the read instead of aborting
     * it.
     */
    private void setProgress(int i) {
        try {
            if(progressBar != null)
                progressMethod.invoke(progressBar, new Integer(i));
        }
        catch(Exception e) {
            progressBar = null;
        }
    }

            
    //-------------------------------------------------
    //-------------Methods used for reading CHARMM grid format
    //-------------------------------------------------

    public void readVolumetricData(VolumetricData vdata)
    throws IOException {
        //Read the CHARMM header
        int recordLength = readInteger();
        
        // The header record holds three ints and four doubles, 3*4 + 4*8 = 44 bytes, so a leading
        // marker of 44 read little endian means the file is little endian; any other value selects
        // big endian.
        if(recordLength != 44)
            byteOrder = ByteOrder.BIG_ENDIAN;
        
        
        // The file's first count goes to index 2 and its last to index 0, so size is stored as z,
        // y, x and the grid is indexed [z][y][x].
        vdata.size[2] = readInteger();
        System.out.println("NCLX="+vdata.size[2]);
        vdata.size[1] = readInteger();
        System.out.println("NCLY="+vdata.size[1]);
        vdata.size[0] = readInteger();
        System.out.println("NCLZ="+vdata.size[0]);
        
        if(vdata.size[0] <= 0 || vdata.size[1] <= 0 || vdata.size[2] <= 0)
            throw new IOException("Invalid grid dimensions.");
        
        // Multiplied in long so the product cannot wrap. The cap keeps 4 bytes per cell within
        // int: 1000^3 = 1e9 exceeds 536870911 and is rejected.
        long cellCount = (long)vdata.size[0]*vdata.size[1]*vdata.size[2];
        if(cellCount > Integer.MAX_VALUE/FLOAT_BYTE_COUNT)
            throw new IOException("Grid dimensions too large.");
        
        double dcel = readDouble();
        System.out.println("DCEL="+dcel);

        vdata.step[0] = (float)dcel;
        vdata.step[1] = (float)dcel;
        vdata.step[2] = (float)dcel;
        
        double centerx = readDouble();
        // Origin is center minus half the extent. With 11 x points, step 0.5 and center 0, this
        // gives 0 - 0.5*10/2 = -2.5. The x count lives in size[2].
        vdata.origo[0] = (float)(centerx-dcel*(float)(vdata.size[2]-1)/2);
        System.out.println("XBCEN="+centerx);
        double centery = readDouble();
        vdata.origo[1] = (float)(centery-dcel*(float)(vdata.size[1]-1)/2);
        System.out.println("YBCEN="+centery);
        double centerz = readDouble();
        vdata.origo[2] = (float)(centerz-dcel*(float)(vdata.size[0]-1)/2);
        System.out.println("ZBCEN="+centerz);
        // Closing length marker of the header record.
        readInteger();

        //skipping the surface elements
        setProgress(5);
        // Opening marker of the record that is skipped; its 48 payload bytes are read and
        // discarded byte by byte, then its closing marker at the next readInteger.
        readInteger();

        for(int i = 0; i < 48; i++) {
            if(is.read() == -1)
                throw new IOException("End of file reached.");
        }
        
        readInteger();
        setProgress(10);
        
        //Reading the grid array
        int givenByteCount = readInteger();
        long requiredByteCount = 4L*vdata.size[2]*vdata.size[1]*vdata.size[0];
        // A mismatch only prints a warning; reading goes on using the header's counts, so a short
        // payload fails later at end of file.
        if(givenByteCount != requiredByteCount) {
            System.out.println("Warning: grid size mismatch.");
            System.out.println("Required number of bytes is NCLX * NCLY * NCLZ * 4 = "+requiredByteCount);
            System.out.println("Number of bytes given: "+givenByteCount);
        }
        
        vdata.grid = new float[vdata.size[0]][vdata.size[1]][vdata.size[2]];

        //Loading the grid...
        int progressStep = 90/vdata.size[2];
        // x is outermost in the file and z innermost, so z varies fastest in the stream.
        for(int ix = 0; ix < vdata.size[2]; ix++) {
            for(int iy = 0; iy < vdata.size[1]; iy++)
                for(int iz = 0; iz < vdata.size[0]; iz++)
                    vdata.grid[iz][iy][ix] = readFloat();


            //Setting the progress bar ...
            setProgress(10+ix*progressStep);
            
        }


        //Skip the data size
        readInteger();
        setProgress(99);
        
        is.close();
    }

        
    /**
     * Fills grid[ii][jj][kk] with the first, second and third grid indices nested in that order.
     * i, j and k choose which size bounds each loop. A false flag walks that axis from its last
     * index down to 0, matching a file stored in reverse along it.
     */
    private void readGrid(VolumetricData vdata, int i, int j, int k, boolean inci, boolean incj, boolean inck)
    throws IOException {
        if(inci) {
            for(int ii = 0; ii < vdata.size[i]; ii++) {
                if(incj) {
                    for(int jj = 0; jj < vdata.size[j]; jj++)
                        if(inck) {
                            for(int kk = 0; kk < vdata.size[k]; kk++) {
                                vdata.grid[ii][jj][kk] = readFloat();
                            }
                        }
                        else {
                            for(int kk = vdata.size[k]-1; kk >= 0; kk--) {
                                vdata.grid[ii][jj][kk] = readFloat();
                            }
                        }
                }
                else {
                    for(int jj = vdata.size[j]-1; jj >= 0; jj--)
                        if(inck) {
                            for(int kk = 0; kk < vdata.size[k]; kk++) {
                                vdata.grid[ii][jj][kk] = readFloat();
                            }
                        }
                        else {
                            for(int kk = vdata.size[k]-1; kk >= 0; kk--) {
                                vdata.grid[ii][jj][kk] = readFloat();
                            }
                        }
                }
            }
        }
        else {
            for(int ii = vdata.size[i]-1; ii >= 0; ii--) {
                if(incj) {
                    for(int jj = 0; jj < vdata.size[j]; jj++)
                        if(inck) {
                            for(int kk = 0; kk < vdata.size[k]; kk++) {
                                vdata.grid[ii][jj][kk] = readFloat();
                            }
                        }
                        else {
                            for(int kk = vdata.size[k]-1; kk >= 0; kk--) {
                                vdata.grid[ii][jj][kk] = readFloat();
                            }
                        }
                }
                else {
                    for(int jj = vdata.size[j]-1; jj >= 0; jj--)
                        if(inck) {
                            for(int kk = 0; kk < vdata.size[k]; kk++) {
                                vdata.grid[ii][jj][kk] = readFloat();
                            }
                        }
                        else {
                            for(int kk = vdata.size[k]-1; kk >= 0; kk--) {
                                vdata.grid[ii][jj][kk] = readFloat();
                            }
                        }
                }
            }
        }        
    }
        
    
    /**
     * Reads 4 bytes in the byte order chosen from the header; a short stream throws.
     */
    private int readInteger() throws IOException {
        for(int i = 0; i < INTEGER_BYTE_COUNT; i++)
            dataRecord4[i] = readByte(integerS);

        // Uses the byte order chosen from the header, so the same four bytes decode differently
        // for big- and little-endian files.
        return ByteBuffer.wrap(dataRecord4).order(byteOrder).getInt();
    }
    
    private long readLong() throws IOException {
        for(int i = 0; i < DOUBLE_BYTE_COUNT; i++)
            dataRecord8[i] = readByte(longS);
        
        return ByteBuffer.wrap(dataRecord8).order(byteOrder).getLong();
    }
        

    /**
     * Shares dataRecord4 with readInteger, since both need exactly four bytes.
     */
    private float readFloat() throws IOException 	{
        for(int i = 0; i < FLOAT_BYTE_COUNT; i++)
    	    dataRecord4[i] = readByte(floatS);

        return ByteBuffer.wrap(dataRecord4).order(byteOrder).getFloat();
    }
    
    private double readDouble() throws IOException {
        for(int i = 0; i < DOUBLE_BYTE_COUNT; i++)
            dataRecord8[i] = readByte(doubleS);
        
        return ByteBuffer.wrap(dataRecord8).order(byteOrder).getDouble();
    }
        
    /**
     * At end of stream this throws, so a truncated file fails instead of giving zero values.
     */
    private byte readByte(String typeName) throws IOException {
        int i = is.read();
        if(i == -1) {
            throw new IOException("Error reading "+typeName+": end of file reached.");
        }
        
        return (byte)i;
    }
        
}
