/*
 * Wakes one thread waiting on the monitor of state.worker.
 */
package com.lanviren.sdk;

final class NotifyTask implements Runnable {
   
   NotifyTask() {}
   
   @Override
   public final void run() {
      SdkState state = SdkState.getInstance(SdkState.getContext());
      
      try {
         // notify needs the caller to hold this monitor; without it, IllegalMonitorStateException
         // is thrown.
         synchronized (state.worker) {
            state.worker.notify();
         }
      } catch (Exception e) {
         // the worker thread may not exist yet
      }
   }
}
