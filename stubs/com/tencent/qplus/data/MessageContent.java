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

    /** A face, by its number in the face panel (0 to 104). */
    public static class MessageContentFace extends MessageContent
    {
        private final int faceId;

        public MessageContentFace(int faceId)
        {
            this.faceId = faceId;
        }

        public int getFaceId()
        {
            return faceId;
        }
    }

    /**
     * A picture of a chat message: kept on the server by its file id, named by its key (the MD5 of its
     * bytes); path is its file here, the sent one or the fetched one, null until it is fetched. Shown as text
     * until then.
     */
    public static class MessageContentPicture extends MessageContentText
    {
        private final String fileId;
        private final String key;
        public String path;

        public MessageContentPicture(String fileId, String key, String path)
        {
            super("[图片]");
            this.fileId = fileId;
            this.key = key;
            this.path = path;
        }

        public String getFileId()
        {
            return fileId;
        }

        public String getKey()
        {
            return key;
        }
    }

    /** A voice message: its recorded file (sent to the friend as a file) and its length; shown as text. */
    public static class MessageContentVoice extends MessageContentText
    {
        private final String fileName;
        private final int seconds;

        public MessageContentVoice(String fileName, int seconds)
        {
            super("[语音]" + seconds + "秒");
            this.fileName = fileName;
            this.seconds = seconds;
        }

        public String getFileName()
        {
            return fileName;
        }

        public int getSeconds()
        {
            return seconds;
        }
    }
}
