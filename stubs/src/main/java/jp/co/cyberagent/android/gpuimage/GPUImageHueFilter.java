// Stand-in for GPUImage: GPUImageHueFilter, turning each pixel's hue by an angle in degrees (in YIQ space).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

    private final float cos;
    private final float sin;

    public GPUImageHueFilter(float hue) {
        double radians = Math.toRadians(hue % 360f);
        cos = (float) Math.cos(radians);
        sin = (float) Math.sin(radians);
    }

    /**
     * As GPUImage's shader: the chroma angle atan2(Q, I) is lowered by the hue angle.
     */
    @Override
    protected void transform(float[] rgb) {
        float r = rgb[0], g = rgb[1], b = rgb[2];
        float y = 0.299f * r + 0.587f * g + 0.114f * b;
        float i = 0.595716f * r - 0.274453f * g - 0.321263f * b;
        float q = 0.211456f * r - 0.522591f * g + 0.311135f * b;
        float turnedI = i * cos + q * sin;
        float turnedQ = q * cos - i * sin;
        rgb[0] = y + 0.9563f * turnedI + 0.6210f * turnedQ;
        rgb[1] = y - 0.2721f * turnedI - 0.6474f * turnedQ;
        rgb[2] = y - 1.1070f * turnedI + 1.7046f * turnedQ;
    }
}
