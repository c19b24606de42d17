/*
 * Immutable two-dimensional vector of doubles: each arithmetic method builds a new Vec and leaves
 * both operands unchanged, and toPoint converts it to an OpenCV Point.
 */
package app.vision;

import org.opencv.core.Point;

/**
 * 2D 向量值类型。
 */
public final class Vec {

    public final double x;
    public final double y;

    public Vec(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** 复制为新的 Vec */
    public static Vec copy(Vec source) {
        return new Vec(source.x, source.y);
    }

    /** 逐分量相减 */
    public Vec minus(Vec other) {
        // Example: (3, 5).minus((1, 2)) gives (2, 3), and plus with the same pair gives (4, 7).
        return new Vec(x - other.x, y - other.y);
    }

    /** 逐分量相加 */
    public Vec plus(Vec other) {
        return new Vec(x + other.x, y + other.y);
    }

    /** 按标量缩放 */
    public Vec scale(double scalar) {
        return new Vec(x * scalar, y * scalar);
    }

    /** 转为 Point */
    public Point toPoint() {
        return new Point(x, y);
    }

    @Override
    public boolean equals(Object o) {
        // x / y 用 Double.compare 比较（NaN == NaN）
        if (this == o) return true;
        if (!(o instanceof Vec)) return false;
        Vec other = (Vec) o;
        if (Double.compare(x, other.x) != 0) return false;
        return Double.compare(y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        // Double.hashCode relies on the same bit patterns as Double.compare, so 0.0 and -0.0 are
        // unequal and hash apart, while NaN values match.
        int result = Double.hashCode(x);
        result = 31 * result + Double.hashCode(y);
        return result;
    }

    @Override
    public String toString() {
        return "Vec(x=" + x + ", y=" + y + ")";
    }
}
