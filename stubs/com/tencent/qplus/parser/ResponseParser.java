// Stand-in for the protocol library's response parser (com.tencent.qplus): turns a server reply into a value.
package com.tencent.qplus.parser;

public interface ResponseParser<T>
{
    T parseResponse(String respContent, String... params) throws Exception;
}
