/*
 * Draws a drawable inline in text at a vertical placement chosen by alignMode, with an optional
 * label centred over it. getSize reports the drawable's width and reshapes the line's font metrics
 * around the drawable's height. draw translates the canvas to the chosen offset and restores it
 * afterwards. spacing is set from outside by SpanHeightUpdater and is used only by mode 2.
 */
package app.room.chat.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import app.common.base.module.util.StringUtils;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable b) {
        this(b, 0);
    }

    /**
     * 0 centres the image on the text, 1 rests it on the baseline and 2 centres it in the line
     * box; values outside 0 to 3 draw at canvas y 0.
     */
    public int alignMode = 0;
    public Paint.Align textAlign = Paint.Align.CENTER;
    public float textSize = 12f;
    public int textColor = Color.BLACK;
    public String label;
    public int offsetX = 0;
    public int offsetY = 0;
    public int spacing = 0;

    public CenteredImageSpan(Drawable drawable, int alignMode) {
        super(drawable);
        this.alignMode = alignMode;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        if (b != null) {
            canvas.save();
            int transY = 0;

            switch (alignMode) {
                case 0: {
                    // centre on the text between ascent and descent
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    // Example: with baseline y 100, ascent -28, descent 8 and a drawable 40 tall,
                    // the text's middle is (108 + 72) / 2 = 90. Subtracting 20 gives a top of 70,
                    // so the image spans 70 to 110, centred on 90.
                    transY = (y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2;
                    break;
                }
                case 1:
                    // bottom on the baseline, shifted down by half the descent
                    transY = y - b.getBounds().bottom
                            + paint.getFontMetricsInt().descent / 2;
                    break;
                case 2:
                    // centre in the line box, minus the extra spacing
                    transY = (bottom - top - b.getBounds().bottom - spacing) / 2 + top;
                    break;
                case 3:
                    transY = y - b.getBounds().bottom
                            + paint.getFontMetricsInt().descent * 6;
                    break;
                default:
                    break;
            }
            canvas.translate(x, transY);
            b.draw(canvas);
            if (StringUtils.isNotEmpty(label)) {
                paint.setTextAlign(textAlign);
                paint.setTextSize(textSize);
                paint.setColor(textColor);
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                int baseX = b.getBounds().centerX() + offsetX;
                // Centres the glyphs' top-to-bottom extent inside the drawable's bounds. Example:
                // bounds 0 to 40 with fm.top -14 and fm.bottom 4 give a baseline of 25, so the
                // glyphs span 11 to 29, centred on 20.
                int baseY = (b.getBounds().bottom + b.getBounds().top - fm.bottom - fm.top)
                        / 2 + offsetY;
                canvas.drawText(label, baseX, baseY, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        // Without a drawable the span takes no width and leaves fm untouched.
        if (d == null) {
            return 0;
        }
        Rect rect = d.getBounds();

        // fm is null when only the width is wanted. When it is given, the line's metrics are
        // replaced so the line is as tall as the drawable, with its centre a quarter of the font
        // height above the baseline. Example: a drawable 40 tall and a font height of 32 give a
        // half-height of 20 and an offset of 8, so ascent and top become -28 and descent and
        // bottom become 12.
        if (fm != null) {

            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int fontHeight = (fontMetrics.bottom - fontMetrics.top);
            int drHeightHalf = (rect.bottom - rect.top) / 2;
            int centerY = fontHeight / 4;

            int top = drHeightHalf + centerY;
            int bottom = drHeightHalf - centerY;

            fm.ascent = -top;
            fm.top = -top;
            fm.bottom = bottom;
            fm.descent = bottom;
        }
        // Bounds set by SpanImageLoadCallback start at x 0, so the right edge is the width.
        return rect.right;
    }
}
