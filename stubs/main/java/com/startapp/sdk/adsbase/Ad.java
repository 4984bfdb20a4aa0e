// Stand-in for the Start.io SDK (not served): nothing ever fills, see stubs/ in README.md.
package com.startapp.sdk.adsbase;

public class Ad {
}
