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
        }
    }
}
