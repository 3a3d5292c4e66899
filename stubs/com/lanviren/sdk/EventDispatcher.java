// Stand-in for the analytics SDK's dispatcher (com.lanviren.sdk): holds the queue of a session's events until the sender moves them into the backlog, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

import java.util.concurrent.ArrayBlockingQueue;

final class EventDispatcher {
   final ArrayBlockingQueue<QueueItem> queue;

   EventDispatcher(ArrayBlockingQueue<QueueItem> queue) {
      this.queue = queue;
   }
}
