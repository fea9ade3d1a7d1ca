package app.geometry;

import android.graphics.PointF;

import java.awt.geom.AffineTransform;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.util.Vector;

/**
 * affine matrix
 * [a,b,0]
 * [c,d,0]
 * [e,f,1]
 * toString and the transforms ignore the last column
 */
public final class Matrix implements Cloneable {
    /**
     * a b c
     * d e f
     * g h i
     * row major order
     * [ m00, m01, m02, m10, m11, m12, m20, m21, m22 ]
     */
    public final float[] values;

    /**
     * Constructors copy this array instead of sharing it, so writing to a matrix's values leaves
     * IDENTITY unchanged.
     */
    public static final float[] IDENTITY = new float[] {
            1.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 1.0f
    };

    public Matrix() {
        values = new float[IDENTITY.length];
        System.arraycopy(IDENTITY, 0, values, 0, IDENTITY.length);
    }

    /**
     * Only the six affine entries are set. Indices 2 and 5 stay 0 and index 8 is 1. The argument
     * order matches toString and toAffine.
     */
    public Matrix(float m00, float m01, float m10, float m11, float m20, float m21) {
        values = new float[IDENTITY.length];
        values[0] = m00;
        values[1] = m01;
        values[3] = m10;
        values[4] = m11;
        values[6] = m20;
        values[7] = m21;
        values[8] = 1f;
    }

    /**
     * Reads the six numbers in the same order as the six-float constructor. The list needs at
     * least six entries, and each must be a COSNumber, or get or the cast throws.
     */
    public Matrix(COSArray xfrm) {
        values = new float[IDENTITY.length];
        values[0] = ((COSNumber) xfrm.get(0)).floatValue();
        values[1] = ((COSNumber) xfrm.get(1)).floatValue();
        values[3] = ((COSNumber) xfrm.get(2)).floatValue();
        values[4] = ((COSNumber) xfrm.get(3)).floatValue();
        values[6] = ((COSNumber) xfrm.get(4)).floatValue();
        values[7] = ((COSNumber) xfrm.get(5)).floatValue();
        values[8] = 1f;
    }


    public float getM00() { return values[0]; }

    public float getM11() { return values[4]; }

    public float getTranslateX() { return values[6]; }

    public float getSkewX() { return values[3]; }

    public float getSkewY() { return values[1]; }

    /**
     * With no shear, this returns m00 with its sign, e.g. -2 for a mirror. Otherwise it returns
     * the length of the first row, which is never negative, e.g. m00=0, m01=1 gives 1.
     */
    public float getScaleX() {
        if (values[1] != 0 || values[3] != 0) {
            return (float) Math.sqrt(Math.pow(values[0], 2) + Math.pow(values[1], 2));
        }
        else {
            return values[0];
        }
    }

    /**
     * Same rule as getScaleX, applied to the second row (m10, m11).
     */
    public float getScaleY() {
        if (values[1] != 0 || values[3] != 0) {
            return (float) Math.sqrt(Math.pow(values[3], 2) + Math.pow(values[4], 2));
        }
        else {
            return values[4];
        }
    }

    public float getTranslateY() {
        return values[7];
    }

