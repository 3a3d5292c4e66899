/*
 * Wraps EventSender.flush in a Runnable so it can be scheduled as a task.
 */
package com.lanviren.sdk;

final class FlushTask implements Runnable {
   FlushTask() {}
   
   @Override
   public final void run() {
      EventSender.flush();
   }
}
