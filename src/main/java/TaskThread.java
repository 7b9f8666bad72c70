/**
 * Runs work() on its own thread. state is 1 not started, 2 running, 3 finished, 4 cancelled,
 * 5 failed.
 */
public abstract class TaskThread implements Runnable
{
  private Thread  worker;
  private boolean cancelled;

  public abstract void work() throws InterruptedException;

  public volatile int state;
  public volatile int code;

  public TaskThread()
  {
    reset();
  }
  private void reset()
  { // Destroy running thread
    if (worker != null && worker.isAlive())
    {
      cancel();
      // Loops because join can be interrupted before the worker has died.
      while (worker.isAlive())
      {
        try
        {
          worker.join();
        }
        catch (InterruptedException ie)
        {
        }
      }
    }
    // Recreate thread
    worker = new Thread(this);
    code = 0;
    cancelled = false;
    state = 1; // not started
  }
  // Task checkpoint
  public final synchronized void checkpoint(int progressCode) throws InterruptedException
  {
    code = progressCode;
    // Cancellation only takes effect when work() calls checkpoint.
    if (cancelled) throw new InterruptedException();
  }
  // Cancel running task
  private synchronized void cancel()
  {
    cancelled = true;
  }
  // Run task
  public final void start()
  {
    // A Thread cannot be started twice, so a rerun needs a fresh one.
    if (state != 1) reset();
    worker.start();
  }
  public final void run()
  {
    state = 2; // running
    try
    {
      work();
      state = 3; // finished
    }
    catch (InterruptedException ie)
    {
      state = 4; // cancelled
    }
    catch (Throwable e)
    {
      // Any other throwable ends the task as failed.
      state = 5; // failed
    }
  }
}
