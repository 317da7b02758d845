/*
 * Draws a grid of one-pixel lines spaced 300 pixels apart across the whole view, in the colour
 * held by colorCode. Changing colorCode through the setter or the public field does not itself
 * redraw the view.
 */
package com.quamevio.pupilmeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorGridView extends View {
    public int colorCode = Color.BLACK;

    public ColorGridView(Context context) {
        super(context);
    }

    public ColorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Paint p = new Paint();
        p.setColor(colorCode);
        p.setAntiAlias(true);
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.STROKE);
        float gridSize = 300f;
        float stX = 0;
        float edX = getWidth();
        float stY = 0;
        float edY = getHeight();
        // The leftover width is split evenly so the grid sits centred: for width 1000, 1000 % 300
        // = 100, so the start is 50. The loop runs i = 0..3 because 1000/300 ≈ 3.33, giving lines
        // at 50, 350, 650 and 950.
        float position = (edX - stX) % gridSize / 2;

        for (int i = 0; i <= (edX - stX) / gridSize; i++) {
            canvas.drawLine(position + i * gridSize, 0, position + i * gridSize, getHeight(), p);
        }

        position = (edY - stY) % gridSize / 2;
        for (int i = 0; i <= (edY - stY) / gridSize; i++) {
            canvas.drawLine(0, position + i * gridSize, getWidth(), position + i * gridSize, p);
        }
    }
}
