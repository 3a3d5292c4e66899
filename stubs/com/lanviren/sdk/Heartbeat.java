// Stand-in for the analytics SDK's sender loop (com.lanviren.sdk): the worker thread's body, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

final class Heartbeat implements Runnable {
   final SdkState state;

   Heartbeat(SdkState state) {
      this.state = state;
   }

   /**
    * Sleeps on the worker's monitor (NotifyTask wakes it). Runs FlushTask when the queue is full,
    * when a session has ended with events still queued, once every heartbeatIntervalMs, and a last
    * time when stopped.
    */
   @Override
   public void run() {
      Thread self = Thread.currentThread();
      long lastFlush = System.currentTimeMillis();
      while (true) {
         synchronized (self) {
            if (!stopped(self) && !flushNeeded()) {
               try {
                  self.wait(state.heartbeatIntervalMs);
               } catch (InterruptedException e) {
                  return;
               }
            }
         }
         boolean stop = stopped(self);
         if (stop || flushNeeded()
               || System.currentTimeMillis() - lastFlush >= state.heartbeatIntervalMs) {
            new FlushTask().run();
            lastFlush = System.currentTimeMillis();
         }
         if (stop) {
            return;
         }
      }
   }

   private boolean stopped(Thread self) {
      return state.shutdownRequested || state.worker != self;
   }

   private boolean flushNeeded() {
      return state.dispatcher.queue.remainingCapacity() == 0
            || (!state.sessionActive && !state.dispatcher.queue.isEmpty());
   }
}
