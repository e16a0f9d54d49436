// Stand-in for the protocol library (com.tencent.qplus): carries the value of one async step (result, error,
// progress) to a listener.
package com.tencent.qplus.async;

public class Callback<T>
{
    private final T value;

    public Callback(T value)
    {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }
}
