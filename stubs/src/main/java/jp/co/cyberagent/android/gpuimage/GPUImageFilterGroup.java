// Stand-in for GPUImage: GPUImageFilterGroup, applying its filters in order.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    protected void transform(float[] rgb) {
        for (GPUImageFilter filter : filters) {
            filter.transform(rgb);
            // each pass lands in an 8-bit frame buffer, as on the GPU
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = Math.max(0f, Math.min(1f, rgb[i]));
            }
        }
    }
}
