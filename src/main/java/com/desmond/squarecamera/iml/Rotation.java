/*
 * Rotates a YUV frame by 0, 90, 180 or 270 degrees. The frame is a full-size luma plane followed
 * by one interleaved chroma plane that holds one byte pair for each 2x2 block. The constructor
 * does the whole rotation into a new array of the same length, and getYuv returns it.
 */
package com.desmond.squarecamera.iml;

public class Rotation {
    private byte[] rotatedYuv;
    public Rotation(byte[] yuvInput, int width, int height, int rotation) {
        if (rotation == 0) {
            this.rotatedYuv = yuvInput;
        }
        if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
            throw new IllegalArgumentException("0 <= rotation < 360, rotation % 90 == 0");
        }
        else {
            byte[] output = new byte[yuvInput.length];
            int frameSize = width * height;
            // For 90, swap and xflip are true, so pixel (i, j) lands at column height-j-1, row i.
            // With width 4 and height 2, pixel (1, 0) goes to column 1, row 1, index 3.
            boolean swap = rotation % 180 != 0;
            boolean xflip = rotation % 270 != 0;
            boolean yflip = rotation >= 180;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int yIn = j * width + i;
                    int uIn = frameSize + (j >> 1) * width + (i & ~1);
                    int vIn = uIn + 1;

                    int wOut = swap ? height : width;
                    int hOut = swap ? width : height;
                    int iSwapped = swap ? j : i;
                    int jSwapped = swap ? i : j;
                    int oCol = xflip ? wOut - iSwapped - 1 : iSwapped;
                    int oRow = yflip ? hOut - jSwapped - 1 : jSwapped;

                    int oIndex = oRow * wOut + oCol;
                    int uOut = frameSize + (oRow >> 1) * wOut + (oCol & ~1);
                    int vOut = uOut + 1;

                    output[oIndex] = (byte) (0xff & yuvInput[yIn]);
                    output[uOut] = (byte) (0xff & yuvInput[uIn]);
                    output[vOut] = (byte) (0xff & yuvInput[vIn]);
                }
            }
            this.rotatedYuv = output;
        }
    }

    public byte[] getYuv() {
        return this.rotatedYuv;
    }
}
