  /**
   * Growable ring buffer of ints: push writes at head, pop reads at tail, and one slot is kept
   * free so head equal to tail means empty. pop on an empty queue returns 0, the same as a stored
   * 0.
   */
  public final class IntQueue {
    public int[] buffer;
    public int head;
    public int tail;
    public IntQueue(int capacity)
    {
      this.buffer = new int[capacity];
    }
    public final void clear()
    {
      this.head = 0;
      this.tail = 0;
    }
    public final void push(int value)
    {
      int nextTail = (this.head + 1) % this.buffer.length;
      if (nextTail == this.tail)
      {
        // grow queue when full
        int[] newBuffer = new int[this.buffer.length * 2];
        // Full means length - 1 values; the two copies lay them out oldest first from slot 0,
        // leaving slot length - 1 for the new value.
        System.arraycopy(this.buffer, this.tail, newBuffer, 0, this.buffer.length - this.tail);
        System.arraycopy(this.buffer, 0, newBuffer, this.buffer.length - this.tail, this.tail);
        this.tail = 0;
        this.head = this.buffer.length;
        this.buffer = newBuffer;
        this.buffer[this.head - 1] = value;
      }
      else
      {
        this.buffer[this.head] = value;
        this.head = nextTail;
      }
    }
    public final int pop()
    {
      if (this.tail == this.head)
        return 0;
      int value = this.buffer[this.tail];
      this.tail = (this.tail + 1) % this.buffer.length;
      return value;
    }
    public final int size()
    {
      return (this.buffer.length + this.head - this.tail) % this.buffer.length;
    }
  }
