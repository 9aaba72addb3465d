/*
 * Holds a stroke width and a color as static fields shared across the whole process; until set,
 * they are 0.
 */
package com.brisavan.mobilepaint;

public class Memory
{
    public static float strokeWidth;
    public static int color;

    public static float getStrokeWidth()
    {
        return strokeWidth;
    }

    public static void setStrokeWidth(float strokeWidth)
    {
        Memory.strokeWidth = strokeWidth;
    }

    public static int getColor()
    {
        return color;
    }

    public static void setColor(int color)
    {
        Memory.color = color;
    }
}
