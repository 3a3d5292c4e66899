/*
 * Holds a Context and two strings and, when run, passes them to EventSender.report. The
 * constructor stores sid as name and notification as value.
 */
package com.lanviren.sdk;

import android.content.Context;

final class ReportTask implements Runnable {
   final Context context;
   final String name;
   final String value;

   ReportTask(Context context, String sid, String notification) {
      this.context = context;
      this.name = sid;
      this.value = notification;
   }

   @Override
   public final void run() {
      EventSender.report(context, name, value);
   }
}
