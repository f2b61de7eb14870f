// Stand-in for the com.meicam.sdk video SDK, which no registry serves: it renders nothing and holds
// only what the library and its example call. The app brings the real SDK.
package com.meicam.sdk;

/** The view an app shows its timeline in; the library only passes it on. */
public class NvsLiveWindow {
}
