/*
 * A horizontal ProgressBar whose track color, fill color and rounded or square shape come from XML
 * attributes. The constructor reads the attributes, loads one of two layer drawables, installs it
 * and then recolors its layers. setColors expects that structure: a GradientDrawable background
 * layer, and a progress layer that is a ScaleDrawable around a GradientDrawable when rounded or a
 * ClipDrawable otherwise. The rounded flag set at construction decides which casts setColors uses,
 * so it must match the installed drawable.
 */
package com.ixdetix.screenmirroring.rs.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import com.ixdetix.screenmirroring.app.R;

public class RoundedHorizontalProgressBar extends ProgressBar {
    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // Valor por defecto en caso de no encontrarlo.
    private boolean rounded = true;
    /**
     * These defaults match the fallbacks in readAttributes, which overwrites all three fields
     * before they are used.
     */
    private int backgroundColor = Color.GRAY;
    private int progressColor = Color.BLUE;

    private void init(Context context, AttributeSet attrs) {
        // Leer atributos.
        readAttributes(context, attrs);

        // Crear el drawable del ProgressBar.
        LayerDrawable progressDrawable;
        Resources res = getResources();

        // The rounded flag picks the drawable resource, and the casts in setColors depend on this
        // choice.
        if (rounded) {
            progressDrawable = (LayerDrawable) ResourcesCompat.getDrawable(res, R.drawable.rounded_progress_bar_horizontal, null);
        } else {
            progressDrawable = (LayerDrawable) ResourcesCompat.getDrawable(res, R.drawable.progress_bar_horizontal, null);
        }

        // Se setea el drawable para el progressbar.
        setProgressDrawable(progressDrawable);

        // Se setea los colores.
        setColors(backgroundColor, progressColor);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Leer atributos
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedHorizontalProgress);
        // The fallback color applies only when the attribute is missing from the XML.
        backgroundColor = array.getColor(R.styleable.RoundedHorizontalProgress_backgroundColor, Color.GRAY);

        progressColor = array.getColor(R.styleable.RoundedHorizontalProgress_progressColor, Color.BLUE);

        // ¿Redondeado?
        rounded = array.getBoolean(R.styleable.RoundedHorizontalProgress_isRounded, true);

        // Returns the TypedArray to the framework's pool. It must not be read after this.
        array.recycle();
    }

    public void setColors(int background, int progress) {
        // Works only on the LayerDrawable installed by init, or one with the same layer ids and
        // types, because each cast below would otherwise throw ClassCastException.
        LayerDrawable progressDrawable = (LayerDrawable) getProgressDrawable();
        GradientDrawable backgroundDrawable = (GradientDrawable) progressDrawable.findDrawableByLayerId(android.R.id.background);
        backgroundDrawable.setColor(background);

        if (rounded) {
            // The rounded fill is a GradientDrawable inside a ScaleDrawable, so its color is set
            // directly and shows exactly.
            GradientDrawable progressDrawableFg = (GradientDrawable) ((ScaleDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress)).getDrawable();
            progressDrawableFg.setColor(progress);
            setProgressDrawable(progressDrawable);
        } else {
            ClipDrawable progressDrawableFg = (ClipDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress);
            // MULTIPLY combines the progress color with the clip layer's own color channel by
            // channel. On a white base the result is exactly the progress color, while darker
            // bases darken it.
            progressDrawableFg.setColorFilter(progress, android.graphics.PorterDuff.Mode.MULTIPLY);
            setProgressDrawable(progressDrawable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
