/*
 * A Picasso transformation that blurs a bitmap with RenderScript's intrinsic Gaussian blur. The
 * source is copied into a script allocation, blurred into a second allocation of the same type,
 * and copied back into a bitmap. All RenderScript objects are then destroyed.
 */
package radio.chile.chilenas.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class Blur implements Transformation {
    protected static final int LOW_LIMIT = 1;
    protected static final int UP_LIMIT = 25;
    protected final Context context;
    protected final int blurRadius;

    public Blur(Context context, int blurRadius) {
        this.context = context;

        // Clamps the radius to 1..25, the range ScriptIntrinsicBlur accepts; for example, 0
        // becomes 1 and 40 becomes 25.
        if (blurRadius < LOW_LIMIT) {
            this.blurRadius = LOW_LIMIT;
        } else if (blurRadius > UP_LIMIT) {
            this.blurRadius = UP_LIMIT;
        } else {
            this.blurRadius = blurRadius;
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap blurred = Bitmap.createBitmap(source);

        RenderScript renderScript = RenderScript.create(context);
        Allocation inputAlloc = Allocation.createFromBitmap(
                renderScript,
                source,
                Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SCRIPT);
        Allocation outputAlloc = Allocation.createTyped(renderScript, inputAlloc.getType());

        // U8_4 describes four 8-bit channels per pixel.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        blurScript.setInput(inputAlloc);
        blurScript.setRadius(this.blurRadius);
        blurScript.forEach(outputAlloc);

        outputAlloc.copyTo(blurred);
        // Picasso takes a new bitmap only with its source recycled.
        if (blurred != source)
            source.recycle();
        blurScript.destroy();
        inputAlloc.destroy();
        outputAlloc.destroy();
        renderScript.destroy();
        return blurred;
    }

    @Override
    public String key() {
        // The key includes the clamped radius, so Picasso caches each radius separately, for
        // example "blurred25".
        return "blurred" + blurRadius;
    }
}
