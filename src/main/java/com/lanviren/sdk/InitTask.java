/*
 * Initializes EventSender with the given Context, then marks the shared SdkState as initialized.
 */
package com.lanviren.sdk;

import android.content.Context;

final class InitTask implements Runnable {
   final Context context;
   
   InitTask(Context context) {
      this.context = context;
   }
   
   @Override
   public final void run() {
      // Creating or fetching the state first also attaches the Context if none is stored yet.
      SdkState state = SdkState.getInstance(context);
      
      EventSender.initialize(context);
      
      // Not reached if initialize throws, so the flag then stays false.
      state.initialized = true;
   }
}
