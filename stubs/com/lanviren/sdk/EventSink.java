// Stand-in for the analytics SDK's event sink type (com.lanviren.sdk): only the type the project's code names, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

interface EventSink {
}
