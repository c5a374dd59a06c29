/*
 * Immutable-count, mutable-average summary of frame rendering, with a multi-line readable form and
 * value-based equality over all eight fields. The three counts are final while the five averages
 * can be reassigned, and equals and hashCode read both groups.
 */
package app.frames;

import java.util.Arrays;

import app.strings.StringBuilders;
import kotlin.jvm.internal.Intrinsics;

public final class FrameStats {

    public final int framesRendered;
    public final int jankyFrames;
    /**
     * toString prints this value followed by "%", so it is expected on a 0 to 100 scale rather
     * than as a fraction.
     */
    public final float jankyPercent;
    /**
     * The averages are not final but take part in equals and hashCode, so changing one after the
     * object is stored in a hash-based collection would stop it being found there.
     */
    public float avgRenderDuration;
    public float avgLayoutMeasureDuration;
    public float avgDrawDuration;
    public float avgGpuCommandsDuration;
    public float avgAnimationDuration;

    public FrameStats(
        int framesRendered,
        int jankyFrames,
        float jankyPercent,
        float avgRenderDuration,
        float avgLayoutMeasureDuration,
        float avgDrawDuration,
        float avgGpuCommandsDuration,
        float avgAnimationDuration
    )
    {
        this.framesRendered = framesRendered;
        this.jankyFrames = jankyFrames;
        this.jankyPercent = jankyPercent;
        this.avgRenderDuration = avgRenderDuration;
        this.avgLayoutMeasureDuration = avgLayoutMeasureDuration;
        this.avgDrawDuration = avgDrawDuration;
        this.avgGpuCommandsDuration = avgGpuCommandsDuration;
        this.avgAnimationDuration = avgAnimationDuration;
    }

    @Override
    public String toString() {
        // Each metric goes on its own line ending in a newline; the janky line also carries the
        // percentage in parentheses.
        StringBuilder sb = StringBuilders.startingWith("frames rendered: ");
        sb.append(this.framesRendered);
        sb.append('\n');
        sb.append("janky frames: ");
        sb.append(this.jankyFrames);
        sb.append(" (");
        // "%.2f" rounds to two decimals, so 3.14159 prints as "3.14"; String.format without a
        // Locale uses the default locale, which may print a comma as the decimal separator.
        String jankyPercentText = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(this.jankyPercent)}, 1));
        Intrinsics.checkNotNullExpressionValue(jankyPercentText, "java.lang.String.format(this, *args)");
        sb.append(jankyPercentText);
        sb.append("% of all frames)\n");
        sb.append("average render duration: ");
        String renderText = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(this.avgRenderDuration)}, 1));
        Intrinsics.checkNotNullExpressionValue(renderText, "java.lang.String.format(this, *args)");
        sb.append(renderText);
        sb.append(" ms\n");
        sb.append("average layout measure duration: ");
        String layoutMeasureText = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(this.avgLayoutMeasureDuration)}, 1));
        Intrinsics.checkNotNullExpressionValue(layoutMeasureText, "java.lang.String.format(this, *args)");
        sb.append(layoutMeasureText);
        sb.append(" ms\n");
        sb.append("average draw duration: ");
        String drawText = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(this.avgDrawDuration)}, 1));
        Intrinsics.checkNotNullExpressionValue(drawText, "java.lang.String.format(this, *args)");
        sb.append(drawText);
        sb.append(" ms\n");
        sb.append("average GPU commands duration: ");
        String gpuCommandsText = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(this.avgGpuCommandsDuration)}, 1));
        Intrinsics.checkNotNullExpressionValue(gpuCommandsText, "java.lang.String.format(this, *args)");
        sb.append(gpuCommandsText);
        sb.append(" ms\n");
        sb.append("average animation duration: ");
        String animationText = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(this.avgAnimationDuration)}, 1));
        Intrinsics.checkNotNullExpressionValue(animationText, "java.lang.String.format(this, *args)");
        sb.append(animationText);
        sb.append(" ms\n");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which
            // matches the floatToIntBits values hashCode uses, so equal objects always hash alike.
            return (obj instanceof FrameStats) && this.framesRendered == ((FrameStats) obj).framesRendered && this.jankyFrames == ((FrameStats) obj).jankyFrames && Float.compare(this.jankyPercent, ((FrameStats) obj).jankyPercent) == 0 && Float.compare(this.avgRenderDuration, ((FrameStats) obj).avgRenderDuration) == 0 && Float.compare(this.avgLayoutMeasureDuration, ((FrameStats) obj).avgLayoutMeasureDuration) == 0 && Float.compare(this.avgDrawDuration, ((FrameStats) obj).avgDrawDuration) == 0 && Float.compare(this.avgGpuCommandsDuration, ((FrameStats) obj).avgGpuCommandsDuration) == 0 && Float.compare(this.avgAnimationDuration, ((FrameStats) obj).avgAnimationDuration) == 0;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a factor of 31 in declaration order; for framesRendered 2
        // and jankyFrames 1 the inner part is (2 * 31 + 1) * 31 = 1953, which is then added to the
        // bits of jankyPercent before the next multiplication.
        return Float.floatToIntBits(this.avgAnimationDuration) + ((Float.floatToIntBits(this.avgGpuCommandsDuration) + ((Float.floatToIntBits(this.avgDrawDuration) + ((Float.floatToIntBits(this.avgLayoutMeasureDuration) + ((Float.floatToIntBits(this.avgRenderDuration) + ((Float.floatToIntBits(this.jankyPercent) + (((this.framesRendered * 31) + this.jankyFrames) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }
}
