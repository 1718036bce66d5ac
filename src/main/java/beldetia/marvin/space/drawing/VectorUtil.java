package beldetia.marvin.space.drawing;

/**
 * Vector math utility class
 *
 */
public class VectorUtil {
    
    /**
     * Cross product of float vectors
     * 
     * @param v1
     * @param v2
     * @return cross product
     */
    public static float[] Cross(float[] v1, float[] v2) {
        // Right-handed cross product; the result is perpendicular to both inputs.
        return new float[] {v1[1] * v2[2] - v1[2] * v2[1], 
                            v1[2] * v2[0] - v1[0] * v2[2], 
                            v1[0] * v2[1] - v1[1] * v2[0]};
    }
    
    /**
     * Cross product of double vectors
     * 
     * @param v1
     * @param v2
     * @return cross product
     */
    public static double[] Cross(double[] v1, double[] v2) {
        return new double[] {v1[1] * v2[2] - v1[2] * v2[1], 
                v1[2] * v2[0] - v1[0] * v2[2], 
                v1[0] * v2[1] - v1[1] * v2[0]};
    }
    
    /**
     * Elementwise multiplication of double vectors
     * 
     * @param v1
     * @param v2
     * @return 
     */
    public static double[] Mul(double[] v1, double[] v2) {
        return new double[] {v1[0] * v2[0], 
                             v1[1] * v2[1], 
                             v1[2] * v2[2]};
    }
    
    /**
     * Elementwise multiplication of float vectors
     * 
     * @param v1
     * @param v2
     * @return 
     */
    public static float[] Mul(float[] v1, float[] v2) {
        return new float[] {v1[0] * v2[0], 
                            v1[1] * v2[1], 
                            v1[2] * v2[2]};
    }
    
    /**
     * Length of a double vector
     * 
     * @param v
     * @return length
     */
    public static double Len(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }
    
    /**
     * Length of a float vector
     * 
     * @param v
     * @return length
     */
    public static float Len(float[] v) {
        return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }
    
    /**
     * Normalize double vector in-place
     * 
     * @param v
     * @return length before normalization
     */
    public static double Normalize(double[] v) {
        // A zero-length vector divides by 0, giving NaN components. The vector is changed in
        // place.
        double d = Len(v);
        v[0] /= d;
        v[1] /= d;
        v[2] /= d;
        
        return d;
    }
    
    /**
     * Normalize double vector by returning new double vector
     * 
     * @param v
     * @return new normalized double vector
     */
    public static double[] Normalized(double[] v) {
        double d = Len(v);
        return new double[] {v[0] / d, v[1] / d, v[2] / d};
    }
    
    /**
     * Normalize float vector in-place
     * 
     * @param v
     * @return length before normalization
     */
    public static double Normalize(float[] v) {
        // Same in-place rule as the double version. The division runs in double, then narrows to
        // float. A zero vector gives NaN.
        double d = Len(v);
        v[0] /= d;
        v[1] /= d;
        v[2] /= d;
        
        return d;
    }
    
    /**
     * Normalize float vector by returning new float vector
     * 
     * @param v
     * @return new normalized float vector
     */
    public static float[] Normalized(float[] v) {
        // Leaves the input untouched. A zero-length input gives NaN components.
        double d = Len(v);
        return new float[] {(float) (v[0] / d), (float) (v[1] / d), (float) (v[2] / d)};
    }
    
    /**
     * Dot product of double vectors
     * 
     * @param v1
     * @param v2
     * @return dot product
     */
    public static double Dot(double[] v1, double[] v2) {
        return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
    }
    
    /**
     * Angle in radians between unit double vectors
     * 
     * @param v1
     * @param v2
     * @return angle in radians
     */
    public static double DotRad(double[] v1, double[] v2) {
        // Acos is only defined on [-1,1]. Rounding that pushes the dot product of unit vectors
        // past 1 yields NaN.
        return Math.acos(Dot(v1, v2));
    }

    /**
     * Dot product of float vectors
     * 
     * @param v1
     * @param v2
     * @return dot product
     */
    public static float Dot(float[] v1, float[] v2) {
        return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
    }
  
