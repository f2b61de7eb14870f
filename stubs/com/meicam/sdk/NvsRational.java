// Stand-in for the com.meicam.sdk video SDK, which no registry serves: it renders nothing and holds
// only what the library and its example call. The app brings the real SDK.
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
