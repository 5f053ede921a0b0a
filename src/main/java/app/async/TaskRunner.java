package app.async;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.DialogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is and advanced Class to execute a Runnable asynchronously with basic preExecute, backgroundExecute and postExecute callbacks.
 * This mechanism define two thread Pool, chosen by the caller of execute(Runnable, boolean)
 * You can provide a Dialog to control your background execution directly
 *
 * Notes: set poolEnabled to use the thread pools instead of creating a new Thread per task
 *
 * Usage: extends Task<T> and implement the doInBackground() Method
 */
public class TaskRunner {
    /** Thread pool used by default **/
    public static ExecutorService defaultPool = Executors.newFixedThreadPool(5);
    /** Alternate thread pool **/
    public static ExecutorService alternatePool = Executors.newFixedThreadPool(5);
    public static Handler mainHandler;
    /** When set, tasks run on the thread pools instead of new threads **/
    public static boolean poolEnabled = false;

    /**
     * The handler is created on first use and bound to the main looper, so posted runnables run on
     * the UI thread whichever thread calls this.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(runnable);
    }

    /**
     * When op is true the task goes to alternatePool, otherwise to defaultPool. op is ignored when
     * poolEnabled is false. Each pool has five threads, so further tasks wait in its queue.
     */
    public static void execute(Runnable run, boolean op) {
        // manage pool if needed
        if (TaskRunner.poolEnabled) {
            if (op) {
                alternatePool.execute(run);
            } else {
                defaultPool.execute(run);
            }
        } else {
            // start a new thread for the task
            new Thread(run).start();
        }
    }

    /**
     * The Runnable Task to execute in background
     *
     * @param <P> the result type of the background execution
     */
    public static abstract class Task<P> {
        public Runnable worker;

        /**
         * Method to be executed before background execution. This method is invoked in
         * the UI-Thread
         */
        public void onPreExecute() {
        }

        /**
         * Execution to be done in background
         */
        public abstract P doInBackground();

        /**
         * Method to be executed when background execution is over. This method is invoked in
         * the UI-Thread
         *
         * @param result the result of the doInBackground execution
         */
        public void onPostExecute(P result) {
        }

        /**
         * Execute this task and start and manage thread
         *
         * @return this
         */
        public final Task<P> execute() {
            // prepare background runnable
            worker = new Runnable() {
                @Override
                public void run() {
                    // If doInBackground throws, the worker stops here and onPostExecute is never
                    // posted.
                    final P result = doInBackground();
                    // run post execution on main
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute(result);
                        }
                    });
                }
            };

            // run pre execution on main
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The worker starts only once onPreExecute has run.
                    onPreExecute();
                    // start operation
                    TaskRunner.execute(worker, false);
                }
            });

            // This returns at once, without waiting for the background work, and Task always uses
            // defaultPool.
            return this;
        }
    }

    /**
     * Helper Task when using progress dialog
     * @param <T> the result type
     */
    public static abstract class DialogTask<T> extends Task<T> {
        public Dialog dialog;

        /**
         * ctx is not used. The dialog stays null unless it is assigned before execute().
         */
        public DialogTask(Context ctx) {
            this.dialog = null;
        }

        @Override
        public void onPostExecute(T result) {
            super.onPostExecute(result);
            DialogUtils.dismiss(dialog);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DialogUtils.show(dialog);
        }
    }
}
