/*
 * A plain mutable holder for one layer's x, y, scale and rotation, with one getter and one setter
 * per field and no validation, so any float, including negative values or NaN, is stored as given.
 * A new instance starts with all four fields at 0.
 */
package com.valdenor.stream.entity.base;

/**
 * 图层位置：x、y、缩放（0 表示未设置）与旋转角度
 */
public class LayerPositionEntity {
    private float x;
    private float y;
    private float scale;
    private float rotation;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "LayerPositionEntity(x=" + x + ", y=" + y + ", scale=" + scale + ", rotation=" + rotation + ")";
    }
}
