package com.rentatix.aurasmasdk.util;

/** An immutable key and value pair; equal when both parts are equal. */
public final class KeyValue<K, V> {
    public final K key;
    public final V value;

    public KeyValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KeyValue)) {
            return false;
        }
        KeyValue<?, ?> rhs = (KeyValue<?, ?>) o;
        return (key != null ? key.equals(rhs.key) : rhs.key == null)
                && (value != null ? value.equals(rhs.value) : rhs.value == null);
    }

    @Override
    public final int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        return 31 * result + (value != null ? value.hashCode() : 0);
    }
}
