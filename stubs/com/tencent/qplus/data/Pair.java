// Stand-in for the protocol library (com.tencent.qplus): two values.
package com.tencent.qplus.data;

public class Pair<A, B>
{
    public A first;
    public B second;

    public Pair(A first, B second)
    {
        this.first = first;
        this.second = second;
    }
}
