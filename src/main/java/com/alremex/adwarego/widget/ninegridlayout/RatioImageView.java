/*
 * An ImageView whose height follows its width through mRatio, with 1.0 giving a square. On top of
 * the image it draws a gradient rectangle and a single-line title. setTitle and setCount store
 * their text and post a redraw. onSizeChanged records the width and builds the gradient shader
 * that onDraw uses. Until a size is known, onDraw draws only the image.
 */
package com.alremex.adwarego.widget.ninegridlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alremex.adwarego.tools.DensityUtil;

/**
 * 按照ratio比率来设置是高度和宽度
 */
public class RatioImageView extends ImageView {
    /**
     * Stays 0 until onSizeChanged runs, and onDraw skips the overlay while it is 0.
     */
    int width=0;
    Paint paint;
    Paint paintText;
    Paint paintTitle;

    String count="0";
    String title="";
    LinearGradient gradient;
    public void setCount(String count){
        this.count=count;
        postInvalidate();
    }

    public void setTitle(String title){
        this.title=title;
        postInvalidate();
    }

    private void init(){
        paintText=new Paint();
        paintText.setColor(Color.WHITE);
        paintText.setAntiAlias(true);
        paintText.setTextSize(DensityUtil.sp2px(getContext(),12));

        paintTitle=new Paint();
        paintTitle.setColor(Color.WHITE);
        paintTitle.setAntiAlias(true);
        paintTitle.setTextSize(DensityUtil.sp2px(getContext(),12));

        paint=new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(125);
        paint.setAntiAlias(true);
    }
    public RatioImageView(Context context) {
        super(context);
        init();
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private int textHeigth=0;
    private int padding=10;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(width!=0){
            // The rectangle is width by width, which matches the view's shape only while mRatio is
            // 1.
            canvas.drawRect(0,0,width,width,paint);
            Paint.FontMetrics metricsTitle=paintTitle.getFontMetrics();
            // The baseline is set so the text's lowest point sits padding pixels above the bottom
            // edge, using width as the height.
            float baseLineTitle=width-metricsTitle.bottom-padding;
            float textLengthTitle=paintTitle.measureText(title);
            // Shortens the title when it is wider than the space left after padding on both sides.
            // With width 200 and padding 10, 180 pixels are available. A title measuring 500 is
            // more than twice 200, so the first half of its characters is kept. A narrower title
            // that is still too wide keeps 6 characters if it has more than 6, or else drops its
            // last 2. The field itself is overwritten, so the shortening lasts across redraws.
            if(textLengthTitle>width-padding*2){
                if(textLengthTitle/2>width){
                    title=title.substring(0,title.length()/2)+"...";
                }else if(title.length()>6){
                    title=title.substring(0,6)+"...";
                }else{
                    title=title.substring(0,title.length()-2)+"...";
                }
                textLengthTitle=paintTitle.measureText(title);
            }
            // One more pass drops the last 2 characters, including part of the added "...", if the
            // text is still too wide.
            if(textLengthTitle>width-padding*2){
                title=title.substring(0,title.length()-2)+"...";
            }
            canvas.drawText(title,padding,baseLineTitle,paintTitle);
        }
    }

    // 按比例调整大小
    private float mRatio = 1.0f;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);


        float height ;
        if (mRatio != 0) {
            // Worked example: width 300 and ratio 1.0 give an exact height of 300. If mRatio is 0,
            // the parent's height spec is passed through unchanged.
            height = width / mRatio;

            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)height, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width=w;
        // A vertical shader runs from opaque black at the top to dark gray at y = width.
        gradient=new LinearGradient(width/2,0,width/2,width,0xFF000000,0xFF444444, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }
}
