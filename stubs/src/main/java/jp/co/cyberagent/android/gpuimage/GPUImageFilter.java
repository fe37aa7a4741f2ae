// Stand-in for GPUImage: GPUImageFilter, the identity filter whose colour transform the other filters override.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    /**
     * Changes one pixel's red, green and blue (0..1) in place; the identity leaves them.
     */
    protected void transform(float[] rgb) {
    }

    /**
     * Luminance with the weights GPUImage's shaders use.
     */
    static float luminance(float[] rgb) {
        return rgb[0] * 0.2125f + rgb[1] * 0.7154f + rgb[2] * 0.0721f;
    }
}
