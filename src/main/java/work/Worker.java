package work;

/** Does one step of work for an item; handed in by the caller. */
public interface Worker {
  void process(WorkItem item, WorkResult result);

  static void handle(Worker worker, WorkItem item, WorkResult result) {
    worker.process(item, result);
  }
}
