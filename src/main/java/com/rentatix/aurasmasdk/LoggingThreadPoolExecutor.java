package com.rentatix.aurasmasdk;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.rentatix.aurasmasdk.util.Logger;

/**
 * An executor that logs any exceptions thrown from tasks executed on the thread.
 */
final class LoggingThreadPoolExecutor extends ThreadPoolExecutor {

    private static Logger logger = new Logger("Executor");

    LoggingThreadPoolExecutor() {
        // No core threads and no cap: the SynchronousQueue hands each task straight to an idle
        // thread or a new one, and idle threads exit after 60 seconds.
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    @Override
    protected final void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        if (null != t) {
            // this takes care of exceptions that escaped the task's run()
            logger.error("Error after Execute", t);
        } else {
            // this takes care of exceptions captured by a future task; a plain runnable given to
            // execute has none
            try {
                @SuppressWarnings("unchecked")
                RunnableFuture<Object> future = r instanceof RunnableFuture ? (RunnableFuture<Object>) r : null;
                // get() on a finished future returns at once and rethrows what the task stored;
                // the isDone check keeps it from blocking.
                if (future != null && future.isDone()) {
                    future.get();  // Rethrows the task's exception, if any
                }
            } catch (ExecutionException exception) {
                logger.error("Execution exception, cause:", exception.getCause());
            } catch (CancellationException cancellationEx) {
                logger.warn("CancellationException:", cancellationEx);
            } catch (InterruptedException interruptedEx) {
                logger.warn("InterruptedException:", interruptedEx);
                // Catching the exception cleared the interrupt flag; set it again so the worker
                // thread still sees it.
                Thread.currentThread().interrupt();
            }
        }
    }

}
