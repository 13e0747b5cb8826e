/*
 * Draws a progress indicator centred in the view, in one of two styles chosen by the style
 * attribute. STROKE paints a 270-degree track that is open at the bottom, lays a progress arc over
 * it and can add a bold percentage in the middle. FILL paints a pie wedge that grows clockwise
 * from the top. Colours, sizes, max and style come from XML attributes read once in the
 * constructor. setProgress clamps the value and schedules a redraw, while the other setters only
 * store values for the next onDraw.
 */
package com.s10.customwidget.toolbox.battery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.s10launcher.galaxy.launcher.R;

public class CircularBar extends View {
    
    private int centerColor;  //圆心的颜色  
    private int roundColor;    //外圆环的颜色  
    private int roundProgressColor;    //圆环进度的颜色  
    private int textColor;    //字体颜色  
    private float textSize;    //字体大小  
    private float roundWidth;   //圆环宽度  
  
    private int max;     //最大进度
    private int progress;    //当前进度  
    private boolean textIsDisplayable;//是否显示中间的百分比进度文字
    /**
     * Holds STROKE (0) or FILL (1); onDraw's switch draws no arc for any other value.
     */
    private int style;  //进度的风格
    /**
     * Track colour for the STROKE style, taken from a colour resource instead of an attribute, so
     * XML cannot set it.
     */
    private int fillcolor;
    
    /**
     * One Paint is reused for every shape and for the text, so each drawing step in onDraw must
     * set colour, style and stroke width again before it draws.
     */
    private Paint paint = new Paint(); 
    
    public final static int STROKE = 0; //空心 
    public final static int FILL = 1;   //实心填充  

    public CircularBar(Context context) {  
        this(context, null);  
    }  
  
    public CircularBar(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
    }  
  
    /**
     * Every constructor ends here; attributes missing from the XML fall back to the defaults
     * below, for example a 15-pixel ring width, a 15-pixel text size and a max of 100.
     */
    public CircularBar(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);
          