    /**
     * Angle in radians between unit float vectors
     * 
     * @param v1
     * @param v2
     * @return angle in radians
     */
    public static float DotRad(float[] v1, float[] v2) {
        // Acos is only defined on [-1,1]. Inputs that are not unit length can push the dot product
        // outside this range and give NaN.
        return (float) Math.acos(Dot(v1, v2));
    }
    
    /**
     * Euclidean distance between float points
     * 
     * @param p1
     * @param p2
     * @return The distance between the two points
     */
    public static double Distance(float[] p1, float[] p2) {
        return Math.sqrt((p1[0] - p2[0]) * (p1[0] - p2[0]) + (p1[1] - p2[1]) * (p1[1] - p2[1]) + (p1[2] - p2[2]) * (p1[2] - p2[2]));
    }
    
    /**
     * Conversion of radians to degrees
     * 
     * @param rad
     * @return corr. value in degrees.
     */
    public static float RadToDeg(float rad) {
        return (float) (rad * 180.0 / Math.PI);
    }
    
    /**
     * Conversion of radians to degrees
     * 
     * @param rad
     * @return corr. value in degrees.
     */
    public static double RadToDeg(double rad) {
        return rad * 180.0 / Math.PI;
    }
    
    /**
     * Conversion of degrees to radians
     * 
     * @param deg
     * @return corr. value in radians.
     */
    public static float DegToRad(float deg) {
        return (float) (deg * Math.PI / 180.0);
    }

    /**
     * Conversion of degrees to radians
     * 
     * @param deg
     * @return corr. value in radians.
     */
    public static double DegToRad(double deg) {
        return deg * Math.PI / 180.0;
    }
    
    /**
     * Product of a vector with a matrix 
     * 
     * @param mat
     * @param v
     * @return product of matrix and vector
     */
    public static float[] MatMul(float[] mat, float[] v) {
        // Uses only the upper-left 3x3 of a 16-element row-major array; translation entries are
        // ignored. Identity times (1,2,3) gives (1,2,3).
        float[] res = new float[3];
        
        res[0] = mat[0] * v[0] + mat[1] * v[1] + mat[2] * v[2];
        res[1] = mat[4] * v[0] + mat[5] * v[1] + mat[6] * v[2];
        res[2] = mat[8] * v[0] + mat[9] * v[1] + mat[10] * v[2];
        
        return res;
    }
    
    /**
     * Product of a vector with a matrix
     * 
     * @param mat
     * @param v
     * @return product of matrix and vector
     */
    public static double[] MatMul(double[] mat, double[] v) {
        double[] res = new double[3];
        
        res[0] = mat[0] * v[0] + mat[1] * v[1] + mat[2] * v[2];
        res[1] = mat[4] * v[0] + mat[5] * v[1] + mat[6] * v[2];
        res[2] = mat[8] * v[0] + mat[9] * v[1] + mat[10] * v[2];
        
        return res;
    }
    
    /**
     * Compute rotation matrix about X-axis
     * 
     * @param alpha
     * @return C-style rotation matrix
     */
    public static float[] RotMatX(float alpha) {
        // A row-major 16-element array. Entry 15 and the translation entries stay 0, so only the
        // 3x3 part is meaningful.
        float[] res = new float[16];
        
        res[0] = 1.0f;
        res[5] = (float)  Math.cos(alpha);
        res[6] = (float) -Math.sin(alpha);
        res[9] = (float)  Math.sin(alpha);
        res[10] = (float) Math.cos(alpha);
        
        return res;
    }
    
    /**
     * Compute rotation matrix about Y-axis
     * 
     * @param beta
     * @return C-style rotation matrix
     */
    public static float[] RotMatY(float beta) {
        float[] res = new float[16];
       
        res[0] = (float)  Math.cos(beta);
        res[2] = (float)  Math.sin(beta);
        res[5] = 1.0f;
        res[8] = (float) -Math.sin(beta);
        res[10] = (float) Math.cos(beta);
        
        return res;
    }
    
