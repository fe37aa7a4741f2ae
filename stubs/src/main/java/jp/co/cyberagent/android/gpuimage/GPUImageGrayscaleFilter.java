// Stand-in for GPUImage: GPUImageGrayscaleFilter, setting each channel to the pixel's luminance.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    protected void transform(float[] rgb) {
        float grey = luminance(rgb);
        rgb[0] = grey;
        rgb[1] = grey;
        rgb[2] = grey;
    }
}
