/*
 * Lottie animation view that recolors named layers from one styled string attribute. At
 * construction readDynamicColorAttrs reads the string, initDynamicColors splits it on ';' into
 * entries, parseDynamicColorLayer splits each entry on ':' into a layer name, an optional property
 * and a color list, and resolveColor turns each color name into an ARGB int. The parsed entries
 * wait in dynamicColorLayers and become Lottie value callbacks only in onAttachedToWindow, where
 * each entry's property keyword picks a gradient, stroke, fill or color filter override.
 */
package com.motorola.appforecast.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import app.resources.StyleableIds;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;

import com.airbnb.lottie.model.KeyPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.airbnb.lottie.value.LottieFrameInfo;

public class MotoLottieAnimationView extends LottieAnimationView
{
    private static final Boolean DEBUG_ENABLED = true;
    /**
     * One parsed entry: the layer name to match at any depth, the property keyword that
     * registerDynamicColor switches on, and the resolved colors; parseDynamicColorLayer keeps an
     * entry only if it has a layer name and at least one color.
     */
    private static class DynamicColorLayer {
        String layerName = "";
        String propertyName = "";
        List<Integer> colors = null;
    }

    private void logDebug(String str) {
        if (DEBUG_ENABLED) {
            Log.d("MotoLottieAnimationView", str);
        }
    }

    /**
     * Filled by initDynamicColors during construction and read by registerDynamicColors on attach.
     */
    private final List<DynamicColorLayer> dynamicColorLayers = new ArrayList<>(10);