    /**
     * Compute rotation matrix about Z-axis
     * 
     * @param gamma
     * @return C-style rotation matrix
     */
    public static float[] RotMatZ(float gamma) {
        float[] res = new float[16];
        
        res[0] =  (float) Math.cos(gamma);
        res[1] =  (float)-Math.sin(gamma);
        res[4] =  (float) Math.sin(gamma);
        res[5] =  (float) Math.cos(gamma);
        res[10] = 1.0f;
        
        return res;
    }
    
    /**
     * Compute element-wise product of two matrices
     * 
     * !!ATTENTION!! Only works on diagonal terms.
     * 
     * @param mat1
     * @param mat2
     * @return Product of the two matrices
     */
    public static float[] MatMulMat(float[] mat1, float[] mat2) {
        // Multiplies entries one by one, not as a matrix product. Only the 3x3 block is filled;
        // the remaining entries stay 0.
        float[] res = new float[16];
        
        res[0] = mat1[0] * mat2[0];
        res[1] = mat1[1] * mat2[1];
        res[2] = mat1[2] * mat2[2];
        
        res[4] = mat1[4] * mat2[4];
        res[5] = mat1[5] * mat2[5];
        res[6] = mat1[6] * mat2[6];
        
        res[8] = mat1[8] * mat2[8];
        res[9] = mat1[9] * mat2[9];
        res[10] = mat1[10] * mat2[10];
        
        return res;
    }
    
  
    /**
     * Compute rotation matrix from Euler angles.
     * 
     * @param alpha
     * @param beta
     * @param gamma
     * @return C-style rotation matrix
     */
    public static float[] RotMat(float alpha, float beta, float gamma) {
        // Angles are in radians. The fourth row and column stay 0.
        float[] res = new float[16];
        
        res[0] = (float)(Math.cos(beta)*Math.cos(gamma)); 
        res[1] = (float)(-Math.cos(alpha)*Math.sin(gamma)+Math.sin(alpha)*Math.sin(beta)*Math.cos(gamma));
        res[2] = (float)(Math.sin(alpha)*Math.sin(gamma)+Math.cos(alpha)*Math.sin(beta)*Math.cos(gamma)); 
        res[4] = (float)(Math.cos(beta)*Math.sin(gamma));   
        res[5] = (float)(Math.cos(alpha)*Math.cos(gamma)+Math.sin(alpha)*Math.sin(beta)*Math.sin(gamma));
        res[6] = (float)(-Math.sin(alpha)*Math.cos(gamma)+Math.cos(alpha)*Math.sin(beta)*Math.sin(gamma)); 
        res[8] = (float)-Math.sin(beta);           
        res[9] = (float)(Math.sin(alpha)*Math.cos(beta));     
        res[10] = (float)(Math.cos(alpha)*Math.cos(beta));       
   
        return res;
    }
    /**
     * The matrix of the rodriquez's formula
     * Rotation matrix of an angle rotation of the vector v.
     * <p>
     * !ATTENTION! if the magnitude not 1.0 the results are not reliable.
     * 
     * @param v has to be a normalized/unit vector
     * @param angle
     * @return the rotModMat
     */
    public static float[] RotAx(float[] v, float angle) { //Rodriques formula
        // Angles are in radians; OrthoBond converts from degrees before calling. Axis (0,0,1) with
        // angle pi/2 gives entry 1 = -1 and entry 4 = 1.
        float[] res = new float[16];
        
        // The factor (1 - cos) repeats in every term. Only the 3x3 part of the result is set.
        res[0] = (float)( Math.cos(angle) + v[0]*v[0]*(1 - Math.cos(angle)) );
        res[1] = (float)( v[0]*v[1]*(1 - Math.cos(angle)) - v[2]*Math.sin(angle) );
        res[2] = (float)( v[0]*v[2]*(1 - Math.cos(angle)) + v[1]*Math.sin(angle) );
        
        res[4] = (float)( v[1]*v[0]*(1 - Math.cos(angle)) + v[2]*Math.sin(angle) );
        res[5] = (float)( Math.cos(angle) + v[1]*v[1]*(1 - Math.cos(angle)) );
        res[6] = (float)( v[1]*v[2]*(1 - Math.cos(angle)) - v[0]*Math.sin(angle) );
        
        res[8] = (float)( v[2]*v[0]*(1 - Math.cos(angle)) - v[1]*Math.sin(angle) );
        res[9] = (float)( v[2]*v[1]*(1 - Math.cos(angle)) + v[0]*Math.sin(angle) );
        res[10] = (float)( Math.cos(angle) + v[2]*v[2]*(1 - Math.cos(angle)) );
        
        return res;
    }

