/*
 * A request runs in three steps. execute tells the listener it started, on the calling thread, and
 * starts a new thread. run fetches the body there. Then either the handler or, on any Exception,
 * fail is run through TaskRunner.post. The listener may be null; every other argument is used as
 * given.
 */
package com.tencent.android.pad.im.utils;

import com.tencent.qplus.conn.HttpContext;
import com.tencent.qplus.log.Log;
import com.tencent.qplus.task.TaskRunner;

import java.net.URI;

/**
 * HTTP GET requests of the UI through a connection (its host mapped by HostManager): the request
 * runs on its own thread, the handler gets the reply on the UI thread.
 */
public class HttpTasks
{
    /** Told when the request starts and when it fails. */
    public interface TaskListener
    {
        void onTaskStarted();

        void onTaskFailed(Exception e);
    }

    /** Reads the reply's body; what it throws goes to the listener as a failure. */
    public interface ResponseHandler
    {
        void onResponse(String body) throws Exception;
    }

    public static HttpTask create(TaskListener listener, String url, HttpContext context,
            ResponseHandler handler)
    {
        return new HttpTask(listener, url, context, handler);
    }

    public static class HttpTask implements Runnable
    {
        private final TaskListener listener;

        private final String url;

        private final HttpContext context;

        private final ResponseHandler handler;

        HttpTask(TaskListener listener, String url, HttpContext context, ResponseHandler handler)
        {
            this.listener = listener;
            this.url = url;
            this.context = context;
            this.handler = handler;
        }

        public void execute()
        {
            if (listener != null)
            {
                listener.onTaskStarted();
            }
            // Each execute starts its own thread, so executing the same task twice sends the
            // request twice.
            new Thread(this, "HttpTask").start();
        }

        public void run()
        {
            // A URL that URI.create rejects throws IllegalArgumentException, which the catch below
            // reports like any network failure.
            try
            {
                // Characters a URL may not carry (a city's name) are sent UTF-8 escaped.
                final String body = context.get(URI.create(url).toASCIIString());
                TaskRunner.post(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // Exceptions the handler throws while reading the body are caught here
                            // and reported through the same fail path as request failures.
                            handler.onResponse(body);
                        }
                        catch (Exception e)
                        {
                            fail(e);
                        }
                    }
                });
            }
            catch (final Exception e)
            {
                // Failures are reported from a posted runnable, so the listener always hears them
                // on the same thread as a successful reply.
                TaskRunner.post(new Runnable()
                {
                    public void run()
                    {
                        fail(e);
                    }
                });
            }
        }

        /**
         * Logs the failure with the URL, then tells the listener if there is one; with no
         * listener, a failure is only logged.
         */
        private void fail(Exception e)
        {
            Log.w("HttpTasks", "request failed: " + url, e);
            if (listener != null)
            {
                listener.onTaskFailed(e);
            }
        }
    }
}
