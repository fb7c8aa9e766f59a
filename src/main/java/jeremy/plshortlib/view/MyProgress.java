/*
 * Draws a horizontal rounded progress bar with a percentage label to its right. setProgress stores
 * the value and requests a redraw. onMeasure makes the height fit the taller of the bar and the
 * text line, plus padding. onDraw fills one shared rect twice: first the gray track, then the blue
 * fill scaled by progress / 100, then draws the label vertically centered beside it.
 */
package jeremy.plshortlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import jeremy.plshortlib.R;

/**
 * 横向进度条，右侧显示百分比文字。setProgress 取值 0~100。
 */
public class MyProgress extends View {

    private int progress = 0;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float barHeight;
    private final float textGap;

    public MyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar is 6 dp thick, converted to pixels for the current screen density.
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        textGap = getResources().getDimension(R.dimen.dp_10);
        textPaint.setTextSize(getResources().getDimension(R.dimen.sp_14));
        textPaint.setColor(getResources().getColor(R.color.text_dark));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Uses whichever is taller, the 6 dp bar or the text line's descent minus ascent, rounded
        // up, plus the vertical padding. resolveSize lets an exact height from the layout win.
        int wanted = (int) Math.ceil(Math.max(barHeight, fm.descent - fm.ascent)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        // Room for "100%" is kept on the right so the bar does not change length as the text grows.
        float textWidth = textPaint.measureText("100%");
        float left = getPaddingLeft();
        // The track ends before a slot as wide as "100%" plus the gap, so the label always has
        // room.
        float right = getWidth() - getPaddingRight() - textWidth - textGap;
        // The vertical centre of the padded content area, shared by the bar and the label.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = barHeight / 2;

        rect.set(left, centerY - radius, right, centerY + radius);
        barPaint.setColor(getResources().getColor(R.color.line_gray));
        canvas.drawRoundRect(rect, radius, radius, barPaint);

        // Reuses the track's rect and only moves its right edge. For example, a 200 px track at
        // progress 25 ends 50 px after left.
        rect.right = left + (right - left) * progress / 100f;
        barPaint.setColor(getResources().getColor(R.color.my_blue));
        canvas.drawRoundRect(rect, radius, radius, barPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline until
        // the glyph box is centred on centerY.
        canvas.drawText(text, right + textGap, centerY - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
