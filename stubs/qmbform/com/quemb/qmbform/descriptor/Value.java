// Stand-in for QMBForm's Value (com.quemb.qmbform, the app's fork): the value a form row holds.
package com.quemb.qmbform.descriptor;

import java.util.Objects;

public class Value<T> {
    private final T value;

    public Value(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Value && Objects.equals(value, ((Value<?>) other).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
