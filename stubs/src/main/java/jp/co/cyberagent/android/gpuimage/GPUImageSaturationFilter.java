// Stand-in for GPUImage: GPUImageSaturationFilter, mixing each pixel from its grey (0) through itself (1) and beyond (2).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private final float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void transform(float[] rgb) {
        float grey = luminance(rgb);
        for (int i = 0; i < 3; i++) {
            rgb[i] = grey + (rgb[i] - grey) * saturation;
        }
    }
}
