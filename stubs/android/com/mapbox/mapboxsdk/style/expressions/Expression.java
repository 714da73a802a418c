// A stand-in for the Mapbox Maps SDK for Android (a map renderer, which can't run here): a style expression.
package com.mapbox.mapboxsdk.style.expressions;

public class Expression {
    private final String operator;
    private final Object[] arguments;

    public Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }
}
