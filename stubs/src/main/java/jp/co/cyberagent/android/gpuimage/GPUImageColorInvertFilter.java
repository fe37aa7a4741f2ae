// Stand-in for GPUImage: GPUImageColorInvertFilter, turning each channel c into 1 - c.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    @Override
    protected void transform(float[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = 1f - rgb[i];
        }
    }
}