    /**
     * multiply this matrix by other and put result into dest (a new matrix if dest is null)
     * dest = m * other -> dest[ i, j ] = sigma( over k, m[ i, k ] * other[ k, j ] )
     */
    public Matrix multiply(Matrix other, Matrix dest) {
        // A null other returns dest unchanged. If dest was also null, that result is an identity
        // matrix, not a copy of this.
        if (dest == null)
            dest = new Matrix();


        if (other == null || other.values == null) {
            return dest;
        }

        float[] a = values;
        float[] b = other.values;

        // Operands that alias dest are read from a copy, and all nine results are held in locals
        // before any write, so dest may be this or other.
        if (this == dest) {
            float[] old = new float[ a.length ];
            System.arraycopy(a, 0, old, 0, a.length);
            a = old;
        }
        if (other == dest) {
            float[] old = new float[b.length];
            System.arraycopy(b, 0, old, 0, b.length);
            b = old;
        }
        // Row-vector convention: a point is (x, y, 1) times the matrix, which is why translation
        // sits in the third row.
        float a0 = a[0] * b[0] + a[1] * b[3] + a[2] * b[6];
        float a1 = a[0] * b[1] + a[1] * b[4] + a[2] * b[7];
        float a2 = a[0] * b[2] + a[1] * b[5] + a[2] * b[8];

        float a3 = a[3] * b[0] + a[4] * b[3] + a[5] * b[6];
        float a4 = a[3] * b[1] + a[4] * b[4] + a[5] * b[7];
        float a5 = a[3] * b[2] + a[4] * b[5] + a[5] * b[8];

        float a6 = a[6] * b[0] + a[7] * b[3] + a[8] * b[6];
        float a7 = a[6] * b[1] + a[7] * b[4] + a[8] * b[7];
        float a8 = a[6] * b[2] + a[7] * b[5] + a[8] * b[8];

        float[] result = dest.values;
        result[0] = a0;
        result[1] = a1;
        result[2] = a2;

        result[3] = a3;
        result[4] = a4;
        result[5] = a5;

        result[6] = a6;
        result[7] = a7;
        result[8] = a8;

        return dest;
    }

    /** this * other */
    public Matrix times(Matrix other) {
        return multiply(other, new Matrix());
    }

    public void translate(Vector point) {
        concatenate(Matrix.translation(point.getX(), point.getY()));
    }

    /**
     * Stores other * this into this. With row vectors, other acts on a point first. With this a
     * scale of 2, translate(3,0) maps (1,0) to (4,0) and then to (8,0).
     */
    public void concatenate(Matrix other) {
        other.multiply(this, this);
    }

    @Override
    public String toString() {
        // Prints the six affine entries in the six-float constructor's order.
        StringBuffer buffer = new StringBuffer("");
        buffer.append("[");
        buffer.append(values[ 0 ] + ",");
        buffer.append(values[ 1 ] + ",");
        buffer.append(values[ 3 ] + ",");
        buffer.append(values[ 4 ] + ",");
        buffer.append(values[ 6 ] + ",");
        buffer.append(values[ 7 ] + "]");
        return buffer.toString();
    }

    /**
     * Uses the six affine entries only, with no perspective divide. The arithmetic is done in
     * double and narrowed to float.
     */
    public PointF transformPoint(double x, double y) {
        float m00 = values[ 0 ];
        float m01 = values[ 1 ];
        float m10 = values[ 3 ];
        float m11 = values[ 4 ];
        float m20 = values[ 6 ];
        float m21 = values[ 7 ];

        double fx = m00 * x + m10 * y + m20;
        double fy = m01 * x + m11 * y + m21;

        PointF pt = new PointF((float)fx, (float)fy);
        return pt;
    }

    /**
     * Builds a new Vector for the result and does not write to pt.
     */
    public Vector transform(Vector pt) {
        float m00 = values[  0 ];
        float m01 = values[  1 ];
        float m10 = values[  3 ];
        float m11 = values[  4 ];
        float m20 = values[  6 ];
        float m21 = values[  7 ];

        float x = pt.getX();
        float y = pt.getY();

        float fx = m00 * x + m10 * y + m20;
        float fy = m01 * x + m11 * y + m21;
        pt = new Vector(fx, fy);
        return pt;
    }


    public AffineTransform toAffine() {
        return new AffineTransform(values[0], //m00 x scale
                values[1], //m01 shear y
                values[3], //m10 shear x
                values[4], //m11 y scale
                values[6], //m20 translate x
                values[7]); //m21 translate y
    }

    public static Matrix translation(float x, float y) {
        Matrix m = new Matrix();
        m.values[6] = x;
        m.values[7] = y;
        return m;
    }

    @Override
    public Matrix clone() {
        Matrix r = new Matrix();
        // Copies all nine entries, including the last column.
        System.arraycopy(values, 0, r.values, 0, 9);
        return r;
    }
}
