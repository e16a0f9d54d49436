// Stand-in for the protocol library (com.tencent.qplus): a failed IM call; the message is the server's text.
package com.tencent.qplus.data;

public class ImException extends Exception
{
    private int errorCode;

    public ImException()
    {
    }

    public ImException(String message)
    {
        super(message);
    }

    public ImException(int errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public ImException(Throwable cause)
    {
        super(cause);
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
