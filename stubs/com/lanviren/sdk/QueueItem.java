// Stand-in for the analytics SDK's queue entry (com.lanviren.sdk): the type SdkState's event queue holds, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

abstract class QueueItem {
}
