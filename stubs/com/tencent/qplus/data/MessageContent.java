// Stand-in for the protocol library (com.tencent.qplus): one part of a message's content.
package com.tencent.qplus.data;

public class MessageContent
{
    /** Plain text. */
    public static class MessageContentText extends MessageContent
    {
        private final String text;

        public MessageContentText(String text)
        {
            this.text = text;
        }

        public String getText()
        {
            return text;
        }
    }

    /** A voice or video chat request or answer. */
    public static class MessageVoiceChat extends MessageContent
    {
        public String fromUin;
        public String type;
        public long sessionId;
    }
}
