/*
 * ImageView that blurs each non-null bitmap given to setImageBitmap before showing it. It runs
 * RenderScript's intrinsic blur twice at radius 25 on a new RenderScript context that is destroyed
 * afterwards.
 */
package net.selvebex.selvebex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.selvebex.selvebex.auxiliary.DebugLog;

public class BlurredImageView extends ImageView{
    public BlurredImageView(Context context){
        super(context);
    }
    public BlurredImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Blurs in place: the result is copied back into the same bitmap, so the caller's pixels are
     * overwritten. The U8_4 element expects a 4-channel 8-bit bitmap such as ARGB_8888.
     */
    private void blurBitmap(RenderScript rs, Bitmap bitmap){
        final Allocation input = Allocation.createFromBitmap(rs, bitmap);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(25f);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        script.destroy();
        output.destroy();
        input.destroy();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap){
        DebugLog.logInfo("blurredimageview", "setimagebitmap");
        if(bitmap == null){
            setImageDrawable(null);
            return;
        }
        RenderScript rs = RenderScript.create(getContext());
        try{
            blurBitmap(rs, bitmap);
            // 25 is the largest radius the intrinsic accepts, so a second pass gives a stronger
            // blur than one pass can.
            blurBitmap(rs, bitmap);
        }finally{
            rs.destroy();
        }
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

}