    public MotoLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readDynamicColorAttrs(attrs);
    }

    /**
     * get color from related hex string/attr/color resource
     */
    private int resolveColor(String colorString) {
        // Three forms are tried in order: '#' followed by 6 to 8 lowercase hex digits is parsed
        // directly, an 'attr/' prefix means a theme attribute name, and anything else is looked up
        // as a color resource in this app's package; 0 is returned when no form resolves.
        if (colorString.matches("#(\\d|[a-f]){6,8}")) { // hex string color
            int color = Color.parseColor(colorString);
            logDebug("get color from string: colorName: " + colorString + ", result color: " + String.format("0x%8x", color));
            return color;
        } else if (colorString.startsWith("attr/")) { // attribute name of theme
            // Drops the five-character 'attr/' prefix, so 'attr/colorPrimary' becomes
            // 'colorPrimary'.
            String colorResName = colorString.substring(5);
            // getIdentifier returns 0 when the package has no attribute of that name, which the >
            // 0 check below catches.
            int attrResId = getContext().getResources().getIdentifier(colorResName, "attr",
                    getContext().getPackageName());
            if (attrResId > 0) {
                // With no AttributeSet, the value comes from the context's theme, and getColor(0,
                // 0) falls back to 0 if the theme leaves the attribute undefined.
                TypedArray typedArray = getContext().obtainStyledAttributes(null, new int[]{attrResId});
                final int color = typedArray.getColor(0, 0);
                // The TypedArray is recycled only after the color has been read out of it.
                typedArray.recycle();
                logDebug("get color from attr: colorName: " + colorString + ", resource id: " + attrResId + ", result color: " + String.format("0x%8x", color));
                return color;
            }
            Log.e("MotoLottieAnimationView", "can not get color from attr: colorName: " + colorString + ", resource id: " + attrResId);
        } else { // color value/color state list
            int resourceId = getContext().getResources().getIdentifier(colorString, "color",
                    getContext().getPackageName());
            if (resourceId > 0) {
                // The resource is read as a color state list first, and its default color is used,
                // so a selector resource gives its default entry; the getColor branch runs only
                // when no list comes back.
                ColorStateList colorStateList = getContext().getColorStateList(resourceId);
                if (colorStateList != null) {
                    final int color = colorStateList.getDefaultColor();
                    logDebug("get color from color state resource: colorName: " + colorString + ", resource id: " + resourceId + ", result color: " + String.format("0x%8x", color));
                    return color;
                } else {
                    final int color = getContext().getColor(resourceId);
                    logDebug("get color from value resource: colorName: " + colorString + ", resource id: " + resourceId + ", result color: " + String.format("0x%8x", color));
                    return color;
                }
            }
            Log.e("MotoLottieAnimationView", "can not get color from resource: colorName: " + colorString + ", resource id: " + resourceId);
        }
        // Reached only after one of the error logs above.
        return 0;
    }

    private List<Integer> resolveColorList(String layerName, String propertyName, String colorString) {
        logDebug("***********get color list for layer: " + layerName + ", propertyName: " + propertyName + ", colorListName: " + colorString + "***********");
        List<Integer> colors = new ArrayList<>(10);
        // Comma-separated names are resolved one by one in order, so 'a,b' gives a two-element
        // list, which is what a gradient entry needs.
        if (colorString.contains(",")) {
            Arrays.stream(colorString.split(",")).forEach(colorName -> addResolvedColor(colors, colorName));
        } else {
            final int color = resolveColor(colorString);
            if (color != 0) { // resolveColor 有可能获取颜色失败。
                colors.add(color);
            }
        }

        return colors;
    }

    private void initDynamicColors(String dynamicColorAttr) {
        logDebug("init get dynamic color from attrs");
        // A missing attribute gives null and an empty one gives "", and both leave the current
        // list untouched.
        if (TextUtils.isEmpty(dynamicColorAttr)) {
            return;
        }

        // Clearing first means a repeated call replaces the parsed layers instead of adding to
        // them.
        this.dynamicColorLayers.clear();
        // Example: 'bg:fill:#ff0000;icon:#00ff00' yields two entries, the second with no property.
        Arrays.stream(dynamicColorAttr.split(";")).forEach(dynamicColorLayer -> parseDynamicColorLayer(dynamicColorLayer));
    }

    private void readDynamicColorAttrs(AttributeSet attrs) {
        // read dynamic color attrs from style attr
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableIds.motoLottieAnimationView);
        // The attribute string at index motoLottieAnimationViewDynamicColors holds the layer list
        // parsed by initDynamicColors.
        String dynamicColorAttr = ta.getString(StyleableIds.motoLottieAnimationViewDynamicColors);
        initDynamicColors(dynamicColorAttr);
        // Recycling after the call is fine, because the string has already been copied out of the
        // array.
        ta.recycle();
    }

    private void addResolvedColor(List<Integer> colors, String colorName) {
        colors.add(resolveColor(colorName));
    }

    private void parseDynamicColorLayer(String str) {
        String[] dynamicColorAttrItems = str.split(":");
        // Three or more parts mean layer:property:colors, and any parts past the third are
        // ignored; two parts mean layer:colors with no property; a single part or an empty entry
        // is dropped.
        if (dynamicColorAttrItems.length > 2) {
            DynamicColorLayer layer = new DynamicColorLayer();
            layer.layerName = dynamicColorAttrItems[0];
            layer.propertyName = dynamicColorAttrItems[1];
            layer.colors = resolveColorList(layer.layerName, layer.propertyName, dynamicColorAttrItems[2]);

            // A three-part entry also needs a property: 'bg::#ff0000' splits into three parts with
            // an empty property, so it is discarded.
            if (!TextUtils.isEmpty(layer.layerName) && !TextUtils.isEmpty(layer.propertyName) && layer.colors.size() > 0) {
                this.dynamicColorLayers.add(layer);
            }
        } else if (dynamicColorAttrItems.length == 2) {
            DynamicColorLayer layer = new DynamicColorLayer();
            layer.layerName = dynamicColorAttrItems[0];
            // The empty property makes registerDynamicColor fall through to its color filter
            // branch.
            layer.propertyName = "";
            layer.colors = resolveColorList(layer.layerName, layer.propertyName, dynamicColorAttrItems[1]);

            if (!TextUtils.isEmpty(layer.layerName) && layer.colors.size() > 0) {
                this.dynamicColorLayers.add(layer);
            }
        }
    }

    private void registerDynamicColor(DynamicColorLayer layerColor) {
        logDebug("registerDynamicColor for layer: " + layerColor.layerName +", property: " + layerColor.propertyName);
        // Keywords are matched ignoring case; the KeyPath '**', layer, '**' matches content under
        // every layer with that name at any nesting depth.
        if ("gradient".equalsIgnoreCase(layerColor.propertyName)) {
            // The list is copied into an array once, so the gradient callback returns the same
            // Integer[] on every frame.
            Integer[] colors = new Integer[layerColor.colors.size()];
            layerColor.colors.toArray(colors);

            addValueCallback(new KeyPath("**", layerColor.layerName, "**"), LottieProperty.GRADIENT_COLOR, frameInfo -> gradientColors(colors, frameInfo));
        } else if ("stroke".equalsIgnoreCase(layerColor.propertyName)) {
            addValueCallback(new KeyPath("**", layerColor.layerName, "**"), LottieProperty.STROKE_COLOR, frameInfo -> strokeColor(layerColor, frameInfo));
        } else if ("fill".equalsIgnoreCase(layerColor.propertyName)) {
            addValueCallback(new KeyPath("**", layerColor.layerName, "**"), LottieProperty.COLOR, frameInfo -> fillColor(layerColor, frameInfo));
        } else {
            // Any other keyword, including the empty one from two-part entries, tints the whole
            // layer with a SRC_ATOP filter of the first color.
            addValueCallback(new KeyPath("**", layerColor.layerName, "**"), LottieProperty.COLOR_FILTER, frameInfo -> colorFilter(layerColor, frameInfo));
        }
    }

    private void registerDynamicColors() {
        // Each entry adds one value callback.
        dynamicColorLayers.forEach(dynamicColorLayer -> registerDynamicColor(dynamicColorLayer));
    }

    /**
     * These callbacks ignore frameInfo and return a fixed value, so the override stays the same
     * across all frames.
     */
    private static Integer[] gradientColors(Integer[] colors, LottieFrameInfo<Integer[]> frameInfo) {
        return colors;
    }

    private static Integer strokeColor(DynamicColorLayer dynamicColorLayer, LottieFrameInfo<Integer> frameInfo) {
        // Only the first color is used; the list is never empty, because parseDynamicColorLayer
        // keeps only entries that have at least one color.
        return dynamicColorLayer.colors.get(0);
    }

    private static Integer fillColor(DynamicColorLayer dynamicColorLayer, LottieFrameInfo<Integer> frameInfo) {
        return dynamicColorLayer.colors.get(0);
    }

    private static ColorFilter colorFilter(DynamicColorLayer dynamicColorLayer, LottieFrameInfo<ColorFilter> frameInfo) {
        // SRC_ATOP keeps the layer's own alpha and replaces its color with the first resolved
        // color.
        return new PorterDuffColorFilter(dynamicColorLayer.colors.get(0), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logDebug("onAttachedToWindow registerDynamicColor");
        // Runs after super's attach and uses the layers parsed in the constructor.
        registerDynamicColors();
    }
}