        //获取自定义属性和默认值  
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularBar);
          
        centerColor = mTypedArray.getColor(R.styleable.CircularBar_centerColor, Color.WHITE);
        roundColor = mTypedArray.getColor(R.styleable.CircularBar_roundColor, Color.RED);     //圆环颜色
        roundProgressColor = mTypedArray.getColor(R.styleable.CircularBar_roundProgressColor, Color.WHITE);   
        fillcolor = this.getResources().getColor(R.color.fill_color);
        textColor = mTypedArray.getColor(R.styleable.CircularBar_textColor, Color.GREEN);  
        textSize = mTypedArray.getDimension(R.styleable.CircularBar_textSize, 15);
          
        roundWidth = mTypedArray.getDimension(R.styleable.CircularBar_roundWidth, 15);  
        max = mTypedArray.getInteger(R.styleable.CircularBar_max, 100);  
        textIsDisplayable = mTypedArray.getBoolean(R.styleable.CircularBar_textIsDisplayable, true);  
        style = mTypedArray.getInt(R.styleable.CircularBar_style, 0);
        
        // The TypedArray is recycled only after every attribute has been read; it must not be read
        // after this call.
        mTypedArray.recycle();
    }  
  
    public int getCenterColor(){
    	return centerColor;
    }
      
    public int getCricleColor() {  
        return roundColor;  
    }  
  
    public void setCricleColor(int cricleColor) {  
        this.roundColor = cricleColor;  
    }  
  
    public void setCricleProgressColor(int cricleProgressColor) {  
        this.roundProgressColor = cricleProgressColor;  
    }  
  
    public void setCenterColor(int color){
    	this.centerColor = color;
    }
    
    public int getCricleProgressColor() {  
        return roundProgressColor;  
    }  
  
    public int getTextColor() {  
        return textColor;  
    }  
  
    public void setTextColor(int textColor) {  
        this.textColor = textColor;  
    }  
  
    public float getTextSize() {  
        return textSize;  
    }  
  
    public void setTextSize(float textSize) {  
        this.textSize = textSize;  
    }  
  
    public float getRoundWidth() {  
        return roundWidth;  
    }  
  
    public void setRoundWidth(float roundWidth) {  
        this.roundWidth = roundWidth;  
    }  

    public synchronized int getMax() {  
        return max;  
    }  
  
    /** 
     * 设置进度的最大值 
     * @param max 
     */  
    public synchronized void setMax(int max) {  
        // Zero is accepted here; onDraw then leaves out the progress arc.
        if(max < 0){  
            throw new IllegalArgumentException("max not less than 0");  
        }  
        this.max = max;  
    }  
  
    public synchronized int getProgress() {  
        return progress;  
    }  
  
    /**
     * Negative values throw and values above max are clamped, so progress 150 with max 100 stores
     * 100; the second check then always holds. postInvalidate lets this be called from a
     * background thread as well as the UI thread.
     */
    public synchronized void setProgress(int progress) {  
        if(progress < 0){  
            throw new IllegalArgumentException("progress not less than 0");  
        }  
        if(progress > max){  
            progress = max;  
        }  
        if(progress <= max){  
            this.progress = progress;  
            postInvalidate();  
        }  
        
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {
        
    	super.onDraw(canvas);  
          
        
        int centre = getWidth()/2; //获取圆心的x坐标  
        int centreY = getHeight()/2; //获取圆心的y坐标  
        // Width 200 with roundWidth 15 gives centre 100 and radius (int)92.5 = 92, so the stroke's
        // outer edge ends at about 99.5 and stays inside the view.
        int radius = (int) (centre - roundWidth/2); //圆环的半径  
        paint.setColor(roundColor); //设置圆环的颜色  
        paint.setStyle(Paint.Style.STROKE); //设置空心  
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度  
        paint.setAntiAlias(true);  //消除锯齿  
       
          // Width 0 gives a hairline stroke, used here for the percentage text.
          paint.setStrokeWidth(0);
         
          paint.setColor(textColor); 
          paint.setTextSize(textSize); 
          paint.setTypeface(Typeface.DEFAULT_BOLD); //设置字体  
          // Example: progress 37 with max 200 gives 0.185 * 100 = 18.5, which truncates to 18.
          int percent = (int)(((float)progress / (float)max) * 100);  //中间的进度百分比，先转换成float在进行除法运算，不然都为0 
          float textWidth = paint.measureText(percent + "%");   //测量字体宽度，我们需要根据字体的宽度设置在圆环中间 
          
          // Text appears only in STROKE style, when enabled, and when the truncated percent is
          // above zero, so progress 1 of 200 (0.5%) shows no text.
          if(textIsDisplayable && percent != 0 && style == STROKE){  
             paint.setStyle(Paint.Style.FILL_AND_STROKE); 
              // Subtracting half the measured width centres the text horizontally; adding half the
              // text size to the baseline roughly centres the glyphs vertically.
              canvas.drawText(percent + "%", centre - textWidth / 2, centreY + textSize/2, paint); //画出进度百分比
          }  
          //画圆弧 ，画圆环的进度  

          paint.setStrokeWidth(roundWidth); //设置圆环的宽度  
          paint.setColor(roundProgressColor);  //设置进度的颜色  
          // Square bounds around the view centre with the radius above, so the stroke stays inside
          // the view.
          RectF oval = new RectF(centre - radius, centreY - radius, centre
                  + radius, centreY + radius);  
          switch (style) {
          case STROKE:{  
              paint.setStyle(Paint.Style.STROKE);
              paint.setColor(fillcolor);
              // Android angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270
              // ends at 45 and leaves a 90-degree gap at the bottom.
              canvas.drawArc(oval, 135, 270, false, paint);  

              paint.setColor(roundProgressColor);
              // Integer arithmetic: 270*progress is computed before the division by max. Example:
              // progress 50, max 100 gives 135 degrees. A max of 0 draws the track alone.
              if(max != 0)
                  canvas.drawArc(oval, 135, 270*progress/max, false, paint); 
              break;  
          }  
          // FILL starts at -90 (the top), and useCenter true closes the arc into a wedge; progress
          // 25 of 100 gives 360*25/100 = 90 degrees, a quarter pie. It is skipped at zero progress
          // or zero max.
          case FILL:{  
              paint.setStyle(Paint.Style.FILL_AND_STROKE);
              if(progress !=0 && max != 0) 
                  canvas.drawArc(oval, -90, 360 * progress / max, true, paint);   //根据进度画圆弧  
              break;  
          }  
          }  
          
      
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // Size comes entirely from the parent's measure specs; nothing is derived from the ring or
        // the text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
    }  

}
