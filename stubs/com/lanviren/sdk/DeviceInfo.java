// Stand-in for the analytics SDK's device info holder (com.lanviren.sdk): only the type SdkState builds, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

final class DeviceInfo {
}