    /**
     * The matrix of the rodriquez's formula
     * Rotation matrix of an angle rotation of the vector v.
     * <p>
     * !ATTENTION! if the magnitude not 1.0 the results are not reliable.
     * 
     * @param v has to be a normalized/unit vector
     * @param angle
     * @return the rotModMat
     */
    public static double[] RotAx(double[] v, double angle) { //Rodriques formula
        double[] res = new double[16];
        
        res[0] = Math.cos(angle) + v[0]*v[0]*(1 - Math.cos(angle));
        res[1] = v[0]*v[1]*(1 - Math.cos(angle)) - v[2]*Math.sin(angle);
        res[2] = v[0]*v[2]*(1 - Math.cos(angle)) + v[1]*Math.sin(angle);
        
        res[4] = v[1]*v[0]*(1 - Math.cos(angle)) + v[2]*Math.sin(angle);
        res[5] = Math.cos(angle) + v[1]*v[1]*(1 - Math.cos(angle));
        res[6] =  v[1]*v[2]*(1 - Math.cos(angle)) - v[0]*Math.sin(angle);
        
        res[8] = v[2]*v[0]*(1 - Math.cos(angle)) - v[1]*Math.sin(angle);
        res[9] = v[2]*v[1]*(1 - Math.cos(angle)) + v[0]*Math.sin(angle);
        res[10] = Math.cos(angle) + v[2]*v[2]*(1 - Math.cos(angle));
        
        return res;
    }
    
    /**
     * Compute transpose of input matrix
     * 
     * @param v
     * @return transpose of input matrix
     */
    public static double[] Transpose(double[] v) {
        // Swaps the 3x3 part across the diagonal. Entries 3, 7 and 11 are replaced by their
        // reciprocals, so a 0 there gives Infinity. Entries 12 to 14 are negated, and entry 15
        // stays 0.
        double[] res = new double[16];
        
        res[0] = v[0];
        res[1] = v[4];
        res[2] = v[8];
        
        res[4] = v[1];
        res[5] = v[5];
        res[6] = v[9];
        
        res[8] = v[2];
        res[9] = v[6];
        res[10] = v[10];
        
        res[3] = 1.0 / v[3];
        res[7] = 1.0 / v[7];
        res[11] = 1.0 / v[11];
        
        res[12] = -v[12];
        res[13] = -v[13];
        res[14] = -v[14];
        
        return res;
    }

    /**
     * Compute transpose of input matrix
     * 
     * @param v
     * @return transpose of input matrix
     */
    public static float[] Transpose(float[] v) {
        // Same layout rules as the double version. A 0 in entries 3, 7 or 11 gives Infinity.
        float[] res = new float[16];
        
        res[0] = v[0];
        res[1] = v[4];
        res[2] = v[8];
        
        res[4] = v[1];
        res[5] = v[5];
        res[6] = v[9];
        
        res[8] = v[2];
        res[9] = v[6];
        res[10] = v[10];
        
        res[3] = 1.0f / v[3];
        res[7] = 1.0f / v[7];
        res[11] = 1.0f / v[11];
        
        res[12] = -v[12];
        res[13] = -v[13];
        res[14] = -v[14];
        
        return res;
    }
    
    /**
     * Vector operation: substraction of two vector
     * 
     * @param v1
     * @param v2
     * @return v1-v2
     */
    public static float[] VSub(float[] v1, float[] v2) {
        // Returns a new array and changes neither input.
        return new float[] {v1[0] - v2[0], v1[1] - v2[1], v1[2] - v2[2]};
    }
}
